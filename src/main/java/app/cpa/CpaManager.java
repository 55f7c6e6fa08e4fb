/*
 * Lazily created singleton that fetches the signed-in account's profile and feature list.
 * fetchFeatures picks an account of the account type and asks AccountManager for a token.
 * TokenCallback turns that token into an authenticated PUT on requestQueue. The response becomes a
 * CpaUserProfile stored in profile. Callers must set context and requestQueue before
 * fetchFeatures, because the token callback and its listeners read both.
 */
package app.cpa;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telvabex.tpeandroid.R;

import app.sunmoon.AppSettings;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CPA account related functionality
 */
public class CpaManager {
    private static final String TAG = "CPAManager";

    /**
     * Created on the first getInstance call; other classes reach context and requestQueue only
     * through it.
     */
    public static CpaManager instance = null;
    public RequestQueue requestQueue = null;

    public CpaUserProfile profile;

    // Fields to support authenticated requests
    public Context context;

    public static CpaManager getInstance()
    {
    	if (instance == null) {
    		instance = new CpaManager();
    	}
    	return instance;
    }
    
    public interface FeaturesCallback {
        /**
         * When succeeded is false, result carries a message to show; when it is true, result is
         * null and profile has already been replaced.
         */
        void onResult(boolean succeeded, String result);
    }

    public void fetchFeatures(String appName, String deviceIdentifier, FeaturesCallback callback)
    {
    // AccountManager: fetch user profile and list available/supported features
        Map<String, String> requestHeaders = new HashMap<String, String>();
        // This reaches AuthenticatedJsonRequest.getParams, so it is sent as a PUT parameter and
        // not as an HTTP header.
        requestHeaders.put("device-identifier-for-vendor", deviceIdentifier);
        // appName becomes TokenCallback.accountId, the last path segment of the features URL.
        TokenCallback tokenCallback = new TokenCallback(callback, this, appName, requestHeaders);
        AccountManager accountManager = AccountManager.get(this.context);
        Account[] accounts = accountManager.getAccountsByType("com.telvabex.cpa");
        // When several accounts of this type exist, only the first one returned is used.
        Account account = accounts.length == 0? null : accounts[0];
        if (account == null) {
            // With no account no token is requested, and the caller hears back at once on the
            // calling thread.
            callback.onResult(false, this.context.getString(R.string.signInRequired));
            return;
        }
        // notifyAuthFailure true lets AccountManager post a sign-in notification when it cannot
        // supply a token. The null handler makes the callback run on the main thread.
        accountManager.getAuthToken(account, "com.telvabex.cpa", null, true, tokenCallback, null);    	
    }


    /**
     * Turns the AccountManager result into an authenticated features PUT. Every path reports
     * through onResult.
     */
    public class TokenCallback implements AccountManagerCallback<Bundle> {
        public final FeaturesCallback callback;
        public final CpaManager manager;
        /**
         * Holds the appName from fetchFeatures, which is appended to the URL unencoded.
         */
        public final String accountId;
        public final Map<String,String> headers;
        /**
         * The same object as manager: owner supplies the queue, and manager receives the profile.
         */
        public final CpaManager owner;

        @Override
        public void run(AccountManagerFuture<Bundle> result) {
            Bundle bundle = null;
            String authToken = null;
            try {
                // getResult waits for AccountManager to finish. Cancellation, I/O and
                // authenticator failures are only printed and leave authToken null.
                bundle = result.getResult();
                Log.v(TAG, "AccountManagerFuture result received: " + bundle.keySet());
                // A bundle that asks for user interaction carries no token, so it also falls
                // through to the sign-in message.
                authToken = bundle.getString(AccountManager.KEY_AUTHTOKEN);
            } catch (OperationCanceledException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (AuthenticatorException e) {
                e.printStackTrace();
            }

            if (authToken == null) {
                // context here is the outer CpaManager's field.
                callback.onResult(false, context.getString(R.string.signInRequired));
            } else {
                AuthenticatedJsonRequest request = new AuthenticatedJsonRequest(
                        2, // PUT
                        AppSettings.serviceUrl(new StringBuilder("https://api.service.example:443/user/account/features/").append(accountId).toString()),
                        headers,
                        authToken,
                        new FeaturesSuccessListener(this),
                        new FeaturesErrorListener(this));
                // requestQueue must already be set on the manager, or this line throws a
                // NullPointerException.
                owner.requestQueue.add(request);
            }
        }

        public TokenCallback(FeaturesCallback callback, CpaManager manager, String applicationId, Map<String,String> headers)
        {
            this.owner = manager;
            this.callback = callback;
            this.manager = manager;
            this.accountId = applicationId;
            this.headers = headers;
        }

        public class FeaturesSuccessListener implements Response.Listener<JSONObject>
        {
            public final TokenCallback tokenCallback;

            public FeaturesSuccessListener(TokenCallback tokenCallback)
            {
                this.tokenCallback = tokenCallback;
            }

            public void onResponse(JSONObject response)
            {
                Log.v(TAG, response.toString());

                // A profile with missing fields still replaces the old one, only with null
                // features.
                CpaUserProfile profile = new CpaUserProfile(response);
                this.tokenCallback.manager.profile = profile;

                this.tokenCallback.callback.onResult(true, null);
            }
        }

        /**
         * Error listener for completion of feature fetch
         */
        public class FeaturesErrorListener implements Response.ErrorListener
        {
            public final TokenCallback tokenCallback;

            public FeaturesErrorListener(TokenCallback tokenCallback)
            {
                this.tokenCallback = tokenCallback;
            }

            public void onErrorResponse(VolleyError error)
            {
                Log.e(TAG, error.toString());
                // Default message, used when the body holds no parsable error.
                String errorMessage = error.getLocalizedMessage();

                if (error.networkResponse != null && error.networkResponse.data != null)
                {
                    try {
                        String jsonString = new String(error.networkResponse.data, "UTF-8");
                        JSONObject errorObject = new JSONObject(jsonString);
                        // The code must be present and numeric; if not, the JSONException skips
                        // the next line and the default message stays. For example,
                        // {"message":"Denied"} with no code keeps Volley's message.
                        errorObject.getInt("code");
                        errorMessage = errorObject.getString("message");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                // Each error path ends here with succeeded false.
                this.tokenCallback.callback.onResult(false, errorMessage);

            }
        }
    }
}
