/*
 * Keeps the app's settings in the private SharedPreferences file named "settings". Each value has
 * a typed getter with a per-key default and a setter that writes through one shared Editor and
 * calls commit(), so the value is on disk when the call returns. Login state is inferred from the
 * presence of the password, token and sid keys, which clearSession removes in one commit along
 * with other session data. The stored host feeds the derived host name, protocol, wiatag host
 * default and ajax URL. The is...Key helpers let an OnSharedPreferenceChangeListener registered
 * here recognise which setting changed without knowing the key strings.
 */
package com.jalberix.ordermanagement;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalberix.ordermanagement.util.AppCompatibilityChecker;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class SettingsStore {

    /**
     * These strings are the names under which values are saved. Renaming one makes previously
     * stored values unreachable, and the is...Key helpers compare against these same constants.
     */
    private static final String IS_WIATAG_STARTED = "key_is_wiatag_started";
    private static final String KEY_HOST = "key_host";
    private static final String KEY_WIATAG_HOST = "key_wiatag_host";
    private static final String KEY_WIATAG_PORT = "key_wiatag_port";
    private static final String KEY_PASSWORD = "key_password";
    private static final String KEY_UNIT_ID = "key_unit_id";
    private static final String KEY_UNIT_PASSWORD = "key_unit_password";
    private static final String KEY_WSDK_VERSION = "key_wsdk_version";
    private static final String KEY_SID = "key_sid";
    private static final String KEY_RESOURCE_ID = "key_resource_id";
    private static final String KEY_DRIVER_ID = "key_driver_id";
    private static final String KEY_FCM_TOKEN = "key_fcm_token";
    private static final String KEY_JUST_LOGED_IN = "key_just_loged_in";
    private static final String KEY_LOCAL_VERSION = "key_local_version";
    private static final String KEY_HAS_NEW_CHAT_Massages = "key_has_new_chat_messages";
    private static final String KEY_TOKEN = "key_token";
    private static final String KEY_IMAGE_QUALITY = "key_image_quality";
    private static final String KEY_IMAGE_QUALITY_CHANGED = "key_image_quality_changed";
    private static final String KEY_PHONE_NUMBER = "key_phone_number";
    private static final String KEY_GIS_RENDER_URL = "key_gis_render_url";
    private static final String KEY_LAST_ORDER_UPDATE_TIME = "key_last_order_update_time";
    private static final String KEY_VERSION_CODE_TO_SKIP = "key_version_code_to_skip";
    private static final String KEY_USER_ID = "key_user_id";
    private static final String KEY_NOTIFICATION_SOUND = "key_notification_sound";
    private static final String KEY_PUSH_MESSAGES = "key_push_messages";
    private static final String KEY_METRIC_TYPE = "key_metric_type";
    private static final String KEY_MAP_LAYER = "key_map_layer";
    private static final String KEY_GOOGLE_TRAFFIC = "key_google_traffic";
    private static final String KEY_TUTORIAL_WAS_SHOWN = "key_tutorial_was_shown";
    private static final String KEY_IS_IMAGE_QUALITY_SETTINGS_AVAILABLE = "key_is_image_quality_settings_available";
    private static final String KEY_IS_NOTIFICATION_SETTINGS_AVAILABLE = "key_is_notification_settings_available";
    private static final String KEY_IS_TRACKER_MODE_CHANGING_AVAILABLE = "key_is_tracker_mode_changing_available";
    private static final String KEY_IS_MAP_LAYER_SETTINGS_AVAILABLE = "key_is_map_layer_settings_available";
    private static final String KEY_ADMIN_PASSWORD_ENABLE = "key_admin_password_enable";
    private static final String KEY_ADMIN_PASSWORD = "key_admin_password";
    private static final String KEY_CUSTOM_FIELDS = "key_custom_fields";
    private static final String KEY_REJECT_REASONS = "key_reject_reason";
    private static final String KEY_IS_SIGNATURE_NEEDED = "key_is_signature_needed";
    private static final String KEY_OFFLINE_MODE = "key_offline_mode";
    /**
     * The four availability flags default to true, so each feature counts as available until false
     * is stored for it.
     */
    private static final boolean DEFAULT_IS_IMAGE_QUALITY_SETTINGS_AVAILABLE = true;
    private static final boolean DEFAULT_IS_NOTIFICATION_SETTINGS_AVAILABLE = true;
    private static final boolean DEFAULT_IS_TRACKER_MODE_CHANGING_AVAILABLE = true;
    private static final boolean DEFAULT_IS_MAP_LAYER_SETTINGS_AVAILABLE = true;
    private static final int DEFAULT_IMAGE_QUALITY = 1;
    private static final int DEFAULT_METRIC_TYPE = 0;
    private static final int DEFAULT_PORT = 20963;
    private static final String DEFAULT_WIATAG_HOST = "203.0.113.165";
    private static final long DEFAULT_RESOURCE_ID = 0;
    private static final long DEFAULT_DRIVER_ID = 0;
    private static final boolean DEFAULT_HAS_NEW_CHAT_MESSAGES = false;
    private static final String DEFAULT_TOKEN = "";
    private static final String DEFAULT_GIS_RENDER_URL = "https://render-maps.example/";
    private static final long DEFAULT_LAST_ORDER_UPDATE_TIME = 0;
    private static final int DEFAULT_VERSION_CODE_TO_SKIP = 0;
    private static final long DEFAULT_USER_ID = 0;
    private static final boolean DEFAULT_PUSH_MESSAGES = true;
    private static final int DEFAULT_MAP_LAYER = 1;
    private static final boolean DEFAULT_ADMIN_PASSWORD_ENABLE = false;
    private static final boolean DEFAULT_IMAGE_QUALITY_CHANGED = false;
    /**
     * Constants.defaultHost is null, so until setHost runs the host getters read null. getHost
     * turns that into an empty string, and getHostName and getHostProtocol return an empty string
     * for any value URL cannot parse.
     */
    private static final String defaultHost = Constants.defaultHost;
    /**
     * A single Editor, created once, serves every setter. Whatever is staged on it is written by
     * the next commit(), so each put must be followed by its commit in the same method.
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences prefs;

    public SettingsStore(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public boolean isTrackerModeChangingAvailable() {
        return prefs.getBoolean(KEY_IS_TRACKER_MODE_CHANGING_AVAILABLE, DEFAULT_IS_TRACKER_MODE_CHANGING_AVAILABLE);
    }

    public void setTrackerModeChangingAvailable(boolean available) {
        editor.putBoolean(KEY_IS_TRACKER_MODE_CHANGING_AVAILABLE, available).commit();
    }

    public boolean isMapLayerSettingsAvailable() {
        return prefs.getBoolean(KEY_IS_MAP_LAYER_SETTINGS_AVAILABLE, DEFAULT_IS_MAP_LAYER_SETTINGS_AVAILABLE);
    }

    public void setMapLayerSettingsAvailable(boolean available) {
        editor.putBoolean(KEY_IS_MAP_LAYER_SETTINGS_AVAILABLE, available).commit();
    }

    public boolean isNotificationSettingsAvailable() {
        return prefs.getBoolean(KEY_IS_NOTIFICATION_SETTINGS_AVAILABLE, DEFAULT_IS_NOTIFICATION_SETTINGS_AVAILABLE);
    }

    public void setNotificationSettingsAvailable(boolean available) {
        editor.putBoolean(KEY_IS_NOTIFICATION_SETTINGS_AVAILABLE, available).commit();
    }

    public boolean isImageQualitySettingsAvailable() {
        return prefs.getBoolean(KEY_IS_IMAGE_QUALITY_SETTINGS_AVAILABLE, DEFAULT_IS_IMAGE_QUALITY_SETTINGS_AVAILABLE);
    }

    public void setImageQualitySettingsAvailable(boolean available) {
        editor.putBoolean(KEY_IS_IMAGE_QUALITY_SETTINGS_AVAILABLE, available).commit();
    }

    public boolean isAdminPasswordEnabled() {
        return prefs.getBoolean(KEY_ADMIN_PASSWORD_ENABLE, DEFAULT_ADMIN_PASSWORD_ENABLE);
    }

    public void setAdminPasswordEnable(boolean enable) {
        editor.putBoolean(KEY_ADMIN_PASSWORD_ENABLE, enable).commit();
    }

    public String getAdminPassword() {
        return prefs.getString(KEY_ADMIN_PASSWORD, "");
    }

    public void setAdminPassword(String adminPassword) {
        editor.putString(KEY_ADMIN_PASSWORD, adminPassword).commit();
    }

    /**
     * Gson turns the empty default into null, so with nothing stored this returns null rather than
     * an empty list. getRejectReasons uses "[]" instead and returns an empty list.
     */
    public List<String> getCustomFields() {
        String strList = prefs.getString(KEY_CUSTOM_FIELDS, "");
        return new Gson().fromJson(strList, new TypeToken<List<String>>() {
        }.getType());
    }

    public void setCustomFields(List<String> list) {
        // A null list is stored as "[]", the JSON of an empty list, so whatever this method stores
        // parses back to a list.
        if(list == null) {
            list = new ArrayList<>();
        }
        Gson gson = new Gson();
        String strList = gson.toJson(list);

        // Skips the commit when the new JSON equals what is stored. The "" default never equals
        // Gson output, so the first call always writes, even for an empty list.
        String oldValueString = prefs.getString(KEY_CUSTOM_FIELDS, "");
        if (!strList.equals(oldValueString)) {
            editor.putString(KEY_CUSTOM_FIELDS, strList).commit();
        }
    }

    public List<String> getRejectReasons() {
        String strList = prefs.getString(KEY_REJECT_REASONS, "[]");
        return new Gson().fromJson(strList, new TypeToken<List<String>>() {
        }.getType());
    }

    public void setRejectReasons(List<String> list) {
        if(list == null) {
            list = new ArrayList<>();
        }
        Gson gson = new Gson();
        String strList = gson.toJson(list);

        // Uses the same write-only-on-change check as setCustomFields. Because this "" default
        // differs from the getter's "[]", an empty list is still written the first time.
        String oldValueString = prefs.getString(KEY_REJECT_REASONS, "");
        if (!strList.equals(oldValueString)) {
            editor.putString(KEY_REJECT_REASONS, strList).commit();
        }
    }

    public boolean isSignatureNeeded() {
        return prefs.getBoolean(KEY_IS_SIGNATURE_NEEDED, false);
    }

    public void setSignatureNeeded(boolean needed) {
        editor.putBoolean(KEY_IS_SIGNATURE_NEEDED, needed).commit();
    }

    /**
     * getAdminPassword returns a non-null string, so a null argument never matches and the check
     * fails.
     */
    public boolean checkAdminPassword(String password) {
        return getAdminPassword().equals(password);
    }

    public boolean isLoggedIn() {
        // Only the presence of the keys counts, whatever values they hold. clearSession removes
        // all three, and that is what makes this return false after logout.
        return prefs.contains(KEY_PASSWORD)
                && prefs.contains(KEY_TOKEN)
                && prefs.contains(KEY_SID);
    }

    /**
     * Returns a boxed Boolean, false when the key was never written.
     */
    public synchronized Boolean getHasNewChatMessages() {
        return prefs.getBoolean(KEY_HAS_NEW_CHAT_Massages, DEFAULT_HAS_NEW_CHAT_MESSAGES);
    }

    public synchronized void setHasNewChatMessages(boolean hasNewChatMessages) {
        editor.putBoolean(KEY_HAS_NEW_CHAT_Massages, hasNewChatMessages).commit();
    }

    public synchronized String getLocalVersion() {
        return prefs.getString(KEY_LOCAL_VERSION, "");
    }

    public synchronized void setLocalVersion(String localVersion) {
        editor.putString(KEY_LOCAL_VERSION, localVersion).commit();
    }

    public synchronized String getPhoneNumber() {
        return prefs.getString(KEY_PHONE_NUMBER, "");
    }

    public synchronized void setPhoneNumber(String phoneNumber) {
        editor.putString(KEY_PHONE_NUMBER, phoneNumber).commit();
    }

    public synchronized String getToken() {
        return prefs.getString(KEY_TOKEN, DEFAULT_TOKEN);
    }

    public synchronized void setToken(String token) {
        editor.putString(KEY_TOKEN, token).commit();
    }

    public synchronized String getSid() {
        return prefs.getString(KEY_SID, "");
    }

    public synchronized void setSid(String sid) {
        editor.putString(KEY_SID, sid).commit();
    }

    public synchronized String getPassword() {
        return prefs.getString(KEY_PASSWORD, "");
    }

    public synchronized void setPassword(String password) {
        editor.putString(KEY_PASSWORD, password).commit();
    }

    public synchronized String getWiatagHost() {
        // The default is used only when no wiatag host has been stored. It is the host name parsed
        // from the stored host when AppCompatibilityChecker.isServerUrlEmpty() is true, and
        // DEFAULT_WIATAG_HOST otherwise.
        return prefs.getString(KEY_WIATAG_HOST, AppCompatibilityChecker.isServerUrlEmpty() ? getHostName() : DEFAULT_WIATAG_HOST);
    }

    public synchronized void setWiatagHost(String wiatagHost) {
        // A null argument leaves the stored value untouched instead of removing it.
        if (wiatagHost != null) {
            editor.putString(KEY_WIATAG_HOST, wiatagHost).commit();
        }
    }

    public synchronized int getWiatagPort() {
        return prefs.getInt(KEY_WIATAG_PORT, DEFAULT_PORT);
    }

    public synchronized String getWsdkVersion() {
        return prefs.getString(KEY_WSDK_VERSION, "");
    }

    public synchronized void setWsdkVersion(String wsdkVersion) {
        editor.putString(KEY_WSDK_VERSION, wsdkVersion).commit();
    }

    public synchronized void setWiatagPort(int wiatagPort) {
        editor.putInt(KEY_WIATAG_PORT, wiatagPort).commit();
    }

    public synchronized String getUnitId() {
        return prefs.getString(KEY_UNIT_ID, "");
    }

    public synchronized void setUnitId(String unitId) {
        editor.putString(KEY_UNIT_ID, unitId).commit();
    }

    public synchronized String getUnitPassword() {
        return prefs.getString(KEY_UNIT_PASSWORD, "");
    }

    public synchronized void setUnitPassword(String unitPassword) {
        editor.putString(KEY_UNIT_PASSWORD, unitPassword).commit();
    }

    public synchronized long getResourceId() {
        return prefs.getLong(KEY_RESOURCE_ID, DEFAULT_RESOURCE_ID);
    }

    public synchronized void setResourceId(long resourceId) {
        editor.putLong(KEY_RESOURCE_ID, resourceId).commit();
    }

    public synchronized void setDriverId(long driverId) {
        editor.putLong(KEY_DRIVER_ID, driverId).commit();
    }

    public synchronized long getDriverId() {
        return prefs.getLong(KEY_DRIVER_ID, DEFAULT_DRIVER_ID);
    }

    public synchronized String getFcmToken() {
        return prefs.getString(KEY_FCM_TOKEN, "");
    }

    public synchronized void setFcmToken(String fcmToken) {
        editor.putString(KEY_FCM_TOKEN, fcmToken).commit();
    }

    public synchronized long getUserId() {
        return prefs.getLong(KEY_USER_ID, DEFAULT_USER_ID);
    }

    public synchronized void setUserId(long userId) {
        editor.putLong(KEY_USER_ID, userId).commit();
    }

    /**
     * Set Preference listener for various on/off switches
     *
     * @param listener listener
     */
    public synchronized void registerPreferenceListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // SharedPreferences does not keep a strong reference to registered listeners. Callers must
        // hold on to their listener, or it can be garbage-collected and stop receiving changes.
        prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    /**
     * Remove Preference change listener
     *
     * @param listener listener
     */
    public synchronized void unregisterPreferenceListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs.unregisterOnSharedPreferenceChangeListener(listener);
    }

    public synchronized boolean isGoogleTraffic() {
        return prefs.getBoolean(KEY_GOOGLE_TRAFFIC, false);
    }

    public synchronized boolean isImageQualityChanged() {
        return prefs.getBoolean(KEY_IMAGE_QUALITY_CHANGED, DEFAULT_IMAGE_QUALITY_CHANGED);
    }

    public synchronized void setImageQualityChanged(boolean imageQualityChanged) {
        editor.putBoolean(KEY_IMAGE_QUALITY_CHANGED, imageQualityChanged).commit();
    }

    public synchronized String getHost() {
        String host = prefs.getString(KEY_HOST, defaultHost);
        // Both null and empty come back as an empty string, so callers can concatenate without a
        // null check.
        return TextUtils.isEmpty(host) ? "" : host;
    }

    public synchronized void setHost(String host) {
        // Requires a non-null host. The trailing slash lets getWialonAjaxUrl append its path
        // directly: a host of "x" is stored as "x/", giving "x/wialon/ajax.html?svc=%s".
        if (!host.endsWith("/")) {
            host += "/";
        }
        editor.putString(KEY_HOST, host).commit();
        // Runs after the host commit because getHostName reads the newly stored value. When
        // isServerUrlEmpty() is true, this keeps the wiatag host equal to the server's host name.
        if (AppCompatibilityChecker.isServerUrlEmpty()) {
            this.setWiatagHost(this.getHostName());
        }
    }

    public synchronized String getHostName() {
        String host = prefs.getString(KEY_HOST, defaultHost);
        // java.net.URL needs a scheme. A value without one, such as "host/", throws
        // MalformedURLException, and the method returns an empty string.
        try {
            URL url = new URL(host);
            return url.getHost();
        } catch (MalformedURLException e) {
            return "";
        }
    }

    public synchronized String getHostProtocol() {
        String host = prefs.getString(KEY_HOST, defaultHost);
        // Parses the host the same way as getHostName but returns the scheme, such as "https".
        // Unparsable values give an empty string.
        try {
            URL url = new URL(host);
            return url.getProtocol();
        } catch (MalformedURLException e) {
            return "";
        }
    }

    public synchronized int getImageQuality() {
        return prefs.getInt(KEY_IMAGE_QUALITY, DEFAULT_IMAGE_QUALITY);
    }

    public synchronized void setImageQuality(int imageQuality) {
        editor.putInt(KEY_IMAGE_QUALITY, imageQuality).commit();
    }

    public synchronized int getMapLayer() {
        return prefs.getInt(KEY_MAP_LAYER, DEFAULT_MAP_LAYER);
    }

    public synchronized void setMapLayer(int mapLayer) {
        editor.putInt(KEY_MAP_LAYER, mapLayer).commit();
    }

    public synchronized String getGisRenderUrl() {
        String url = prefs.getString(KEY_GIS_RENDER_URL, DEFAULT_GIS_RENDER_URL);
        // A stored empty string also falls back to DEFAULT_GIS_RENDER_URL, so callers always
        // receive a non-empty URL.
        return TextUtils.isEmpty(url) ? DEFAULT_GIS_RENDER_URL : url;
    }

    public synchronized String getWialonAjaxUrl() {
        // Relies on setHost's trailing slash. The %s is left for the caller to fill with the svc
        // value.
        return getHost() + "wialon/ajax.html?svc=%s";
    }

    public synchronized void setGisRenderUrl(String gisRenderUrl) {
        editor.putString(KEY_GIS_RENDER_URL, gisRenderUrl).commit();
    }

    public synchronized Boolean isWiatagStarted() {
        return prefs.getBoolean(IS_WIATAG_STARTED, false);
    }

    public synchronized void setWiatagStarted(boolean isStarted) {
        editor.putBoolean(IS_WIATAG_STARTED, isStarted).commit();
    }

    public synchronized void clearWiatagState() {
        // Removes the started flag, unit id and unit password in one commit. The wiatag host and
        // port are kept.
        editor.remove(IS_WIATAG_STARTED)
                .remove(KEY_UNIT_ID)
                .remove(KEY_UNIT_PASSWORD)
                .commit();
    }

    public synchronized long getLastOrderUpdateTime() {
        // Zero until first set, and zero again after clearSession removes the key.
        return prefs.getLong(KEY_LAST_ORDER_UPDATE_TIME, DEFAULT_LAST_ORDER_UPDATE_TIME);
    }

    public synchronized void setLastOrderUpdateTime(long timeMilliseconds) {
        editor.putLong(KEY_LAST_ORDER_UPDATE_TIME, timeMilliseconds).commit();
    }

    public synchronized void clearSession() {
        // These removals and the optional host removal below are staged on the shared editor and
        // written together by the single commit at the end.
        editor
                .remove(KEY_PASSWORD)
                .remove(KEY_TOKEN)
                .remove(KEY_SID)
                .remove(KEY_LOCAL_VERSION)
                .remove(KEY_WSDK_VERSION)
                .remove(KEY_GIS_RENDER_URL)
                .remove(KEY_LAST_ORDER_UPDATE_TIME)
                .remove(KEY_CUSTOM_FIELDS)
                .remove(KEY_REJECT_REASONS)
                .remove(KEY_IS_SIGNATURE_NEEDED);
        // The stored host is dropped only when AppCompatibilityChecker.isServerUrlEmpty() is
        // false. When it is true, the stored host survives clearSession, and so does the wiatag
        // host derived from it.
        if (!AppCompatibilityChecker.isServerUrlEmpty()) {
            editor.remove(KEY_HOST);
        }
        editor.commit();
    }

    public synchronized boolean isJustLogedIn() {
        return prefs.getBoolean(KEY_JUST_LOGED_IN, false);
    }

    public synchronized void setJustLogedIn(boolean isJustLogedIn) {
        editor.putBoolean(KEY_JUST_LOGED_IN, isJustLogedIn).commit();
    }

    public int getVersionCodeToSkip() {
        return prefs.getInt(KEY_VERSION_CODE_TO_SKIP, DEFAULT_VERSION_CODE_TO_SKIP);
    }

    public void setVersionCodeToSkip(int code) {
        editor.putInt(KEY_VERSION_CODE_TO_SKIP, code).commit();
    }

    public synchronized String getNotificationSound() {
        return prefs.getString(KEY_NOTIFICATION_SOUND, "");
    }

    public synchronized void setNotificationSound(String uri) {
        editor.putString(KEY_NOTIFICATION_SOUND, uri).commit();
    }

    public synchronized boolean isPushMessages() {
        return prefs.getBoolean(KEY_PUSH_MESSAGES, DEFAULT_PUSH_MESSAGES);
    }

    public synchronized void setPushMessages(boolean pushMessages) {
        editor.putBoolean(KEY_PUSH_MESSAGES, pushMessages).commit();
    }

    public synchronized int getMetricType() {
        return prefs.getInt(KEY_METRIC_TYPE, DEFAULT_METRIC_TYPE);
    }

    public synchronized void setMetricType(int metricType) {
        editor.putInt(KEY_METRIC_TYPE, metricType).commit();
    }

    public synchronized boolean isTutorialWasShown() {
        return prefs.getBoolean(KEY_TUTORIAL_WAS_SHOWN, false);
    }

    public synchronized void setTutorialWasShown(boolean wasShown) {
        editor.putBoolean(KEY_TUTORIAL_WAS_SHOWN, wasShown).commit();
    }

    public synchronized boolean isOfflineModeKey(String key) {
        // Each is...Key helper is null-safe and compares a changed-preference key against one
        // constant, for use inside an OnSharedPreferenceChangeListener.
        return key != null && KEY_OFFLINE_MODE.equals(key);
    }

    public synchronized boolean isWiatagStartedKey(String key) {
        return key != null && IS_WIATAG_STARTED.equals(key);
    }

    public synchronized boolean isHasNewChatMessagesKey(String key) {
        return key != null && KEY_HAS_NEW_CHAT_Massages.equals(key);
    }

    public synchronized boolean isImageQualityKey(String key) {
        return key != null && KEY_IMAGE_QUALITY.equals(key);
    }

    public synchronized boolean isGoogleTrafficKey(String key) {
        return key != null && KEY_GOOGLE_TRAFFIC.equals(key);
    }

    public synchronized boolean isNotificationSoundKey(String key) {
        return key != null && KEY_NOTIFICATION_SOUND.equals(key);
    }

    public synchronized boolean isMapLayerKey(String key) {
        return key != null && KEY_MAP_LAYER.equals(key);
    }

    public synchronized boolean isAdminPasswordKey(String key) {
        return key != null && KEY_ADMIN_PASSWORD.equals(key);
    }

    public synchronized boolean isAdminPasswordEnableKey(String key) {
        return key != null && KEY_ADMIN_PASSWORD_ENABLE.equals(key);
    }

    public synchronized boolean isSettingsKey(String key) {
        // Matches the admin-password switch and the four feature-availability flags, so one check
        // covers all five keys.
        return key != null && (KEY_ADMIN_PASSWORD_ENABLE.equals(key)
                || KEY_IS_IMAGE_QUALITY_SETTINGS_AVAILABLE.equals(key)
                || KEY_IS_NOTIFICATION_SETTINGS_AVAILABLE.equals(key)
                || KEY_IS_TRACKER_MODE_CHANGING_AVAILABLE.equals(key)
                || KEY_IS_MAP_LAYER_SETTINGS_AVAILABLE.equals(key));
    }

    public synchronized boolean isOfflineMode() {
        // Written by OfflineModeReceiver on each broadcast while the user is logged in. False
        // until first written.
        return prefs.getBoolean(KEY_OFFLINE_MODE, false);
    }

    public synchronized void setOfflineMode(boolean offlineMode) {
        editor.putBoolean(KEY_OFFLINE_MODE, offlineMode).commit();
    }
}
