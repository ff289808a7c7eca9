/*
 * Walks the app from its launcher screen under Robolectric and saves a PNG of each screen it
 * shows. start makes sure StubServer is running, then builds the activity named by the pending
 * intent. It runs the main looper for up to four seconds or until that activity finishes, captures
 * the screen, and follows whatever activity was started next. The walk stops after five screens,
 * or sooner when nothing new is started.
 */
package com.beltavik.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.beltavik.android.activity.splash.SplashActivity;
import com.beltavik.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start (README): the server stand-in, then the app's launcher under Robolectric, its host.
 * The app goes on by itself; each screen it shows is saved as a PNG under target/screens/.
 * Excluded from the test run; run it with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer.ensureStarted();
        // Prints the port taken from the beltavik.port system property, or 8080 when that property
        // is unset.
        System.out.println("server stand-in: http://127.0.0.1:" + System.getProperty("beltavik.port", "8080") + "/");
        File dir = new File("target/screens");
        dir.mkdirs();
        Intent next = new Intent(Intent.ACTION_MAIN).setClassName("com.beltavik.android", SplashActivity.class.getName());
        for (int n = 1; next != null && n <= 5; n++) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            long until = System.currentTimeMillis() + 4000;
            while (System.currentTimeMillis() < until && !activity.isFinishing()) {
                // Advances Robolectric's main-looper clock in 100 ms steps, while the short real
                // sleep gives network threads time to answer.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            File png = new File(dir, n + "-" + activity.getClass().getSimpleName() + ".png");
            save(activity.getWindow().getDecorView(), png);
            System.out.println("screen: " + png.getAbsolutePath());
            // Null when the activity started nothing, which ends the loop.
            next = shadowOf(activity).getNextStartedActivity();
        }
    }

    private static void save(View view, File png) throws Exception {
        // The bitmap takes the decor view's laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
