/*
 * Fills a summary page with sunrise, sunset, moonrise and moonset times and altitudes, a
 * moon-phase line and a horizon icon, all taken from the shared model. onConfigurationChanged
 * refreshes the text; bindViews hooks taps on the sunrise and sunset views. setHighlighted decides
 * whether those taps reach the listener and draws the selectable backgrounds. onEventSelected
 * marks the chosen event in bold. bindViews must run before the others, since they use the views
 * it stores.
 */
package astro.ui.pages;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvabex.tpeandroid.R;

import app.astro.CalendarIndex;
import app.astro.ObservationContext;
import app.sunmoon.AppSettings;
import app.sunmoon.SunMoonModel;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class SunMoonPage2 extends BasePage
{
    public TextView sunriseView;
    public TextView sunsetView;
    public ImageView horizonIcon;
    /**
     * Set by setHighlighted. Taps are forwarded only while it is true, and it decides whether the
     * unchosen event gets a selectable background.
     */
    public boolean selected = false;

    /**
     * Event names from the model mapped to TextView ids. The map drives both the placeholder reset
     * and the matching of model events by their location name.
     */
    public HashMap<String,Integer> eventViewIds = new HashMap<String, Integer>();

    public SunMoonPage2()
    {
        super();

        eventViewIds.put("sunrise",R.id.tvSunrise);
        eventViewIds.put("sunset", R.id.tvSunset);
        eventViewIds.put("moonrise", R.id.tvMoonrise);
        eventViewIds.put("moonset", R.id.tvMoonset);
    }

    @Override
    public boolean isInteractive()
    {
        return false;
    }

    @Override
    public boolean isExpandable()
    {
        return false;
    }

    @Override
    public void onConfigurationChanged( Configuration config )
    {
        if ( container == null || modelRef == null )
            return;

        SunMoonModel model = modelRef.get();

        SimpleDateFormat timeFormat = AppSettings.peekInstance().getTimeFormat();
        // Times are formatted in the location's zone rather than the device's.
        timeFormat.setTimeZone( model.calendar.getTimeZone() );
        NumberFormat numFormat = NumberFormat.getInstance( Locale.getDefault() );
        // Forces exactly one fraction digit, so an altitude of 5 shows as "5.0" and 12.345 as
        // "12.3", using the locale's separator.
        if ( numFormat instanceof DecimalFormat ) {
            DecimalFormat df = (DecimalFormat) numFormat;
            df.setDecimalSeparatorAlwaysShown( true );
            df.setMaximumFractionDigits( 1 );
            df.setMinimumFractionDigits( 1 );
        }

        String defaultDataValue = container.getResources().getString( R.string.defaultDataValue );

        //Show defaults while we wait for the data
        for ( String eventName : eventViewIds.keySet() ) {
            Integer id = eventViewIds.get( eventName );
            TextView v = container.findViewById( id );
            if ( v != null )
                v.setText( defaultDataValue );
        }

        TextView tv = container.findViewById( R.id.tvMoonPhase );
        if ( tv != null )
            tv.setText( "" );

        for ( ObservationContext context : model.eventsByName.values() ) {
            if ( eventViewIds.containsKey( context.location.name ) ) {
                Integer id = eventViewIds.get( context.location.name );
                tv = container.findViewById( id );
                if ( tv != null ) {
                    // Gives a time followed by the altitude, for example "<time> @ -0.8°".
                    String value = String.format( "%s @ %s°",
                        timeFormat.format( context.time.getTime() ),
                        numFormat.format( context.location.altitude ) );
                    tv.setText( value );
                }
            }
        }

        tv = container.findViewById( R.id.tvMoonPhase );
        if ( tv != null ) {
            String value = "";
            if ( Configuration.ORIENTATION_LANDSCAPE == config.orientation ) {
                // Landscape shows only the illuminated percentage: 0.456 gives "45.6%".
                value = String.format( "%1.1f%%", model.moonIllumination * 100 );
            }
            else {
                //Check for a transition (new, 1st, full, last) around today
                final Calendar c = model.calendar;
                final TimeZone tz = c.getTimeZone();
                CalendarIndex ci = model.findDay( c, tz );
                // findDay returns null when no phase transition falls on this day; the phase-name
                // strings are then used as format patterns with the percentage illuminated.
                if ( null == ci ) {
                    //No transition today, show the moon phase name
                    int index = model.getDay( c ).index;
                    int resId = R.string.moonIllumination;
                    // An index outside 0 to 3 leaves the generic moonIllumination pattern.
                    switch ( index ) {
                        case 0:
                            resId = R.string.waningCrescent;
                            break;
                        case 1:
                            resId = R.string.waxingCrescent;
                            break;
                        case 2:
                            resId = R.string.waxingGibbous;
                            break;
                        case 3:
                            resId = R.string.waningGibbous;
                            break;
                    }

                    value = String.format( container.getResources().getString( resId ), model.moonIllumination * 100 );

                }
                else {
                    //transition found, format the text
                    int resId = 0;
                    // A transition index from 0 to 3 picks new, first quarter, full or last
                    // quarter, and the time of the transition is formatted in the location's zone.
                    switch ( ci.index ) {
                        case 0:
                            resId = R.string.newMoon;
                            break;
                        case 1:
                            resId = R.string.firstQuarter;
                            break;
                        case 2:
                            resId = R.string.fullMoon;
                            break;
                        case 3:
                            resId = R.string.lastQuarter;
                            break;
                    }

                    String readableName = ( 0 == resId ) ? null : container.getResources().getString( resId );
                    String formattedDate = timeFormat.format( ci.calendar.getTime() );
                    value = String.format( "%s at %s", readableName, formattedDate );
                }
            }

            tv.setText( value );
        }

        // The horizon icon is shown only when the model has a base elevation; this needs
        // horizonIcon, which bindViews sets.
        if ( null == model.baseElevation )
            horizonIcon.setVisibility( View.GONE );
        else
            horizonIcon.setVisibility( View.VISIBLE );
    }

    @Override
    public void bindViews()
    {
        Typeface t = Typeface.createFromAsset( container.getResources().getAssets(), "fonts/glyphicons-regular.otf" );
        horizonIcon = container.findViewById( R.id.ivHorizonSet );
        // Hidden until a configuration pass has checked the base elevation.
        horizonIcon.setVisibility( View.GONE );

        sunriseView = container.findViewById( R.id.tvSunrise );
        sunriseView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v )
            {
                // A tap is forwarded only while the page is highlighted and a listener is
                // attached.
                if ( listenerRef != null && selected )
                    listenerRef.get().onEventSelected( "sunrise" );
            }
        } );

        sunsetView = container.findViewById( R.id.tvSunset );
        sunsetView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v )
            {
                if ( listenerRef != null && selected )
                    listenerRef.get().onEventSelected( "sunset" );
            }
        } );
    }

    @Override
    public void onEventSelected( String eventName )
    {
        // Null clears the bold style on both views but leaves their backgrounds. It must be
        // handled first, because a switch on a null String throws NullPointerException.
        if ( eventName == null ) {
            sunriseView.setTypeface( null, Typeface.NORMAL );
            sunsetView.setTypeface( null, Typeface.NORMAL );
            return;
        }

        // Names other than sunrise and sunset leave both views unchanged.
        switch ( eventName ) {
            case "sunrise":
                sunriseView.setTypeface( null, Typeface.BOLD );
                sunsetView.setTypeface( null, Typeface.NORMAL );
                sunriseView.setBackground( container.getResources().getDrawable( R.drawable.event_selected ) );
                // The event that was not chosen stays marked as selectable only while the page is
                // highlighted.
                sunsetView.setBackground( selected
                    ? container.getResources().getDrawable( R.drawable.event_selectable )
                    : null );
                break;
            case "sunset":
                sunriseView.setTypeface( null, Typeface.NORMAL );
                sunsetView.setTypeface( null, Typeface.BOLD );
                sunriseView.setBackground( selected
                    ? container.getResources().getDrawable( R.drawable.event_selectable )
                    : null );
                sunsetView.setBackground( container.getResources().getDrawable( R.drawable.event_selected ) );
                break;
        }
    }

    @Override
    public void setHighlighted( boolean highlighted )
    {
        // Backgrounds are redrawn only when the highlight actually changes; the flag is stored
        // every time, since it also gates tap forwarding.
        if ( highlighted != selected ) {
            sunriseView.setBackground( highlighted
                ? container.getResources().getDrawable( R.drawable.event_selectable )
                : null );
            sunsetView.setBackground( highlighted
                ? container.getResources().getDrawable( R.drawable.event_selectable )
                : null );
        }

        selected = highlighted;
    }
}
