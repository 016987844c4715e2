/*
 * Reports the outcome of sending a message. It is either built directly as sent at a known server
 * time, or parsed from a reply whose "tm" field gives the time; the caller sets the message id
 * afterwards.
 */
package com.jalberix.ordermanagement.transport.response;

import com.jalberix.ordermanagement.transport.task.TaskResult;

import org.json.JSONObject;

public class SendMessageResponse extends TaskResult {

    private boolean sent;
    private long time;
    private String messageId;

    public SendMessageResponse(long serverTime) {
        sent = true;
        time = serverTime;
        error.code = 0;
    }

    private void parseResponse(String json) {
        try {
            JSONObject reply = new JSONObject(json);
            // A missing or non-numeric "tm", or invalid JSON, sets error code -3.
            time = reply.getLong("tm");
        } catch (Exception e) {
            error.code = -3;
        }
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public SendMessageResponse(String response, ErrorWithReason errorWithReason) {
        if (errorWithReason.code == 0) {
            parseResponse(response);
        } else {
            error = errorWithReason;
        }
    }
}
