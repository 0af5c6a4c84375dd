/*
 * Reads an ad service's settings from the string array named after its type, for example
 * array.asAdMob, through the running activity.
 */
package com.evriren.ad_services;

import com.evriren.AMTActivity;

public class AdServicesHelper {

    /**
     * The service's settings: the string array named after its type, or an empty array when there
     * is none.
     */
    public static String[] getParams(AdServiceType serviceType) {
        AMTActivity lActivity = AMTActivity.get();
        // Needs a running activity, because get() is null before onCreate.
        int resId = lActivity.getRValue("array." + serviceType.name());
        return resId >= 0 ? lActivity.getResources().getStringArray(resId) : new String[0];
    }
}
