/*
 * Names the content URI and column keys, including the _ID column from BaseColumns, that
 * LocationRecord and LocationStore use for rows of stored places.
 */
package app.location.provider;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;

public final class LocationContract implements BaseColumns {

	public static final Uri CONTENT_URI = Uri.parse(
			"content://com.telvabex.provider.locationscontentprovider/tpelocations");
	
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longitude";
	public static final String LAT_DELTA = "latitudeDelta";
	public static final String LON_DELTA = "longitudeDelta";
	public static final String TITLE = "title";
	/**
	 * Elevation is stored under this column, and LocationRecord writes and reads the altitude
	 * through it.
	 */
	public static final String ALTITUDE = "elevationAboveMSL";
	public static final String TIMEZONEID = "timezoneID";
	
	/**
	 * The static block fills it once with eight entries, each column name including _ID mapped to
	 * itself.
	 */
	public static HashMap<String, String> PROJECTION_MAP;
	
	static {
		PROJECTION_MAP = new HashMap<String, String>();
		PROJECTION_MAP.put(LocationContract._ID, LocationContract._ID);
		PROJECTION_MAP.put(LocationContract.TITLE, LocationContract.TITLE);
		PROJECTION_MAP.put(LocationContract.LATITUDE, LocationContract.LATITUDE);
		PROJECTION_MAP.put(LocationContract.LONGITUDE, LocationContract.LONGITUDE);
		PROJECTION_MAP.put(LocationContract.LAT_DELTA, LocationContract.LAT_DELTA);
		PROJECTION_MAP.put(LocationContract.LON_DELTA, LocationContract.LON_DELTA);
		PROJECTION_MAP.put(LocationContract.TIMEZONEID, LocationContract.TIMEZONEID);
		PROJECTION_MAP.put(LocationContract.ALTITUDE, LocationContract.ALTITUDE);
	}
}
