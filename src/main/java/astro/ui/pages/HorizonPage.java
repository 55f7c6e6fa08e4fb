/*
 * Page showing horizon data from a SunMoonModel: elevation at the horizon, chord length between
 * the two points, distance to the horizon and the selected time. bindViews finds the views and
 * wires two taps, one asking the listener for a data refresh and one for hiding the page.
 * onConfigurationChanged blanks the three data fields, reads the unit setting and fills each field
 * whose model value is non-null; onTimeChanged only updates the time text.
 */
package astro.ui.pages;

import android.content.res.Configuration;
import android.view.View;
import android.widget.TextView;

import com.telvabex.tpeandroid.R;

import d.u.TextHelper;

import app.geo2.GeoUtils;
import geo.geodesy.GeodeticCurve;
import app.sunmoon.AppSettings;
import app.sunmoon.SunMoonModel;

public class HorizonPage extends BasePage {
	public TextView elevationAtHorizonView = null;
	public TextView pinToPinDistanceView = null;
	public TextView distanceToHorizonView = null;
	public TextView timeView = null;
	/**
	 * Read again from AppSettings on each onConfigurationChanged and passed to every formatter
	 * call there.
	 */
	public boolean imperial = false;
	
	@Override
	public void bindViews() {
		elevationAtHorizonView = container.findViewById( R.id.tvElevationAtHorizon);
		elevationAtHorizonView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if ( listenerRef != null)
            		listenerRef.get().onDataRefresh();
            }
		});
            
        pinToPinDistanceView = container.findViewById( R.id.tvPinToPinDistance);
        distanceToHorizonView = container.findViewById( R.id.tvDistanceToHorizon);
        timeView = container.findViewById( R.id.tvTime);
        timeView.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if ( listenerRef != null)
					listenerRef.get().onPageHidden();
			}
		});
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
		// Blanking first leaves the default text in any field whose model value turns out to be
		// null.
		String noInfo = container.getResources().getString( R.string.defaultDataValue); 
		elevationAtHorizonView.setText( noInfo);
        pinToPinDistanceView.setText( noInfo);
        distanceToHorizonView.setText( noInfo);
	    // imperial holds useImperialUnits() as returned and goes unchanged to the formatters.
	    imperial = AppSettings.peekInstance().useImperialUnits();
		
		if ( modelRef != null) {
			SunMoonModel model = modelRef.get();
	    	GeodeticCurve result = model.geodeticResult;
	    	if (null != result)
	    		pinToPinDistanceView.setText( GeoUtils.getInstance().formatDistance( result.chordLength, imperial));
			
			Double baseElevation = model.baseElevation;
			if ( null != baseElevation)
				elevationAtHorizonView.setText( GeoUtils.getInstance().formatAltitude( baseElevation.doubleValue(), imperial, true));

			// getHorizonDistance can return null, in which case the field keeps the default text.
			Double horizonDistance = model.getHorizonDistance();
			if ( horizonDistance != null)
				distanceToHorizonView.setText( GeoUtils.getInstance().formatDistance( horizonDistance.doubleValue(), imperial));
			
	    	// Without a dayOffset the clock shows 24 * 60 / 2 = 720 minutes, the same default the
	    	// other pages use.
	    	Integer offset = modelRef.get().dayOffset;
	    	if ( offset == null)
	    		offset = 24 * 60 / 2;
			if ( null != timeView)
				timeView.setText( TextHelper.clockTime( offset));
		}
	}
	
	@Override
	public void onTimeChanged(int offset, int mode, Configuration config) {
		if ( null != timeView)
			timeView.setText( TextHelper.clockTime( offset));
	}
	
	@Override
	public void setHighlighted(boolean flag) {}

}
