/*
 * Keeps the driver's server-side list of push apps in step with the local push setting and this
 * device's current FCM uid. execute fetches the driver record, reads its ej.apps array, edits it
 * with the remove and add helpers, and writes the whole driver object back through updateDriver.
 * Driver id, resource id and session key are captured from SettingsStore at construction, while
 * the push flag and the stored token are read again at execution. After a successful update in
 * sync mode, the current uid is saved as the stored token, so a later run can strip it once the
 * uid changes.
 */
package com.jalberix.ordermanagement.transport.request;

import android.content.Context;
import android.text.TextUtils;

import com.jalberix.ordermanagement.OrderApp;
import com.jalberix.ordermanagement.SettingsStore;
import com.jalberix.ordermanagement.api.ApiClient;
import com.jalberix.ordermanagement.fcm.MessagingService;
import com.jalberix.ordermanagement.util.Logger;
import com.jalberix.ordermanagement.transport.response.DriversResponse;
import com.jalberix.ordermanagement.transport.task.RequestTask;
import com.jalberix.ordermanagement.transport.task.TaskResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DriverPushesRequest extends RequestTask {
    /**
     * When true, execute strips this device's tokens whatever the push setting is.
     */
    private final boolean isRemoveMode;
    private final long driverId;
    private final long itemId;
    private final String sessionKey;

    public DriverPushesRequest(boolean isRemoveMode, SettingsStore settingsStore) {
        this.isRemoveMode = isRemoveMode;
        driverId = settingsStore.getDriverId();
        itemId = settingsStore.getResourceId();
        sessionKey = settingsStore.getSid();
    }

    /**
     * Sync mode: isRemoveMode is false.
     */
    public DriverPushesRequest(SettingsStore settingsStore) {
        this(false, settingsStore);
    }

    @Override
    protected TaskResult execute(Context context, ApiClient api) {
        SettingsStore settingsStore = OrderApp.getSettingsStore(context);
        boolean isPushAllowed = settingsStore.isPushMessages();

        DriversResponse driversResponse = api.searchItem(itemId, driverId, sessionKey);

        JSONObject driver = driversResponse.getDriver();
        // A failed response, or one without a driver, is returned as it is, so the caller sees the
        // server's error code.
        if (!driversResponse.isSuccess() || driver == null) {
            Logger.log("getDriver__ Error code = " + driversResponse.getErrorCode());
            return driversResponse;
        }

        String fcmToken = settingsStore.getFcmToken();
        // newToken is the uid in effect now, and fcmToken is the one saved after the last
        // successful sync; the two differ after the uid changes.
        String newToken = MessagingService.uidProvider.getUid(context);
        JSONArray appsArray = getAppsArray(driver);

        if (isRemoveMode) {
            // Without an apps array, remove mode writes nothing.
            if (appsArray != null) {
                JSONArray newApps = removeFcmApp(appsArray, newToken);
                if (!TextUtils.isEmpty(fcmToken)) {
                    // Both tokens are stripped: apps [A uid=old, B uid=new, C uid=x] with
                    // fcmToken=old and newToken=new leaves [C].
                    newApps = removeFcmApp(newApps, fcmToken);
                }
                updateDriver(api, driverId, itemId, sessionKey, driver, newApps);
            }
            return driversResponse;
        }

        if (appsArray == null && !isPushAllowed) {
            return driversResponse;
        }

        // hasToken is false whenever the apps array is missing.
        boolean hasToken = appsArray != null && hasFcmApp(appsArray, newToken);

        if (isPushAllowed && hasToken) {
            return driversResponse;
        }

        // Past these returns, only two cases remain: push allowed with the uid not listed, or push
        // disallowed with the uid listed.
        if (!isPushAllowed && !hasToken) {
            return driversResponse;
        }

        // If the array is missing while push is allowed, this block is skipped and nothing is
        // registered.
        if (appsArray != null) {
            if (!isPushAllowed && hasToken) {
                appsArray = removeFcmApp(appsArray, newToken);
            }

            if (!TextUtils.isEmpty(fcmToken)) {
                // Dropping the previously saved token also removes an entry left over from an
                // earlier uid.
                appsArray = removeFcmApp(appsArray, fcmToken);
            }

            if (isPushAllowed && !hasToken) {
                // addFcmApp appends in place to the array that the removals produced.
                addFcmApp(appsArray, newToken);
            }

            TaskResult updateResult = updateDriver(api, driverId, itemId, sessionKey, driver, appsArray);

            if (updateResult.isSuccess()) {
                // The token is saved only after a successful write, so a failed write leaves the
                // previous token known for the next run.
                settingsStore.setFcmToken(newToken);
            } else {
                Logger.log("updateDriver__ Error code = " + driversResponse.getErrorCode());
            }
        }

        return driversResponse;
    }

    /**
     * Returns null when the driver has no "ej" key, when ej has no "apps" key, or when "apps" is
     * not an array, because optJSONArray yields null for any other type.
     */
    private JSONArray getAppsArray(JSONObject driver) {
        JSONArray appsArray = null;
        if (driver.has("ej")) {
            if (driver.optJSONObject("ej").has("apps")) {
                appsArray = driver.optJSONObject("ej").optJSONArray("apps");
            }
        }
        return appsArray;
    }

    /**
     * Returns true at the first entry whose uid equals token; entries without a "uid" key never
     * match.
     */
    private boolean hasFcmApp(JSONArray driverApps, String token) {
        try {
            for (int i = 0; i < driverApps.length(); i++) {
                JSONObject app = driverApps.optJSONObject(i);
                if (app.has("uid") && app.getString("uid").equals(token)) {
                    return true;
                }
            }
        } catch (JSONException e) {
            Logger.logError("can't remove FCM token from apps", e);
        }
        return false;
    }

    /**
     * Mutates the given array, appending an entry with fixed appId, appType and type values and
     * the token as uid.
     */
    private void addFcmApp(JSONArray driverApps, String token) {
        try {
            JSONObject appObject = new JSONObject()
                    .put("appId", "com.jalberix.local_logistics")
                    .put("appType", "logistics")
                    .put("type", "fcm")
                    .put("uid", token);
            driverApps.put(appObject);
        } catch (JSONException e) {
            Logger.logError("can't add FCM token to apps", e);
        }
    }

    /**
     * Builds a new array holding only entries whose uid differs from token, so entries with no
     * "uid" key are dropped as well; on JSONException the input array is returned unchanged.
     */
    private JSONArray removeFcmApp(JSONArray driverApps, String token) {
        try {
            JSONArray newApps = new JSONArray();
            for (int i = 0; i < driverApps.length(); i++) {
                JSONObject app = driverApps.optJSONObject(i);
                if (app.has("uid") && !app.getString("uid").equals(token)) {
                    newApps.put(app);
                }
            }
            return newApps;
        } catch (JSONException e) {
            Logger.logError("can't remove FCM token from apps", e);
            return driverApps;
        }
    }

    /**
     * Puts apps into the driver's ej object in place, then sets itemId, id and callMode "update"
     * on the same object before sending it with sid.
     */
    private TaskResult updateDriver(ApiClient api, long driverId, long itemId, String sid, JSONObject driver, JSONArray apps) {
        try {
            driver.optJSONObject("ej").put("apps", apps);
            driver.put("itemId", itemId);
            driver.put("id", driverId);
            driver.put("callMode", "update");
            return api.updateDriver(driver, sid);
        } catch (JSONException e) {
            e.printStackTrace();
            return new TaskResult(-3);
        }
    }
}
