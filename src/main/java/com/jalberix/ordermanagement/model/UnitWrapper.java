/*
 * Wraps a unit with its token from key h, a driver record and optional app settings. The getters
 * flatten the nested driver and settings fields. When app settings are absent, the list getters
 * return null and isAcceptWithSignature returns false.
 */
package com.jalberix.ordermanagement.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class UnitWrapper implements Serializable {
    @SerializedName("h")
    private String token;
    private String uh;
    private Driver drv;
    private UnitEntity un;
    private UnitAppSettings appSettings = null;

    /**
     * drv must be set, because the three driver getters read it without a null check.
     */
    public long getDriverId() {
        return drv.id;
    }

    public String getDriverName() {
        return drv.nm;
    }

    public List<String> getMobileVisibility() {
        if( appSettings == null ) {
            return null;
        }
        return appSettings.mobileVisibility;
    }

    public List<String> getRejectReasons() {
        if( appSettings == null ) {
            return null;
        }
        return appSettings.rejectReasons;
    }

    public long getResourceId() {
        return drv.rid;
    }

    public String getToken() {
        return token;
    }

    public String getUh() {
        return uh;
    }

    public UnitEntity getUnit() {
        return un;
    }

    public Boolean isAcceptWithSignature() {
        if( appSettings == null ) {
            return false;
        }
        // When settings are present, the stored Boolean is returned unchanged and may be null.
        return appSettings.acceptWithSignature;
    }

    private static class Driver implements Serializable
    {
        private long id;
        private long rid;
        private String nm;
    }

    private static class UnitAppSettings implements Serializable
    {
        private Boolean acceptWithSignature = null;
        private List<String> rejectReasons = null;
        private List<String> customFields = null;
        private List<String> mobileVisibility = null;
    }
}
