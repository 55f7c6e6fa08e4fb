package app.cpa;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One feature of a CPA user profile: its name and, for a subscription, its tier (0 Basic, 1 Plus),
 * whether it is a trial, and its expiry (ISO 8601).
 */
public class UserFeature {
    public String name;
    public int tier;
    public boolean trial;
    public String expires;

    public UserFeature(JSONObject featureJson) throws JSONException {
        name = featureJson.getString("name");
        tier = featureJson.optInt("tier");
        trial = featureJson.optBoolean("trial");
        expires = featureJson.optString("expires", null);
    }
}
