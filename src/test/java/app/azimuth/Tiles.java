package app.azimuth;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

/** Calls tile providers as the map renderer does (off the main thread) while the main looper delivers Volley's replies. */
final class Tiles {
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    static Tile get(TileProvider provider, int x, int y, int zoom) throws Exception {
        FutureTask<Tile> task = new FutureTask<>(() -> provider.getTile(x, y, zoom));
        new Thread(task).start();
        await(task::isDone);
        return task.get();
    }

    static Bitmap decode(Tile tile) {
        return BitmapFactory.decodeByteArray(tile.data, 0, tile.data.length);
    }

    /** A visible map host that keeps the messages it is asked to show. */
    static MapControl host(Context context, List<String> messages) {
        return new MapControl() {
            public void setCenter(LatLng center) {}
            public void animateCamera(CameraPosition position) {}
            public Point getScreenPosition() { return new Point(160, 240); }
            public void addMarker(LatLng position) {}
            public void hide() {}
            public void show() {}
            public void showMessage(String msg) { messages.add(msg); }
            public boolean isVisible() { return true; }
            public Context getContext() { return context; }
            public void recentre() {}
        };
    }
}
