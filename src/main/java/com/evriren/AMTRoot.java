/*
 * Declares the calls into the game's native code. The int callback and listener values come from
 * the game and go back to it unchanged.
 */
package com.evriren;

/**
 * The game's native entry points. The engine's native library implements them; every result that
 * the Java side gives the game comes through here, on the game thread.
 */
public class AMTRoot
{
    public static native void onAdPrepared(int serviceType, String unitId, boolean isAvailable, int completeCallbackAddress);

    /**
     * serviceId is the type's ordinal. The tests expect -1 with reward -1 when no service could
     * show, and reward 0 when a show ends unrewarded.
     */
    public static native void onAdReward(int serviceId, int reward, int completeCallbackAddress);

    public static native void onTrackingAttributionDataReceived(String data, int resultCallback);

    public static native void onRegisterPushNotification(boolean isSuccess, String tokenOrError, int completeCallbackAddress);

    public static native void onTextEntered(String text, int nativeListener, boolean byEnter);
}
