/*
 * Wraps one GoogleMap and acts as its listener for every gesture and camera event. The constructor
 * creates a draggable primary pin at the saved location and a hidden secondary pin, registers a
 * connectivity receiver, restores the saved camera and applies the saved map type. Pin moves come
 * from drags, device location updates or host calls; they go on to the host or to the azimuth
 * lines, which follow the secondary pin while it is shown. Weather overlays live in three maps
 * keyed by overlay type that are always updated together. The base tile source sits in a single
 * separate overlay that setTileSource replaces.
 */
package app.azimuth;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.net.ConnectivityManager;
import android.util.Log;
import android.widget.ImageView;

import app.astro.MathUtil;
import app.geo2.GeoUtils;
import app.location.provider.LocationContract;
import app.location.provider.LocationRecord;
import app.network.VolleyManager;
import app.cpa.ServiceStatusChecker;
import app.skyfire.SkyfireManager;
import app.sunmoon.AppSettings;

import com.android.volley.RequestQueue;
import com.telvabex.tpeandroid.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import org.joda.time.DateTime;

import java.util.HashMap;
import java.util.Map.Entry;
import java.util.Set;

/**
 * MapHelper maintains the stateful parts of the map: pins, tile overlays, the AzimuthPolylines helper,
 * and misc. other variables.
 */
public class MapHelper implements GoogleMap.OnMarkerClickListener, 
		GoogleMap.OnMarkerDragListener,
		GoogleMap.OnMyLocationButtonClickListener,
		GoogleMap.OnMapClickListener,
		GoogleMap.OnMyLocationChangeListener, 
		GoogleMap.OnMapLongClickListener,
		GoogleMap.OnCameraChangeListener,
		GoogleMap.OnCameraIdleListener
{
    /**
     * Supplies the context, screen centre point and visibility, plus the hide, message, marker,
     * centre and recentre actions used below.
     */
    public MapControl host;
    public GoogleMap map;
    
    /**
     * Draggable pin for the chosen location. moveCamera and device location updates move it, and
     * its drag end is reported through host.addMarker.
     */
    public Marker primaryPin = null;
    /**
     * Hidden until placeSecondaryPin shows it. While it is visible, its position is the azimuth
     * lines' target and its drag end goes to host.setCenter.
     */
    public Marker secondaryPin = null;
    public AzimuthPolylines azimuthHelper;
    public ImageView hintView = null;
    // Last received "no connectivity" state
    public boolean isOffline = true;

    /**
     * All three maps are keyed by overlay type. The string is the cache key of the current overlay
     * and is compared so an unchanged request does not rebuild the overlay.
     */
    public HashMap<Integer, String> tileKeys;
    public HashMap<Integer, TileOverlay> tileOverlays;
    public HashMap<Integer, TileOverlayOptions> tileOptions;

    public MapHelper(GoogleMap map, MapControl host) {
    	this.map = map;
    	this.host = host;

		this.tileKeys = new HashMap<Integer, String>();
        this.tileOverlays = new HashMap<Integer, TileOverlay>();
        this.tileOptions = new HashMap<Integer, TileOverlayOptions>();

        // For dispatching connectivity changes
		this.connectivityReceiver = new BroadcastReceiver() {
		    @Override
		    public void onReceive(Context context, Intent intent) {
		        // A missing extra counts as online.
		        boolean offlineStatus = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
		        // A sticky broadcast replayed at registration only records the state and never
		        // triggers a reload.
		        if (!isInitialStickyBroadcast()) {
		        	Log.i("GoogleMapsHelper", "Connection available? " + (offlineStatus ? "No" : "Yes"));
		        	// Changes from offline to online mode?
			        if ((!offlineStatus) && (true == isOffline)) {
			        	// Reloads only on an offline-to-online change; repeated online broadcasts
			        	// do nothing because isOffline is already false.
			        	updateMapType();
			        }
		        }
		        // Recorded for sticky and live broadcasts alike, so the next change is judged
		        // against the latest state.
		        isOffline = offlineStatus;
		    }
		};
        host.getContext().registerReceiver(this.connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        Log.i("GoogleMapsHelper", "Setting up map...");
        // User gestures cannot rotate the map, so the bearing changes only through setBearing or
        // camera updates.
        this.map.getUiSettings().setRotateGesturesEnabled(false);

        AppSettings appSettings = AppSettings.getInstance();

        LatLng location = appSettings.getLocation();
        double arbitraryLngOffset = 10.0;
        // The secondary pin starts at the saved latitude, 10 degrees of longitude east of the
        // saved location. The longitude has 180 added before normalizeDegrees and 180 subtracted
        // after it.
        LatLng viewCenter = new LatLng(location.latitude, MathUtil.normalizeDegrees(location.longitude + arbitraryLngOffset + 180.0) - 180.0);
        if (null == secondaryPin) {
        	secondaryPin = this.map.addMarker(new MarkerOptions()
            .position(viewCenter)
            .title(AppSettings.appContext.getResources().getString(R.string.secondary))
            .snippet(appSettings.getString(R.string.longPressToDrag))
            .draggable(false)
            .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_grey_selected))
            .anchor(0.5f, 0.9166667f));
        	// Created hidden and not draggable; placeSecondaryPin later makes it visible and
        	// draggable.
        	secondaryPin.setVisible(false);
        } else {
        	Log.e("GoogleMapsHelper", "Secondary pin was not null!");
        }
        
        if (null == primaryPin) {
        	// The target marker
        	primaryPin = this.map.addMarker(new MarkerOptions()
            .position(location)
            .title(appSettings.getString(R.string.primary))
            .snippet(appSettings.getString(R.string.longPressToDrag))
            .draggable(true)
            .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_red_selected))
            .anchor(0.5f, 0.9166667f));
        } else {
        	Log.e("GoogleMapsHelper", "Primary pin was not null!");
        }

    	// Draws the lines on the same map. placeSecondaryPin and onCameraChange read and set its
    	// origin and target.
    	azimuthHelper = new AzimuthPolylines(this.map);

    	settings = new MapSettings(this.map, AppSettings.appContext);

        // Register listeners
        this.map.setOnMapLongClickListener(this); 
        // Each setter replaces any earlier listener of that kind, so this object becomes the only
        // handler for these map events.
        this.map.setOnMapClickListener(this);
        this.map.setOnMarkerClickListener(this); 
        this.map.setOnMarkerDragListener(this);
        this.map.setOnMyLocationButtonClickListener(this);
        this.map.setOnMyLocationChangeListener(this);
        this.map.setOnCameraChangeListener(this);
        this.map.setOnCameraIdleListener(this);

        // bounds is a location, with deltas set around it
        LatLng centre = appSettings.mapCentre;
        LatLng span = appSettings.mapSpan;
        float zoom = appSettings.mapZoom;
        // The record turns the saved span into latitude and longitude deltas, which are read back
        // through LAT_DELTA and LON_DELTA.
        LocationRecord centreRecord = new LocationRecord("Centre", centre, -32768.0, null);
        centreRecord.setDeltas(span);

        LatLng boundsCenter = centreRecord.getLatLng();
        ContentValues values = centreRecord.getValues();
        double deltaLat = values.getAsDouble(LocationContract.LAT_DELTA);
        double deltaLng = values.getAsDouble(LocationContract.LON_DELTA);
        LatLng deltas = new LatLng(deltaLat, deltaLng);
        // The bounds reach half a delta on each side of the centre. For a centre of 10,20 with
        // deltas 4,6, they run from 8,17 to 12,23.
        LatLngBounds theBounds = new LatLngBounds(
                new LatLng(boundsCenter.latitude - deltas.latitude / 2, boundsCenter.longitude - deltas.longitude / 2),
                new LatLng(boundsCenter.latitude + deltas.latitude / 2, boundsCenter.longitude + deltas.longitude / 2)
                );
        // If the saved zoom level is legal, use that, else use bounds
        if ((zoom <= this.map.getMaxZoomLevel()) && (zoom >= this.map.getMinZoomLevel())) {
            this.map.animateCamera(CameraUpdateFactory.newLatLngZoom(centre, zoom));
        } else {
            // If span is set, use that
            if ((0.0f != span.latitude) && (0.0f != span.longitude) && (theBounds.contains(centre))) {
                // The span is used only when both its components are non-zero and the bounds
                // contain the centre. The bounds are fitted to the full display size in pixels
                // with no padding.
                int width = AppSettings.appContext.getResources().getDisplayMetrics().widthPixels;
                int height = AppSettings.appContext.getResources().getDisplayMetrics().heightPixels;
                this.map.animateCamera(CameraUpdateFactory.newLatLngBounds(
                        theBounds, width, height, 0));
            } else {
                // By default, use zoom level 5
                this.map.animateCamera(CameraUpdateFactory.newLatLngZoom(centre, 5.0f));
            }
        }
        // Applies the saved base map or tile source, then the device location setting.
        updateMapType();
    }
    
    public void moveTo(LatLng destination) {
        // Keeps the current zoom and animates the move; the primary pin moves along with the
        // camera.
        this.moveCamera(destination, map.getCameraPosition().zoom, true);    	
    }
    
    public BroadcastReceiver connectivityReceiver;
    public MapSettings settings;

    public TileOverlay tileOverlay;
    public TileOverlay unusedOverlay;
    public Runnable fadeOutRunnable;
    
    /**
     * Runs at construction and when connectivity returns. Built-in types are applied directly and
     * clear any custom tile source. Values 5 and 6 first ask the status checker, and the callback
     * then switches the map to tiles. Any other value leaves the map unchanged. The location layer
     * is refreshed in every case.
     */
    public void updateMapType() {
        if (null == map) return;

        AppSettings appSettings = AppSettings.getInstance();
        int mapType = appSettings.getMapType();
    	switch(mapType) {
        	case GoogleMap.MAP_TYPE_NONE:
        	case GoogleMap.MAP_TYPE_NORMAL:
        	case GoogleMap.MAP_TYPE_SATELLITE:
        	case GoogleMap.MAP_TYPE_TERRAIN:
        	case GoogleMap.MAP_TYPE_HYBRID:
        	{
        		// NONE is shown as NORMAL, so a built-in selection always has a visible base map.
        		mapType = (GoogleMap.MAP_TYPE_NONE == mapType) ? GoogleMap.MAP_TYPE_NORMAL : mapType;
                map.setMapType(mapType);
              	map.setBuildingsEnabled(true);
               	map.setIndoorEnabled(true);
               	map.setTrafficEnabled(false);
                // Removes a tile overlay left from an earlier 5 or 6 selection and clears its
                // attribution message.
                setTileSource(null);
                break;
        	}
        	case 5: // OpenStreetMap tiles
        	{
        		new ServiceStatusChecker("thunderforest").checkStatus(new OpenStreetMapCallback(this));
        		break;
        	}
        	case 6: // OpenCycleMap tiles
        	{
        		new ServiceStatusChecker("thunderforest").checkStatus(new OpenCycleMapCallback(this));
        		break;
        	}
        	default: break;
    	}
    	
    	setMyLocationEnabled(appSettings.isShowDeviceLocation());		
	}
    
    public LatLng getCentreLatLng() {
    	// Converts the host's screen point to a map coordinate with the current projection.
    	// Returns null when the map or host is missing.
    	if ((null == map) || (null == host)) return null;
    	
    	Point centre = host.getScreenPosition();
        Projection projection = map.getProjection();
		return projection.fromScreenLocation(centre);
    }

	@Override
	public void onMarkerDragStart(Marker marker) {
		// A null marker is logged and ignored. Otherwise the info window is closed and host.hide()
		// is called before the drag proceeds.
		if (null == marker) {
			Log.e("GoogleMapsHelper", "onMarkerDragStart: marker was null!");
			return;
		}
        // Collapse the info window, if still up
        marker.hideInfoWindow();
        host.hide();
    }

    @Override
	public void onMarkerDrag(Marker marker) {
    }

	/**
     * Resets the InfoWindow to just the coordinates of the positon
     */
    @Override
	public void onMarkerDragEnd(Marker marker)
    {
        // Every dragged marker gets its formatted coordinates as snippet. Only the primary and
        // secondary pins report their new position to the host, through addMarker and setCenter
        // respectively.
        marker.setSnippet(GeoUtils.getInstance().formatCoordinates(marker.getPosition()));
        if (marker.equals(primaryPin)) {
            host.addMarker(marker.getPosition());
        } else if (marker.equals(secondaryPin)) {
            host.setCenter(marker.getPosition());
        }
    }    
    
    /**
     * Moves the primary pin and the map center to the selected position
     */
    public void moveCamera(LatLng destination, float zoomLevel, boolean animate) {
        // Any exception, such as one from a null pin or map, is logged, and the remaining steps of
        // the move are skipped.
        try {
        	primaryPin.setPosition(destination);
        	primaryPin.hideInfoWindow();
        	primaryPin.setSnippet(GeoUtils.getInstance().formatCoordinates(destination));
            if (animate) {
            	map.animateCamera(CameraUpdateFactory.newLatLngZoom(destination, zoomLevel));
            } else {
            	map.moveCamera(CameraUpdateFactory.newLatLngZoom(destination, zoomLevel));
            }
        	// A visible secondary pin is re-placed with runAnimation true. It keeps its position
        	// if that lies inside the visible bounds; otherwise it moves 80% of the way toward the
        	// east edge.
        	if (secondaryPin.isVisible()) {
        		placeSecondaryPin(secondaryPin.getPosition(), true);
        	}
        }
        catch (Exception e) {
        	Log.e("GoogleMapsHelper", e.toString());
        	e.printStackTrace();
        }
    }
    
    /**
     * Moves the primary pin to the selected position and the map to the given bounds
     */
    public void moveCameraToBounds(LatLng destination, LatLngBounds bounds, boolean animate) {
        try {
        	primaryPin.setPosition(destination);
        	primaryPin.hideInfoWindow();
        	primaryPin.setSnippet(GeoUtils.getInstance().formatCoordinates(destination));
            if (animate) {
            	// The zoom follows from fitting the bounds with no padding instead of being passed
            	// in.
            	map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
            } else {
            	map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
            }
        	if (secondaryPin.isVisible()) {
        		placeSecondaryPin(secondaryPin.getPosition(), true);
        	}
        }
        catch (Exception e) {
        	Log.e("GoogleMapsHelper", e.toString());
        	e.printStackTrace();
        }
    }

	@Override
	public boolean onMyLocationButtonClick() {
		// Returning false lets the map run its default centring on the device location.
		return false;
	}

    @Override
    public void onMapLongClick(LatLng point)
    {
    	Log.i("GoogleMapsHelper","Map was long clicked at " + point.latitude + "," + point.longitude);
        // Both tap kinds only call host.hide(); neither one moves a pin.
        host.hide();
    }

	@Override
	public void onMapClick(LatLng point) {
    	Log.i("GoogleMapsHelper","Map was clicked at " + point.latitude + "," + point.longitude);
        host.hide();
	}

	/***
	 * Rotates the map to the given bearing, keeping target, zoom and tilt
	 * @param bearing
	 * @param animate
	 */
	public void setBearing(double bearing, boolean animate) {
		GoogleMap map = this.map;
		if (null == map) return;

		CameraPosition current = map.getCameraPosition();
		// Only the bearing changes; target, zoom and tilt are copied from the current camera. The
		// animated form takes 500 ms and has no completion callback.
		CameraPosition rotated = new CameraPosition(current.target, current.zoom, current.tilt, (float) bearing);
		if (animate) {
			this.map.animateCamera(CameraUpdateFactory.newCameraPosition(rotated), 500, null);
		} else {
			this.map.moveCamera(CameraUpdateFactory.newCameraPosition(rotated));
		}
	}

	@Override
	public void onMyLocationChange(Location location) {
        // Each device location update moves the primary pin there and opens its info window,
        // replacing any position set by a drag or by moveCamera.
        LatLng point = new LatLng(location.getLatitude(), location.getLongitude());

        try {
        	primaryPin.setPosition(point);
        	primaryPin.setSnippet(GeoUtils.getInstance().formatCoordinates(point));
            primaryPin.showInfoWindow();
        }
        catch (Exception e) {
        	Log.e("GoogleMapsHelper", e.toString());
        	e.printStackTrace();
        }

    	// Set location button visibility
    	setMyLocationEnabled(AppSettings.getInstance().isShowDeviceLocation());
	}

	@Override
	public void onCameraChange(CameraPosition position) {
		// While the secondary pin is shown, every camera change sets the azimuth target to its
		// position again.
		if ((null != secondaryPin) && (secondaryPin.isVisible()) && (null != primaryPin)) {
			azimuthHelper.setTarget(secondaryPin.getPosition());
		}
	}

	/***
	 * Shows or hides the SecondaryPin
	 * @param visibility
	 */
	public void setSecondaryPinVisible(boolean visibility) {
		if (null == map) return;
		
    	// Only a change in visibility acts. Showing the pin re-places it at its last position, or
    	// near the east edge if that position is off screen. Hiding it also turns off dragging and
    	// clears the azimuth target.
    	if (visibility != secondaryPin.isVisible()) {
    		if (visibility) {
                    LatLngBounds targetBounds = map.getProjection().getVisibleRegion().latLngBounds;
    			placeSecondaryPin(secondaryPin.getPosition(), true);
    		} else {
    			secondaryPin.setVisible(visibility);
    			secondaryPin.setDraggable(false);
    			azimuthHelper.setTarget(null);
    		}
    	}
	}
	
	/***
	 * Shows or hides the device location button according to the setting
	 * @param visibility
	 */
	public void setMyLocationEnabled(boolean visibility) {
		// The location layer is on only while the host is visible and the setting allows it. A
		// SecurityException from missing location permission is logged.
		try {
			if (host.isVisible()) {
				map.setMyLocationEnabled(visibility);
			} else {
        		map.setMyLocationEnabled(false);
        	}
		} catch (SecurityException e) {
			Log.e("GoogleMapsHelper", e.getMessage());
		}
	}

	@Override
	public void onCameraIdle() {
	}

    /**
     * Handles marker clicks: toggles the info window of the secondary pin.
     */
    @Override
    public boolean onMarkerClick(Marker marker)
    {
        if (null != marker) {
            marker.setSnippet(GeoUtils.getInstance().formatCoordinates(marker.getPosition()));
        }
        // For the secondary pin the info window is toggled and true is returned, which consumes
        // the click so the map skips its default centring and info window. Other markers return
        // false and keep the default behaviour.
        if (marker.equals(secondaryPin)) {
            if (marker.isInfoWindowShown()) {
                marker.hideInfoWindow();
            } else {
                marker.showInfoWindow();
            }
        }
        return marker.equals(secondaryPin);
    }

	/***
	 * Updates the tile overlay to display the specified map type and time.
	 * If the time is outside the available range, the overlay of that type is removed.
	 * Tile types are one of SkyfireTileProvider.*
	 * @param tileOverlayType
	 * @param ltTime
	 * @param phaseId
	 */
	@SuppressWarnings("deprecation")
	public void updateTileOverlay(int tileOverlayType, DateTime ltTime, int phaseId) {
        Integer boxedType = new Integer(tileOverlayType);
        String oldKey = tileKeys.get(boxedType);
        String newKey = null;
        SkyfireManager skyfire = SkyfireManager.getInstance();
        // skyfire.days sets the forward window: 0 allows 2 days after today and 1 allows 4. Any
        // other value gives no key, which removes the overlay of this type.
        int days = skyfire.days;
        int daysAhead = 0;
        switch(days) {
            case 0:
            {
                daysAhead = 2;
                break;
            }
            case 1:
            {
                daysAhead = 4;
                break;
            }
            default: break;
        }
        if (0 != daysAhead) {
            // Accepted times run from 5 days before to daysAhead days after the end of today, with
            // both ends included. Example: with days 0, a time at noon three days from today is
            // after today+2 at 23:59:59, so newKey stays null.
            DateTime endOfToday = DateTime.now().withHourOfDay(23).withMinuteOfHour(59).withSecondOfMinute(59);
            // Is the requested time after the end of the day N days away?
            if (!ltTime.isAfter(endOfToday.plusDays(daysAhead))) {
                DateTime.now().withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0);
                // Or is it more than five days before the end of today?
                if (!ltTime.isBefore(endOfToday.plusDays(-5))) {
                    newKey = skyfire.buildCacheKey(tileOverlayType, ltTime, phaseId);
                }
            }
        }
    	// If the request will not go out because newKey is null or if it's already in the cache, exit
        if (null == newKey) {
            removeTileOverlay(boxedType);
            return;
        } else if ((null != oldKey) && (oldKey.equals(newKey))) {
        	return;
        }
        // A different key removes the old overlay and evicts its cached tiles before the new
        // provider is created.
        if (null != oldKey) {
            removeTileOverlay(boxedType);            
        }

        SkyfireTileProvider theTileProvider = new SkyfireTileProvider(ltTime, phaseId, tileOverlayType);
        final TileOverlayOptions optionsWithProvider = new TileOverlayOptions().tileProvider(theTileProvider);
        optionsWithProvider.visible(true);
        // The new overlay is added fully transparent and shown once added; its tiles carry their
        // own 45% alpha.
        optionsWithProvider.transparency(1.0f);
        final TileOverlay overlay = map.addTileOverlay(optionsWithProvider);
        overlay.setTransparency(0.0f);

        // All three maps are filled under the same key, so the removal methods find matching
        // entries.
        tileOverlays.put(boxedType, overlay);
        tileOptions.put(boxedType, optionsWithProvider);
        tileKeys.put(boxedType, newKey);
	}

	public void clearTileOverlays() {
		Set<Entry<Integer, TileOverlay>> overlays = tileOverlays.entrySet();
		Set<Entry<Integer, TileOverlayOptions>> options = tileOptions.entrySet();
		// Every overlay is removed from the map and every provider's tiles are evicted before the
		// maps are emptied. The cast holds because updateTileOverlay stores only
		// SkyfireTileProvider instances.
		for (Entry<Integer, TileOverlay> overlay : overlays) {
			overlay.getValue().remove();
		}
		for (Entry<Integer, TileOverlayOptions> option : options) {
			// Have to remove a tile provider's tiles from cache!
			((SkyfireTileProvider)option.getValue().getTileProvider()).evict();
		}
        tileOverlays.clear();
		tileOptions.clear();
		tileKeys.clear();
	}
	
	/***
	 * Removes a tile overlay and clears the MapHelper's state variables. 
	 * @param tileType The tiletype key to remove
	 */
	public void removeTileOverlay(Integer tileType) {
		// For a type with no entry, nothing is removed from the map and the three map removals
		// change nothing.
		final TileOverlay overlay = tileOverlays.get(tileType);
		if (null != overlay) {
			overlay.remove();
		}
		final TileOverlayOptions options = tileOptions.get(tileType);
		if (null != overlay) {
			// Have to remove a tile provider's tiles from cache!
			((SkyfireTileProvider)options.getTileProvider()).evict();
		}
        tileOverlays.remove(tileType);
		tileOptions.remove(tileType);
		tileKeys.remove(tileType);		
	}
	
    /**
     * Manages the single base-tile overlay, which is kept apart from the weather overlays. A null
     * source only removes the existing overlay and clears the attribution. A non-null source
     * builds a user agent, adds an overlay backed by OfflineTileProvider and shows the source's
     * attribution.
     */
    public void setTileSource(TileSource source)
    {
        // Clear existing tile overlay if present
        if ((null != tileOverlay)) {
            tileOverlay.remove();
            if (null == source) {
            	host.showMessage(null);
            }
        }
        if (null != source) {
            // Each new source gets its own request queue.
            RequestQueue queue = VolleyManager.getInstance(host.getContext()).createQueue();
            Context context = host.getContext();
            String userAgent = null;
            // Without a context the user agent stays null.
            if (null != context) {
                StringBuilder ua = new StringBuilder();
                // The user agent reads as label/version followed by the platform's http.agent and
                // a support contact. An unknown package name leaves the version empty.
                ua.append(context.getApplicationInfo().loadLabel(context.getPackageManager())).append("/");
                try {
                    ua.append(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
                }
                catch (PackageManager.NameNotFoundException e) {
                }

                // Append platform and support e-mail
                ua.append(" ").append(System.getProperty("http.agent")).append(" support@app.example");
                userAgent = ua.toString();
            }
            OfflineTileProvider sourceTileProvider = new OfflineTileProvider(source, queue, userAgent, 1.0f);
            final TileOverlayOptions optionsWithProvider = new TileOverlayOptions().tileProvider(sourceTileProvider);
            optionsWithProvider.visible(true);
            // Transparency 0 makes the overlay fully opaque over the empty MAP_TYPE_NONE base that
            // the callbacks set.
            optionsWithProvider.transparency(0.0f);
            tileOverlay = map.addTileOverlay(optionsWithProvider);
            // String.format inserts the attribution HTML unchanged, so its links render as links
            // in the right-aligned message.
            host.showMessage(String.format("<html><head><style>\n" +
                    "body {\n" +
                    "    background: transparent;\n" +
                    "    text-align:right;\n" +
                    "    font-size:0.80em;\n" +
                    "}\n" +
                    "a { color: #222; }\n" +
                    "</style></head>\n" +
                    "<body>" +
                    "<small>%1$s</small>" +
                    "</body></html>", source.attribution));
        }
    }
    
  	/**
  	 * Shows the secondary pin and returns the position it ends up at. Returns null when the pin or
  	 * the azimuth helper is missing.
  	 */
  	public LatLng placeSecondaryPin(LatLng point, boolean runAnimation) {
    	if (null == secondaryPin) {
    		Log.w("GoogleMapsHelper", "placeSecondaryPin: _secondaryPin was null");
    		return null;
    	}
    	if (null == azimuthHelper) {
    		Log.w("GoogleMapsHelper", "placeSecondaryPin: _azimuthHelper was null");
    		return null;
    	}
    	
    	boolean showPolylines = false;
    	LatLngBounds targetBounds = map.getProjection().getVisibleRegion().latLngBounds;
    	// A given point is kept when no animation is requested or when the point is inside the
    	// visible bounds. A null point, or an off-screen point with animation, falls back to the
    	// default spot.
    	if (null == point) {
    		showPolylines = false;
    	} else {
    		// With animation, only keep the point if it is on screen
        	if ((true == runAnimation) && (!targetBounds.contains(point))) {
    			showPolylines = false;
    		} else {
        		showPolylines = true;
            }
    	}
    	
    	if (!showPolylines) {
    		// Put the point on the centre's latitude, 80% of the way to the east edge
    		point = getCentreLatLng();
            // Example: a centre longitude of 10 and an east edge of 20 give 10 + 0.8 × 10 = 18.
            double newLongitude = point.longitude + 0.8 * (targetBounds.northeast.longitude - point.longitude);
            point = new LatLng(point.latitude, newLongitude);
    	}

    	secondaryPin.setPosition(point);
    	secondaryPin.hideInfoWindow();
    	secondaryPin.setSnippet(GeoUtils.getInstance().formatCoordinates(point));
    	secondaryPin.setVisible(true);
    	// The pin is always left visible and draggable, whichever branch chose its position.
    	secondaryPin.setDraggable(true);
    	
    	// update the azimuth helper if necessary...
    	if (showPolylines) {
    		// A kept point redraws the lines from the helper's origin. A fallback point only
    		// records the target and default target, without redrawing.
    		azimuthHelper.target = point;
    		azimuthHelper.updateLines(azimuthHelper.origin, azimuthHelper.target);
    	} else {
    		azimuthHelper.target = point;
    		azimuthHelper.defaultTarget = new LatLng(point.latitude, point.longitude);
    	}
    	return point;
    }
}
