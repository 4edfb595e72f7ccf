package com.garletor.radyo7.task;

/**
 * The app's runner is the library's: onBackground and call() run on a worker thread, then
 * onPostExecute is posted to the main looper, from whatever thread executeAsync is called.
 */
public class TaskRunner extends com.cydarex.player.process.TaskRunner {
}
