/*
 * Wraps a server JSON reply, pulling out its integer code and message and giving typed lookups
 * into the rest of the body.
 */
package com.ralrorix.net;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiResponse {
    public JSONObject originalJson = null;
    public int code;   // 0 is success. any other values are failure
    public String message = null;

    public ApiResponse(JSONObject json) {
        originalJson = json;
        try {
            code = json.getInt("code");
            message = json.optString("message");
        } catch (Exception ex) {
            code = -1;
        }
    }

    public String getString(String key) {
        return originalJson.optString(key);
    }

    public double getDouble(String key) {
        return originalJson.optDouble(key);
    }

    public int getInt(String key) {
        return originalJson.optInt(key);
    }

    /**
     * Lookups use the opt methods, so a missing key yields a default (NaN, 0 or null) instead of
     * throwing.
     */
    public JSONArray getArray(String key) {
        return originalJson.optJSONArray(key);
    }

    public JSONObject getObject(String key) {
        return originalJson.optJSONObject(key);
    }
}
