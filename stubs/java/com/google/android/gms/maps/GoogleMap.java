/*
 * Stand-in for the Google Maps SDK's GoogleMap: a plain in-memory map holding the camera, markers,
 * polylines and tile overlays it is given; nothing is drawn. width/height are the map view's size in pixels.
 */
package com.google.android.gms.maps;

import android.location.Location;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }
    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);
        void onMarkerDrag(Marker marker);
        void onMarkerDragEnd(Marker marker);
    }
    public interface OnMyLocationButtonClickListener { boolean onMyLocationButtonClick(); }
    public interface OnMapClickListener { void onMapClick(LatLng point); }
    public interface OnMyLocationChangeListener { void onMyLocationChange(Location location); }
    public interface OnMapLongClickListener { void onMapLongClick(LatLng point); }
    public interface OnCameraChangeListener { void onCameraChange(CameraPosition position); }
    public interface OnCameraIdleListener { void onCameraIdle(); }
    public interface CancelableCallback { void onFinish(); void onCancel(); }

    final int width, height;
    private final UiSettings uiSettings = new UiSettings();
    private final List<TileOverlay> tileOverlays = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean buildings, indoor = true, traffic, myLocation;
    private OnCameraChangeListener cameraChangeListener;
    private OnCameraIdleListener cameraIdleListener;
    /** Kept for the renderer's part: whoever plays it (a test) hands them a drag, a click or a location. */
    public OnMapLongClickListener mapLongClickListener;
    public OnMapClickListener mapClickListener;
    public OnMarkerClickListener markerClickListener;
    public OnMarkerDragListener markerDragListener;
    public OnMyLocationButtonClickListener myLocationButtonClickListener;
    public OnMyLocationChangeListener myLocationChangeListener;

    public GoogleMap(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public UiSettings getUiSettings() { return uiSettings; }

    public Marker addMarker(MarkerOptions options) { return new Marker(options); }

    public Polyline addPolyline(PolylineOptions options) { return new Polyline(options); }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(options, tileOverlays);
        tileOverlays.add(overlay);
        return overlay;
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition p = update.apply(this);
        camera = new CameraPosition(p.target, Math.max(getMinZoomLevel(), Math.min(getMaxZoomLevel(), p.zoom)), p.tilt, p.bearing);
        if (null != cameraChangeListener) cameraChangeListener.onCameraChange(camera);
        if (null != cameraIdleListener) cameraIdleListener.onCameraIdle();
    }

    public void animateCamera(CameraUpdate update) { moveCamera(update); }

    /**
     * The camera moves at once and onFinish runs before this returns, whatever durationMs is; the
     * SDK animates over the duration and reports the end later, or calls onCancel if the animation
     * is interrupted.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (null != callback) callback.onFinish();
    }

    public CameraPosition getCameraPosition() { return camera; }

    public Projection getProjection() { return new Projection(camera, width, height); }

    /**
     * The maximum is fixed at 21 here; the SDK's maximum depends on the map type and on where the
     * camera is.
     */
    public float getMaxZoomLevel() { return 21f; }

    public float getMinZoomLevel() { return 2f; }

    public int getMapType() { return mapType; }

    public void setMapType(int type) { mapType = type; }

    public void setBuildingsEnabled(boolean enabled) { buildings = enabled; }

    public boolean setIndoorEnabled(boolean enabled) { indoor = enabled; return true; }

    public void setTrafficEnabled(boolean enabled) { traffic = enabled; }

    public boolean isMyLocationEnabled() { return myLocation; }

    /**
     * The flag is stored with no check, unlike the SDK, which throws SecurityException when the
     * app holds no location permission.
     */
    public void setMyLocationEnabled(boolean enabled) { myLocation = enabled; }

    public void setOnMapLongClickListener(OnMapLongClickListener l) { mapLongClickListener = l; }
    public void setOnMapClickListener(OnMapClickListener l) { mapClickListener = l; }
    public void setOnMarkerClickListener(OnMarkerClickListener l) { markerClickListener = l; }
    public void setOnMarkerDragListener(OnMarkerDragListener l) { markerDragListener = l; }
    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener l) { myLocationButtonClickListener = l; }
    public void setOnMyLocationChangeListener(OnMyLocationChangeListener l) { myLocationChangeListener = l; }
    public void setOnCameraChangeListener(OnCameraChangeListener l) { cameraChangeListener = l; }
    public void setOnCameraIdleListener(OnCameraIdleListener l) { cameraIdleListener = l; }
}
