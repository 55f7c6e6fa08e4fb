/*
 * Page showing sun and moon azimuth and altitude for a minute of the day from a SunMoonModel.
 * bindViews finds the views and lets a tap on the time hide the page through the listener.
 * onConfigurationChanged and onTimeChanged both end in updateForTime, which writes the time and,
 * for each body whose position is non-null, its two angles.
 */
package astro.ui.pages;

import android.content.res.Configuration;
import android.view.View;
import android.widget.TextView;

import com.telvabex.tpeandroid.R;

import d.u.TextHelper;

import app.astro.Location2;
import app.sunmoon.SunMoonModel;

public class SunMoonPage extends BasePage {
	public TextView sunAzimuth = null;
	public TextView sunAltitude = null;
	public TextView moonAzimuth = null;
	public TextView moonAltitude = null;
	public TextView timeView = null;
	
	@Override
	public void bindViews() {
		sunAzimuth = container.findViewById( R.id.tvSunAzimuth);
		sunAltitude = container.findViewById( R.id.tvSunAltitude);
		moonAzimuth = container.findViewById( R.id.tvMoonAzimuth);
		moonAltitude = container.findViewById( R.id.tvMoonAltitude);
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
		return false;
	}

	@Override
	public void onEventSelected(String eventTop) {}

	@Override
	public void onConfigurationChanged(Configuration newConfiguration) {
		if ( modelRef != null) {
			// With no dayOffset, 24 * 60 / 2 = 720 is used, the middle of the day.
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
	
	/**
	 * offset goes to the clock text and, unchanged, to getBodyAltitude for both bodies.
	 */
	public void updateForTime(int offset) {
		if ( null != timeView)
			timeView.setText( TextHelper.clockTime( offset));
		
		if ( modelRef != null) {
			SunMoonModel model = modelRef.get();
			// A null position leaves that body's two fields with their previous text.
			Location2 sunAz = model.getBodyAltitude( offset, SunMoonModel.Body.sun);
			if ( sunAz != null) {
				// altitude carries a sign,
				// so 3 shows "+3.0°".
				sunAzimuth.setText( String.format( "%1.1f\u00B0", sunAz.azimuth));
				sunAltitude.setText( String.format( "%+1.1f\u00B0", sunAz.altitude));
			}
			
			Location2 moonAz = model.getBodyAltitude( offset, SunMoonModel.Body.moon);
			if ( moonAz != null) {
				// Azimuth uses no sign flag, so 7.26 shows "7.3°", while an altitude of -7.26
				// shows "-7.3°".
				moonAzimuth.setText( String.format( "%1.1f\u00B0", moonAz.azimuth)); 
				moonAltitude.setText( String.format( "%+1.1f\u00B0", moonAz.altitude));
			}
		}
	}

	@Override
	public void setHighlighted(boolean flag) {}
}
