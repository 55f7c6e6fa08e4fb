/*
 * Asks the status endpoint about one named service and reports the outcome to a StatusCallback.
 * checkStatus builds an unauthenticated GET through AuthenticatedJsonRequest and puts it on
 * CpaManager's shared request queue. Its listeners log the outcome and pass it on to onStatus.
 */
package app.cpa;

import android.util.Log;

import app.sunmoon.AppSettings;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Support for retrieving the status of a service from the CPA API
 */
public class ServiceStatusChecker {
    // Name of the service whose status is checked
    public String serviceName;
    public ServiceStatusChecker(String serviceName)
    {
        this.serviceName = serviceName;
    }

    public interface StatusCallback {
        /**
         * Exactly one argument is non-null: the parsed body on success, the Volley error on
         * failure.
         */
        public void onStatus(JSONObject statusResult, VolleyError statusError);
    }

    public void checkStatus(final StatusCallback callback)
    {
        Response.Listener<JSONObject> requestSuccess = new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                Log.v("CPAServiceStatus", response.toString());
                // A body that is not JSON arrives wrapped as {"response": ...} by
                // AuthenticatedJsonRequest.
                callback.onStatus(response, null);
            }
        };
        Response.ErrorListener requestError = new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                Log.e("CPAServiceStatus", error.toString());
                if (error.networkResponse != null) {
                    if (error.networkResponse.data != null) {
                        try {
                            String jsonString = new String(error.networkResponse.data, "UTF-8");
                            JSONObject errorObject = new JSONObject(jsonString);
                            errorObject.getInt("code");
                            errorObject.getString("message");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                else {
                    // This is reached only when the failure has no HTTP response, such as a
                    // timeout or a lost connection.
                    String errorMessage = error.getMessage();
                    if (errorMessage != null) {
                        Log.e("CPAServiceStatus", errorMessage);
                    }
                }

                // The error goes out unchanged whatever the body held, so callers must read any
                // server code or message from it themselves.
                callback.onStatus(null, error);
            }
        };

        // With null headers and a null token, getHeaders() adds only Accept and getParams() returns null.
        // serviceName is appended unencoded, so it must already be URL-safe.
        AuthenticatedJsonRequest request = new AuthenticatedJsonRequest(
                Request.Method.GET,
                AppSettings.serviceUrl(new StringBuilder("https://api.service.example:443/services/").append(serviceName).append("/status/").append("YOUR_APP_ID").toString()),
                null,
                null,
                requestSuccess,
                requestError);

        // CpaManager's requestQueue must be set beforehand; results come back through Volley's
        // delivery thread.
        CpaManager.getInstance().requestQueue.add(request);
    }
}
