package com.cydarex.player.process;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs a task's call() on a worker thread, then posts onPostExecute to the main looper, so it runs
 * after anything call() itself posted there. A task whose call() throws is not posted.
 */
public class TaskRunner {
    private static final Executor executor = Executors.newCachedThreadPool();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void executeAsync(final BaseTask task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.onBackground();
                    final Object result = task.call();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            task.onPostExecute(result);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
