package com.garletor.radyo7.task;

import java.util.concurrent.Callable;

/**
 * A Callable with extra hooks that run before and after call().
 */
public interface CustomCallable<R> extends Callable<R> {

    /**
     * Executes some methods on background prior to <code>call</code>.
     */
    void onBackground();

    /**
     * Executes some methods on main thread after <code>call</code>.
     */
    void onPostExecute(R result);
}
