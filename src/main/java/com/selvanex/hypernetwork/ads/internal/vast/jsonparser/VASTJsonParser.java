package com.selvanex.hypernetwork.ads.internal.vast.jsonparser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds JSON objects from alternating keys and values.
 */
public class VASTJsonParser {

    /**
     * newObject("a", 1, "b", "x") gives {"a":1,"b":"x"}; a pair whose value can't be stored is
     * left out.
     */
    public static JSONObject newObject(Object... keysAndValues) {
        JSONObject object = new JSONObject();
        // A trailing key without a value is dropped: ("a", 1, "b") gives {"a":1}.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            try {
                // A null value removes the key instead of storing JSON null. A null key is stored
                // as "null".
                object.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return object;
    }
}
