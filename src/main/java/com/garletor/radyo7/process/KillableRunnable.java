/*
 * Runs a given Thread object as a Runnable on the main thread's message queue and later cancels
 * it. call() posts the thread to a main-looper Handler and returns it. onPostExecute() casts the
 * object it receives to Thread, interrupts it and removes any still-pending post. It then drops
 * both references and reports to the delegate with a null result.
 */
package com.garletor.radyo7.process;

import android.os.Handler;
import android.os.Looper;

import com.cydarex.player.process.AsyncResponse;
import com.garletor.radyo7.task.BaseTask;

import java.lang.ref.WeakReference;

public class KillableRunnable extends BaseTask {

    private AsyncResponse delegate = null;

    /**
     * Held weakly, so call() builds a new main-looper Handler when this one has been collected.
     */
    private WeakReference<Handler> handler = new WeakReference<>(new Handler(Looper.getMainLooper()));

    private WeakReference<Thread> threadWeakReference = null;

    public KillableRunnable(Thread runnable, AsyncResponse delegate) {
        this.delegate = delegate;
        threadWeakReference = new WeakReference<>(runnable);
    }

    @Override
    public Object call() throws Exception {
        if (threadWeakReference != null && threadWeakReference.get() != null){
            if (handler == null || handler.get() == null){
                handler = new WeakReference<>(new Handler(Looper.getMainLooper()));
            }
            if (handler != null && handler.get() != null){
                threadWeakReference.get().setPriority(Thread.MAX_PRIORITY);
                // The Thread is posted as a plain Runnable, so its run() executes on the main
                // looper rather than on a thread of its own.
                handler.get().post(threadWeakReference.get());
            }
            return threadWeakReference.get();
        }
        return null;
    }

    @Override
    public void onPostExecute(Object object) {
        if (object != null){
            Thread thread = (Thread) object;
            thread.interrupt();
            if (handler != null && handler.get() != null && handler.get().getLooper() != null &&  handler.get().getLooper().getThread() != null){
                handler.get().removeCallbacks(thread);
            }
        }
        handler = null;
        threadWeakReference = null;
        delegate.processFinish(null);
    }
}
