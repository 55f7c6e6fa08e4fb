/*
 * Captures a screenshot of each screen in the list. The services address is set first; then each
 * activity is built in order, left about three seconds to settle, drawn from its decor view into a
 * bitmap and saved as a PNG named after the class.
 */
package com.telvabex.tpeandroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import java.util.Arrays;
import java.util.List;

import app.sunmoon.AppSettings;

/**
 * Starts the app under Robolectric: each screen in turn, the launcher first, with the services
 * stand-in (stubs/services) at 127.0.0.1:8765, and writes target/screens/<Activity>.png of each.
 * Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Set before any activity is built so every screen's service requests use this address.
        AppSettings.getInstance(RuntimeEnvironment.getApplication())
                .setServicesAddress("http://127.0.0.1:8765");
        List<Class<? extends Activity>> screens = Arrays.asList(TPEAndroid.class,
                LocationsListActivity.class, com.telvabex.geo.LocationSearchActivity.class,
                com.telvabex.skyfire.SkyfireConsoleActivity.class, LicenseCheckActivity.class);
        File dir = new File("target/screens");
        dir.mkdirs();
        for (Class<? extends Activity> screen : screens) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            // Thirty rounds of a 100 ms sleep followed by a looper drain give background work
            // about three seconds to post its results before the capture.
            for (int i = 0; i < 30; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            View view = activity.getWindow().getDecorView();
            // The decor view has its size from setup's layout pass, and native graphics mode makes
            // draw produce real pixels.
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(new File(dir, screen.getSimpleName() + ".png"))) {
                // PNG is lossless, so Android ignores the quality argument of 100.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }
}
