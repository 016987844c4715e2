/*
 * Turns the JSON reply into a UnitEntity with Gson when the error code is 0; otherwise it only
 * keeps the error and parses nothing. After parsing, the driver and settings fields that sit
 * beside the unit in the wrapper are copied onto the unit, so the screens need only the
 * UnitEntity.
 */
package com.jalberix.ordermanagement.transport.response;

import com.google.gson.Gson;
import com.jalberix.ordermanagement.model.UnitEntity;
import com.jalberix.ordermanagement.model.UnitWrapper;
import com.jalberix.ordermanagement.transport.task.TaskResult;

/**
 * The driver_operate "status" reply: the unit with its driver and app settings, and the token.
 */
public class UnitResponse extends TaskResult {

    private String unitJson;
    private UnitWrapper wrapper;
    private UnitEntity unit;

    /**
     * Sets the code on the default error object from TaskResult, leaving its reason as it was.
     */
    public UnitResponse(String json, int errorCode) {
        if (errorCode == 0) {
            parseResponse(json);
        } else {
            error.code = errorCode;
        }
    }

    /**
     * Replaces the whole error, so its reason reaches onError callbacks.
     */
    public UnitResponse(String json, ErrorWithReason errorWithReason) {
        if (errorWithReason.code == 0) {
            parseResponse(json);
        } else {
            error = errorWithReason;
        }
    }

    private void parseResponse(String json) {
        unitJson = json;
        wrapper = new Gson().fromJson(json, UnitWrapper.class);
        // A null wrapper or a missing unit leaves unit null. The raw JSON is still kept, and
        // getToken still works whenever the wrapper parsed.
        if (wrapper == null || wrapper.getUnit() == null) {
            return;
        }
        // The driver and the app settings come beside "un"; the unit carries them for the screens.
        unit = wrapper.getUnit();
        unit.setDriverId(wrapper.getDriverId());
        unit.setDriverName(wrapper.getDriverName());
        unit.setResourceId(wrapper.getResourceId());
        unit.setRejectReasons(wrapper.getRejectReasons());
        unit.setVisibleFields(wrapper.getMobileVisibility());
        // A missing flag leaves the unit's own value, so only an explicit true or false overrides
        // it.
        Boolean acceptWithSignature = wrapper.isAcceptWithSignature();
        if (acceptWithSignature != null) {
            unit.setIsSignatureNeeded(acceptWithSignature);
        }
    }

    public UnitEntity getUnit() {
        return unit;
    }

    public String getToken() {
        return wrapper == null ? null : wrapper.getToken();
    }

    public String getUnitJson() {
        return unitJson;
    }
}
