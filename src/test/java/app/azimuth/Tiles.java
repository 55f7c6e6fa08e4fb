/*
 * Helpers that start the main screen against the local services and call tile providers the way
 * the map renderer does. A blocking getTile runs on its own thread while the test thread keeps
 * draining the main looper, so Volley replies delivered there can complete it. await returns
 * quietly when its time runs out; callers assert afterwards.
 */
package app.azimuth;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import app.sunmoon.AppSettings;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;
import com.telvabex.tpeandroid.TPEAndroid;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

/** Calls tile providers as the map renderer does (off the main thread) while the main looper delivers Volley's replies. */
final class Tiles {
    static void await(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each round; 1500 rounds of 10 ms give at most about 15
        // seconds.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    static Tile get(TileProvider provider, int x, int y, int zoom) throws Exception {
        FutureTask<Tile> task = new FutureTask<>(() -> provider.getTile(x, y, zoom));
        new Thread(task).start();
        await(task::isDone);
        // An exception thrown by getTile comes back wrapped in ExecutionException. If the wait
        // timed out, this call blocks until the task ends.
        return task.get();
    }

    static Bitmap decode(Tile tile) {
        return BitmapFactory.decodeByteArray(tile.data, 0, tile.data.length);
    }

    /** The main screen started as a user starts it, against the services stand-in. */
    static ActivityController<TPEAndroid> start() {
        AppSettings.getInstance(RuntimeEnvironment.getApplication()).setServicesAddress("http://127.0.0.1:8765");
        // setup takes the activity through create, start and resume; the idle then runs any work
        // it posted.
        ActivityController<TPEAndroid> main = Robolectric.buildActivity(TPEAndroid.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }
}
