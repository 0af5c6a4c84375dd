/*
 * Adapts the AdMob rewarded video SDK to IAdService. The constructor checks the configured app id
 * against the app's admob_app_id string resource and then initializes MobileAds. Loads run one at
 * a time, guarded by mUnitIsLoading; further ids are queued and started from the load callbacks.
 * Every unit id maps to the SDK's shared ad object, so mUnitIdLoaded records which unit that
 * object last loaded, and isAvailable and show accept only that unit. The reward flag is set by
 * onRewarded and reported when the video closes, after which the shown unit is requested again.
 */
package com.evriren.ad_services.impl;

import android.content.Intent;

import com.evriren.AMTActivity;
import com.evriren.ad_services.AdServiceType;
import com.evriren.ad_services.AdServicesHelper;
import com.evriren.ad_services.IAdService;
import com.evriren.ad_services.IAdServiceListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class AdMobImplementation implements IAdService, RewardedVideoAdListener {

    /*===========================================================================*/
    /*                                    FIELDS                                 */
    /*===========================================================================*/

    private final String TAG = "AdMobImplementation";

    /**
     * Single listener, replaced by addAdServiceListener; callbacks skip it while it is null.
     */
    private IAdServiceListener mAdListener = null;
    /**
     * Keys are the unit ids requested so far; the values are the SDK instance used to load and
     * show them.
     */
    private Map<String, RewardedVideoAd> mAds = new HashMap<>();
    /**
     * Id of the load in flight, reported by both load callbacks, since they carry no unit id.
     */
    private String mUnitIdToLoad = "";
    /**
     * Unit last shown; reloaded when its video closes.
     */
    private String mUnitIdToShow = "";
    /**
     * The SDK gives one ad object for all units, so it holds the ad of the last unit loaded.
     */
    private String mUnitIdLoaded = "";
    /** Флаг активации вознаграждения*/
    private boolean mNeedReward = false;
    /** Очередь на загрузку видео */
    private Vector<String> mUnitsToLoadQueue = new Vector<>();
    /** Флаг загрузки рекламного юнита */
    private boolean mUnitIsLoading = false;

    /*===========================================================================*/
    /*                                PUBLIC FUNCTIONS                           */
    /*===========================================================================*/
    
    /** Конструктор */
    public AdMobImplementation() {
        AMTActivity lActivity = AMTActivity.get();
        // params[0] is taken as the AdMob app id.
        String[] params = AdServicesHelper.getParams(getType());

        AMTActivity.log(TAG, "AdMob APP ID " + params[0]);
        // When getRValue returns a negative id, the comparison below runs against an empty base
        // id.
        int appIDResId = lActivity.getRValue("string.admob_app_id");
        String appIDBase = appIDResId >= 0 ? lActivity.getString(appIDResId) : "";
        // A mismatch stops construction with a RuntimeException before MobileAds.initialize is
        // reached.
        if(!params[0].equals(appIDBase)) {
            throw new RuntimeException("AdMob app_id is invalid!");
        }

        MobileAds.initialize(lActivity, params[0]);
    }

    /**
     * Forwards resume to each stored ad object with the current activity; nothing happens without
     * an activity.
     */
    @Override
    public void resume() {
        AMTActivity lActivity = AMTActivity.get();
        if (lActivity != null) {
            for (Map.Entry<String,RewardedVideoAd> entry : mAds.entrySet()) {
                RewardedVideoAd ad = entry.getValue();
                if (ad != null) {
                    ad.resume(lActivity);
                }
            }
        }
    }

    @Override
    public void setAdvertisingId(String advertisingId) {
        // Not use for this service
    }

    @Override
    public void onActivityResult(int pRequestCode, int pResultCode, Intent pData) {
        // TODO: Нужно ли?
    }

    /**
     * Queues the id while another load is in flight; otherwise starts it now.
     */
    @Override
    public void loadVideo(String pUnitId) {
        // Если в данный моммент происходит загрузка контента
        if (_isLoading()) {
            // Добавляем заданный юнит в очередь на загрузку
            mUnitsToLoadQueue.add(pUnitId);
        } else {
            // Запускаем загрузку заданного юнита
            _loadVideo(pUnitId);
        }
    }

    /**
     * Both checks are needed because the shared object reports loaded for whatever unit it holds.
     * Example: load A, then load B; once B loads, mUnitIdLoaded is B, so isAvailable(A) is false
     * even though A's entry reports isLoaded true.
     */
    @Override
    public boolean isAvailable(String pUnitId) {
        for (Map.Entry<String,RewardedVideoAd> entry : mAds.entrySet()) {
            String unitId = entry.getKey();
            if (unitId.equals(pUnitId)) {
                AMTActivity.log(TAG, "isAvailable = " + entry.getValue().isLoaded());
                return entry.getValue().isLoaded() && unitId.equals(mUnitIdLoaded);
            }
        }
        return false;
    }

    @Override
    public AdServiceType getType() {
        return AdServiceType.asAdMob;
    }

    @Override
    public void destroy() {
        AMTActivity lActivity = AMTActivity.get();
        if (lActivity != null) {
            for (Map.Entry<String,RewardedVideoAd> entry : mAds.entrySet()) {
                RewardedVideoAd ad = entry.getValue();
                if (ad != null) {
                    ad.destroy(lActivity);
                }
            }
        }
    }

    /**
     * Forwards pause the same way resume is forwarded.
     */
    @Override
    public void pause() {
        AMTActivity lActivity = AMTActivity.get();
        if (lActivity != null) {
            for (Map.Entry<String,RewardedVideoAd> entry : mAds.entrySet()) {
                RewardedVideoAd ad = entry.getValue();
                if (ad != null) {
                    ad.pause(lActivity);
                }
            }
        }
    }

    /**
     * Applies the same unit match as isAvailable. A successful show clears the reward flag and
     * records the unit for reload when it closes.
     */
    @Override
    public boolean show(String pUnitId) {
        for (Map.Entry<String,RewardedVideoAd> item : mAds.entrySet()) {
            // Определяем необходимый юнит
            String unitId = item.getKey();
            // Если рекламная сущность имеется в поле
            if (unitId.equals(pUnitId) && unitId.equals(mUnitIdLoaded) && item.getValue() != null && item.getValue().isLoaded()) {
                // Сбрасываем признак получения вознаграждения
                mNeedReward = false;
                // Устанавливаем идентификатор видео, для последующей загрузки
                mUnitIdToShow = pUnitId;

                AMTActivity.log(TAG, "--- Show ads = " + pUnitId);

                // Показываем видео
                item.getValue().show();
                return true;
            }
        }
        return false;
    }

    @Override
    public void addAdServiceListener(IAdServiceListener pListener) {
        mAdListener = pListener;
    }

    /*===========================================================================*/
    /*                               PRIVATE FUNCTIONS                           */
    /*===========================================================================*/

    private boolean _isLoading() {
        return mUnitIsLoading;
    }

    /**
     * Starts the oldest queued id once no load is running; duplicate ids in the queue each load
     * again.
     */
    private void _loadUnitFromQueue() {
        if (!mUnitsToLoadQueue.isEmpty() && !_isLoading()) {
            String whatToLoad = mUnitsToLoadQueue.firstElement();
            mUnitsToLoadQueue.remove(0);
            _loadVideo(whatToLoad);
        }
    }

    /**
     * The SDK's ad object is fetched once per unit id. The unit id is not bound at creation but passed
     * to loadAd each time. With no activity nothing loads and the id is dropped.
     */
    private void _loadVideo(String pUnitId) {
        // Если такой рекламной еще нет
        if (!mAds.containsKey(pUnitId)) {
            AMTActivity lActivity = AMTActivity.get();
            if (lActivity != null) {
                // Создаем рекламный объект
                final RewardedVideoAd lRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(lActivity);
                lRewardedVideoAd.setRewardedVideoAdListener(this);
                // Добавляем в общий список
                mAds.put(pUnitId, lRewardedVideoAd);
            }
        }
        // Ищем заданный юнит
        for (Map.Entry<String, RewardedVideoAd> unit : mAds.entrySet()) {
            String unitId = unit.getKey();
            if (unitId.equals(pUnitId)) {
                // Запоминаем
                mUnitIdToLoad = pUnitId;
                // Устанавливаем признак загрузки
                mUnitIsLoading = true;
                // Отправляем запрос на загрузку заданного контента (видео, баннер, ...)
                // The result arrives in onRewardedVideoAdLoaded or onRewardedVideoAdFailedToLoad
                // and is reported under mUnitIdToLoad.
                unit.getValue().loadAd(pUnitId, new AdRequest.Builder().build());
                break;
            }
        }
    }

    /*===========================================================================*/
    /*                            INTERFACE FUNCTIONS                            */
    /*===========================================================================*/

    @Override
    public void onRewarded(RewardItem pRewardItem) {
        // Sets the reward flag; the reward type and amount are only logged, not passed on.
        AMTActivity.log(TAG, "onRewarded! currency: " + pRewardItem.getType() + "  amount: " + pRewardItem.getAmount());
        mNeedReward = true;
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        AMTActivity.log(TAG, "onRewardedVideoAdLeftApplication");
    }

    /**
     * Reports the reward flag set since show, then requests the shown unit again through
     * loadVideo, which queues it if another load is running.
     */
    @Override
    public void onRewardedVideoAdClosed() {
        AMTActivity.log(TAG, "onRewardedVideoAdClosed");

        if (mAdListener != null) {
            mAdListener.onAdFinished(getType(), mNeedReward);
        }

        // Производим загрузку видео для последующего просмотра
        loadVideo(mUnitIdToShow);
    }

    /**
     * Reports the failed unit as unavailable and frees the slot for the next queued id;
     * mUnitIdLoaded is not changed.
     */
    @Override
    public void onRewardedVideoAdFailedToLoad(int pErrorCode) {
        AMTActivity.log(TAG, "onRewardedVideoAdFailedToLoad " + pErrorCode);
        if (mAdListener != null) {
            mAdListener.onAdAvailabilityChange(getType(), mUnitIdToLoad, false);
        }
        // Снимаем блокировку
        mUnitIsLoading = false;
        // Загружаем видео из очереди
        _loadUnitFromQueue();
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        AMTActivity.log(TAG, "onRewardedVideoAdLoaded");
        // Recorded before notifying, so a listener that calls isAvailable or show for this unit
        // inside the callback already passes the unit check.
        mUnitIdLoaded = mUnitIdToLoad;
        if (mAdListener != null) {
            mAdListener.onAdAvailabilityChange(getType(), mUnitIdToLoad, true);
        }
        // Снимаем блокировку
        mUnitIsLoading = false;
        // Загружаем видео из очереди
        _loadUnitFromQueue();
    }

    @Override
    public void onRewardedVideoAdOpened() {
        AMTActivity.log(TAG, "onRewardedVideoAdOpened");
    }

    @Override
    public void onRewardedVideoStarted() {
        AMTActivity.log(TAG, "onRewardedVideoStarted");
    }

    /**
     * Only logged; the reward flag comes from onRewarded.
     */
    @Override
    public void onRewardedVideoCompleted() {
        AMTActivity.log(TAG, "onRewardedVideoCompleted");
    }
}
