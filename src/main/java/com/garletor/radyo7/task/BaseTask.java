package com.garletor.radyo7.task;

/**
 * The app's task type: the library's BaseTask (a do-nothing onBackground, call() on a worker
 * thread, onPostExecute on the main thread), seen through the app's CustomCallable.
 */
public abstract class BaseTask extends com.cydarex.player.process.BaseTask implements CustomCallable<Object> {
}
