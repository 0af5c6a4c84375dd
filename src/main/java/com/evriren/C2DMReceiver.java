package com.evriren;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import java.util.List;

/**
 * Handles C2DM registration results, incoming messages and the dismissal broadcast.
 * msCompleteCallbackAddress holds the game callback for the one pending register call.
 */
public class C2DMReceiver extends BroadcastReceiver
{

	static private String KEY = "c2dmPref";

	static private String REGISTRATION_KEY = "registrationKey";

	/**
	 * Prefixed with the package name at runtime, so the action is unique to this app. onReceive
	 * and handleMessage must build it the same way.
	 */
	private static String DISMISS_NOTIFICATION_ACTION = ".DISMISS_PUSH_NOTIFICATION";
	private static int msCompleteCallbackAddress = 0;

	/* El metodo que recibe los intents */
	public void onReceive(Context context, Intent intent)
	{
		// We must detect the action taken, and depending on the action
		// determine what to do
		if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION"))
		{
			// Registration and Unregistration are handled in the same way
			handleRegistration(context, intent);
		}
		else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE"))
		{
			// Message received from the server. This is the bread and butter
			// of C2DM
			handleMessage(context, intent);
		}
		else if (intent.getAction().equals(context.getPackageName() +  DISMISS_NOTIFICATION_ACTION))
		{
			// Notification dismissed, raise the event
			handleNotificationDismissal(context, intent);
		}
	}

	/* 
	 * This handles both registration and unregistration, we can distinguis
	 * between the two by looking at the result */
	public void handleRegistration(Context context, Intent intent)
	{
		final String finalToken = intent.getStringExtra("registration_id");
		// The error is checked first, so an error intent is treated as a failure even if it also
		// carries a token.
		if (intent.getStringExtra("error") != null)
		{

			final String finalError = intent.getStringExtra("error");
			if (AMTActivity.isDebug())
			{
				// An error ocurred somewhere in the registration process
				AMTActivity.log("c2dm", "registration failed");
				if (finalError.equals("SERVICE_NOT_AVAILABLE"))
				{
					AMTActivity.log("c2dm", "SERVICE_NOT_AVAILABLE");
				}
				else if (finalError.equals("ACCOUNT_MISSING"))
				{
					AMTActivity.log("c2dm", "ACCOUNT_MISSING");
				}
				else if (finalError.equals("AUTHENTICATION_FAILED"))
				{
					AMTActivity.log("c2dm", "AUTHENTICATION_FAILED");
				}
				else if (finalError.equals("TOO_MANY_REGISTRATIONS"))
				{
					AMTActivity.log("c2dm", "TOO_MANY_REGISTRATIONS");
				}
				else if (finalError.equals("INVALID_SENDER"))
				{
					AMTActivity.log("c2dm", "INVALID_SENDER");
				}
				else if (finalError.equals("PHONE_REGISTRATION_ERROR"))
				{
					AMTActivity.log("c2dm", "PHONE_REGISTRATION_ERROR");
				}
			}

			final AMTActivity amtActivity = AMTActivity.get();

			if (amtActivity != null)
			{
				// The callback is taken and cleared before posting, so a request is answered only
				// once. If there is no activity, the callback stays set.
				final int completeCallbackAddress = msCompleteCallbackAddress;
				msCompleteCallbackAddress = 0;
				amtActivity.runInGameThread(new Runnable()
				{
				    @Override public void run()
				    {
				        AMTRoot.onRegisterPushNotification(false, finalError, completeCallbackAddress);
				    }
				});
			}
		}
		else if (intent.getStringExtra("unregistered") != null)
		{
			// unregistration done, new messages from the authorized sender will
			// be rejected
			AMTActivity.log("c2dm", "unregistered");
		}
		else if (finalToken != null)
		{
			// registration succeeded, pass the token to the game
			AMTActivity.log("c2dm", "registration token received");

			final AMTActivity amtActivity = AMTActivity.get();

			if (amtActivity != null) 
			{
				final int completeCallbackAddress = msCompleteCallbackAddress;
				msCompleteCallbackAddress = 0;
				amtActivity.runInGameThread(new Runnable()
				{
				    @Override public void run()
				    {
				        // Checked again because the activity may be gone by the time the
				        // game-thread task runs.
				        if (AMTActivity.get() != null)
				        {
				            AMTRoot.onRegisterPushNotification(true, finalToken, completeCallbackAddress);
				        }
				    }
				});
			}
		}
	}

	/* Used to determine what action must be taken when a message is received
	 * from the c2dm servers */
	public void handleMessage(Context context, Intent intent)
	{
		AMTActivity globalActivity = AMTActivity.get();
		
		String action = intent.getAction();
		if (action.equals("com.google.android.c2dm.intent.RECEIVE"))
		{
			String message = intent.getExtras().getString("alert");
			String pushId = intent.getExtras().getString("push_id");
			
			// Both extras are needed: the text is shown and the push id travels with the tap
			// intent.
			if (message == null || pushId == null)
			{
				// ignore it
				AMTActivity.log("c2dm", "Remote notification is invalid< skipping it.");
				return;
			}
			
			AMTActivity.log("c2dm", "Remote notification received: '" + message + "', push id: '" + pushId + "'");

			// show the notification only when the app activity isn't running
			if (globalActivity == null || !globalActivity.isStarted())
			{
				String packageName = context.getPackageName();
				Intent resultIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
				resultIntent.setAction(Intent.ACTION_MAIN);
				resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				// With CLEAR_TOP and SINGLE_TOP, a tap reuses a running launcher activity instead
				// of stacking a new one.
				resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				resultIntent.putExtra("remoteNotificationPushId", pushId);
				// Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
				// PendingIntent, so the newest push id replaces earlier ones.
				PendingIntent pi = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				Intent dismissPushIntent = new Intent(packageName + DISMISS_NOTIFICATION_ACTION);
				PendingIntent dismissPendingIntent = PendingIntent.getBroadcast(context, 0, dismissPushIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				int folderID = 4;
				int type = 65535;
				String folderName = "";
				
				NotificationShower.show(context, pi, dismissPendingIntent, folderID, type, message, folderName);
			}
		}
	}

	public void handleNotificationDismissal(Context context, Intent intent)
	{
		NotificationShower.onNotificationDismissed();
	}

	/*
	 * Resolves the implicit intent to the Google Play services component,
	 * or returns null when it isn't found.
	 */
	public static Intent createExplicitFromImplicitIntent(Context context, Intent implicitIntent)
	{

		// Retrieve all services that can match the given intent
		PackageManager pm = context.getPackageManager();

		List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);

		// Make sure at least one match was found
		if (resolveInfo == null || resolveInfo.size() == 0)
			return null;

		// Stops at the first match from com.google.android.gms. The loop condition exits before
		// the next entry can overwrite packageName and className.
		boolean foundGCM = false;
		String packageName = "";
		String className = "";
		// Get component info and create ComponentName
		for (int i = 0; i < resolveInfo.size() && !foundGCM; i++)
		{
			ResolveInfo serviceInfo = resolveInfo.get(i);
			packageName = serviceInfo.serviceInfo.packageName;
			className = serviceInfo.serviceInfo.name;

			// Only use the intent for the GCM Service, otherwise don't
			if (packageName.equals("com.google.android.gms"))
			{
				foundGCM = true;
			}
		}


		if (!foundGCM)
			return null;

		ComponentName component = new ComponentName(packageName, className);

		// Create a new intent. Use the old one for extras and such reuse
		Intent explicitIntent = new Intent(implicitIntent);

		// Set the component to be explicit
		explicitIntent.setComponent(component);

		return explicitIntent;
	}

	public static void register(final Context context, final int completeCallbackAddress)
	{
		// The fallback sender id is used only when no activity exists.
		String senderId = "sender@mail.example";
		
		final AMTActivity amtActivity = AMTActivity.get();
		if (amtActivity != null) {
			senderId = amtActivity.getGCMSenderID();
		}

		Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
		// From Lollipop on, startService rejects implicit service intents, so the request is
		// resolved to an explicit component. A null result means the failure branch below.
		if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.LOLLIPOP)
		{
			registrationIntent = createExplicitFromImplicitIntent(context, registrationIntent);
		}
		if (registrationIntent != null)
		{
			// Stored only when the request is actually sent. Otherwise failure is reported right
			// away with an empty error string.
			msCompleteCallbackAddress = completeCallbackAddress;
			// The "app" extra gives the registration service a PendingIntent that identifies this
			// app.
			registrationIntent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
			registrationIntent.putExtra("sender", senderId);
			context.startService(registrationIntent);
		}
		else
		{
			msCompleteCallbackAddress = 0;
			if (amtActivity != null) 
			{
				amtActivity.runInGameThread(new Runnable()
				{
				    @Override public void run()
				    {
				        AMTRoot.onRegisterPushNotification(false, "", completeCallbackAddress);
				    }
				});
			}
		}			
	}

	public static void unregister(Context context)
	{
		// The result comes back as a REGISTRATION intent with an "unregistered" extra, which is
		// only logged.
		Intent regIntent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
		// Made explicit as in register; without Google Play services nothing is sent.
		if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.LOLLIPOP)
		{
			regIntent = createExplicitFromImplicitIntent(context, regIntent);
		}
		if (regIntent != null)
		{
			regIntent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
			context.startService(regIntent);
		}
	}

}
