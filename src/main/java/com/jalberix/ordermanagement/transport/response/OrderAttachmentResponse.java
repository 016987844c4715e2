/*
 * Holds a list of order attachments parsed with plain Gson from a JSON array, or the error passed
 * in when its code is nonzero, in which case the list stays null.
 */
package com.jalberix.ordermanagement.transport.response;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.jalberix.ordermanagement.model.OrderAttachment;
import com.jalberix.ordermanagement.transport.task.TaskResult;

import java.util.List;

public class OrderAttachmentResponse extends TaskResult {

    private List<OrderAttachment> attachments;

    public OrderAttachmentResponse(String json, int errorCode) {
        if (errorCode == 0) {
            parseAttachments(json);
        } else {
            error.code = errorCode;
        }
    }

    private void parseAttachments(String json) {
        Gson gson = new Gson();
        // Unlike the order list parsers, a null result from Gson, such as for an empty string,
        // sets no error code here.
        attachments = gson.fromJson(json, new TypeToken<List<OrderAttachment>>(){}.getType());
    }

    public OrderAttachmentResponse(String json, ErrorWithReason errorWithReason) {
        if (errorWithReason.code == 0) {
            parseAttachments(json);
        } else {
            error = errorWithReason;
        }
    }

    public List<OrderAttachment> getAttachments() {
        return attachments;
    }

}
