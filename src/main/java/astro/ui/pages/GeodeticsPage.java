/*
 * Page showing the geodetic link between two locations from a SunMoonModel: distance, bearing,
 * elevation difference, apparent elevation, and sun and moon altitude at a chosen minute of the
 * day. bindViews must run first, since the other methods write into the views it finds.
 * onConfigurationChanged resets the data fields to the default text, reads the unit setting, fills
 * the curve fields from model.geodeticResult and then calls updateForTime, which onTimeChanged
 * also uses for the time-dependent fields.
 */
package astro.ui.pages;

import android.content.res.Configuration;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.telvabex.tpeandroid.R;

import d.u.TextHelper;

import app.astro.Location2;
import app.geo2.GeoUtils;
import geo.geodesy.GeodeticCurve;
import app.sunmoon.AppSettings;
import app.sunmoon.SunMoonModel;

public class GeodeticsPage extends BasePage {
	public TextView distanceView = null;
	public TextView bearingView = null;
	public TextView deltaElevationView = null;
	public TextView apparentElevationView = null;
	public TextView sunAltitudeView = null;
	public TextView moonAltitudeView = null;
	public TextView timeView = null;
    /**
     * Read again from AppSettings on each onConfigurationChanged and passed to the distance and
     * altitude formatters.
     */
    public boolean imperial = false;
    
	public GeodeticsPage() {
		super();
	}

	@Override
	public boolean isExpandable() {
		return true;
	}

	@Override
	public boolean isInteractive() {
		return true;
	}

	@Override
	public void onEventSelected(String eventTop) {}

	@Override
	public void onConfigurationChanged(Configuration newConfiguration) {
		// Blanking first means that a field left without data, for example when geodeticResult is
		// null, shows the default value instead of stale text.
		String noInfo = container.getResources().getString( R.string.defaultDataValue); 
		distanceView.setText( noInfo);
		bearingView.setText( noInfo);
		deltaElevationView.setText( noInfo);
		apparentElevationView.setText( noInfo);
		sunAltitudeView.setText( noInfo);
		moonAltitudeView.setText( noInfo);
	    // imperial holds useImperialUnits() as returned and goes unchanged to both formatters.
	    imperial = AppSettings.peekInstance().useImperialUnits();
		
		if ( modelRef != null) {
			SunMoonModel model = modelRef.get();
			
			GeodeticCurve result = model.geodeticResult;
			    		    	
	    	if (null != result) {
	    		distanceView.setText( GeoUtils.getInstance().formatDistance( result.chordLength, imperial));
	    		bearingView.setText( String.format( "%1.1f\u00B0", result.getAzimuth().degrees));
			    // Both endpoint elevations must be set; if either is missing, the elevation
			    // difference and apparent elevation fields get placeholders while distance and
			    // bearing are still shown.
			    boolean elevationsOK = model.primaryElevationSet && model.secondaryElevationSet;
			    if ( !elevationsOK)
			    	Log.i( "GeodeticsPage", "elevationsOK == false while updating from Model");
			    // The elevation difference field shows heightDifference; without both elevations,
			    // -32768.0 is passed instead.
			    double elevationDifference = elevationsOK?  result.heightDifference: -32768.0;
			    deltaElevationView.setText( GeoUtils.getInstance().formatAltitude( elevationDifference, imperial, true));
			    // 90 minus reverseTilt: 87.5 shows "+2.5°". Without both elevations, "?".
			    String apparentElevation = elevationsOK? String.format("%+1.1f\u00B0", 90.0 - result.reverseTilt.degrees): "?";
			    apparentElevationView.setText( apparentElevation );

			}
	    	
	    	// With no dayOffset, the page uses 24 * 60 / 2 = 720, the middle of the day.
	    	Integer offset = modelRef.get().dayOffset;
	    	if ( offset == null)
	    		offset = 24 * 60 / 2;
			updateForTime( offset.intValue());
		}
	}
	
	@Override
	public void onTimeChanged(int offset, int mode, Configuration config) {
		updateForTime( offset);
	}
	
	public void updateForTime(int offset) {
		// offset counts minutes of the day and goes both to the clock text and to getBodyAltitude
		// for each body.
		if ( null != timeView)
			timeView.setText( TextHelper.clockTime( offset));
		
		if ( modelRef != null) {
			SunMoonModel model = modelRef.get();
			// A null position leaves that body's altitude field with whatever text it already had.
			Location2 sunAz = model.getBodyAltitude( offset, SunMoonModel.Body.sun);
			// Only the altitude is shown here.
			if ( sunAz != null) 
				sunAltitudeView.setText( String.format( "%+1.1f\u00B0", sunAz.altitude));
			
			Location2 moonAz = model.getBodyAltitude( offset, SunMoonModel.Body.moon);
			if ( moonAz != null)
				moonAltitudeView.setText( String.format( "%+1.1f\u00B0", moonAz.altitude));
		}
	}

	@Override
	public void bindViews() {
		distanceView = container.findViewById( R.id.tvGeodeticsDistance);
		bearingView = container.findViewById( R.id.tvGeodeticsBearing);
		deltaElevationView = container.findViewById( R.id.tvGeodeticsDeltaElevation);
		apparentElevationView = container.findViewById( R.id.tvGeodeticsApparentElevation);	
		sunAltitudeView = container.findViewById( R.id.tvGeodeticsSunAltitude);
		moonAltitudeView = container.findViewById( R.id.tvGeodeticsMoonAltitude);
		timeView = container.findViewById( R.id.tvTime);
		// Tapping the time calls onPageHidden on the page listener.
		timeView.setOnClickListener( new View.OnClickListener() {

	            @Override
	            public void onClick(View v) {
	            	if ( listenerRef != null)
	            		listenerRef.get().onPageHidden();
	            	}
		});
	}

	@Override
	public void setHighlighted(boolean flag) {}
}
