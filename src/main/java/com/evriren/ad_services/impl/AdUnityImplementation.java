/*
 * Adapts Unity Ads to IAdService. loadVideo and the lifecycle methods do nothing here, and
 * availability arrives only through onUnityAdsReady. isAvailable combines a single fetched flag
 * with the SDK's per-placement readiness; the flag is set by any ready placement and cleared by
 * any error. show starts a ready placement, and onUnityAdsFinish turns the finish state into the
 * reward result passed to the listener.
 */
package com.evriren.ad_services.impl;

import android.content.Intent;

import com.evriren.AMTActivity;
import com.evriren.ad_services.AdServiceType;
import com.evriren.ad_services.AdServicesHelper;
import com.evriren.ad_services.IAdService;
import com.evriren.ad_services.IAdServiceListener;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public class AdUnityImplementation implements IAdService, IUnityAdsListener {

    /*===========================================================================*/
    /*                                    FIELDS                                 */
    /*===========================================================================*/

    private final String TAG = "AdUnityImplementation";

    /* Слушатель рекламного сервиса */
    IAdServiceListener mAdListener;

    /** Флаг загрузки рекламой кампании */
    private boolean mUnityCampaignFetched = false;

    /** Результат заверщения показа ролика */
    private boolean mUnityResult = false;

    /*===========================================================================*/
    /*                             PUBLIC FUNCTIONS                              */
    /*===========================================================================*/

    /** Конструктор */
    public AdUnityImplementation() {
        AMTActivity lActivity = AMTActivity.get();
        String[] params = AdServicesHelper.getParams(getType());

        // Initializes only on supported devices; otherwise no ready callback can set the fetched
        // flag, so isAvailable stays false.
        if (UnityAds.isSupported()) {
            // params[0] is used as the game id, this object receives all SDK events, and debug
            // mode follows the app's debug setting.
            UnityAds.initialize(lActivity, params[0], this, AMTActivity.isDebug());
            UnityAds.setDebugMode(AMTActivity.isDebug());
        } else {
            AMTActivity.log(TAG, "is not supported by this device");
        }
    }

    @Override
    public boolean isAvailable(String pUnitId) {
        // Example: placement X becomes ready and sets the flag; isAvailable(Y) then depends only
        // on UnityAds.isReady(Y). After any error the flag is false and every placement reports
        // unavailable until the next ready event.
        return mUnityCampaignFetched && UnityAds.isReady(pUnitId);
    }

    @Override
    public AdServiceType getType() { return AdServiceType.asUnity; }

    @Override
    public boolean show(String pUnitId) {
        AMTActivity lActivity = AMTActivity.get();
        // Checks only the SDK's readiness, not the fetched flag.
        if (lActivity != null && UnityAds.isReady(pUnitId)) {
            // Сбрасываем признак получения вознаграждения
            mUnityResult = false;

            AMTActivity.log(TAG, "--- Show ads = " + pUnitId);
            UnityAds.show(lActivity, pUnitId);
            return true;
        }
        return false;
    }

    @Override
    public void addAdServiceListener(IAdServiceListener pListener) {
        mAdListener = pListener;
    }

    /*===========================================================================*/
    /*                             UNITY ADS LISTENER                            */
    /*===========================================================================*/

    @Override
    public void onUnityAdsReady(String placementId) {
        mUnityCampaignFetched = true;

        AMTActivity.log(TAG, "campaign fetched successfully for " + placementId);

        if(mAdListener != null) {
            mAdListener.onAdAvailabilityChange(getType(), placementId, true);
        }
    }

    @Override
    public void onUnityAdsStart(String placementId) {
    }

    @Override
    public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
        // Only COMPLETED counts as rewarded; any other finish state reports false.
        mUnityResult = (finishState == UnityAds.FinishState.COMPLETED);

        if(mAdListener != null) {
            mAdListener.onAdFinished(getType(), mUnityResult);
        }

        // Cleared after reporting, so the field is true only during this callback.
        mUnityResult = false;
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message) {
        // An error for any placement clears the shared flag.
        mUnityCampaignFetched = false;
        AMTActivity.log(TAG, "Error: " + message);
    }

    /*===========================================================================*/
    /*                              NOT USING FUNCTIONS                          */
    /*===========================================================================*/

    @Override
    public void destroy() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void setAdvertisingId(String advertisingId) {
        // Unity Ads не использует данную функцию
    }

    @Override
    public void onActivityResult(int pRequestCode, int pResultCode, Intent pData) {

    }

    /**
     * Does nothing; readiness is reported only through onUnityAdsReady.
     */
    @Override
    public void loadVideo(String pUnitId) {
    }
}
