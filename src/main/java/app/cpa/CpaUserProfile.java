/*
 * Builds a user profile from profile JSON and answers feature lookups by name. The constructor
 * needs email, firstname, lastname and uuid strings and a features array; if any is missing, the
 * error is logged and features stays null.
 */
package app.cpa;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to provide lookup functionality for various user profile attributes, including features
 */
public class CpaUserProfile
{
    public UserFeature[] features;

    public CpaUserProfile(JSONObject profileJson)
    {
        try {
            // The values are thrown away; these calls only make a missing field abort
            // construction.
            profileJson.getString("email");
            profileJson.getString("firstname");
            profileJson.getString("lastname");
            profileJson.getString("uuid");
            JSONArray features = profileJson.getJSONArray("features");
            // An empty array leaves features null rather than zero-length, and getFeature treats
            // both the same way.
            if (features.length() > 0)
            {
                this.features = new UserFeature[features.length()];
                for (int i = 0, len = features.length(); i < len; i++)
                {
                    JSONObject featureJson = features.getJSONObject(i);
                    this.features[i] = new UserFeature(featureJson);
                }
            }
        } catch (JSONException e) {
            Log.e("CPAUserProfile", "Error constructing CPAAccountFeature", e);
        }
    }

    public UserFeature getFeature(String featureName)
    {
        if (features == null)
            return null;

        for (int i = 0; i < features.length; i++)
        {
            UserFeature feature = features[i];
            // Exact, case-sensitive match; with duplicate names the first one wins, and a null
            // featureName never matches.
            if (feature.name.equals(featureName)) {
                return feature;
            }
        }
        return null;
    }
}
