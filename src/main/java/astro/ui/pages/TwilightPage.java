/*
 * Shows the start and end times of civil, nautical and astronomical twilight.
 * onConfigurationChanged first resets the six views to a placeholder, then writes the time of
 * every model event whose location name matches, formatted in the location's time zone. The
 * remaining page callbacks do nothing.
 */
package astro.ui.pages;

import android.content.res.Configuration;
import android.widget.TextView;

import com.telvabex.tpeandroid.R;

import app.astro.ObservationContext;
import app.sunmoon.AppSettings;
import app.sunmoon.SunMoonModel;

import java.text.SimpleDateFormat;
import java.util.HashMap;

public class TwilightPage extends BasePage
{
    /**
     * Six twilight event names mapped to TextView ids; model events with other names are skipped.
     */
    public HashMap<String,Integer> twilightViewIds = new HashMap<String, Integer>();

    public TwilightPage()
    {
        super();

        twilightViewIds.put("civilstart",R.id.tvCivilStart );
        twilightViewIds.put("civilend",R.id.tvCivilEnd );

        twilightViewIds.put("nauticalstart",R.id.tvNauticalStart );
        twilightViewIds.put("nauticalend",R.id.tvNauticalEnd );

        twilightViewIds.put("astrostart",R.id.tvAstroStart );
        twilightViewIds.put("astroend",R.id.tvAstroEnd );
    }

    @Override
    public void onConfigurationChanged( Configuration config )
    {
        // Nothing is drawn until a container and a model are attached.
        if ( container == null || modelRef == null )
            return;

        SunMoonModel model = modelRef.get();

        SimpleDateFormat timeFormat = AppSettings.peekInstance().getTimeFormat();
        // Times show in the location's zone rather than the device's.
        timeFormat.setTimeZone( model.calendar.getTimeZone() );

        String defaultDataValue = container.getResources().getString( R.string.defaultDataValue );

        //Show defaults while we wait for the data
        for ( String eventName : twilightViewIds.keySet() ) {
            // Every view is reset first, so twilight events missing from the model show the
            // placeholder instead of an old value.
            Integer id = twilightViewIds.get( eventName );
            TextView v = container.findViewById( id );
            if ( v != null )
                v.setText( defaultDataValue );
        }

        // Each model event is matched by its location name, and only the time is shown, without
        // the altitude.
        for ( ObservationContext context : model.eventsByName.values() ) {
            if ( twilightViewIds.containsKey( context.location.name ) ) {
                Integer id = twilightViewIds.get( context.location.name );
                TextView tv = container.findViewById( id );
                if ( tv != null ) {
                    tv.setText( timeFormat.format( context.time.getTime() ));
                }
            }
        }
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
    public void bindViews()
    {

    }

    @Override
    public void setHighlighted( boolean highlighted )
    {

    }

    @Override
    public void onEventSelected( String eventName )
    {

    }
}
