/*
 * Reads the server time from the "tm" field of a JSON reply, or keeps the error passed in.
 */
package com.jalberix.ordermanagement.transport.response;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import com.jalberix.ordermanagement.transport.task.TaskResult;

public class ServerTimeResponse extends TaskResult {

    private long serverTime;

    public ServerTimeResponse(String json, int errorCode) {
        if (errorCode == 0) {
            parseServerTime(json);
        } else {
            error.code = errorCode;
        }
    }

    /**
     * A non-object reply or a missing "tm" leaves serverTime at 0 without setting an error.
     * Malformed JSON makes Gson's parser throw, and that exception is not caught here.
     */
    private void parseServerTime(String json) {
        JsonParser parser = new JsonParser();
        JsonElement response = parser.parse(json);
        if (response.isJsonObject()) {
            if (response.getAsJsonObject().has("tm")) {
                serverTime = response.getAsJsonObject().get("tm").getAsLong();
            }
        }
    }

    public long getServerTime() {
        return serverTime;
    }

    public ServerTimeResponse(String response, ErrorWithReason errorWithReason) {
        if (errorWithReason.code == 0) {
            parseServerTime(response);
        } else {
            error = errorWithReason;
        }
    }
}
