package com.telvabex.tpeandroid;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.location.provider.LocationContract;
import app.location.provider.LocationRecord;
import app.location.provider.LocationStore;
import app.sunmoon.AppSettings;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScratchTest {
    static void dump(View v, String indent) {
        if (v instanceof TextView && v.getId() != View.NO_ID) System.out.println(indent + v.getResources().getResourceEntryName(v.getId()) + " = " + ((TextView) v).getText());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + " ");
    }
    static void idle(int n) throws Exception { for (int i = 0; i < n; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10);} }

    @Test
    public void explore() throws Exception {
        AppSettings s = AppSettings.getInstance(RuntimeEnvironment.getApplication());
        s.setServicesAddress("http://127.0.0.1:8765");
        s.setLocation(new LatLng(47.2692, 11.3933));
        System.out.println("default tz " + TimeZone.getDefault().getID());
        ActivityController<TPEAndroid> c = Robolectric.buildActivity(TPEAndroid.class).setup();
        TPEAndroid a = c.get();
        idle(100);
        dump(a.pager, "");
        System.out.println("model tz " + a.model.calendar.getTimeZone().getID() + " " + a.model.calendar.getTime() + " elev " + a.model.primaryElevation + " base " + a.model.baseElevation);
        System.out.println("pin " + a.mapHelper.primaryPin.getPosition() + " sunrise line " + a.mapHelper.azimuthHelper.polylines.get("sunrise").getPoints() + " az " + a.model.eventsByName.get("sunrise").location.latitude);
        View root = a.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/main-scratch.png")) { bmp.compress(Bitmap.CompressFormat.PNG, 100, out); }

        LocationStore.getInstance().insert(new LocationRecord("Lima", new LatLng(-12.0464, -77.0428), -32768.0, TimeZone.getTimeZone("America/Lima")), a.getContentResolver());
        LocationRecord lima = LocationStore.getInstance().queryAll(a.getContentResolver()).get(0);
        shadowOf(a).clickMenuItem(R.id.mnuPlaces);
        Intent req = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(req, android.app.Activity.RESULT_OK, new Intent(Intent.ACTION_PICK, lima.uri));
        idle(100);
        dump(a.pager, "");
        System.out.println("model tz " + a.model.calendar.getTimeZone().getID() + " " + a.model.calendar.getTime() + " elev " + a.model.primaryElevation + " base " + a.model.baseElevation);
        System.out.println("pin " + a.mapHelper.primaryPin.getPosition() + " sunrise line " + a.mapHelper.azimuthHelper.polylines.get("sunrise").getPoints() + " az " + a.model.eventsByName.get("sunrise").location.latitude);
    }
}
