/*
 * Reads and writes place rows through a ContentResolver at LocationContract.CONTENT_URI, turning
 * cursor rows into LocationRecord objects with fromCursor. getInstance hands out one lazily
 * created shared instance. queryAll lists every row sorted by title ignoring case, and loadByUri
 * returns a record only when its query yields exactly one row. delete reports success only when
 * exactly one row was removed.
 */
package app.location.provider;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.TimeZone;

public class LocationStore {
	
	public static LocationStore mInstance;
	
	public static LocationStore getInstance(){
		if(null == LocationStore.mInstance){
			LocationStore.mInstance = new LocationStore();
		}
		return LocationStore.mInstance;
	}
	
	/**
	 * Scans every column by name, so any projection works; a column missing from the cursor leaves
	 * its value at 0 or null. It reads the cursor's current row without moving the cursor.
	 */
	public final LocationRecord fromCursor(Cursor cursor) {
		double latitude = 0;
		double longitude = 0;
		double latitudeDelta = 0;
		double longitudeDelta = 0;
		double altitude = 0;
		String title = null;
		String timeZoneID = null;
		
		Uri uri = null;
		for(int i = 0; i < cursor.getColumnCount(); i++){
			String columnName = cursor.getColumnName(i);
			// The row URI is CONTENT_URI with the integer ID appended as a path segment; an ID of
			// 12 adds the segment 12.
			if(columnName.contentEquals(LocationContract._ID)){
				uri = Uri.withAppendedPath(LocationContract.CONTENT_URI,
						Integer.valueOf(cursor.getInt(i)).toString());
			}
			if(columnName.contentEquals(LocationContract.TITLE)){
				title = cursor.getString(i);
			}
			if(columnName.contentEquals(LocationContract.LATITUDE)){
				latitude = cursor.getDouble(i);
			}
			if(columnName.contentEquals(LocationContract.LONGITUDE)){
				longitude = cursor.getDouble(i);
			}					
			if(columnName.contentEquals(LocationContract.LAT_DELTA)){
				latitudeDelta = cursor.getDouble(i);
			}
			if(columnName.contentEquals(LocationContract.LON_DELTA)){
				longitudeDelta = cursor.getDouble(i);
			}
			if(columnName.contentEquals(LocationContract.ALTITUDE)){
				altitude = cursor.getDouble(i);
			}
			if(columnName.contentEquals(LocationContract.TIMEZONEID)){
				timeZoneID = cursor.getString(i);
			}
		}
		TimeZone tz = null != timeZoneID ? TimeZone.getTimeZone(timeZoneID) : null;
		// A LatLng is always passed, so a row without coordinate columns gives a record at 0, 0.
		LocationRecord locationRecord = new LocationRecord(title, 
				new LatLng(latitude, longitude), 
				altitude, tz);
		locationRecord.uri = uri;
		locationRecord.setDeltas(new LatLng(latitudeDelta, longitudeDelta));
		return locationRecord;
	}

	public LocationRecord loadByUri(Uri uri, ContentResolver contentResolver) {
		Cursor cursor = contentResolver.query(uri, null, null, null, null);
		LocationRecord locationRecord = null;
		// Zero rows and more than one row both give null; the cursor is closed in either case.
		if (1 == cursor.getCount() && cursor.moveToFirst()) {
			locationRecord = fromCursor(cursor);
		}
		cursor.close();
		return locationRecord;
	}
	
	/**
	 * The URI returned by the insert is not kept, so the record's uri field is left unchanged.
	 */
	public void insert(LocationRecord locationRecord, ContentResolver contentResolver) {
		contentResolver.insert(LocationContract.CONTENT_URI,
				locationRecord.getValues());		
	}
	
	public ArrayList<LocationRecord> queryAll(ContentResolver contentResolver){
		ArrayList<LocationRecord> locations = new ArrayList<LocationRecord>();
		Cursor cursor = contentResolver.query(LocationContract.CONTENT_URI,
				null, null, null,
				LocationContract.TITLE + " COLLATE NOCASE");
		while(cursor.moveToNext()){
			locations.add(fromCursor(cursor));
		}
		cursor.close();
		return locations;
	}
	
	public boolean delete(Uri uri, ContentResolver contentResolver) {
		return 1 == contentResolver.delete(uri, null, null);
	}
	
}
