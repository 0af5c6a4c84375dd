/*
 * Maps a service type to a new service, so the activity decides which services exist.
 */
package com.evriren.ad_services;

/**
 * Creates the service of a type, or returns null for a type it doesn't provide.
 */
public interface IAdServicesFactory {

    IAdService createAdService(AdServiceType serviceType);
}
