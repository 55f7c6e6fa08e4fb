package app.geo2;

import java.util.Locale;

import com.google.android.gms.maps.model.LatLng;

import geo.geodesy.Angle;
import geo.geodesy.GeodeticPoint;

/**
 * Distances, unit formatting and map points for the pages and the map. The boolean of the
 * formatters means imperial units (feet and miles).
 */
public final class GeoUtils {
    private static final GeoUtils INSTANCE = new GeoUtils();
    private static final double EARTH_RADIUS = 6371008.8;

    public static GeoUtils getInstance() {
        return INSTANCE;
    }

    // Great-circle (haversine) distance in metres; 0 for the same point.
    public double distanceMeters(LatLng a, LatLng b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a.latitude))
                * Math.cos(Math.toRadians(b.latitude)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }

    public String formatDistance(double meters, boolean imperial) {
        if (imperial) {
            double miles = meters / 1609.344;
            return miles < 0.1 ? String.format(Locale.US, "%.0f ft", meters / 0.3048)
                    : String.format(Locale.US, "%.1f mi", miles);
        }
        return meters < 1000 ? String.format(Locale.US, "%.0f m", meters)
                : String.format(Locale.US, "%.1f km", meters / 1000);
    }

    // -32768 is the no-data marker.
    public String formatAltitude(double meters, boolean imperial, boolean signed) {
        if (meters == -32768.0) {
            return "?";
        }
        return String.format(Locale.US, signed ? "%+.0f %s" : "%.0f %s",
                imperial ? meters / 0.3048 : meters, imperial ? "ft" : "m");
    }

    public String formatCoordinates(LatLng p) {
        return String.format(Locale.US, "%.5f°%s %.5f°%s", Math.abs(p.latitude), p.latitude < 0 ? "S" : "N",
                Math.abs(p.longitude), p.longitude < 0 ? "W" : "E");
    }

    // Map points carry west-positive longitude, as the astro code and
    // AzimuthPolylines.calculateEndPoint take it.
    public GeodeticPoint toGeodeticPoint(LatLng p) {
        return new GeodeticPoint(Angle.fromDegrees(p.latitude), Angle.fromDegrees(-p.longitude));
    }

    public LatLng toLatLng(GeodeticPoint p) {
        return new LatLng(p.latitude.degrees, -p.longitude.degrees);
    }
}
