package com.cydarex.player.custom;

import android.os.Handler;
import android.os.Looper;

import com.cydarex.player.process.AsyncResponse;
import com.cydarex.player.process.BaseTask;

/**
 * Posts a thread to the main looper in call(), then in onPostExecute interrupts it, removes it from
 * the main looper and reports null to the delegate.
 */
public class TaskKillableRunnable extends BaseTask {
    private AsyncResponse delegate = null;
    private Handler handler = null;
    private Thread thread = null;

    public TaskKillableRunnable(Thread thread, AsyncResponse asyncResponse) {
        super();
        delegate = asyncResponse;
        handler = new Handler(Looper.getMainLooper());
        this.thread = thread;
    }

    @Override
    public Object call() throws Exception {
        // Returns null without posting once the thread has been cleared by onPostExecute.
        if (thread == null) {
            return null;
        } else if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        thread.setPriority(Thread.MAX_PRIORITY);
        // Posted as a Runnable, so its run() executes on the main thread rather than starting a
        // new thread.
        handler.post(thread);
        return thread;
    }

    @Override
    public void onPostExecute(Object result) {
        if (result != null) {
            Thread thread = (Thread) result;
            thread.interrupt();
            if (handler != null) {
                handler.removeCallbacks(thread);
            }
        }
        // Cleared so a later call() returns null without posting again.
        handler = null;
        this.thread = null;
        // The delegate always receives null, whatever the result.
        delegate.processFinish(null);
    }
}
