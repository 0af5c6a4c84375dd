/*
 * Adapts the Facebook rewarded video SDK to IAdService, keeping one RewardedVideoAd per unit id in
 * mAds. Loads run one at a time. loadVideo starts a load when none is in flight and otherwise
 * queues the id. The callbacks onAdLoaded and onError report the result to the listener under
 * mUnitIdToLoad and then start the next queued id. show records the unit and clears the reward
 * flag, and video completion sets that flag. On close the flag is reported, and after a one-second
 * pause on the game thread the same unit is loaded again.
 */
package com.evriren.ad_services.impl;

import android.content.Context;
import android.content.Intent;

import com.evriren.AMTActivity;
import com.evriren.ad_services.AdServiceType;
import com.evriren.ad_services.IAdService;
import com.evriren.ad_services.IAdServiceListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class AdFacebookImplementation implements IAdService, RewardedVideoAdListener {

    /*===========================================================================*/
    /*                                    FIELDS                                 */
    /*===========================================================================*/

    private final String TAG = "AdFacebookImplementation";

    /**
     * Single listener, replaced by addAdServiceListener; callbacks skip it while it is null.
     */
    private IAdServiceListener mAdListener = null;

    /** Рекламные сущности <id, ad entity> */
    private Map<String, RewardedVideoAd> mAds = new HashMap<>();

    /**
     * Id of the load in flight. The callbacks ignore their Ad argument and report this id, which
     * matches the ad because only one load runs at a time.
     */
    private String mUnitIdToLoad = "";
    /**
     * Unit last shown, reloaded after its video closes.
     */
    private String mUnitIdToShow = "";

    /** Флаг активации вознаграждения*/
    private boolean mNeedReward = false;

    /** Очередь на загрузку видео */
    private Vector<String> mUnitsToLoadQueue = new Vector<>();

    /** Флаг загрузки рекламного юнита */
    private boolean mUnitIsLoading = false;

    /*===========================================================================*/
    /*                             PRIVATE FUNCTIONS                             */
    /*===========================================================================*/

    private boolean _isLoading() {
        return mUnitIsLoading;
    }

    /**
     * Starts the oldest queued id if nothing is loading. Example: loadVideo(A) then loadVideo(B);
     * B waits until A's callback clears the flag, then this removes B and loads it. Duplicate ids
     * stay in the queue, and each one triggers another load.
     */
    private void _loadUnitFromQueue() {
        if (!mUnitsToLoadQueue.isEmpty() && !_isLoading()) {
            String whatToLoad = mUnitsToLoadQueue.firstElement();
            mUnitsToLoadQueue.remove(0);
            _loadVideo(whatToLoad);
        }
    }

    /**
     * Creates the ad object once per unit id, bound to that id with this object as its listener,
     * then requests a load. With no activity a new id is never added, so the loop below finds
     * nothing and the loading flag stays clear.
     */
    private void _loadVideo(String pUnitId) {
        // Если такой рекламной еще нет
        if (!mAds.containsKey(pUnitId)) {
            AMTActivity lActivity = AMTActivity.get();
            if (lActivity != null) {
                Context lContext = lActivity.getApplicationContext();
                // Создаем рекламный объект
                final RewardedVideoAd lRewardedVideoAd = new RewardedVideoAd(lContext, pUnitId);
                lRewardedVideoAd.setAdListener(this);
                // Добавляем в общий список
                mAds.put(pUnitId, lRewardedVideoAd);
            }
        }
        // Ищем заданный юнит
        for (Map.Entry<String, RewardedVideoAd> unit : mAds.entrySet()) {
            // Scans the entries for the id; at most one can match, since map keys are unique.
            String unitId = unit.getKey();
            if (unitId.equals(pUnitId)) {
                // Запоминаем
                mUnitIdToLoad = pUnitId;
                // Устанавливаем признак загрузки
                mUnitIsLoading = true;
                // Отправляем запрос на загрузку заданного контента (видео, баннер, ...)
                // The outcome arrives in onAdLoaded or onError, and both clear the loading flag.
                unit.getValue().loadAd();
                break;
            }
        }
    }

    /*===========================================================================*/
    /*                             PUBLIC FUNCTIONS                              */
    /*===========================================================================*/

    @Override
    public void onActivityResult(int pRequestCode, int pResultCode, Intent pData) {
        // TODO: Нужно ли?
    }

    /**
     * Entry point for loads; while one is in flight the id waits in the queue and starts from the
     * next SDK callback.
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
     * Unknown ids report false; a known id reports the SDK's loaded state.
     */
    @Override
    public boolean isAvailable(String pUnitId) {
        for (Map.Entry<String,RewardedVideoAd> entry : mAds.entrySet()) {
            String unitId = entry.getKey();
            if (unitId.equals(pUnitId)) {
                AMTActivity.log(TAG, "isAvailable = " + entry.getValue().isAdLoaded());
                return entry.getValue().isAdLoaded();
            }
        }
        return false;
    }

    @Override
    public AdServiceType getType() {
        return AdServiceType.asFacebook;
    }

    @Override
    public void destroy() {
        // Destroys every stored ad, but only when an activity exists; the map keeps its entries.
        AMTActivity lActivity = AMTActivity.get();
        if (lActivity != null) {
            for (Map.Entry<String,RewardedVideoAd> entry : mAds.entrySet()) {
                RewardedVideoAd ad = entry.getValue();
                if (ad != null) {
                    ad.destroy();
                }
            }
        }
    }

    @Override
    public void pause() {
        // TODO: Нужно ли?
    }

    @Override
    public void resume() {
        // TODO: Нужно ли?
    }

    @Override
    public void setAdvertisingId(String advertisingId) {
        // Not use for this service
    }

    /**
     * Shows only a unit whose ad exists and is loaded, and returns false otherwise. Clearing
     * mNeedReward first means the reward reported at close comes from this video's completion
     * alone.
     */
    @Override
    public boolean show(String pUnitId) {
        for (Map.Entry<String,RewardedVideoAd> item : mAds.entrySet()) {
            // Определяем необходимый юнит
            String unitId = item.getKey();
            // Если рекламная сущность имеется в поле
            if (unitId.equals(pUnitId) && item.getValue() != null && item.getValue().isAdLoaded()) {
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

    /**
     * A failed load reports the unit as unavailable, then frees the slot so queued ids keep
     * moving.
     */
    @Override
    public void onError(Ad ad, AdError adError) {
        if (mAdListener != null) {
            mAdListener.onAdAvailabilityChange(getType(), mUnitIdToLoad, false);
        }
        // Снимаем блокировку
        mUnitIsLoading = false;
        // Загружаем видео из очереди
        _loadUnitFromQueue();
    }

    /**
     * Same bookkeeping as onError, but reports the unit as available.
     */
    @Override
    public void onAdLoaded(Ad ad) {
        if (mAdListener != null) {
            mAdListener.onAdAvailabilityChange(getType(), mUnitIdToLoad, true);
        }
        // Снимаем блокировку
        mUnitIsLoading = false;
        // Загружаем видео из очереди
        _loadUnitFromQueue();
    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

    /**
     * Records a full view; the reward is only reported when the video closes.
     */
    @Override
    public void onRewardedVideoCompleted() {
        mNeedReward = true;
    }

    /**
     * Reports the outcome first, then reloads the shown unit. The reload is a game-thread task
     * that sleeps one second before calling loadVideo, which queues it if another load is running;
     * an exception there is only logged.
     */
    @Override
    public void onRewardedVideoClosed() {
        if (mAdListener != null) {
            mAdListener.onAdFinished(getType(), mNeedReward);
        }

        final AMTActivity lActivity = AMTActivity.get();
        if (lActivity != null) {
            lActivity.runInGameThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                        // Производим загрузку видео для последующего просмотра
                        loadVideo(mUnitIdToShow);
                    } catch (Exception e) {
                        AMTActivity.log(TAG, "Exception while loadVideo: " + e.getLocalizedMessage());
                    } // try
                }
            });
        }
    }
}
