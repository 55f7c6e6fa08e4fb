/*
 * Looks up the ground elevation of one point by trying elevation datasets in turn on an AsyncTask
 * background thread. doInBackground walks the endpoints, elevationKeys and noDataValues arrays by
 * the same index and stops at the first real reading. result keeps the status of the last attempt.
 * onPostExecute then runs on the main thread, copies the value into result when status is OK and
 * hands it to the listener. username must be set before execute, since it goes into every query.
 */
package app.elevation;

import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.util.Log;

import app.sunmoon.AppSettings;

import com.google.android.gms.maps.model.LatLng;

import d.u.TextHelper;

import java.io.InputStream;
import java.lang.ref.WeakReference;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;

/**
 * Task class to execute GeoNames elevation queries on background thread, trying each endpoint in turn
 * general use:
 * ElevationTask task = new ElevationTask();
 * task.username = <geonamesUsername>;
 * task.setListener( <someAnswerListener> );
 * task.execute( <someLatLng> );
 */
public class ElevationTask extends AsyncTask<LatLng, Integer, Double> {

    /**
     * Tried in order; each index lines up with the same index in elevationKeys and noDataValues,
     * so the three arrays must keep the same length and order.
     */
    public static final String[] endpoints = {
            "https://secure.geonames.net/srtm1JSON?",
            "https://secure.geonames.net/srtm3JSON?",
            "https://secure.geonames.net/astergdemJSON?",
            "https://secure.geonames.net/gtopo30JSON?"
    };
    public static final String[] elevationKeys = {
            "srtm1",
            "srtm3",
            "astergdem",
            "gtopo30"
    };
    /**
     * The value each dataset returns at points where it has no data; such a reading sends the loop
     * on to the next dataset.
     */
    public static final double[] noDataValues = {
            -32768.0,
            -32768.0,
            -32768.0,
            -9999.0
    };


	/**
	 * Held weakly so the task does not keep the listener alive; a listener that has been collected
	 * gets nothing.
	 */
	public WeakReference<ElevationListener> listener;
	
    // cancelled flag
    public boolean cancelled = false;
    
	// Public task params
	public String username = null;
	
	// Client interface
	public ElevationResult<Double> result = null;
	
	// Public constructor ... no-op
	public ElevationTask()
	{
	}
	
	public void setListener(ElevationListener listener)
	{
		this.listener = new WeakReference<ElevationListener>(listener);
	}
	
    @Override
    public Double doInBackground(LatLng... params)
    {
        // Starts as UNKNOWN and each endpoint attempt overwrites it, so the status finally
        // delivered is that of the last endpoint tried.
        result = new ElevationResult(ElevationResult.ResultSource.GEONAMES_ELEVATION, ElevationResult.ResultStatus.UNKNOWN);

        // Only the first point is queried
        LatLng point = params[0];
        Double lastResult = null;

        // Try each of our elevation endpoints
        for (int i = 0; i < endpoints.length; i++) {
            // Construct GeoNames elevation query
            final String urlString = AppSettings.serviceUrl(new StringBuilder(endpoints[ i ]).append("lat=").append(point.latitude).append("&lng=").append(point.longitude).append("&username=").append(username).toString());

            // A fresh client for each endpoint, closed in the finally block below even when
            // continue skips to the next endpoint.
            AndroidHttpClient httpClient = AndroidHttpClient.newInstance("Android");
            HttpGet httpGet = new HttpGet(urlString);
            // Reset on each pass, so a later endpoint that fails throws away an earlier no-data
            // reading and the task returns null.
            lastResult = null;
            try {
                HttpResponse response = httpClient.execute(httpGet);
                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode != HttpStatus.SC_OK) {
                    final String errorMessage = new StringBuilder().append("Error ").append(statusCode).append(" from ").append(urlString).toString();
                    Log.w("ElevationService", errorMessage);
                    result = new ElevationResult(ElevationResult.ResultSource.GEONAMES_ELEVATION, ElevationResult.ResultStatus.ERROR, errorMessage);
                    // Move on to the next endpoint
                    continue;
                }
                HttpEntity entity = response.getEntity();

                if (entity != null) {
                    InputStream instream = null;

                    // Read content of response
                    try {
                        instream = entity.getContent();

                        String jsonString = TextHelper.readText(instream);

                        // try to locate the elevation field from the JSON response using our elevation key for the target
                        JSONObject jsonObject = new JSONObject(jsonString);
                        // getString throws when the key is absent, so a missing field is reported
                        // through the catch below, not through the null branch.
                        String elevationText = jsonObject.getString(elevationKeys[i]);
                        if (elevationText == null) {
                            final String errorMessage = new StringBuilder(elevationKeys[i]).append(" field not found in response from service").toString();
                            Log.w("ElevationService", errorMessage);
                            result = new ElevationResult(ElevationResult.ResultSource.GEONAMES_ELEVATION, ElevationResult.ResultStatus.ERROR, errorMessage);
                        } else {
                            // Double.valueOf parses the numeric text, so "152" becomes 152.0; text
                            // that is not numeric throws and is reported as an error.
                            lastResult = Double.valueOf(elevationText);
                            result = new ElevationResult(ElevationResult.ResultSource.GEONAMES_ELEVATION, ElevationResult.ResultStatus.OK);
                        }

                    } catch (Exception ex) {
                        Log.e("ElevationService", ex.toString());
                        ex.printStackTrace();
                        result = new ElevationResult(ElevationResult.ResultSource.GEONAMES_ELEVATION, ElevationResult.ResultStatus.ERROR, ex.getMessage());
                    } finally {
                        if (instream != null) {
                            instream.close();
                        }
                        // Releases the connection before the client is closed.
                        entity.consumeContent();
                    }
                }

            } catch (Exception ex) {
                // Aborting releases the connection of a request that failed partway.
                httpGet.abort();
                Log.w("ElevationService", new StringBuilder("Error while querying ").append(urlString).toString());
                ex.printStackTrace();
                result = new ElevationResult(ElevationResult.ResultSource.GEONAMES_ELEVATION, ElevationResult.ResultStatus.ERROR, ex.getMessage());
            } finally {
                if (httpClient != null) {
                    httpClient.close();
                }
            }

            // Break from retry loop if we got a result other than our noDataValue
            if (lastResult != null && noDataValues[ i ] != lastResult.doubleValue()) {
                // Example: srtm1 returns -32768.0, its no-data value, so srtm3 is tried next;
                // srtm3 returns 87.0, and the loop stops with status OK.
                break;
            }
        }
        
        // Return last result here, substituting our invalid value if necessary
        if (lastResult != null && (-32768.0 == lastResult.doubleValue() || -9999.0 == lastResult.doubleValue())) {
           // Example: if srtm1, srtm3 and astergdem give -32768.0 and gtopo30 gives -9999.0, the
           // task returns -32768.0 with status OK.
           lastResult = -32768.0; // Common no-data marker
        }
        return lastResult;
    }

    /**
     * Mark this task as marked for cancellation
     */
    @Override
    public void onCancelled()
    {
    	// Lets onPostExecute skip delivery once the task has been cancelled.
    	this.cancelled = true;
    	super.onCancelled();
    }
    
    /**
     * Notifies listener in event of result
     */
    @Override
    public void onPostExecute(Double elevationInMetres) {
        ElevationListener listener = null;
    	if (this.listener != null && (!this.cancelled)) {
    		listener = this.listener.get();
    	}
    	// The listener must be a GeonamesManager, because delivery casts to that type. On error
    	// the value stays null; on OK it can still be the -32768.0 no-data marker.
    	if (listener != null) {
            if (ElevationResult.ResultStatus.OK == result.status) {
                result.value = elevationInMetres;
            }
    		((GeonamesManager) listener).onElevationReceived(result);
    	}
    	super.onPostExecute(elevationInMetres);
    	
    }

}
