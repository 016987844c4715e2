/*
 * Extracts one driver's JSON object, by id, from a drivers reply and makes sure it has an "ej"
 * object holding an "apps" array, so readers of getDriver can use both directly. A nonzero error
 * code skips parsing and keeps the error instead.
 */
package com.jalberix.ordermanagement.transport.response;

import com.jalberix.ordermanagement.transport.task.TaskResult;

import org.json.JSONArray;
import org.json.JSONObject;

public class DriversResponse extends TaskResult {

    private long driverId;
    private JSONObject driver;

    public DriversResponse(String json, int errorCode, long driverId) {
        this.driverId = driverId;
        if (errorCode == 0) {
            parseDriver(json);
        } else {
            error.code = errorCode;
        }
    }

    /**
     * Reads item.drvrs keyed by the driver id as text; for example, id 42 looks up drvrs["42"].
     * Empty input, an "error" key or a missing path leave driver null. Any exception, including
     * one from invalid JSON, is printed and swallowed.
     */
    private void parseDriver(String json) {
        try {
            if (!json.isEmpty()) {
                JSONObject response = new JSONObject(json);
                if (!response.has("error") && response.has("item")) {
                    if (response.optJSONObject("item") != null &&
                            response.optJSONObject("item").has("drvrs") &&
                            response.optJSONObject("item").optJSONObject("drvrs") != null &&
                            response.optJSONObject("item").optJSONObject("drvrs").has(String.valueOf(driverId))) {
                        this.driver = response.optJSONObject("item").optJSONObject("drvrs").optJSONObject(String.valueOf(driverId));
                        // Missing ej and ej.apps are added to the parsed object itself, so
                        // getDriver returns the patched tree.
                        if (!this.driver.has("ej")) {
                            this.driver.put("ej", new JSONObject());
                        }
                        if (!this.driver.optJSONObject("ej").has("apps")) {
                            this.driver.optJSONObject("ej").put("apps", new JSONArray());
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public JSONObject getDriver() {
        return driver;
    }

    public DriversResponse(String json, ErrorWithReason errorWithReason, long driverId) {
        this.driverId = driverId;
        if (errorWithReason.code == 0) {
            parseDriver(json);
        } else {
            error = errorWithReason;
        }
    }
}
