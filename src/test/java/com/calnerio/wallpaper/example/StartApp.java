/*
 * Walks the app screen by screen under Robolectric, building each activity from the intent the
 * previous one started. For each screen it waits on both real time and looper time for the next
 * start. Each screen is drawn from its decor view into a bitmap and written out as a PNG.
 */
package com.calnerio.wallpaper.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app the way the launcher does, with Robolectric as the phone: the launcher activity
 * from the manifest, then each activity that a screen starts by itself. It writes a PNG of every
 * screen under target/screens and stops when no screen goes on for three seconds. Not a test:
 * run it with `mvn test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Null if the manifest declares no launcher activity, and then the loop never runs.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        File screens = new File("target/screens");
        screens.mkdirs();
        for (int screen = 1; intent != null; screen++) {
            Class<? extends Activity> activityClass =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
            intent = null;
            // Each of the 30 rounds sleeps 100 ms of real time, which gives background threads
            // time to run, and advances the looper 100 ms, which runs delayed posts.
            for (int tenth = 0; tenth < 30 && intent == null; tenth++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                intent = shadowOf(activity).getNextStartedActivity();
            }
            // Files are numbered in order of appearance, such as 2-MainActivity.png when the
            // second screen is MainActivity.
            File png = new File(screens, screen + "-" + activityClass.getSimpleName() + ".png");
            save(activity.getWindow().getDecorView(), png);
            System.out.println("Showing " + activityClass.getSimpleName() + ", drawn into " + png);
        }
    }

    private static void save(View root, File png) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // NATIVE graphics mode is what gives this draw real pixels; the decor must have a nonzero
        // size or createBitmap throws.
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
