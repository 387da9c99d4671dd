// Stand-in for the com.zhusx framework (not served by any registry), written from this project's callers.
package com.zhusx.core.utils;

import org.json.JSONObject;

import java.util.Map;

public class _Maps {
    /** The map as a JSON object (nested maps and lists included); null gives an empty object. */
    public static JSONObject toJson(Map<?, ?> map) {
        JSONObject json = new JSONObject();
        if (map == null) return json;
        for (Map.Entry<?, ?> e : map.entrySet()) {
            try {
                json.put(String.valueOf(e.getKey()), JSONObject.wrap(e.getValue()));
            } catch (org.json.JSONException ignored) {
                // NaN or infinite numbers are left out
            }
        }
        return json;
    }
}
