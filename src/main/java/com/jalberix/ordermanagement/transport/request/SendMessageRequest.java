/*
 * Sends one chat message, with optional image files, and mirrors it in local storage.
 * executeLocally first stores the message locally and keeps the row id. sendRequest then prepares
 * each image, registers each file under a fresh random id, deletes that row, posts the message
 * with its files, and on success stores it again with the file map recorded in its ej params.
 * buildJsonBody gives a plain JSON form of the same message for batched sending, without file
 * data, and getFallbackBody offers none.
 */
package com.jalberix.ordermanagement.transport.request;

import android.content.Context;
import android.util.Pair;

import com.google.gson.JsonObject;

import com.jalberix.ordermanagement.OrderApp;
import com.jalberix.ordermanagement.SettingsStore;
import com.jalberix.ordermanagement.api.ApiClient;
import com.jalberix.ordermanagement.db.OrderStorage;
import com.jalberix.ordermanagement.util.CommonUtils;
import com.jalberix.ordermanagement.util.FileUtils;
import com.jalberix.ordermanagement.model.Message;
import com.jalberix.ordermanagement.transport.response.SendMessageResponse;
import com.jalberix.ordermanagement.transport.task.BatchableTask;
import com.jalberix.ordermanagement.transport.task.LocalTask;
import com.jalberix.ordermanagement.transport.task.TaskResult;

import java.io.File;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SendMessageRequest extends ReloginRequest implements LocalTask, BatchableTask {
    private final Message message;
    /**
     * -1 means executeLocally has not run, so sendRequest has no local row to delete.
     */
    private long localId;

    public SendMessageRequest(Message message) {
        this.message = message;
        this.localId = -1;
    }

    /**
     * msg_id is always set to the message uuid; "fl" maps each file name to a new random UUID and
     * is added only when there are files. Each pair is saved with insertLocalFile, and two files
     * with the same name leave one key in fl but two stored rows.
     */
    private JsonObject buildParams(Context context, String uuid, File[] files) {
        JsonObject ej = new JsonObject();
        ej.addProperty("msg_id", uuid);
        if (files.length > 0) {
            JsonObject fl = new JsonObject();
            for (File file : files) {
                Pair<File, String> localFile = new Pair<>(file, UUID.randomUUID().toString());
                fl.addProperty(file.getName(), localFile.second);
                OrderStorage.getInstance(context).insertLocalFile(localFile);
            }
            ej.add("fl", fl);
        }
        return ej;
    }

    /**
     * A null or empty path list gives an empty array; otherwise each path goes through
     * FileUtils.correctOrientation with the given quality, and the path it returns is used.
     */
    private File[] resolveFiles(List<String> paths, int quality) {
        if (CommonUtils.isNullOrEmpty(paths)) {
            return new File[0];
        }
        File[] files = new File[paths.size()];
        for (int i = 0; i < paths.size(); i++) {
            String path = FileUtils.correctOrientation(paths.get(i), quality);
            files[i] = new File(path);
        }
        return files;
    }

    @Override
    public TaskResult executeLocally(Context context) {
        // The returned row id is kept so that sendRequest can delete this row before the real
        // send.
        localId = OrderStorage.getInstance(context).insertMessage(message, true, true);
        SendMessageResponse response = new SendMessageResponse(message.getTime());
        response.setMessageId(message.getUuid());
        return response;
    }

    @Override
    public TaskResult sendRequest(Context context, ApiClient api) {
        final SettingsStore store = OrderApp.getSettingsStore(context);
        final String phone = store.getPhoneNumber();
        final String password = store.getPassword();
        final String sid = store.getSid();
        // Files are prepared and registered before the network call, so this happens whether or
        // not the send succeeds.
        final File[] fileInfos = resolveFiles(message.getFilesUris(), store.getImageQuality());
        final JsonObject params = buildParams(context, message.getUuid(), fileInfos);

        if (localId != -1) {
            // Deleting first means that, after a successful send, the only stored copy is the one
            // inserted below.
            OrderStorage.getInstance(context).deleteMessage(localId);
        }

        final SendMessageResponse response = api.sendMessage(phone, password, message.getParams().getText(), message.getTime(), sid, params, fileInfos);
        response.setMessageId(message.getUuid());

        if (response.isSuccess()) {
            if (params != null) {
                // The ej string records msg_id and the file-name-to-id map on the stored message.
                message.getParams().setEj(params.toString());
            }
            OrderStorage.getInstance(context).insertMessage(message, false, true);
        }
        return response;
    }

    @Override
    public JSONObject buildJsonBody(Context context, Object time, boolean ej) {
        try {
            SettingsStore store = OrderApp.getSettingsStore(context);
            String phone = store.getPhoneNumber();
            String password = store.getPassword();

            JSONObject json = new JSONObject()
                    .put("svc", "resource/driver_operate")
                    .put("params", new JSONObject()
                            .put("callMode", "say")
                            .put("fl", 1)
                            .put("message", message.getParams().getText())
                            .put("timeSend", message.getTime())
                            .put("password", password)
                            .put("phoneNumber", phone)
                    );
            return json;
        } catch (JSONException e) {
        }
        return new JSONObject();
    }

    @Override
    public JSONObject getFallbackBody(Context context, Object time) {
        // Always null.
        return null;
    }

    public String getUuid() {
        return message.getUuid();
    }

    /**
     * True when the message has at least one file path.
     */
    public boolean hasAttachments() {
        return !CommonUtils.isNullOrEmpty(message.getFilesUris());
    }
}
