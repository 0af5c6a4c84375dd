/*
 * Tests AdCenter on a started activity. Each test calls it as the game would, lets both threads
 * settle, and then compares the native calls that ShadowAMTRoot recorded, written as "name[args]".
 * Service ids are enum ordinals, so in the expected strings 0 is Unity, 1 AdMob and 3 Facebook,
 * and the last argument is the callback the test passed.
 */
package com.evriren;

import static com.evriren.GameSide.awaitAnswer;
import static com.evriren.GameSide.calls;
import static com.evriren.GameSide.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.evriren.ad_services.AdServiceType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AdCenterTest {

    private static final int UNITY = AdServiceType.asUnity.ordinal();
    private static final int ADMOB = AdServiceType.asAdMob.ordinal();
    private static final int FACEBOOK = AdServiceType.asFacebook.ordinal();

    private AMTActivity activity;
    private AdCenter adCenter;

    @Before
    public void startActivity() {
        // The record is static and shared across tests, so it is cleared before the new activity's
        // start tasks can add to it.
        ShadowAMTRoot.calls.clear();
        // setup() takes the activity through create, start and resume, so the start queue has been
        // posted by the time the test body runs.
        activity = Robolectric.buildActivity(AMTActivity.class).setup().get();
        adCenter = activity.getAdCenter();
    }

    private void loadAdMobUnit(String unitId) throws InterruptedException {
        adCenter.prepareAd(ADMOB, unitId, 0);
        settle(activity);
    }

    @Test
    public void startCreatesTheUnityAdMobAndFacebookServices() throws Exception {
        // awaitAnswer asks again until the answer comes, because the Unity service is created on a
        // background thread.
        awaitAnswer(activity, () -> adCenter.prepareAd(UNITY, "rewardedVideo", 1), "onAdPrepared[0, rewardedVideo, true, 1]");
        adCenter.prepareAd(ADMOB, "admob-unit", 2);
        settle(activity);
        adCenter.prepareAd(FACEBOOK, "facebook-unit", 3);
        settle(activity);
        assertTrue(calls("onAdPrepared").containsAll(Arrays.asList(
                "onAdPrepared[1, admob-unit, true, 2]", "onAdPrepared[3, facebook-unit, true, 3]")));
    }

    @Test
    public void prepareAdAnswersUnavailableThenTheLoadedUnit() throws Exception {
        // The unit isn't loaded yet, so callback 5 first gets false, then true once the load
        // finishes.
        adCenter.prepareAd(ADMOB, "unit", 5);
        settle(activity);
        // the delayed callback is answered once: a later load doesn't answer it again
        loadAdMobUnit("other");
        assertEquals(Arrays.asList("onAdPrepared[1, unit, false, 5]", "onAdPrepared[1, unit, true, 5]"),
                calls("onAdPrepared[" + ADMOB));
    }

    @Test
    public void trackingAttributionDataAnswersTheRequestOnceItArrives() throws Exception {
        AdCenter.setTrackingAttributionData("");
        // The request for callback 4 stays open until data is set.
        AdCenter.getTrackingAttributionData(4);
        settle(activity);
        assertEquals(Collections.emptyList(), calls("onTrackingAttributionDataReceived"));

        // Setting the data answers the waiting request with callback 4.
        AdCenter.setTrackingAttributionData("data");
        settle(activity);
        assertEquals(Collections.singletonList("onTrackingAttributionDataReceived[data, 4]"),
                calls("onTrackingAttributionDataReceived"));

        // answered once: new data finds no request
        AdCenter.setTrackingAttributionData("other");
        settle(activity);
        assertEquals(1, calls("onTrackingAttributionDataReceived").size());
    }

    @Test
    public void showAdRewardsTheGameAndBlocksAnotherShowAndPrepareAdWhilePending() throws Exception {
        loadAdMobUnit("unit");
        // true means the show was accepted; the second show, made while the first is pending, is
        // refused with false and gets no reward call.
        assertTrue(adCenter.showAd(50, ADMOB, "unit", 9));
        assertFalse(adCenter.showAd(10, ADMOB, "unit", 11));
        // While a show is pending, prepareAd gets no answer at all, as the empty onAdPrepared list
        // checks.
        adCenter.prepareAd(ADMOB, "other", 12);
        settle(activity);
        assertEquals(Collections.singletonList("onAdReward[1, 50, 9]"), calls("onAdReward"));
        assertEquals(Collections.emptyList(), calls("onAdPrepared"));
    }

    @Test
    public void showAdWithNoAvailableServiceAnswersMinusOneAndFreesTheSlot() throws Exception {
        // Neither an unloaded unit nor a type with no service (asTapligh) can show: both return
        // false and answer -1, -1 with their callbacks.
        assertFalse(adCenter.showAd(50, ADMOB, "not-loaded", 13));
        assertFalse(adCenter.showAd(50, AdServiceType.asTapligh.ordinal(), "unit", 14));
        settle(activity);
        assertEquals(Arrays.asList("onAdReward[-1, -1, 13]", "onAdReward[-1, -1, 14]"), calls("onAdReward"));
    }

    @Test
    public void aFinishWithoutRewardAnswersTheServiceWithZero() throws Exception {
        loadAdMobUnit("unit");
        assertTrue(adCenter.showAd(50, ADMOB, "unit", 15));
        // Calling the listener directly ends the show without a reward, so callback 15 gets reward
        // 0 with service id 1.
        adCenter.onAdFinished(AdServiceType.asAdMob, false);
        settle(activity);
        assertEquals("onAdReward[1, 0, 15]", calls("onAdReward").get(0));
    }

    @Test
    public void theStartQueueIsFilledOnlyOnce() {
        // onCreate has already filled the queue, so a second fill throws.
        assertThrows(RuntimeException.class, () -> adCenter.fillStartTaskQueue(activity, new StartTaskQueue()));
    }
}
