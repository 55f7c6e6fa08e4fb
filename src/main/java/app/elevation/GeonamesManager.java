/*
 * Singleton Observable that runs one elevation task and one timezone task at a time and passes
 * their results to observers. updateLocation and fetchTimezone cancel or reuse the current task
 * and then start it. The tasks call back onElevationReceived and onTimezoneReceived on the main
 * thread, and these mark the object changed and notify observers. Observers get an ElevationResult
 * either way and can tell the two apart by the type of its value, AltitudePoint or TimeZone.
 */
package app.elevation;

import android.os.AsyncTask;
import android.util.Log;

import app.geo2.AltitudePoint;

import com.google.android.gms.maps.model.LatLng;

import java.util.Observable;
import java.util.TimeZone;

/**
 * Shared instance that runs elevation and timezone requests on background threads and notifies observers
 */
public class GeonamesManager extends Observable implements GeonamesListener, ElevationListener {

    public static GeonamesManager instance = null;

    public static GeonamesManager getInstance(){
        if (instance == null){
            instance = new GeonamesManager();
        }
        return instance;
    }

    public TimezoneTask timezoneTask = null;
    public ElevationTask elevationTask = null;
    /**
     * The point from the latest updateLocation; the elevation callback writes the altitude into
     * it.
     */
    public AltitudePoint location = null;

    public GeonamesManager()
    {
    }

    public void updateLocation(AltitudePoint point)
    {
        if ( point == null)
            return;
        if ( point.position == null )
            return;

        this.location = point;

        // Cancel any existing elevation task
        cancelElevationTask();

        // An AsyncTask can run only once, so a new task is built whenever the old one was
        // cancelled and cleared; a task still pending is reused.
        if ( elevationTask == null){
            elevationTask = new ElevationTask();
            elevationTask.username = "YOUR_GEONAMES_USERNAME";
            elevationTask.setListener( this );
        }
        elevationTask.execute( point.position );
    }

    public void cancelTimezoneTask()
    {
        if ( timezoneTask != null){
            final AsyncTask.Status taskStatus = timezoneTask.getStatus();
            // A PENDING task is left in place for the caller to execute; only running or finished
            // tasks are cancelled and dropped.
            if ( AsyncTask.Status.FINISHED == taskStatus || AsyncTask.Status.RUNNING == taskStatus ){
                timezoneTask.cancel( true );
                timezoneTask = null;
            }
        }
    }

    public void cancelElevationTask()
    {
        if ( elevationTask != null){
            final AsyncTask.Status taskStatus = elevationTask.getStatus();
            if ( AsyncTask.Status.FINISHED == taskStatus || AsyncTask.Status.RUNNING == taskStatus ){
                elevationTask.cancel( true );
                elevationTask = null;
            }
        }
    }

    public void fetchTimezone(LatLng latLng)
    {
        if ( latLng == null)
            return;

        // Cancel any existing timezone task
        cancelTimezoneTask();

        if ( timezoneTask == null){
            timezoneTask = new TimezoneTask();
            timezoneTask.username = "YOUR_GEONAMES_USERNAME";
            timezoneTask.setListener( this );
        }
        timezoneTask.execute( latLng );
    }

    // Listener for response from timezone query
    public void onTimezoneReceived( ElevationResult<TimeZone> timezoneResult)
    {
        // Without setChanged, notifyObservers notifies no one.
        this.setChanged();

        if ( timezoneResult.value == null ){
            Log.w( "GeonamesManager", "onTimezoneReceived: tz was null!");
        }
        else {
            Log.i( "GeonamesManager", new StringBuilder( "onTimezoneReceived: got ").append( timezoneResult.value.getDisplayName() ).toString() );
        }

        notifyObservers( timezoneResult );
    }

    // Listener for response from elevation query
    public void onElevationReceived( ElevationResult<Double> elevationResult )
    {
        this.setChanged();

        if ( elevationResult.value == null ){
            Log.w( "GeonamesManager", "onElevationResponse: elevationInMetres was null!");
        }
        else {
            Log.i( "GeonamesManager", new StringBuilder( "onElevationResponse: got ").append( elevationResult.value.toString() ).toString() );
        }

        // Written into the shared point itself, so anyone holding that point sees the new
        // altitude.
        this.location.altitude = elevationResult.value;

        // Keeps the task's source, status and message but carries the whole point as the value.
        ElevationResult<AltitudePoint> locationWithElevationResult = new ElevationResult<>(
                elevationResult.source,
                elevationResult.status,
                elevationResult.message);
        locationWithElevationResult.value = this.location;

        notifyObservers( locationWithElevationResult );
    }
}
