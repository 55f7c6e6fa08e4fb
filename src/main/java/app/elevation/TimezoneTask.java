/*
 * Looks up the time zone for a coordinate through the GeoNames timezoneJSON service on a
 * background thread and reports the outcome to a listener. doInBackground builds the query from
 * the LatLng and username, parses the JSON reply, and resolves a TimeZone from timezoneId or else
 * from rawOffset, recording the status in the shared result field. onPostExecute attaches the zone
 * only on OK and notifies the listener unless the task was cancelled.
 */
package app.elevation;

import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.util.Log;

import app.sunmoon.AppSettings;
import app.util.AppUtil;

import com.google.android.gms.maps.model.LatLng;

import d.u.TextHelper;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;

public class TimezoneTask extends AsyncTask
{
	/**
	 * Held weakly so the task does not keep the listener alive; if it has been collected, the
	 * outcome is dropped.
	 */
	public WeakReference<GeonamesListener> listenerRef;
	public boolean cancelled;
	public String username;
	/**
	 * Written in doInBackground and read in onPostExecute; its value stays null until
	 * onPostExecute fills it.
	 */
	public ElevationResult<TimeZone> result;
	
	public TimezoneTask()
	{
		super();
		cancelled = false;
		username = null;
		result = null;
	}
	
	public void setListener(GeonamesListener listener)
	{
		listenerRef = new WeakReference<GeonamesListener>(listener);
	}

	@Override
	public Object doInBackground(Object... params) 
	{
		TimeZone timeZone = null;
		
		// Starts as UNKNOWN, so a 200 reply with no entity, or a SimpleTimeZone offset with no
		// matching IDs, ends with that status and no zone attached.
		result = new ElevationResult<TimeZone>(ElevationResult.ResultSource.GEONAMES_TIMEZONE, ElevationResult.ResultStatus.UNKNOWN);
		
		// params[0] must be a LatLng; this cast is outside the try, so a wrong type is thrown
		// rather than reported as ERROR.
		LatLng coord = (LatLng) params[0];
		
		final String svcUrl = AppSettings.serviceUrl(AppUtil.INSTANCE.newBuilder("https://secure.geonames.net/timezoneJSON?lat=")
			.append(coord.latitude).append("&lng=").append(coord.longitude)
			.append("&username=").append(username).toString());
		final AndroidHttpClient httpClient = AndroidHttpClient.newInstance("Android");
		final HttpGet request = new HttpGet(svcUrl);
		
		try
		{
			final HttpResponse response = httpClient.execute(request);
			
			final int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK)
			{
				final String errMsg = "Error " + statusCode + " from " + svcUrl;
				Log.w("TimezoneService", errMsg);
				result = new ElevationResult<TimeZone>(ElevationResult.ResultSource.GEONAMES_TIMEZONE, ElevationResult.ResultStatus.ERROR, errMsg);
			}
			else
			{
				final HttpEntity entity = response.getEntity();
				if (entity != null)
				{
					InputStream instream = null;
					try 
					{
						instream = entity.getContent();
						
						final String jsonString = TextHelper.readText(instream);
						
						final JSONObject jsonObject = new JSONObject(jsonString);
						String strTz = null;
						String strRawOffset = null;
						
						if (jsonObject.has("timezoneId"))
						{
							strTz = jsonObject.getString("timezoneId");
							// TimeZone.getTimeZone returns GMT for an ID it does not know, and
							// that still counts as OK.
							timeZone = TimeZone.getTimeZone(strTz);
							result = new ElevationResult<TimeZone>(ElevationResult.ResultSource.GEONAMES_TIMEZONE, ElevationResult.ResultStatus.OK, null);
						}
						else 
						{
							final String tryingRawOffsetMsg = "timezoneId not found - trying rawOffset";
							Log.i("TimezoneService", tryingRawOffsetMsg);
							
							if (jsonObject.has("rawOffset"))
								strRawOffset = jsonObject.getString("rawOffset");
							
							if (null == strRawOffset)
								result = new ElevationResult<TimeZone>(ElevationResult.ResultSource.GEONAMES_TIMEZONE, ElevationResult.ResultStatus.ERROR, tryingRawOffsetMsg);
							else
							{
								// Fallback when the reply has no timezoneId. For example,
								// rawOffset "-3" is looked up as "GMT-3".
								timeZone = TimeZone.getTimeZone(String.format("GMT%s",strRawOffset));
								
								if (timeZone instanceof SimpleTimeZone)
								{
									// Hours to milliseconds, e.g. "-3" gives -10800000; the first
									// ID with that raw offset then replaces the zone. A value that
									// is not an integer throws here and ends in the ERROR catch
									// below.
									int rawOffset = Integer.valueOf(strRawOffset).intValue() * 60 * 60 * 1000;
									String[] availableIds = TimeZone.getAvailableIDs(rawOffset);
									
									if (availableIds.length > 0)
									{
										timeZone = TimeZone.getTimeZone(availableIds[0]);
										result = new ElevationResult<TimeZone>(ElevationResult.ResultSource.GEONAMES_TIMEZONE, ElevationResult.ResultStatus.OK, null);
									}
								}
								else
									result = new ElevationResult<TimeZone>(ElevationResult.ResultSource.GEONAMES_TIMEZONE, ElevationResult.ResultStatus.OK, null);
							}
						}
					}
					catch (Exception ex)
					{
						Log.e("TimezoneService", ex.toString());
						result = new ElevationResult<TimeZone>(ElevationResult.ResultSource.GEONAMES_TIMEZONE, ElevationResult.ResultStatus.ERROR, ex.toString());
					}
					finally
					{
						if (instream != null)
						{
							instream.close();
						}
						// Any exception from close or consumeContent reaches the outer catch and
						// replaces the result with ERROR.
						entity.consumeContent();
					}
				}
			}
		}
		catch (Exception e)
		{
			// Abort releases the connection before the failure is recorded as ERROR.
			request.abort();
			final String errMsg = "Error while querying " + svcUrl + " - " + e.getMessage();
			Log.w("TimezoneService", errMsg);
			result = new ElevationResult<TimeZone>(ElevationResult.ResultSource.GEONAMES_TIMEZONE, ElevationResult.ResultStatus.ERROR, errMsg);
		}
		finally
		{
			if (httpClient != null)
			{
				httpClient.close();
			}
		}
		
		// Passed to onPostExecute; it may be non-null even when the status is not OK, and is then
		// not attached.
		return timeZone;
	}
	
    @Override
    public void onCancelled()
    {
    	// Checked in onPostExecute so a cancelled task delivers nothing.
    	cancelled = true;
    	super.onCancelled();
    }
	
	@Override
	public void onPostExecute(Object result)
	{
		final TimeZone timeZone = (TimeZone) result;
		
		if (null != listenerRef && !cancelled)
		{
			GeonamesListener listener = listenerRef.get();

			if (listener != null)
			{
				// The zone is attached only on OK; otherwise the listener gets the status and
				// message with no value.
				if (ElevationResult.ResultStatus.OK == this.result.status)
					this.result.value = timeZone;
				
				listener.onTimezoneReceived(this.result);
			}
		}
		
		super.onPostExecute(result);
	}
	
}
