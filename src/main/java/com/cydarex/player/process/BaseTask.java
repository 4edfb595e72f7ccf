package com.cydarex.player.process;

import java.util.concurrent.Callable;

/**
 * A task for TaskRunner: call() runs on a worker thread and onPostExecute on the main thread.
 */
public abstract class BaseTask implements Callable<Object> {

    /**
     * Runs on the worker thread just before call(). It does nothing unless overridden.
     */
    public void onBackground() {
    }

    @Override
    public abstract Object call() throws Exception;

    /**
     * Runs on the main thread with the value call() returned.
     */
    public abstract void onPostExecute(Object result);
}
