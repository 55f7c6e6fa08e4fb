/*
 * Builds a Volley request that yields a JSONObject and adds a bearer token header when a token is
 * present. Volley calls parseNetworkResponse on a worker thread, then deliverResponse or
 * deliverError on its delivery thread, and these forward to the two listeners. The map stored as
 * headers comes back from getParams, so it travels as request parameters, while getHeaders builds
 * its own map. On an auth failure with a token, deliverError drops that token from AccountManager
 * before it reports the error.
 */
package app.cpa;

import android.accounts.AccountManager;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON object request that provides the auth token, when one is given, in the Authorization header
 */
public class AuthenticatedJsonRequest extends Request {

    public Response.Listener<JSONObject> successListener;
    public Response.ErrorListener errorListener;

    public Map<String, String> headers;
    /**
     * Null means unauthenticated; both getHeaders and deliverError branch on it.
     */
    public String authToken = null;

    /**
     * Variant without a token. getHeaders() then sends only the Accept header.
     */
    public AuthenticatedJsonRequest(int method, String url, Map<String, String> headers,
                                     Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.successListener = successListener;
        this.errorListener = errorListener;
        this.headers = headers;
    }

    /**
     * Constructor for authenticated requests
     */
    public AuthenticatedJsonRequest(int method, String url, Map<String, String> headers, String authToken,
                                    Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.successListener = successListener;
        this.errorListener = errorListener;
        this.headers = headers;
        this.authToken = authToken;
    }

    @Override
    public void deliverResponse(Object response) {
        // The cast holds because parseNetworkResponse only ever succeeds with a JSONObject.
        successListener.onResponse((JSONObject) response);
    }

    @Override
    public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        // Declared outside the try so the JSONException handler can still reach the decoded text.
        String jsonString = "";
        try {
            // Uses the charset named in Content-Type, or Volley's default when none is given.
            jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            JSONObject jsonResponse = new JSONObject(jsonString);
            return Response.success(jsonResponse, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            JSONObject jsonResponse = null;
            try {
                // A body that is not JSON is wrapped as the string value of "response", so a plain
                // body OK becomes {"response":"OK"}. A body holding a double quote or a stray
                // backslash breaks the wrapper, which leaves jsonResponse null.
                jsonResponse = new JSONObject(String.format("{ \"response\" : \"%1$s\" }", jsonString));
            }
            catch (JSONException e) {
                // the wrapped body is not valid JSON either
            }
            if (jsonResponse != null) {
                return Response.success(jsonResponse, HttpHeaderParser.parseCacheHeaders(response));
            }
            // Reports the first parse failure, not the wrapper's.
            return Response.error(new ParseError(je));
        }
    }

    /**
     * When the error is an AuthFailureError and a token was sent, that token is dropped from
     * AccountManager's cache so the next getAuthToken gets a new one. This relies on CpaManager's
     * context being set.
     */
    @Override
    public void deliverError(VolleyError error)
    {
        if (error instanceof AuthFailureError && authToken != null)
        {
            AccountManager accountManager = AccountManager.get(CpaManager.getInstance().context);
            accountManager.invalidateAuthToken("com.telvabex.cpa", authToken);
        }

        // Runs on every path, so the listener hears each failure whether or not a token was
        // dropped.
        errorListener.onErrorResponse(error);
    }

    @Override
    public Map getHeaders() throws AuthFailureError
    {
            Map<String, String> requestHeaders = new HashMap<>();
            // Built fresh on each call, and the headers field is not merged in.
            requestHeaders.put("Accept", "application/json");
        if (authToken != null) {
            requestHeaders.put("Authorization", String.format("Bearer %s", authToken));
        }
            return requestHeaders;
    }

    @Override public Map<String, String> getParams() throws AuthFailureError {
            // Volley encodes this map into the body for POST and PUT; null gives no body.
            return headers;
        }

}
