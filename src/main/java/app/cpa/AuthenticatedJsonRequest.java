package app.cpa;

import android.accounts.AccountManager;

import d.u.x;

import e.a.c.l;
import e.a.c.n;
import e.a.c.o;
import e.a.c.q;
import e.a.c.u;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON object request that provides the auth token, when one is given, in the Authorization header
 */
public class AuthenticatedJsonRequest extends o {

    public q.b<JSONObject> successListener;
    public q.a errorListener;

    public Map<String, String> headers;
    public String authToken = null;

    /**
     * Variant without a token. h() then sends only the Accept header.
     */
    public AuthenticatedJsonRequest(int method, String url, Map<String, String> headers,
                                     q.b<JSONObject> successListener, q.a errorListener) {
        super(method, url, errorListener);
        this.successListener = successListener;
        this.errorListener = errorListener;
        this.headers = headers;
    }

    /**
     * Constructor for authenticated requests
     */
    public AuthenticatedJsonRequest(int method, String url, Map<String, String> headers, String authToken,
                                    q.b<JSONObject> successListener, q.a errorListener) {
        super(method, url, errorListener);
        this.successListener = successListener;
        this.errorListener = errorListener;
        this.headers = headers;
        this.authToken = authToken;
    }

    @Override
    public void a(Object response) {
        successListener.a((JSONObject) response);
    }

    /**
     * A body that is not a JSON object, such as the plain text OK, is wrapped as
     * {"response":"OK"}. If the wrapped text is still invalid, for example because it contains a
     * quote, the original JSONException is returned.
     */
    @Override
    public q<JSONObject> a(l response) {
        String jsonString = "";
        try {
            jsonString = new String(response.b, x.a(response.c));
            JSONObject jsonResponse = new JSONObject(jsonString);
            return new q<>(jsonResponse, x.a(response));
        } catch (UnsupportedEncodingException e) {
            return new q<>(new n(e));
        } catch (JSONException je) {
            JSONObject jsonResponse = null;
            try {
                jsonResponse = new JSONObject(String.format("{ \"response\" : \"%1$s\" }", jsonString));
            }
            catch (JSONException e) {
                // the wrapped body is not valid JSON either
            }
            if (jsonResponse != null) {
                return new q<>(jsonResponse, x.a(response));
            }
            return new q<>(new n(je));
        }
    }

    /**
     * When the error is an e.a.c.a and a token was sent, that token is dropped from
     * AccountManager's cache so the next getAuthToken gets a new one. This relies on CpaManager's
     * context being set.
     */
    @Override
    public void a(u error)
    {
        if (error instanceof e.a.c.a && authToken != null)
        {
            AccountManager accountManager = AccountManager.get(CpaManager.getInstance().context);
            accountManager.invalidateAuthToken("com.telvabex.cpa", authToken);
        }

        errorListener.a(error);
    }

    /**
     * Builds a fresh map on every call. Accept is always JSON, and Authorization is added only
     * when a token exists.
     */
    @Override
    public Map h() throws e.a.c.a
    {
            Map<String, String> stuff = new HashMap<>();
            stuff.put("Accept", "application/json");
        if (authToken != null) {
            stuff.put("Authorization", String.format("Bearer %s", authToken));
        }
            return stuff;
    }

    /**
     * Returns the constructor's map as-is. It may be null, since ServiceStatusChecker passes null.
     */
    @Override public Map<String, String> i() throws e.a.c.a {
            return headers;
        }

}
