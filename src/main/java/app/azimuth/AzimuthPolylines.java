/*
 * Keeps a set of map polylines, one per named sun, moon or twilight event plus a line to a second
 * point, and draws each named line as a fixed-length rhumb line from an origin along the azimuth
 * of the latest sample with that name. The constructor creates every polyline up front, and
 * setMode picks which names are active and visible; samples with inactive names are ignored.
 * recordAzimuth and updateAzimuth store samples in azimuthSamples, and updateLines redraws every
 * stored active sample from a new origin before refreshing the secondary line to the target. Each
 * draw reuses one loxodrome object to compute the end point. The current sun and moon lines are
 * coloured between their rise and set colours by where their azimuth lies between the stored rise
 * and set samples.
 */
package app.azimuth;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import app.astro.Location2;
import app.geo2.GeoUtils;
import app.sunmoon.AppSettings;
import app.util.AppUtil;
import com.telvabex.tpeandroid.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import geo.geodesy.Angle;
import geo.geodesy.GeodeticBounds;
import geo.geodesy.GeodeticPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AzimuthPolylines {

	/**
	 * Both ends of every newly created polyline sit here until drawAzimuthLine or
	 * drawSecondaryLine gives it real points.
	 */
	public static final LatLng ORIGIN = new LatLng(0.0,  0.0);
	
	public GoogleMap map = null;
	
	public LatLng origin = null;
	public LatLng target = null;
	public LatLng defaultTarget = null;
	
	/**
	 * Latest sample per name, kept only for names that were active when stored; drawAzimuthLine
	 * reads the rise, set and secondary entries to colour and size the current sun and moon lines.
	 */
	public Map<String, Location2> azimuthSamples;
	public Map<String, Polyline> polylines;
	/**
	 * One scratch object shared by every drawAzimuthLine call; its start point, distance, bearing
	 * and end point are overwritten each time.
	 */
	public GeodeticBounds loxodrome;
	public ArrayList<String> activeKeys = null;
	
	/**
	 * The context field is already set when this body runs, because field initializers run before
	 * the constructor body even though its declaration comes later. Each of the thirteen names
	 * gets its polyline here, and setMode(0) then hides all but the rise, set and secondary lines.
	 */
	public AzimuthPolylines(GoogleMap map) {
		this.map = map;
		loxodrome = new GeodeticBounds(); 
		azimuthSamples = new HashMap<String, Location2>();
		activeKeys = new ArrayList<String>();
		if (null == polylines) {
			polylines = new HashMap<String, Polyline>();
		} else {
			polylines.clear();
		}
		float defaultWidth = 8.0f;
		polylines.put("sunrise",  AppUtil.INSTANCE.tintWithColor(context, R.color.sunrise, this, defaultWidth));
		polylines.put("sunset",   AppUtil.INSTANCE.tintWithColor(context, R.color.sunset, this, defaultWidth));
		polylines.put("moonrise", AppUtil.INSTANCE.tintWithColor(context, R.color.moonrise, this, defaultWidth));
		polylines.put("moonset",  AppUtil.INSTANCE.tintWithColor(context, R.color.moonset, this, defaultWidth));
		polylines.put("civilstart",     AppUtil.INSTANCE.tintWithColor(context, R.color.civilrise, this, defaultWidth));
		polylines.put("civilend",       AppUtil.INSTANCE.tintWithColor(context, R.color.civilset, this, defaultWidth));
		polylines.put("nauticalstart",  AppUtil.INSTANCE.tintWithColor(context, R.color.nauticalrise, this, defaultWidth));
		polylines.put("nauticalend",    AppUtil.INSTANCE.tintWithColor(context, R.color.nauticalset, this, defaultWidth));
		polylines.put("astrostart",     AppUtil.INSTANCE.tintWithColor(context, R.color.astrorise, this, defaultWidth));
		polylines.put("astroend",       AppUtil.INSTANCE.tintWithColor(context, R.color.astroset, this, defaultWidth));
		// The current-position lines start 5 wide instead of 8 and reuse the rise colours;
		// drawAzimuthLine recolours and resizes them on each draw.
		polylines.put("sunazalt",       AppUtil.INSTANCE.tintWithColor(context, R.color.sunrise, this, 5));
		polylines.put("moonazalt",      AppUtil.INSTANCE.tintWithColor(context, R.color.moonrise, this, 5));	
		polylines.put("secondary",      AppUtil.INSTANCE.tintWithColor(context, R.color.primaryToSecondaryDefault, this, defaultWidth));
		setMode(0);
	}

	/**
	 * Altitudes kept by recordAzimuth from the latest sunrise and moonrise samples; they stay 0
	 * until then.
	 */
	public double sunriseAltitude = 0;
	public double moonriseAltitude = 0;
	public Context context = AppSettings.peekInstance().getContext();
	
	public void setTarget(LatLng target) {
		this.target = target;
		drawSecondaryLine(origin, this.target);
	}

	/** Redraws the stored samples of the active lines from origin, then the line to target. */
	public void updateLines(LatLng origin, LatLng target) {
		this.origin = origin;
		// A null origin skips the azimuth redraw, but setTarget still runs and then hides the
		// secondary line.
		if (null != origin) {
			for (Location2 location : azimuthSamples.values()) {
				if (activeKeys.contains(location.name)) {
					drawAzimuthLine(location, origin);
				}
			}
		}
		setTarget(target);
	}

	public void updateAzimuth(Location2 location) {
		if(null == location){
			return;
		}
		// Samples whose names are inactive are neither stored nor drawn.
		if (activeKeys.contains(location.name)) {
			azimuthSamples.put(location.name, location);
			drawAzimuthLine(location, origin);
		}
	}

	/**
	 * Stores the sample without drawing it. For sunrise and moonrise it also keeps the altitude,
	 * which drawAzimuthLine compares against to pick the alpha.
	 */
	public void recordAzimuth(Location2 location) {
		if(null == location){
			return;
		}
		try {
			if (activeKeys.contains(location.name)) {
				azimuthSamples.put(location.name, location);
				if (location.name.compareTo("sunrise") == 0) {
					this.sunriseAltitude = location.altitude;
				}
				if (location.name.compareTo("moonrise") == 0) {
					this.moonriseAltitude = location.altitude;
				}
			}
		} catch (Exception e) {
			Log.e("AzimuthPolylinesHelper", e.toString());
		}		
	}

	/**
	 * Every mode starts from the four rise and set lines and the secondary line. Mode 1 adds the
	 * six twilight lines, mode 2 adds the two current-position lines, and any other value acts
	 * like 0. Each polyline is then shown or hidden by whether its name is active, so a hidden
	 * line keeps its last points.
	 */
	public void setMode(int mode) {
		activeKeys.clear();
		activeKeys.add("sunrise");
		activeKeys.add("sunset");
		activeKeys.add("moonrise");
		activeKeys.add("moonset");
		activeKeys.add("secondary");
		switch (mode) {
		case 1: // twilight lines
			activeKeys.add("civilstart");
			activeKeys.add("civilend");
			activeKeys.add("nauticalstart");
			activeKeys.add("nauticalend");
			activeKeys.add("astrostart");
			activeKeys.add("astroend");
			break;
		case 0: // rise and set lines only
			break;
		case 2: // current sun and moon position lines
			activeKeys.add("sunazalt");
			activeKeys.add("moonazalt");
			break;
		}
		for (Map.Entry<String, Polyline> entry : polylines.entrySet()) {
			Polyline polyline = entry.getValue();
			boolean isActive = activeKeys.contains(entry.getKey());
			polyline.setVisible(isActive);
		}
	}
	
	/**
	 * Makes a hidden, flat (non-geodesic) two-point line at ORIGIN, drawn at z-index 1.
	 */
	public final Polyline createPolyline(int color, float width) {
		return map.addPolyline(new PolylineOptions().add(ORIGIN, ORIGIN).width(width)
				.color(color).visible(false).geodesic(false).zIndex(1.0f));
	}

	/**
	 * Draws a 321.8688 km rhumb line from origin. The sample's azimuth is used as the
	 * bearing in degrees.
	 */
	public final void drawAzimuthLine(Location2 location, LatLng origin) {
		if (null == location) {
			return;
		}
		loxodrome.startPoint = GeoUtils.getInstance().toGeodeticPoint(origin);
		// 200 miles, in kilometres
		loxodrome.distanceKm = 321.8688;
		loxodrome.bearing = location.azimuth;
		calculateEndPoint(loxodrome);
		Angle latitude = null;
		try{
			latitude = loxodrome.endPoint.latitude;
		} catch(Exception e){
			Log.e("AzimuthPolylinesHelper", e.toString());
		}
		// A null end point, or one at 85 degrees latitude or beyond, leaves the polyline with its
		// old points and visibility.
		if(null != latitude 
				&& 85.0 > Math.abs(latitude.degrees)){
		    LatLng latLng = GeoUtils.getInstance().toLatLng(loxodrome.endPoint);
		    ArrayList<LatLng> path = new ArrayList<LatLng>();
		    path.add(origin);
		    path.add(latLng);
		    Polyline polyline = polylines.get(location.name);
            polyline.setPoints(path);
            polyline.setVisible(true);
            // Only the current sun and moon lines are recoloured and resized here; the other lines
            // keep the colour and width they were created with.
            if (location.name.equals("sunazalt") || location.name.equals("moonazalt")) {
                String type = location.name;
                int sourceColor = android.R.color.white;
                if (type.compareTo("sunazalt") == 0) {
                    sourceColor = context.getResources().getColor(R.color.sunrise);
                    int endColor = context.getResources().getColor(R.color.sunset);
                    double interpolationFactor = 0.5;
                    Location2 loc = azimuthSamples.get(type);
                    if (azimuthSamples.containsKey("sunrise")
                            && azimuthSamples.containsKey("sunset")) {
                        double sun = loc.azimuth;
                        double sunrise = azimuthSamples.get("sunrise").azimuth;
                        double sunset = azimuthSamples.get("sunset").azimuth;
                        // The factor is how far the current azimuth lies from rise toward set.
                        // With rise 90, set 270 and sun 180 it is 90 / 180 = 0.5. When the plain
                        // ratio passes 1, the differences are measured the other way round the
                        // circle: sun 300 gives 210 / 180 = 1.17, then (360 - 210) / (360 - 180) =
                        // 0.83. Without both rise and set samples the factor stays 0.5.
                        interpolationFactor = Math.abs((sun - sunrise) / (sunset - sunrise));
                        if (1.0 < interpolationFactor) {
                            interpolationFactor = Math.abs((360 - (sun - sunrise)) / (360 - (sunset - sunrise)));
                        }
                        if (1.0 < interpolationFactor) {
                            interpolationFactor = 1.0;
                        } else if (0.0 > interpolationFactor) {
                            interpolationFactor = 0.0;
                        }
                    }
                    int red = interpolateChannel(Color.red(sourceColor), Color.red(endColor), interpolationFactor);
                    int blue = interpolateChannel(Color.blue(sourceColor), Color.blue(endColor), interpolationFactor);
                    int green = interpolateChannel(Color.green(sourceColor), Color.green(endColor), interpolationFactor);
                    // The default alpha is (int)(256 * 0.9) = 230.
                    int alpha = (int) (256 * 0.9f);
                    if (loc.name.compareTo("sunazalt") == 0 && loc.altitude < this.sunriseAltitude) {
                        // Before sunrise the alpha fades with the altitude: 0 gives 128, -9
                        // gives 96, 18 gives 64, and beyond 18 it is 0.
                        alpha = (int) (256 * (0.5f * ((1 - Math.abs(loc.altitude / 18.0)) < 0 ? 0.0f
                                : ((1 - Math.abs(loc.altitude / 18.0)) / 2) + 0.5f)));
                    }
                    sourceColor = Color.argb(alpha, red, green, blue);
                } else if (type.compareTo("moonazalt") == 0) {
                    sourceColor = context.getResources().getColor(R.color.moonrise);
                    int endColor = context.getResources().getColor(R.color.moonset);
                    double interpolationFactor = 0.5;
                    Location2 loc = azimuthSamples.get(type);
                    if (azimuthSamples.containsKey("moonrise")
                            && azimuthSamples.containsKey("moonset")) {
                        double moonnow = loc.azimuth;
                        double moonrise = azimuthSamples.get("moonrise").azimuth;
                        double moonset = azimuthSamples.get("moonset").azimuth;
                        // Same ratio and wrap-around as for the sun, using the moonrise and
                        // moonset samples.
                        interpolationFactor = Math.abs((moonnow - moonrise) / (moonset - moonrise));
                        if (1 < interpolationFactor) {
                            interpolationFactor = Math.abs((360 - (moonnow - moonrise)) / (360 - (moonset - moonrise)));
                        }
                        if (1 < interpolationFactor) {
                            interpolationFactor = 1;
                        } else if (0 > interpolationFactor) {
                            interpolationFactor = 0;
                        }
                    }
                    int alpha = (int) (256 * 0.9f);
                    if (loc.name.compareTo("moonazalt") == 0
                            && loc.altitude < this.moonriseAltitude) {
                        // While the moon is below the stored moonrise altitude its line gets alpha
                        // 0, with no gradual fade as the sun has.
                        alpha = (int) (0f * 256);
                    }
                    int red = interpolateChannel(Color.red(sourceColor),  Color.red(endColor),  interpolationFactor);
                    int blue = interpolateChannel(Color.blue(sourceColor), Color.blue(endColor), interpolationFactor);
                    int green = interpolateChannel(Color.green(sourceColor),Color.green(endColor),interpolationFactor);
                    sourceColor = Color.argb(alpha, red, green, blue);
                }
                polyline.setColor(sourceColor);
                float width = 5;
                // Thinning applies only when a target is set and a secondary sample has been
                // stored; otherwise the width stays 5.
                if (null != target && azimuthSamples.containsKey("secondary")) {
                    Location2 sloc = azimuthSamples.get("secondary");
                    double sdiff = Math.abs(location.azimuth - sloc.azimuth);
                    // 16/60 is about 0.267. Near the secondary sample the line thins: an azimuth
                    // difference of 5 gives width 1 + 4 * 0.5 = 3.
                    if (location.altitude < (sloc.altitude + (1 / 60f) * 16f) && 0 < location.altitude && 10 > sdiff) {
                        double factor = Math.max(0, Math.min(1, Math.abs(location.azimuth - sloc.azimuth) / 10));
                        width = (float) (1 + 4 * factor);
                    }
                }
                polyline.setWidth(width);
            }		    
		}
	}
	
	// Rhumb line end point from the start point, the distance in km and the bearing in degrees
	void calculateEndPoint(GeodeticBounds loxodrome){
		GeodeticPoint startPoint = loxodrome.startPoint;
		if(null == startPoint){
			Log.w("Loxodrome", "Loxodrome calculateEndPoint: startPoint was null!");
			return;
		}
		// r is the angular distance in radians, the distance divided by the 6371 km mean Earth
		// radius. 321.8688 / 6371 is about 0.0505 rad, roughly 2.9 degrees, so a bearing of 0 puts
		// q2 about 2.9 degrees of latitude from the start.
		double r = loxodrome.distanceKm / 6371.0;
		double bearing = loxodrome.bearing * 0.017453292519943295;
		double q1 = 0.017453292519943295 * startPoint.latitude.degrees;
		double q2 = q1 + r * Math.cos(bearing);
		// dphi is the difference of the Mercator-projected latitudes, and q turns east-west travel
		// into a longitude change. For a bearing of 90, cos is 0, so q2 equals q1, dphi is log(1)
		// = 0 and q is 0/0 = NaN, and the cosine of the start latitude is used instead.
		double dphi = Math.log(Math.tan(q2 / 2 + Math.PI / 4) / Math.tan(q1 / 2 + Math.PI / 4));
		double q = (q2 - q1) / dphi;
		if(Double.isNaN(q)){
			q = Math.cos(q1);
		}
		r = -r;
		double dlng = r * Math.sin(bearing) / q;
		if(Math.abs(q2) > Math.PI / 2){
			q2 = q2 > 0 ? Math.PI - q2 : -(Math.PI - q2);
		}
		// Adds the change to the start longitude in radians, shifting by π before the remainder
		// and back after; for a non-negative shifted sum the result lies from -π up to π.
		dlng = (0.017453292519943295 * startPoint.longitude.degrees + dlng + Math.PI)
				% (2 * Math.PI) - Math.PI;
		GeodeticPoint endPoint = new GeodeticPoint(Angle.fromRadians(q2), Angle.fromRadians(dlng));
		loxodrome.endPoint = endPoint;
	}
	
	/**
	 * Linear step per colour channel, truncated to an int: start 200, end 100 and t 0.5 give 150.
	 */
	public final int interpolateChannel(int start, int end, double t) {
		return  (int)(start + ((end - start) * t));
	}
	
	public final void drawSecondaryLine(LatLng origin, LatLng target){
		if(null == origin || null == target){
			polylines.get("secondary").setVisible(false);
			return;
		}
		// The default colour is used only when target equals defaultTarget, so a null
		// defaultTarget always gives the other colour.
		int color = target.equals(defaultTarget) 
			? context.getResources().getColor(R.color.primaryToSecondaryDefault) 
			: context.getResources().getColor(R.color.primaryToSecondary);
		ArrayList<LatLng> path = new ArrayList<LatLng>();
		path.add(origin);
		path.add(target);
		Polyline polyline = polylines.get("secondary");
		polyline.setColor(color);
	    polyline.setPoints(path);
	    polyline.setVisible(true);		
	}
	
}
