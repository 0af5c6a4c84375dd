/*
 * Builds the Unity, AdMob and Facebook services, a new instance on each call, and nothing for
 * asTapligh.
 */
package com.evriren.ad_services.impl;

import com.evriren.ad_services.AdServiceType;
import com.evriren.ad_services.IAdService;
import com.evriren.ad_services.IAdServicesFactory;

/**
 * The project's services. There is no Tapligh service, so that type gets none.
 */
public class AdServicesFactory implements IAdServicesFactory {

    @Override
    public IAdService createAdService(AdServiceType serviceType) {
        switch (serviceType) {
            case asUnity: return new AdUnityImplementation();
            case asAdMob: return new AdMobImplementation();
            case asFacebook: return new AdFacebookImplementation();
            // asTapligh ends up here, and the AdCenter tests expect a show of that type to answer
            // -1.
            default: return null;
        }
    }
}
