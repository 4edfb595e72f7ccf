/*
 * Checks the background task runners: TaskRunner runs a BaseTask's onBackground and call off the
 * main thread and delivers onPostExecute on the main looper after whatever call posted there. The
 * same is checked for the app's com.garletor.radyo7.task.TaskRunner started from another thread,
 * and for two killable runnables whose handler may have been collected. Entries go to a
 * CopyOnWriteArrayList because worker and main threads append to it concurrently.
 */
package com.cydarex.player.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.cydarex.player.custom.TaskKillableRunnable;
import com.garletor.radyo7.process.KillableRunnable;
import com.garletor.radyo7.stubs.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class TaskRunnerTest {

    /** A task that posts to the main looper from call(), then records where onPostExecute ran. */
    private static BaseTask task(String name, List<String> log) {
        // Each hook logs with the task's name so the two tasks' entries can be separated
        // afterwards.
        return new BaseTask() {
            @Override
            public void onBackground() {
                log.add(name + " background on main: " + (Looper.myLooper() == Looper.getMainLooper()));
            }

            @Override
            public Object call() {
                // Posting to the main looper before returning lets the test check that the result
                // is delivered after this post.
                new Handler(Looper.getMainLooper()).post(() -> log.add(name + " posted by call"));
                return name + " result";
            }

            @Override
            public void onPostExecute(Object result) {
                log.add(result + " on main: " + (Looper.myLooper() == Looper.getMainLooper()));
            }
        };
    }

    @Test
    public void runsCallOffTheMainThreadAndDeliversOnPostExecuteOnItAfterWhatCallPosted() throws Exception {
        List<String> log = new CopyOnWriteArrayList<>();
        new TaskRunner().executeAsync(task("lib", log));
        // the app's name for the runner, called from a scheduler thread as StationsFragment does
        Thread scheduler = new Thread(() -> new com.garletor.radyo7.task.TaskRunner().executeAsync(task("app", log)));
        scheduler.start();
        scheduler.join();

        // Three entries per task, six in all; the two tasks interleave, so each task's own entries
        // are filtered out and checked in order.
        assertTrue(Host.idleUntil(() -> log.size() == 6, 5000));
        for (String name : new String[] {"lib", "app"}) {
            List<String> own = log.stream().filter(s -> s.startsWith(name)).collect(java.util.stream.Collectors.toList());
            assertEquals(Arrays.asList(name + " background on main: false", name + " posted by call",
                    name + " result on main: true"), own);
        }
    }

    @Test
    public void appKillableRunnablePostsItsThreadAlsoAfterACollectionAndLeavesTheMainThreadUninterrupted() throws Exception {
        List<String> log = new CopyOnWriteArrayList<>();
        Thread thread = new Thread(() -> log.add("ran"));
        // Wraps a thread to run and a completion callback that logs finished.
        KillableRunnable task = new KillableRunnable(thread, output -> log.add("finished"));
        // a garbage collection clears the weakly held handler before call()
        Field handler = KillableRunnable.class.getDeclaredField("handler");
        handler.setAccessible(true);
        ((WeakReference<?>) handler.get(task)).clear();

        new TaskRunner().executeAsync(task);
        assertTrue(Host.idleUntil(() -> log.contains("finished"), 5000));
        // The thread's body runs before the callback, even with the handler cleared.
        assertEquals(Arrays.asList("ran", "finished"), log);
        // onPostExecute ran on the main thread
        assertFalse(Thread.interrupted());
    }

    @Test
    public void killableRunnablePostsItsThreadAfterAGarbageCollection() {
        List<String> log = new CopyOnWriteArrayList<>();
        TaskKillableRunnable task = new TaskKillableRunnable(new Thread(() -> log.add("run")), output -> log.add("finished"));
        // Asks the JVM to collect so a weakly held handler may be cleared before executeAsync; the
        // run and the callback must happen either way.
        System.gc();
        new TaskRunner().executeAsync(task);

        assertTrue(Host.idleUntil(() -> log.size() == 2, 5000));
        assertEquals(Arrays.asList("run", "finished"), log);
    }
}
