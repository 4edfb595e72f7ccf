package com.cydarex.player.custom;

import android.os.Handler;
import android.os.Looper;

import com.cydarex.player.process.AsyncResponse;
import com.cydarex.player.process.BaseTask;

import java.lang.ref.WeakReference;

/**
 * Posts a thread to the main looper in call(), then in onPostExecute interrupts it and the main
 * looper thread and reports null to the delegate.
 */
public class TaskKillableRunnable extends BaseTask {
    private AsyncResponse delegate = null;
    private WeakReference<Handler> handler = null;
    private WeakReference<Thread> threadWeakReference = null;

    public TaskKillableRunnable(Thread threads, AsyncResponse asyncResponse) {
        super();
        delegate = asyncResponse;
        handler = new WeakReference<>(new Handler(Looper.getMainLooper()));
        threadWeakReference = new WeakReference<>(threads);
    }

    @Override
    public Object call() throws Exception {
        // Returns null without posting once the thread has been collected or cleared by
        // onPostExecute.
        if (threadWeakReference == null || threadWeakReference.get() == null) {
            return null;
        } else if (handler == null) {
            handler = new WeakReference<>(new Handler(Looper.getMainLooper()));
        }
        if (handler != null && handler.get() != null) {
            threadWeakReference.get().setPriority(Thread.MAX_PRIORITY);
            // Posted as a Runnable, so its run() executes on the main thread rather than starting
            // a new thread.
            handler.get().post(threadWeakReference.get());
        }
        return threadWeakReference.get();
    }

    @Override
    public void onPostExecute(Object result) {
        if (result != null) {
            Thread thread = (Thread) result;
            thread.interrupt();
            if (handler != null && handler.get() != null) {
                if (handler.get().getLooper() != null) {
                    if (handler.get().getLooper().getThread() != null) {
                        handler.get().getLooper().getThread().interrupt();
                        handler.get().removeCallbacks(thread);
                    }
                }

            }
        }
        // Cleared so a later call() returns null without posting again.
        handler = null;
        threadWeakReference = null;
        // The delegate always receives null, whatever the result.
        delegate.processFinish(null);
    }
}
