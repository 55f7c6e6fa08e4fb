/*
 * Wires the date navigation buttons to a SunMoonModel. Each click reads model.calendar and works
 * out a target: one day back or forward, an earlier entry of model.days, the entry getDay returns,
 * or midnight today in the model's time zone. bindViews must run before any button responds,
 * because the listeners are attached there.
 */
package astro.ui.pages;

import android.content.res.Configuration;
import android.view.View;
import android.widget.ImageButton;

import com.telvabex.tpeandroid.R;

import common.time.CalendarUtils;

import app.astro.CalendarIndex;
import app.sunmoon.SunMoonModel;

import java.util.Calendar;

/**
 * Date navigation buttons. Every handler does nothing while modelRef is null, and every move
 * goes through setDate.
 */
public class NavigationPage extends BasePage {
	public ImageButton prevDayButton;
	public ImageButton nextDayButton;
	public ImageButton prevEventButton;
	public ImageButton nextEventButton;
	public ImageButton todayButton;
	
	
	@Override
	public void bindViews() {
		prevEventButton = container.findViewById(R.id.btnPrevEvent);
		prevEventButton.setOnClickListener( new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	if ( modelRef != null) {
	            		SunMoonModel model = modelRef.get();
	                	Calendar now = model.calendar;
	                	// findDay gives the starting candidate; the loop below replaces it with
	                	// the first entry found scanning model.days from the end whose calendar is
	                	// before now and which is not that candidate.
	                	CalendarIndex candidate = model.findDay(now, now.getTimeZone());
	                	
	                	for (int ii = (model.days.size() - 1); (-1 < ii); --ii) {
	                		CalendarIndex z = model.days.get( ii);
	                		// Calendar.compareTo returns 1 only when now is later than z.calendar,
	                		// so entries equal to or after now are skipped; if none qualifies, the
	                		// findDay result stays.
	                		if ( ((1 == now.compareTo( z.calendar)) && ( candidate != z)) ) {
	                			candidate = z;
	                			break;
	                		};
	                	}
	                	
	                	if (null != candidate) {
	                		Calendar zero = CalendarUtils.withZone( candidate.calendar, model.calendar.getTimeZone());
	                		model.setDate( zero);
	                	}
	            	}
	            }
	        });
		
		prevDayButton = container.findViewById(R.id.btnPrevious);
		prevDayButton.setOnClickListener( new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	if ( modelRef != null) {
	            		SunMoonModel model = modelRef.get();
	                	Calendar now = model.calendar;
                    
	                	// Nudge one day back in time
                		now.add(Calendar.DAY_OF_YEAR, -1);
                		// now is the model's own calendar object, so add changes model.calendar
                		// before setDate receives it.
                		model.setDate( now);
	            	}
	            }
	        });
		
	    nextDayButton = container.findViewById(R.id.btnNext);
	    nextDayButton.setOnClickListener( new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	if ( modelRef != null) {
	            		SunMoonModel model = modelRef.get();
	                	Calendar now = model.calendar;
	                    
	                	// Nudge one day forward in time
                		now.add(Calendar.DAY_OF_YEAR, 1);
                		// As with the previous day, the model's calendar is moved in place; add
                		// carries into larger fields, so 31 December becomes 1 January of the next
                		// year.
                		model.setDate( now);
	            	}
	            }
	        });
	    
		nextEventButton = container.findViewById(R.id.btnNextEvent);
		nextEventButton.setOnClickListener( new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	if ( modelRef != null) {
	            		SunMoonModel model = modelRef.get();
	                	Calendar now = model.calendar;
	                	// getDay supplies the target entry directly; when it returns null the
	                	// click does nothing.
	                	CalendarIndex candidate = model.getDay(now);
	                    
	                	if (null != candidate) {
	                		Calendar zero = CalendarUtils.withZone(candidate.calendar, model.calendar.getTimeZone());
	                		model.setDate( zero);
	                	}
	            	}
	            }
	        });
	    
	    todayButton = container.findViewById(R.id.btnGotoToday);
	    todayButton.setOnClickListener( new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	if ( modelRef != null) {
	            		SunMoonModel model = modelRef.get();
	                	Calendar today = Calendar.getInstance();
	                    // offset is minutes since midnight in the default zone: 14:30 gives 14 *
	                    // 60 + 30 = 870.
	                    int offset = today.get( Calendar.HOUR_OF_DAY)* 60 + today.get( Calendar.MINUTE);
	                	modelRef.get().getBodyAltitude( offset, SunMoonModel.Body.sun);
	                	
	                	// Only year, month and date come from today in the default time zone; the
	                	// time fields are then zeroed, so setDate gets midnight of that date in
	                	// the model's zone.
	                	Calendar zero = Calendar.getInstance( model.calendar.getTimeZone());
	                	zero.set( Calendar.YEAR, today.get( Calendar.YEAR));
	        			zero.set( Calendar.MONTH, today.get( Calendar.MONTH)); 
	        			zero.set( Calendar.DATE, today.get( Calendar.DATE));
	        			zero.set( Calendar.HOUR_OF_DAY, 0); // zero
	        			zero.set( Calendar.MINUTE, 0); // zero
	        			zero.set( Calendar.SECOND, 0); // zero
	        			zero.set( Calendar.MILLISECOND, 0); // zero
	        			
	        			model.setDate( zero);
	            	}
	            }
	        });
	}

	@Override
	public boolean isInteractive() {
		return false;
	}
	
	@Override
	public boolean isExpandable() {
		return false;
	}

	@Override
	public void onEventSelected(String eventTop) {}

	@Override
	public void onConfigurationChanged(Configuration newConfiguration) {}

	@Override
	public void setHighlighted(boolean flag) {}

}
