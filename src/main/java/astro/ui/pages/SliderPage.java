/*
 * Drives a time-of-day SeekBar in two modes. In full-day mode the bar spans the whole day; in
 * slider mode it spans one hour that starts at windowStart. A user drag becomes a minute value
 * that goes to the listener, tagged with this page's source number. Time changes from elsewhere
 * move the bar, and they switch slider mode off when they fall outside the window. bindViews must
 * run before the other methods, since they use timeSeekBar and modeButton directly.
 */
package astro.ui.pages;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.telvabex.tpeandroid.R;

import app.sunmoon.AppSettings;
import app.sunmoon.SunMoonModel;

import java.util.Calendar;
import java.util.TimeZone;

public class SliderPage extends BasePage
    implements SeekBar.OnSeekBarChangeListener
{
    public ImageButton modeButton = null;
    public SeekBar timeSeekBar = null;
    /**
     * True while the bar covers the one-hour window rather than the full day.
     */
    public boolean sliderMode = false;
    /**
     * First minute of the slider window. It can be negative, since it is set 30 minutes before the
     * current selection: a selection at minute 10 gives -20.
     */
    public int windowStart = 0;

    @Override
    public boolean isExpandable()
    {
        return false;
    }

    @Override
    public void bindViews()
    {
        // Views are looked up on every bind, but the click handler is installed only when a new
        // button instance appears. The button starts disabled and is enabled by the first touch on
        // the bar.
        ImageButton localButton = container.findViewById( R.id.btnSliderMode );
        if ( localButton != modeButton ) {
            modeButton = localButton;
            modeButton.setEnabled( false );
            modeButton.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v )
                {
                    v.setSelected( !v.isSelected() );
                    setSliderMode( v.isSelected() );
                }
            } );
        }

        // Keeps the button's selected state in step with the current mode after a rebind.
        modeButton.setSelected( sliderMode );
        SeekBar localSeekBar = container.findViewById( R.id.sbTimeOfDay );
        // The change listener is attached only to a new bar instance, so a rebind does not reset a
        // bar that is already in use.
        if ( localSeekBar != timeSeekBar ) {
            timeSeekBar = localSeekBar;
            timeSeekBar.setOnSeekBarChangeListener( this );
            timeSeekBar.setProgress( 12 * 60 );    //Default to 12h
        }
    }

    @Override
    public boolean isInteractive()
    {
        return false;
    }

    public void initSliderToNow()
    {
        // Runs once: the marker stored in the settings history makes every later call return at
        // once, whichever branch the first call took.
        if ( AppSettings.peekInstance().history.contains( "SliderPageFirstAppearance" ) ) {
            //We've already done this
            return;
        }

        AppSettings.peekInstance().history.add( "SliderPageFirstAppearance" );

        boolean nowSet = false;
        if ( modelRef != null ) {
            TimeZone currentTimeZone = TimeZone.getDefault();
            TimeZone locationTimeZone = modelRef.get().calendar.getTimeZone();
            // The device clock gives the location's local time only when both zones share rules;
            // otherwise the bar falls back to midday.
            if ( currentTimeZone.hasSameRules( locationTimeZone ) ) {
                Calendar c = Calendar.getInstance();
                // For example, 14:25 gives 14 * 60 + 25 = 865 minutes.
                int timeSelection = ( c.get( Calendar.HOUR_OF_DAY ) * 60 )
                    + c.get( Calendar.MINUTE );

                timeSeekBar.setProgress( minutesToProgress( timeSeekBar, timeSelection, sliderMode ) );
                if ( modelRef != null )
                    modelRef.get().getBodyAltitude( timeSelection, SunMoonModel.Body.sun );
                nowSet = true;
            }
        }

        if ( !nowSet ) {
            //Fall back to midday
            timeSeekBar.setProgress( 12 * 60 );
        }
    }

    @Override
    public void onEventSelected( String eventName )
    {
    }

    public final void setSliderMode( boolean enabled )
    {
        //Swap the layers drawable and sliders to reflect the selected mode
        Rect layersBounds = timeSeekBar.getProgressDrawable().getBounds();
        Drawable thumb;
        int layers;

        if ( enabled ) {
            // Centres the hour window on the current selection: full-day progress 720 gives
            // windowStart 690, so the window runs from 690 to 750.
            windowStart = -30 + progressToMinutes( timeSeekBar.getProgress() );
            layers = R.drawable.seek_bar_layers_selected;
            thumb = timeSeekBar.getResources().getDrawable( R.drawable.time_seekbar_thumb_down );
            Rect thumbBounds = new Rect( 0, 0, thumb.getIntrinsicWidth(), thumb.getIntrinsicHeight() );
            thumb.setBounds( thumbBounds );
        }
        else {
            layers = R.drawable.seek_bar_layers;
            thumb = timeSeekBar.getResources().getDrawable( R.drawable.time_seekbar_thumb_up );
            Rect thumbBounds = new Rect( 0, 0, thumb.getIntrinsicWidth(), thumb.getIntrinsicHeight() );
            thumb.setBounds( thumbBounds );
        }

        // The freshly loaded layer drawable has no bounds, so the bounds of the old drawable are
        // copied onto it.
        timeSeekBar.setProgressDrawable( timeSeekBar.getResources().getDrawable( layers ) );
        timeSeekBar.getProgressDrawable().setBounds( layersBounds );

        timeSeekBar.setThumb( thumb );

        // This conversion still uses the old mode, because sliderMode is only updated after it.
        // The new progress is then computed for the new mode, which keeps the same minute under
        // the thumb. For example, 720 becomes progress max/2 in a window that starts at 690.
        int timeSelection = progressToMinutes( timeSeekBar.getProgress() );

        int newProgress = minutesToProgress( timeSeekBar, timeSelection, enabled );

        timeSeekBar.setProgress( newProgress );
        sliderMode = enabled;
        timeSeekBar.invalidate();
    }

    /**
     * In slider mode progress maps linearly onto the 60 minutes after windowStart: progress max/4
     * with windowStart 690 gives 705. In full-day mode progress is taken as minutes directly; this
     * matches minutesToProgress only when the bar's max is 1439.
     */
    public final int progressToMinutes( int progress )
    {
        int timeSelection = progress;
        if ( sliderMode ) {
            float pct = ( (float) progress / (float) timeSeekBar.getMax() );
            pct *= 60.0;
            timeSelection = windowStart + ( (int) pct );
        }

        return timeSelection;
    }

    /**
     * Takes the mode as a parameter rather than the field, so setSliderMode can convert for the
     * mode it is about to enter. A null bar gives 0.
     */
    public final int minutesToProgress( SeekBar seekBar, int minutes, boolean sliderMode )
    {
        //'minutes' refers to the selected number of minutes, regardless of slider mode
        if ( seekBar == null )
            return 0;

        int existingProgress = seekBar.getProgress();
        int newProgress = existingProgress;
        if ( sliderMode ) {
            // Minutes before the window clamp to 0, and minutes from windowStart + 61 onward clamp
            // to max. With windowStart 690 and max 1439, minute 705 gives 15 * 1439 / 60 = 359.
            if ( minutes < ( windowStart + 61 ) ) {
                int tmp = minutes - windowStart;

                newProgress = Math.max( 0, (int) ( ( (float) tmp ) * ( (float) seekBar.getMax() ) / 60.0f ) );
            }
            else {
                newProgress = seekBar.getMax();
            }
        }
        else {
            // Scales 0 to 1439 minutes onto 0 to max, so minute 1439 reaches max and minute 720
            // with max 1439 gives 720.
            newProgress = (int) ( ( (float) seekBar.getMax() ) * ( (float) minutes ) / ( 24.0f * 60.0f - 1.0f ) );
        }

        return newProgress;
    }

    @Override
    public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser )
    {
        Log.d( "SliderPage", "onProgressChanged: " + progress );
        // Changes made by setProgress in this class are dropped here, so updates that arrive
        // through onTimeChanged are not sent back to the listener.
        if ( !fromUser ) {
            //progress change was due to internal code
            Log.d( "SliderPage", "onProgressChanged - ignoring change from code" );
            return;
        }

        int timeSelection = progressToMinutes( progress );

        if ( listenerRef != null ) {
            //280867 marks this page as the source of the change
            listenerRef.get().onTimeSelected( timeSelection, 280867 );
        }
    }

    @Override
    public void onStartTrackingTouch( SeekBar seekBar )
    {
        // The mode switch becomes usable only after the user has touched the bar once.
        modeButton.setEnabled( true );
    }

    @Override
    public void onStopTrackingTouch( SeekBar seekBar )
    {
    }

    @Override
    public void setHighlighted( boolean highlighted )
    {
    }

    @Override
    public void onConfigurationChanged( Configuration config )
    {
        if ( modelRef != null ) {
            SunMoonModel model = modelRef.get();
            // The model's dayOffset serves as the selected minute of the day.
            Integer sel = model.dayOffset;
            if ( null == sel )
                //seek to middle if nothing selected yet
                sel = 12 * 60;
            int pgrs = minutesToProgress( this.timeSeekBar, sel, sliderMode );
            timeSeekBar.setProgress( pgrs );
        }
    }

    @Override
    public void onTimeChanged( int timeInMinutes, int sourceHash, Configuration config )
    {
        //Ignore changes that originated from this page
        if ( 280867 == sourceHash ) {
            return;
        }

        // A time outside [windowStart, windowStart + 61) cannot be shown in slider mode, so the
        // page returns to full-day mode and updates the button to match.
        if ( sliderMode ) {
            boolean bInWindow = true;
            if ( sliderMode ) {
                bInWindow = ( timeInMinutes >= windowStart && timeInMinutes < ( windowStart + 61 ) );
            }
            else {
                bInWindow = -1 < timeInMinutes && 1441 > timeInMinutes;
            }

            if ( false == bInWindow ) {
                setSliderMode( false );
                modeButton.setSelected( sliderMode );
            }
        }

        int pgrs = minutesToProgress( timeSeekBar, timeInMinutes, sliderMode );
        // Setting progress only on a real change avoids needless redraws; code-driven changes are
        // ignored by onProgressChanged anyway.
        if ( pgrs != timeSeekBar.getProgress() ) {
            timeSeekBar.setProgress( pgrs );
        }
    }
}
