// Stand-in for the game's native library (not part of this project): a Robolectric shadow of
// AMTRoot that records every call, in order, and prints it.
package com.evriren;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@Implements(AMTRoot.class)
public class ShadowAMTRoot {

    /** Each call as its name and arguments, for example "onAdReward[1, 50, 7]"; tests clear it. */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    @Implementation
    protected static void onAdPrepared(int serviceType, String unitId, boolean isAvailable, int completeCallbackAddress) {
        record("onAdPrepared", serviceType, unitId, isAvailable, completeCallbackAddress);
    }

    @Implementation
    protected static void onAdReward(int serviceId, int reward, int completeCallbackAddress) {
        record("onAdReward", serviceId, reward, completeCallbackAddress);
    }

    @Implementation
    protected static void onTrackingAttributionDataReceived(String data, int resultCallback) {
        record("onTrackingAttributionDataReceived", data, resultCallback);
    }

    @Implementation
    protected static void onRegisterPushNotification(boolean isSuccess, String tokenOrError, int completeCallbackAddress) {
        record("onRegisterPushNotification", isSuccess, tokenOrError, completeCallbackAddress);
    }

    @Implementation
    protected static void onTextEntered(String text, int nativeListener, boolean byEnter) {
        record("onTextEntered", text, nativeListener, byEnter);
    }

    private static void record(String name, Object... args) {
        String call = name + Arrays.toString(args);
        System.out.println("AMTRoot." + call);
        calls.add(call);
    }
}
