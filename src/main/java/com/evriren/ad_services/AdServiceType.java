/*
 * Lists the ad networks; reordering them changes the ids the game and the tests use.
 */
package com.evriren.ad_services;

/**
 * The ad networks. The ordinal is the service id that the game sees.
 */
public enum AdServiceType {
    asUnity,
    asAdMob,
    asTapligh,
    asFacebook
}
