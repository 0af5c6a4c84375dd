/*
 * Keeps start-up tasks in a deque. run drains it on the main looper by posting one runnable that
 * runs a task and then posts itself again. An async task's turn only starts a new thread.
 */
package com.evriren;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;

/**
 * Start-up tasks, run on the UI thread one after another in the order added. An async task is
 * started on a background thread when its turn comes, and the queue goes on without waiting.
 */
class StartTaskQueue
{
    private final ArrayDeque<Runnable> mTasks = new ArrayDeque<Runnable>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    void add(Runnable task)
    {
        mTasks.add(task);
    }

    void addAsync(final Runnable task)
    {
        mTasks.add(new Runnable()
        {
            @Override
            public void run()
            {
                new Thread(task).start();
            }
        });
    }

    /** Runs the tasks, each in its own turn of the UI thread's loop. */
    void run()
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                Runnable task = mTasks.poll();
                if (task != null)
                {
                    task.run();
                    // Posting again gives each task its own loop turn. When the deque is empty the
                    // chain stops, and tasks added after that wait for another run call.
                    mHandler.post(this);
                }
            }
        });
    }
}
