/*
 * Holds one stored place as a ContentValues row. The constructor writes the title, latitude,
 * longitude, elevation and time-zone ID, setDeltas adds the two delta columns, and the getters
 * read these keys back.
 */
package app.location.provider;

import android.content.ContentValues;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;

import java.util.TimeZone;

public class LocationRecord {

	/**
	 * Row URI, set by LocationStore.fromCursor from the _ID column; it stays null for records
	 * built directly.
	 */
	public Uri uri;
	
	public LocationRecord(String title, LatLng center, double altitude,
						  TimeZone timezone){
		// The values field has no initializer, so the constructor goes through getValues, which
		// creates it on first use.
		ContentValues values = this.getValues();
		values.put(LocationContract.TITLE, title);
		// With a null center no latitude or longitude is stored, so getLatLng then has no values
		// to read.
		if( null != center ){
			values.put(LocationContract.LATITUDE, center.latitude);
			values.put(LocationContract.LONGITUDE, center.longitude);
		}
		values.put(LocationContract.ALTITUDE, altitude);
		if( null != timezone ){
			values.put(LocationContract.TIMEZONEID, timezone.getID());
		}
	}
	
	public ContentValues values;
	public ContentValues getValues(){
		if( null == this.values ){
			this.values = new ContentValues();
		}
		return values;
	}
	
	public LatLng getLatLng(){
		ContentValues values = getValues();
		return new LatLng(values.getAsDouble(LocationContract.LATITUDE),
						   values.getAsDouble(LocationContract.LONGITUDE));
	}
	
	public double getElevation(){
		ContentValues values = getValues();
		return values.getAsDouble(LocationContract.ALTITUDE);
	}
	
	public TimeZone getTimeZone(){
		ContentValues values = getValues();
		String id = values.getAsString(LocationContract.TIMEZONEID);
		if( null != id && "" != id ){
		    return TimeZone.getTimeZone(id);
		} else {
			return null;
		}
	}

	public String getTitle() {
		ContentValues values = getValues();
		return values.getAsString(LocationContract.TITLE);
	}

	/** The title; the places list's type-to-filter matches rows by this. */
	@Override
	public String toString() {
		return getTitle();
	}
	
	/**
	 * A null argument leaves the deltas as they were.
	 */
	public void setDeltas(LatLng latLng){
		if( null == latLng ){
			return;
		}
		ContentValues values = this.getValues();
		values.put(LocationContract.LAT_DELTA, latLng.latitude);
		values.put(LocationContract.LON_DELTA, latLng.longitude);
	}
	
}
