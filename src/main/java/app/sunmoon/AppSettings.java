package app.sunmoon;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateFormat;

import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The app's settings, kept in the "settings" preferences.
 */
public class AppSettings {

    private static final String PREFS = "settings";

    private static AppSettings instance;

    public static Context appContext;

    /**
     * Address ("http://host:port") that replaces the scheme and host of every service URL the code
     * names; empty keeps the URLs as they are written.
     */
    public static String servicesAddress = "";

    private final SharedPreferences prefs;

    /** One-shot flags (hints already shown); an added flag is saved at once. */
    public final Set<String> history;

    public LatLng mapCentre;
    public LatLng mapSpan;
    public float mapZoom;

    private AppSettings(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        servicesAddress = prefs.getString("servicesAddress", "");
        history = new HashSet<String>(prefs.getStringSet("history", new HashSet<String>())) {
            @Override
            public boolean add(String flag) {
                boolean added = super.add(flag);
                prefs.edit().putStringSet("history", new HashSet<>(this)).apply();
                return added;
            }
        };
        LatLng location = getLocation();
        mapCentre = new LatLng(prefs.getFloat("mapCentreLat", (float) location.latitude),
                prefs.getFloat("mapCentreLng", (float) location.longitude));
        mapSpan = new LatLng(prefs.getFloat("mapSpanLat", 0.1f), prefs.getFloat("mapSpanLng", 0.1f));
        mapZoom = prefs.getFloat("mapZoom", 12f);
    }

    /** The settings of the running application; a new application gets its own. */
    public static synchronized AppSettings getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.getContext() != app) {
            instance = new AppSettings(context);
        }
        return instance;
    }

    public static AppSettings getInstance() {
        return instance;
    }

    public static AppSettings peekInstance() {
        return instance;
    }

    /** The URL with its scheme and host replaced by the services address, when one is set. */
    public static String serviceUrl(String url) {
        if (servicesAddress == null || servicesAddress.isEmpty()) {
            return url;
        }
        return url.replaceFirst("^[a-z]+://[^/]+", servicesAddress);
    }

    public void setServicesAddress(String address) {
        servicesAddress = address;
        prefs.edit().putString("servicesAddress", address).apply();
    }

    public Context getContext() {
        return appContext;
    }

    public String getString(int resId) {
        return appContext.getString(resId);
    }

    public boolean useImperialUnits() {
        return prefs.getBoolean("imperialUnits", false);
    }

    public SimpleDateFormat getTimeFormat() {
        return new SimpleDateFormat(DateFormat.is24HourFormat(appContext) ? "HH:mm" : "h:mm a", Locale.getDefault());
    }

    public void setUnlocked(boolean unlocked) {
        prefs.edit().putBoolean("unlocked", unlocked).apply();
    }

    /** The last primary location; Greenwich before any was saved. */
    public LatLng getLocation() {
        return new LatLng(prefs.getFloat("latitude", 51.4769f), prefs.getFloat("longitude", -0.0005f));
    }

    public void setLocation(LatLng location) {
        prefs.edit().putFloat("latitude", (float) location.latitude)
                .putFloat("longitude", (float) location.longitude).apply();
    }

    /** 0-4 GoogleMap.MAP_TYPE_*, 5 OpenStreetMap transport, 6 OpenCycleMap. */
    public int getMapType() {
        return prefs.getInt("mapType", 1);
    }

    public void setMapType(int mapType) {
        prefs.edit().putInt("mapType", mapType).apply();
    }

    public boolean isShowDeviceLocation() {
        return prefs.getBoolean("showDeviceLocation", false);
    }
}
