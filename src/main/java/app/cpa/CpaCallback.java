package app.cpa;

import org.json.JSONObject;

/**
 * Callback interface, with raw response data from CPA
 */
public interface CpaCallback {
    /**
     * Receives a parsed JSON result. The other two methods carry string results and HTTP errors.
     */
    public void onJsonResult(JSONObject jsonResult);
    public void onStringResult(String function, String result);
    public void onStatusError(int httpStatus, int errorCode, String message);
}
