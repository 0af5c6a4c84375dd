/*
 * The interface through which each ad service reports unit availability and show outcomes to the
 * listeners added to it.
 */
package com.evriren.ad_services;

/**
 * Receives what an ad service reports: a unit's availability, and the outcome of a show.
 */
public interface IAdServiceListener {

    void onAdAvailabilityChange(AdServiceType serviceType, String unitId, boolean isAvailable);

    void onAdFinished(AdServiceType serviceType, boolean bSuccess);
}
