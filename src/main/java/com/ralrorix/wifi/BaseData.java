/*
 * Wraps Gson to build an object of a class chosen at run time from JSON text.
 */
package com.ralrorix.wifi;

import com.google.gson.Gson;

public class BaseData {
    /**
     * Turns a JSON string into an object of the given class; null in, null out.
     */
    public static Object jsonStrToObject(String json, Class<?> cls) {
        if (json == null) {
            return null;
        }
        // A new Gson on every call; malformed JSON throws JsonSyntaxException, and callers must
        // cast the Object result.
        return new Gson().fromJson(json, cls);
    }
}
