/*
 * The start command (README): starts the content API stand-in, then lets Robolectric, as the host,
 * start the app from its launcher activity (Host.start), and shows the screens it reaches: their
 * texts on standard output and their windows as PNG files in target/. Not part of the test suite
 * (surefire runs it only when named with -Dtest=StartApp).
 */
package com.garletor.radyo7.stubs;

import com.garletor.radyo7.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity main = Host.start();
        System.out.println("SplashActivity showed: " + Host.texts(Host.splash.getWindow().getDecorView()));
        System.out.println("MainActivity shows: " + Host.texts(main.getWindow().getDecorView()));
        Host.screenshot(main, "target/main.png");
        System.out.println("Window drawn to target/main.png");
    }
}
