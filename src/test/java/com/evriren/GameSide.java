/*
 * Test helpers that stand on the game's side. settle runs the main looper and the game thread in
 * turn until work posted between them has finished. calls reads ShadowAMTRoot's record of native
 * calls. awaitAnswer repeats a request until an expected answer shows up.
 */
package com.evriren;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** What the game sees: runs what was posted to the main looper and the game thread, then reads the record. */
final class GameSide {

    /** Runs the main looper and the game thread until each has run what the other posted. */
    static void settle(AMTActivity activity) throws InterruptedException {
        // Two rounds cover a hop from the main looper to the game thread and back; one round would
        // miss an answer posted by the game thread.
        for (int round = 0; round < 2; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            final CountDownLatch drained = new CountDownLatch(1);
            // The executor has one thread, so this latch counts down only after every task queued
            // before it has run.
            activity.runInGameThread(drained::countDown);
            // A 10-second wait stops a blocked task from hanging the test.
            assertTrue("game thread stuck", drained.await(10, TimeUnit.SECONDS));
        }
        // A last idle runs whatever the final game-thread tasks posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The recorded calls that start with the prefix, in order. */
    static List<String> calls(String prefix) {
        List<String> found = new ArrayList<>();
        // Synchronized on the list, since calls can be recorded from other threads while the test
        // reads it.
        synchronized (ShadowAMTRoot.calls) {
            for (String call : ShadowAMTRoot.calls) {
                if (call.startsWith(prefix)) {
                    found.add(call);
                }
            }
        }
        return found;
    }

    /**
     * Asks and settles until the answer is recorded: the Unity service is made on a background
     * thread, so it may not be there for the first question.
     */
    static void awaitAnswer(AMTActivity activity, Runnable ask, String answer) throws InterruptedException {
        // Up to 100 tries, each followed by a 20 ms sleep, so the wait is about 2 seconds plus the
        // time spent settling.
        for (int tries = 0; tries < 100 && !ShadowAMTRoot.calls.contains(answer); tries++) {
            ask.run();
            settle(activity);
            Thread.sleep(20);
        }
        assertTrue("no " + answer + " in " + ShadowAMTRoot.calls, ShadowAMTRoot.calls.contains(answer));
    }
}
