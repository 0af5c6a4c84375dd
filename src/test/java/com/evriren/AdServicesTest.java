/*
 * Tests the three ad services in two ways. Some tests go through AdCenter and read the recorded
 * native calls. Others build a service on its own, add a recorder as its listener, and feed it the
 * SDK callbacks by hand. In the direct tests, idle runs only the main looper, which is where the
 * services finish their loads. The list of events shows which availability changes and finishes
 * each service reported, and in what order.
 */
package com.evriren;

import static com.evriren.GameSide.awaitAnswer;
import static com.evriren.GameSide.calls;
import static com.evriren.GameSide.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evriren.ad_services.AdServiceType;
import com.evriren.ad_services.IAdService;
import com.evriren.ad_services.IAdServiceListener;
import com.evriren.ad_services.IAdServicesFactory;
import com.evriren.ad_services.impl.AdFacebookImplementation;
import com.evriren.ad_services.impl.AdMobImplementation;
import com.evriren.ad_services.impl.AdUnityImplementation;
import com.google.android.gms.ads.reward.RewardItem;
import com.unity3d.ads.UnityAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdServicesTest {

    private AMTActivity activity;
    private AdCenter adCenter;
    /** What a service told its listener, as "type unit available" or "type finished success". */
    private final List<String> events = new ArrayList<>();
    /**
     * Writes each report into events, so a test can compare the exact order.
     */
    private final IAdServiceListener recorder = new IAdServiceListener() {
        @Override
        public void onAdAvailabilityChange(AdServiceType serviceType, String unitId, boolean isAvailable) {
            events.add(serviceType + " " + unitId + " " + isAvailable);
        }

        @Override
        public void onAdFinished(AdServiceType serviceType, boolean bSuccess) {
            events.add(serviceType + " finished " + bSuccess);
        }
    };

    @Before
    public void startActivity() {
        ShadowAMTRoot.calls.clear();
        activity = Robolectric.buildActivity(AMTActivity.class).setup().get();
        adCenter = activity.getAdCenter();
    }

    /**
     * Runs only the main looper. The game thread is not involved, because the direct tests don't
     * go through AdCenter.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Loads the unit through AdCenter, then shows it to its end. */
    private void loadAndShow(int serviceType, String unitId, int reward, int callback) throws InterruptedException {
        // Callback 0 is used for the load; callers check the show's own callback.
        adCenter.prepareAd(serviceType, unitId, 0);
        settle(activity);
        assertTrue(adCenter.showAd(reward, serviceType, unitId, callback));
        settle(activity);
    }

    @Test
    public void adMobLoadsTheShownUnitAgainAfterTheClose() throws Exception {
        // Type 1 is AdMob. After the show closes, the service loads the unit again, so a fresh
        // prepare gets true straight away.
        loadAndShow(1, "unit", 50, 9);
        adCenter.prepareAd(1, "unit", 10);
        settle(activity);
        assertEquals(Collections.singletonList("onAdPrepared[1, unit, true, 10]"), calls("onAdPrepared"));
    }

    @Test
    public void facebookRewardsAndLoadsTheUnitAgainASecondAfterTheClose() throws Exception {
        // Type 3 is Facebook. The reward of 30 reaches callback 16 with service id 3.
        loadAndShow(3, "unit", 30, 16);
        assertEquals(Collections.singletonList("onAdReward[3, 30, 16]"), calls("onAdReward"));
        adCenter.prepareAd(3, "unit", 17);
        settle(activity);
        assertEquals(Collections.singletonList("onAdPrepared[3, unit, true, 17]"), calls("onAdPrepared"));
    }

    @Test
    public void unityPlacementBecomesAvailableAndRewards() throws Exception {
        // Type 0 is Unity, whose placement here is "rewardedVideo".
        awaitAnswer(activity, () -> adCenter.prepareAd(0, "rewardedVideo", 1), "onAdPrepared[0, rewardedVideo, true, 1]");
        assertTrue(adCenter.showAd(20, 0, "rewardedVideo", 18));
        settle(activity);
        assertEquals(Collections.singletonList("onAdReward[0, 20, 18]"), calls("onAdReward"));
    }

    @Test
    public void aLoadAskedDuringAnotherWaitsUntilTheFirstLoadsOrFails() {
        AdMobImplementation adMob = new AdMobImplementation();
        AdFacebookImplementation facebook = new AdFacebookImplementation();
        for (IAdService service : Arrays.<IAdService>asList(adMob, facebook)) {
            service.addAdServiceListener(recorder);
            // The second load is asked while the first is still in flight, so b is not available
            // until the looper runs.
            service.loadVideo("a");
            service.loadVideo("b");
            assertFalse(service.isAvailable("b"));
            idle();
            assertTrue(service.isAvailable("b"));
        }
        // AdMob's one ad object now holds b; Facebook has one for each unit
        assertFalse(adMob.isAvailable("a"));
        assertTrue(facebook.isAvailable("a"));
        assertEquals(Arrays.asList("asAdMob a true", "asAdMob b true", "asFacebook a true", "asFacebook b true"), events);

        events.clear();
        adMob.loadVideo("c");
        adMob.loadVideo("d");
        // The failure is fed in while d waits behind c.
        adMob.onRewardedVideoAdFailedToLoad(3);
        facebook.loadVideo("c");
        facebook.loadVideo("d");
        facebook.onError(null, null);
        // the failed load reports its unit unavailable, and the waiting one is in flight at once
        assertEquals(Arrays.asList("asAdMob c false", "asFacebook c false"), events);
        idle();
        assertTrue(events.contains("asAdMob d true") && events.contains("asFacebook d true"));
    }

    @Test
    public void adMobRewardsOnlyAfterOnRewardedAndFacebookOnlyAfterCompletion() {
        AdMobImplementation adMob = new AdMobImplementation();
        adMob.addAdServiceListener(recorder);
        // For AdMob, a completion without onRewarded is not a success: the first close reports
        // false, and only the close after onRewarded reports true.
        adMob.onRewardedVideoCompleted();
        adMob.onRewardedVideoAdClosed();
        adMob.onRewarded(new RewardItem() {
            @Override
            public String getType() {
                return "coins";
            }

            @Override
            public int getAmount() {
                return 1;
            }
        });
        adMob.onRewardedVideoAdClosed();

        AdFacebookImplementation facebook = new AdFacebookImplementation();
        facebook.addAdServiceListener(recorder);
        // For Facebook, a close before completion reports false, and a close after
        // onRewardedVideoCompleted reports true.
        facebook.onRewardedVideoClosed();
        facebook.onRewardedVideoCompleted();
        facebook.onRewardedVideoClosed();

        assertEquals(Arrays.asList("asAdMob finished false", "asAdMob finished true",
                "asFacebook finished false", "asFacebook finished true"), events);
    }

    /** An activity whose admob_app_id differs from the app id in the AdMob settings. */
    public static class OtherAppIdActivity extends AMTActivity {
        /**
         * Returning null here stands in for the activity's own factory during this test's
         * start-up.
         */
        @Override
        public IAdServicesFactory getAdServicesFactory() {
            return null;
        }

        @Override
        public int getRValue(String typeAndName) {
            // Only the lookup for string.admob_app_id is redirected, to gcm_sender_id's resource;
            // every other name resolves as usual.
            return super.getRValue(typeAndName.equals("string.admob_app_id") ? "string.gcm_sender_id" : typeAndName);
        }
    }

    @Test
    public void adMobWithAnAppIdThatDoesNotMatchThrows() {
        // Building it makes it the activity that AMTActivity.get() returns, so the constructor
        // below reads its resources.
        Robolectric.buildActivity(OtherAppIdActivity.class).setup();
        RuntimeException thrown = assertThrows(RuntimeException.class, AdMobImplementation::new);
        assertEquals("AdMob app_id is invalid!", thrown.getMessage());
    }

    @Test
    public void unityIsAvailableOnlyAfterReadyAndUntilAnErrorAndRewardsOnlyACompletedView() throws Exception {
        // the start-up queue's own Unity service is made first, on its background thread
        awaitAnswer(activity, () -> adCenter.prepareAd(0, "rewardedVideo", 1), "onAdPrepared[0, rewardedVideo, true, 1]");
        // A second Unity instance, separate from AdCenter's, is checked on its own listener.
        AdUnityImplementation unity = new AdUnityImplementation();
        unity.addAdServiceListener(recorder);
        // It is not available until the looper runs its ready report.
        assertFalse(unity.isAvailable("rewardedVideo"));
        idle();
        assertTrue(unity.isAvailable("rewardedVideo"));
        // An error clears availability for the placement.
        unity.onUnityAdsError(null, "failed");
        assertFalse(unity.isAvailable("rewardedVideo"));

        events.clear();
        // Both a skipped view and a failed view finish without reward.
        unity.onUnityAdsFinish("rewardedVideo", UnityAds.FinishState.SKIPPED);
        unity.onUnityAdsFinish("rewardedVideo", UnityAds.FinishState.ERROR);
        assertEquals(Arrays.asList("asUnity finished false", "asUnity finished false"), events);
    }
}
