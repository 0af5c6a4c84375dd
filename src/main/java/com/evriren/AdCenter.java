/*
 * Manages the app's ad services: it queues startup tasks that create each service from the
 * activity's factory, relays lifecycle and activity-result calls to every created service, and
 * answers game requests to prepare and show ads. The game names a service by an int that is
 * compared with the AdServiceType ordinal, and every answer is posted to the game thread through
 * AMTRoot with the caller's callback address. A nonzero mCompleteCallbackAddress marks an ad being
 * shown; mDelayPreparingCallback holds one prepare request until some service reports
 * availability. Static tracking-attribution data and its result callback are kept apart and
 * delivered once both are present.
 */
package com.evriren;

import android.content.Intent;

import com.evriren.ad_services.AdServiceType;
import com.evriren.ad_services.IAdService;
import com.evriren.ad_services.IAdServiceListener;
import com.evriren.ad_services.IAdServicesFactory;

import java.util.ArrayList;

/**
 * Each created service gets this object as its listener in tryToCreateService, so availability and
 * finish events from all services come back here.
 */
public class AdCenter implements IAdServiceListener
{
    /* init */
    AdCenter()
    {
        // Zero is the "nothing pending" value that prepareAd, showAd and onAdAvailabilityChange
        // test for.
        mCompleteCallbackAddress = 0;
        mReward = 0;
        mDelayPreparingCallback = 0;
        mAdServices = new ArrayList<IAdService>();
    }
    
    /**
     * Must run once: a second call throws. With no factory it queues nothing, so mAdServices stays
     * empty and every later loop over it does nothing.
     */
    void fillStartTaskQueue(AMTActivity activity, StartTaskQueue taskQueue)
    {
        if (mADFactory != null)
        {
            throw new RuntimeException("Attempt to second initialization!");
        }
        
        mADFactory = activity.getAdServicesFactory();
        if (mADFactory == null)
        {
            return;
        }
        
        /// priorities of selection
		final AdServiceType[] priorities = { 
		    AdServiceType.asUnity, 
		    AdServiceType.asAdMob, 
		    AdServiceType.asTapligh, 
		    AdServiceType.asFacebook };

		// Services are created in this array's order; the Unity task goes through addAsync and the
		// others through add.
		for (final AdServiceType serviceType : priorities)
		{
		    if (serviceType == AdServiceType.asUnity)
			{
                taskQueue.addAsync(new Runnable()
                {
                    @Override
                    public void run()
                    {
                    tryToCreateService(serviceType);
                    }
                });
			}
			else
			{
                taskQueue.add(new Runnable()
                {
                    @Override
                    public void run()
                    {
                    tryToCreateService(serviceType);
                    }
                });
			}
		}
		
		// Queued after all creation tasks, so the resume below reaches the services created by
		// them.
		taskQueue.add(new Runnable()
        {
            @Override
            public void run()
            {
            onInitializationCompleted();
            }
        });
	}
	
    /* service creators */
    private void tryToCreateService(AdServiceType serviceType)
    {
        if (AMTActivity.get() == null)
        {
            return; /// challenge case when app was closed before this call
        }
        if (mADFactory == null)
        {
            return; /// challenge case when app was closed before this call
        }
        
        IAdService adService = mADFactory.createAdService(serviceType);
		if (adService != null)
		{
		    adService.addAdServiceListener(this);
            mAdServices.add(adService);
		}
    }
    
    private void onInitializationCompleted()
    {
        AMTActivity amtActivity = AMTActivity.get();
        if (amtActivity == null)
        {
            return; 
        }
        
        // If the activity is already active, its earlier resume found no services yet, so they are
        // resumed here.
        if (amtActivity.isActivated())
        {
            onResume();
        }
    }

    /* life cycle */
    void onAppActivate()
    {
    }

    void onAppDeactivate()
    {
    }

    void onResume()
    {
        for (IAdService service : mAdServices)
        {
            service.resume();
        }
    }

    void onPause()
    {
        for (IAdService service : mAdServices)
        {
            service.pause();
        }
    }

    void onDestroy()
    {
        for (IAdService service : mAdServices)
        {
            service.destroy();
        }
    }
    
	public static String getTrackingUID()
	{
		return "";
	}
	
	/* public */
    void prepareAd(final int serviceType, final String unitId, final int completeCallbackAddress)
    {
        final AMTActivity amtActivity = AMTActivity.get();
        if (amtActivity == null)
        {
            return;
        }
        // While an ad is showing, a prepare request is dropped and its callback gets no answer.
        if (mCompleteCallbackAddress != 0)
        {
            // an ad is already being shown
            return;
        }
        
        final boolean isAdAvailable = checkAvailability(serviceType, unitId);
        // The callback is answered at once with the current availability; when that answer is
        // false the address is kept so onAdAvailabilityChange can send a second, positive answer.
        // A newer request overwrites an older kept address.
        if (completeCallbackAddress != 0)
        {
            amtActivity.runInGameThread(new Runnable() 
            {
                @Override public void run()
                {
                    AMTRoot.onAdPrepared(serviceType, unitId, isAdAvailable, completeCallbackAddress);
                }
            });
            
            if (!isAdAvailable)
            {
                mDelayPreparingCallback = completeCallbackAddress;
            }
        }
        
        
        // Loading is started on every service whose type ordinal equals serviceType.
        if (!isAdAvailable)
        {
            for (IAdService service : mAdServices)
            {
                if (service.getType().ordinal() == serviceType)
                {
                    service.loadVideo(unitId);
                }
            }
        }
    }
    
    /**
     * Returns false with no state change while another ad is pending; otherwise reward and
     * callback are stored before the attempt so onAdFinished or onServicesUnavailable can consume
     * them.
     */
    boolean showAd(int reward, int serviceType, String unitId, int completeCallbackAddress)
    {
        if (mCompleteCallbackAddress != 0)
        {
            return false;
        }

        mReward = reward;
        mCompleteCallbackAddress = completeCallbackAddress;
        
        return tryShowService(serviceType, unitId);
    }

    private boolean tryShowService(int serviceType, String unitId)
    {
        for (IAdService service : mAdServices)
        {
            if (serviceType != service.getType().ordinal())
            {
                continue;
            }

            // The first matching service that is available decides: if its show fails, the loop
            // stops without trying other services of the same type and the failure path below
            // runs.
            if (service.isAvailable(unitId))
            {
                boolean isStartSuccessed = service.show(unitId);
                if (isStartSuccessed)
                {
                    return true;
                }
                else
                {
                    break;
                }
            }
        }

        // there is no available services
		onServicesUnavailable();

		return false;
    }

    private boolean checkAvailability(int serviceType, String unitId)
    {
        for (IAdService service : mAdServices)
        {
            if (serviceType != service.getType().ordinal())
            {
                continue;
            }

            if (service.isAvailable(unitId))
            {
                return true;
            }
        }
        
        return false;
    }

    private void onServicesUnavailable()
    {
        // Copied before the reset because the runnable reads it later on the game thread; the game
        // receives -1 as both service id and reward.
        final int completeCallbackAddressFinal = mCompleteCallbackAddress;

		mCompleteCallbackAddress = 0;
		mReward = 0;

		final AMTActivity amtActivity = AMTActivity.get();
		if (amtActivity != null)
		{
			amtActivity.runInGameThread(new Runnable() 
			{
			    @Override public void run()
			    {
			        AMTRoot.onAdReward(-1, -1, completeCallbackAddressFinal);
			    }
			});
		}
    }

    
    /* TrackingUid */
	public static void setTrackingAttributionData(String data)
	{
	    // Null becomes empty, which onTrackingAttributionReceived treats as not yet received.
	    msTrackingAttributionData = (data == null) ? "" : data;
		onTrackingAttributionReceived();
	}

	public static void getTrackingAttributionData(int resultCallback)
	{
	    msTrackingAttributionResultCallback = resultCallback;
		onTrackingAttributionReceived();
	}

	private static void onTrackingAttributionReceived()
	{
		// Whichever of data and callback arrives second triggers delivery. The callback is cleared
		// so each request is answered once, while the data is kept, so a later request is answered
		// immediately with it.
		if (msTrackingAttributionData == null || msTrackingAttributionData.isEmpty() || msTrackingAttributionResultCallback == 0)
		{
			return;
		}

		final String data = msTrackingAttributionData;
		final int callback = msTrackingAttributionResultCallback;

		msTrackingAttributionResultCallback = 0;

		final AMTActivity amtActivity = AMTActivity.get();
		if (amtActivity != null)
		{
			amtActivity.runInGameThread(new Runnable()
			{
			    @Override public void run()
			    {
			        AMTRoot.onTrackingAttributionDataReceived(data, callback);
			    }
			});
		}
	}

    /* callbacks from the activity */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        for (IAdService service : mAdServices)
        {
            service.onActivityResult(requestCode, resultCode, data);
        }
    }

    /* set */
	void setAdvertisingId(String id)
	{
	    for (IAdService service : mAdServices)
        {
            service.setAdvertisingId(id);
        }
	}
	
	/* callbacks from AdServices */
	@Override public void onAdAvailabilityChange(AdServiceType serviceType, final String unitId, boolean isAvailable)
	{
	    // Loss of availability needs no answer; only a service becoming available can satisfy a
	    // held prepare request.
	    if (!isAvailable)
	    {
	        return;
	    }
	    
	    
	    // The held callback is answered with whichever service and unit reported availability.
	    if (mDelayPreparingCallback != 0)
	    {
	        final int delayPreparingCallback = mDelayPreparingCallback;
	        // Answered once: later availability changes don't answer it again.
	        mDelayPreparingCallback = 0;
	        final int serviceId = serviceType.ordinal();
	        final AMTActivity amtActivity = AMTActivity.get();
	        if (amtActivity != null)
            {
    			amtActivity.runInGameThread(new Runnable()
    			{
    			    @Override public void run()
    			    {
    			        AMTRoot.onAdPrepared(serviceId, unitId, true, delayPreparingCallback);
    			    }
    			});
            }
	    }
	}
	
	@Override public void onAdFinished(AdServiceType serviceType, boolean bSuccess)
	{
	    final int completeCallbackAddress = mCompleteCallbackAddress;
		// The stored reward is paid only on success; e.g. mReward 50 with bSuccess false sends 0.
		final int resultCash = bSuccess ? mReward : 0;
		final int serviceId = serviceType.ordinal();

		// Cleared before posting so a new showAd is accepted right away.
		mCompleteCallbackAddress = 0;
		mReward = 0;

		final AMTActivity amtActivity = AMTActivity.get();
		if (amtActivity != null) 
		{
			amtActivity.runInGameThread(new Runnable()
			{
			    @Override public void run()
			    {
			        AMTRoot.onAdReward(serviceId, resultCash, completeCallbackAddress);
			    }
			});
		}
	}
    
	/* common */
    private IAdServicesFactory      mADFactory;
    
	/* privates */
    private int                     mCompleteCallbackAddress; 
	private int                     mReward;
	private ArrayList<IAdService>   mAdServices; 
	
	/* Tracking Uid */
	private static String           msTrackingAttributionData = "";
	/**
	 * Zero means no request is waiting for attribution data.
	 */
	private static int              msTrackingAttributionResultCallback;
	
	/* privates */
	private int                     mDelayPreparingCallback; 
}
