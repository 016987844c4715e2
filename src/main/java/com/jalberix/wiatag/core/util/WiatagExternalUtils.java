/*
 * Builds the JSON object that holds a message's named parameters. ParamsBuilder starts either
 * empty or from a stored JSON string, and its put methods return the builder so calls can be
 * chained.
 */
package com.jalberix.wiatag.core.util;

import org.json.JSONException;
import org.json.JSONObject;

public final class WiatagExternalUtils {
    private WiatagExternalUtils() {
    }

    /**
     * Builds a JSON object of named message parameters, optionally starting from stored JSON.
     */
    public static class ParamsBuilder {
        private final JSONObject params;

        public ParamsBuilder() {
            params = new JSONObject();
        }

        /**
         * A null or unreadable string starts from an empty object.
         */
        public ParamsBuilder(String json) {
            JSONObject parsed = new JSONObject();
            if (json != null) {
                try {
                    parsed = new JSONObject(json);
                } catch (JSONException e) {
                    // A parse failure is only logged, and the empty object created above is kept.
                    e.printStackTrace();
                }
            }
            params = parsed;
        }

        public ParamsBuilder putString(String name, String value) {
            try {
                params.put(name, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public ParamsBuilder putInt(String name, int value) {
            try {
                params.put(name, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        /**
         * Returns the builder's own object, not a copy, so puts made after build still change it.
         */
        public JSONObject build() {
            return params;
        }
    }
}
