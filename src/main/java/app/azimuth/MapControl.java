/*
 * Interface for the map view that other code drives: moving and animating the camera, placing
 * markers, showing or hiding the view and messages, and reading its screen position and context.
 */
package app.azimuth;

import android.content.Context;
import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public interface MapControl {

    void setCenter(LatLng center);

    void animateCamera(CameraPosition position);

    Point getScreenPosition();

    void addMarker(LatLng position);

    void hide();

    void show();

    void showMessage(String msg);

    boolean isVisible();

    Context getContext();

    void recentre();

}
