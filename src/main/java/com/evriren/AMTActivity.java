/*
 * Hosts the game. onCreate records this activity as the running instance and sets a frame as the
 * content view. It then has the AdCenter fill a start-up queue, which runs on the UI thread. The
 * lifecycle calls keep two flags and pass each event on to the AdCenter, and other code reaches
 * the activity through get(). Work for the game goes to one single-thread executor, so it runs in
 * the order given, while text fields are added to the frame on the UI thread.
 */
package com.evriren;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.evriren.ad_services.IAdServicesFactory;
import com.evriren.ad_services.impl.AdServicesFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The game's activity. The game's view goes into its content frame, the ad services are created by
 * its start-up queue, and the game's tasks run one after another on its game thread.
 */
public class AMTActivity extends Activity
{
    /**
     * Set in onCreate and cleared in onDestroy; static helpers such as isDebug and
     * AdServicesHelper.getParams read it through get().
     */
    private static AMTActivity msInstance = null;

    private FrameLayout mGameView;
    private AdCenter mAdCenter;
    private boolean mIsStarted = false;
    private boolean mIsActivated = false;
    /**
     * Has one worker thread, so tasks never overlap and run in the order they were submitted. It
     * is shut down in onDestroy.
     */
    private final ExecutorService mGameThread = Executors.newSingleThreadExecutor();

    /** The running activity, or null before onCreate and after onDestroy. */
    public static AMTActivity get()
    {
        return msInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Set before the ad center exists, so anything the start tasks do through get() already
        // finds this activity.
        msInstance = this;

        // Stands where the game's view goes; the engine's renderer is not part of this project.
        mGameView = new FrameLayout(this);
        setContentView(mGameView);

        mAdCenter = new AdCenter();
        StartTaskQueue taskQueue = new StartTaskQueue();
        // The AdCenter adds its start tasks here. The tests show that a second fill throws, so
        // this happens once per center.
        mAdCenter.fillStartTaskQueue(this, taskQueue);
        // Only posts to the main looper, so the tasks start after onCreate returns, one per loop
        // turn.
        taskQueue.run();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        mIsStarted = true;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        mIsActivated = true;
        mAdCenter.onResume();
    }

    @Override
    protected void onPause()
    {
        // The flag drops before the ad center hears of the pause, so isActivated already returns
        // false while it handles it.
        mIsActivated = false;
        mAdCenter.onPause();
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        mIsStarted = false;
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        mAdCenter.onDestroy();
        // Cleared before the executor shuts down. shutdown still lets tasks already queued run,
        // but later runInGameThread calls are rejected.
        msInstance = null;
        mGameThread.shutdown();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes on to the ad center unchanged, after the framework has handled it.
        mAdCenter.onActivityResult(requestCode, resultCode, data);
    }

    public boolean isStarted()
    {
        return mIsStarted;
    }

    public boolean isActivated()
    {
        return mIsActivated;
    }

    public AdCenter getAdCenter()
    {
        return mAdCenter;
    }

    public IAdServicesFactory getAdServicesFactory()
    {
        // Returns a new factory on each call. A subclass can override this, as a test does to
        // return null.
        return new AdServicesFactory();
    }

    /** Runs the task on the game thread, after the tasks given before it. */
    public void runInGameThread(Runnable task)
    {
        // Throws RejectedExecutionException once onDestroy has shut the executor down.
        mGameThread.execute(task);
    }

    public static void log(String tag, String message)
    {
        Log.d(tag, message);
    }

    public static boolean isDebug()
    {
        AMTActivity activity = get();
        // Returns false when no activity is running; otherwise returns true only when the
        // application is marked debuggable.
        return activity != null && (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** The id of the resource named "type.name" in the app package, or -1 when there is none. */
    public int getRValue(String typeAndName)
    {
        // The string is split at its first dot and must contain one, so "array.asUnity" looks up
        // the name "asUnity" of type "array" in this package.
        int dot = typeAndName.indexOf('.');
        int id = getResources().getIdentifier(typeAndName.substring(dot + 1), typeAndName.substring(0, dot), getPackageName());
        // getIdentifier gives 0 for an unknown resource; that becomes -1, so callers test id >= 0.
        return id != 0 ? id : -1;
    }

    public String getGCMSenderID()
    {
        return getString(R.string.gcm_sender_id);
    }

    /** Opens a text field over the game view at the given rectangle, with the keyboard shown. */
    public void showTextField(final int x, final int y, final int width, final int height, final int fontSize, final int maxLen, final String text, final int textColor, final int nativeListener, final int keyboardType, final boolean centered, final boolean isPassword, final boolean allCaps)
    {
        // The view work is posted to the UI thread, so the game thread can call this. The
        // arguments are final so the inner class can read them.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                MyTextField textField = new MyTextField(AMTActivity.this, Typeface.DEFAULT, fontSize, maxLen, text, textColor, nativeListener, keyboardType, centered, isPassword, allCaps);
                // With LEFT|TOP gravity, the margins place the field's top-left corner at (x, y)
                // in the frame. For example, x 10 and y 20 give margins of 10 and 20, and the
                // field is width by height.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, Gravity.LEFT | Gravity.TOP);
                params.leftMargin = x;
                params.topMargin = y;
                mGameView.addView(textField, params);
                // Focus comes first so the keyboard opens for this field.
                textField.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // SHOW_IMPLICIT asks for the keyboard without forcing it open.
                imm.showSoftInput(textField, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }
}
