/*
 * Uploads one image file as an attachment to an order. Locally it only reports an empty result.
 * The work happens in sendRequest, which passes the file through an orientation step at the stored
 * image quality and then sends it with the session id and resource id.
 */
package com.jalberix.ordermanagement.transport.request;

import android.content.Context;

import com.jalberix.ordermanagement.OrderApp;
import com.jalberix.ordermanagement.SettingsStore;
import com.jalberix.ordermanagement.api.ApiClient;
import com.jalberix.ordermanagement.transport.task.LocalTask;
import com.jalberix.ordermanagement.transport.task.TaskResult;
import com.jalberix.ordermanagement.util.FileUtils;

import java.io.File;

public class UpdateOrderFileRequest extends ReloginRequest implements LocalTask {
    private final long orderId;
    private final File file;

    public UpdateOrderFileRequest(long orderId, File file) {
        this.orderId = orderId;
        this.file = file;
    }

    @Override
    public TaskResult executeLocally(Context context) {
        return new TaskResult();
    }

    /**
     * The resource id from settings is sent as the user id, and the upload uses the path
     * correctOrientation returns rather than the original file.
     */
    @Override
    public TaskResult sendRequest(Context context, ApiClient api) {
        SettingsStore settingsStore = OrderApp.getSettingsStore(context);
        String sid = settingsStore.getSid();
        long userId = settingsStore.getResourceId();
        String absolutePath = file.getAbsolutePath();
        String path = file != null ? FileUtils.correctOrientation(absolutePath, settingsStore.getImageQuality()) : absolutePath;
        return api.attachFile(orderId, userId, new File(path), sid);
    }

    public long getOrderId() {
        return orderId;
    }
}
