/*
 * Part of the host stand-in (see Host): Robolectric ends each emulated app process by calling
 * Application.onTerminate, where the app kills its process with System.exit(0). Here that process
 * is the shared test JVM, so this JUnit listener (set in the pom's surefire configuration) makes an
 * exit called from the app throw a SecurityException instead, which onTerminate's own catch takes.
 */
package com.garletor.radyo7.stubs;

import java.security.Permission;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class ExitGuard extends RunListener {

    @Override
    @SuppressWarnings("removal")
    public void testRunStarted(Description description) {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
                    if (e.getClassName().startsWith("com.garletor.radyo7.")
                            && !e.getClassName().startsWith("com.garletor.radyo7.stubs.")) {
                        throw new SecurityException("the app's System.exit(" + status + ") ends no test JVM");
                    }
                }
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
    }
}
