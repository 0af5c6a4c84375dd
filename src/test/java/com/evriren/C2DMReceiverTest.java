/*
 * Tests push registration and incoming messages against a started activity. The package manager is
 * taught a registration service that answers the register and unregister actions. Replies and
 * messages are sent as broadcasts, and the main looper is run so the receiver handles them. The
 * test then checks the native calls recorded for registration, and the notifications posted while
 * the app is stopped.
 */
package com.evriren;

import static com.evriren.GameSide.calls;
import static com.evriren.GameSide.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class C2DMReceiverTest {

    /**
     * The registration component that registerWithPlayServices makes resolvable; without it,
     * registration has nowhere to go.
     */
    private static final ComponentName PLAY_SERVICES = new ComponentName("com.google.android.gms", "com.google.android.gms.RegistrationService");

    private ActivityController<AMTActivity> controller;
    private AMTActivity activity;
    private NotificationManager notificationManager;

    @Before
    public void startActivity() {
        ShadowAMTRoot.calls.clear();
        controller = Robolectric.buildActivity(AMTActivity.class).setup();
        activity = controller.get();
        notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void registerWithPlayServices(int callback) {
        // Both the service and an intent filter for REGISTER and UNREGISTER are needed before an
        // intent can resolve to it.
        shadowOf(activity.getPackageManager()).addServiceIfNotPresent(PLAY_SERVICES);
        IntentFilter filter = new IntentFilter("com.google.android.c2dm.intent.REGISTER");
        filter.addAction("com.google.android.c2dm.intent.UNREGISTER");
        shadowOf(activity.getPackageManager()).addIntentFilterForService(PLAY_SERVICES, filter);
        C2DMReceiver.register(activity, callback);
    }

    private void broadcast(Intent intent) {
        activity.sendBroadcast(intent);
        // sendBroadcast only queues delivery; running the looper makes the receiver handle it
        // before the test checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void receive(String alert, String pushId) {
        broadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("alert", alert).putExtra("push_id", pushId));
    }

    @Test
    public void registrationAsksPlayServicesAndAnswersTheToken() throws Exception {
        registerWithPlayServices(21);
        // The register request went to that service, carrying the sender id from resources and a
        // parcelable "app" extra.
        Intent request = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(PLAY_SERVICES, request.getComponent());
        assertEquals(activity.getString(R.string.gcm_sender_id), request.getStringExtra("sender"));
        assertNotNull(request.getParcelableExtra("app"));

        // A reply with a registration_id answers callback 21 with success and the token.
        broadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "token"));
        settle(activity);
        assertEquals(Collections.singletonList("onRegisterPushNotification[true, token, 21]"), calls("onRegisterPushNotification"));

        // Unregistering also starts the same service.
        C2DMReceiver.unregister(activity);
        assertEquals(PLAY_SERVICES, shadowOf(activity.getApplication()).getNextStartedService().getComponent());
    }

    @Test
    public void registrationFailsWithoutPlayServicesAndOnAnErrorReply() throws Exception {
        // With no service to resolve, registration fails for callback 22 and starts nothing.
        C2DMReceiver.register(activity, 22);
        settle(activity);
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());

        registerWithPlayServices(23);
        // An error reply answers callback 23 with failure and the error text.
        broadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "SERVICE_NOT_AVAILABLE"));
        settle(activity);
        assertEquals(Arrays.asList("onRegisterPushNotification[false, , 22]", "onRegisterPushNotification[false, SERVICE_NOT_AVAILABLE, 23]"),
                calls("onRegisterPushNotification"));
    }

    @Test
    public void aMessageWhileTheAppIsNotRunningShowsANotificationUntilDismissed() throws Exception {
        // Pausing and stopping makes isStarted false, which is when messages become notifications.
        controller.pause().stop();
        receive("hello", "p1");
        Notification notification = shadowOf(notificationManager).getNotification(4);
        assertEquals("hello", shadowOf(notification).getContentText());
        // The push id travels in the content intent as the extra remoteNotificationPushId.
        assertEquals("p1", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("remoteNotificationPushId"));

        // Sending the delete intent counts as a dismissal, so the next message is numbered 1
        // again.
        notification.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        receive("again", "p2");
        assertEquals(1, shadowOf(notificationManager).getNotification(4).number);
    }

    @Test
    public void aMessageWithoutPushIdOrWhileTheAppRunsShowsNothing() {
        // While the app runs nothing is shown, and a message without push_id shows nothing even
        // after the app stops.
        receive("hello", "p1");
        broadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("alert", "no id"));
        controller.pause().stop();
        broadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("alert", "no id"));
        assertEquals(0, shadowOf(notificationManager).size());
    }
}
