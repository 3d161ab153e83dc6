/*
 * Walks the start-up path in a single Robolectric run. Native graphics mode makes drawing the
 * decor view produce real pixels. The path follows only the intents the latest activity started,
 * and it stops at the first activity that starts nothing.
 */
package com.soldavex.iotc;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradalin.iot.activity.WelcomeActivity;
import com.soldavex.iotc.server.CloudServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host would (README: mvn -q test -Dtest=StartApp): the cloud replacement
 * runs, the launcher activity starts, the splash time passes, each activity the app starts is
 * started in turn, and the screen reached is printed with its visible texts and saved as
 * target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        CloudServer server = CloudServer.start();
        // Set before any activity is built, so the app reads the replacement server's address from
        // the start.
        System.setProperty("iotc.server", server.baseUrl());
        try {
            Activity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            // Three seconds of main-looper time let the splash delay expire.
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            Intent next;
            // Only the latest activity's started intents are read; each is built and set up in
            // turn, with one second of looper time after each.
            while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
                activity = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().get();
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            }
            View root = activity.getWindow().getDecorView();
            System.out.println("Screen reached: " + activity.getClass().getSimpleName());
            printTexts(root);
            // Uses the decor view's laid-out size; the bitmap is drawn at that size.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved " + png.getAbsolutePath());
        } finally {
            // Stops the server even when a step above fails.
            server.stop();
        }
    }

    /**
     * Depth-first; an invisible or gone view skips its whole subtree, and only non-empty texts are
     * printed, indented two spaces.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
