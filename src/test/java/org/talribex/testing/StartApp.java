/*
 * Runs the app's launch path as a JUnit test. It sets up the launcher activity and advances the
 * main looper so the logo activity starts the next one. It then builds MainActivity from the
 * recorded intent and keeps the looper running for about two seconds of real time. Finally it
 * draws the window into a bitmap and saves it as a PNG. NATIVE graphics mode is what lets the draw
 * produce real pixels.
 */
package org.talribex.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.fenvezo.talribex.LogoActivity;
import org.fenvezo.talribex.MainActivity;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a user does, here in Robolectric, its host: the server stand-in, the launcher
 * activity, its 500 ms splash, then the main screen, whose picture it writes under target/.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @BeforeClass
    public static void startServer() {
        Server.start();
    }

    @Test
    public void start() throws Exception {
        LogoActivity logo = Robolectric.setupActivity(LogoActivity.class);
        // Moves Robolectric's clock ahead 500 ms without waiting in real time, which fires the
        // splash's delayed start.
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        // Robolectric records started activities instead of launching them. The recorded intent is
        // taken so the next screen can be built from it; if none was started it is null and the
        // build below fails.
        Intent next = shadowOf(logo).getNextStartedActivity();
        final View screen = Robolectric.buildActivity(MainActivity.class, next).setup().get().getWindow().getDecorView();
        // Two seconds of wall time, run through Server.await so the looper keeps processing the
        // screen's asynchronous work before the picture is taken.
        final long shown = System.currentTimeMillis() + 2000;
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                return System.currentTimeMillis() > shown;
            }
        });
        // Sized from the laid-out decor view; a width or height of 0 would make createBitmap
        // throw.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory, and the target directory must already
        // exist.
        File file = new File("target/start-screen.png").getAbsoluteFile();
        FileOutputStream out = new FileOutputStream(file);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Started " + next.getComponent().getShortClassName() + "; screen written to " + file);
    }
}
