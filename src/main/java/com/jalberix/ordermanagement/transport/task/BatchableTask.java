package com.jalberix.ordermanagement.transport.task;

import android.content.Context;

import org.json.JSONObject;

/**
 * A queued request that can be sent as one {svc, params} entry of a core/batch call.
 */
public interface BatchableTask {
    JSONObject buildJsonBody(Context context, Object time, boolean ej);

    JSONObject getFallbackBody(Context context, Object time);
}
