/*
 * Helpers for driver messages. removeSyncedMessages writes driver messages up to a time limit to
 * storage and drops those that were stored from the in-memory list. The parse and getMessageId
 * methods read JSON text with Gson and fall back to null or to a random UUID when the input is
 * empty or can't be read. buildFileUrl assembles a message file link from the host, resource id
 * and sid held in the app's settings.
 */
package com.jalberix.ordermanagement.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalberix.ordermanagement.OrderApp;
import com.jalberix.ordermanagement.SettingsStore;
import com.jalberix.ordermanagement.db.OrderStorage;
import com.jalberix.ordermanagement.model.Message;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class MessageMerger {

    /**
     * Removes from the list the messages that are not later than maxAfterSyncTime,
     * were sent by the driver and were successfully updated in the storage.
     */
    public static void removeSyncedMessages(OrderStorage orderStorage, List<Message> sourceList, long maxAfterSyncTime){
        // Removal goes through the iterator so the list can shrink while it is walked; calling
        // remove on the list inside a for-each loop would throw ConcurrentModificationException.
        Iterator<Message> iterator = sourceList.iterator();
        while (iterator.hasNext()){
            Message message = iterator.next();
            if(message.getTime() <= maxAfterSyncTime){
                if(message.getParams().getFromDriver() == 1){
                    // A message stays in the list when updateMessage reports zero, so a message
                    // that failed to update is kept for a later pass.
                    if(orderStorage.updateMessage(message) > 0){
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * Returns the JSON text of the "fl" member, so a string value keeps its quotes. Empty input, a
     * missing member, non-object JSON or unparsable text all give null, and the last two are also
     * logged.
     */
    public static String parseFileField(String json){
        if(TextUtils.isEmpty(json)) return null;
        try {
            JsonParser parser = new JsonParser();
            JsonElement element = parser.parse(json);
            return element.getAsJsonObject().has("fl") ? element.getAsJsonObject().get("fl").toString() : null;
        } catch (Exception e){
            Logger.logError(String.format("Can't convert '%s' to json element", json), e);
        }
        return null;
    }

    /**
     * Parses any JSON value, not only objects. Empty input gives null without logging, and bad
     * syntax is logged and gives null.
     */
    public static JsonElement parseJsonElement(String str){
        if(TextUtils.isEmpty(str)) return null;
        try {
            JsonParser parser = new JsonParser();
            return parser.parse(str);
        } catch (Exception e){
            Logger.logError(String.format("Can't convert '%s' to json element", str), e);
        }
        return null;
    }


    public static String getMessageId(String json){
        // Each fallback makes a new random UUID, so two calls with the same JSON that lacks msg_id
        // return two different ids.
        if(TextUtils.isEmpty(json)) return UUID.randomUUID().toString();
        try {
            JsonParser parser = new JsonParser();
            JsonElement element = parser.parse(json);
            // getAsString throws when msg_id is an object or array. That lands in the catch and
            // also falls back to a random UUID.
            return element.isJsonObject() && element.getAsJsonObject().has("msg_id") ? element.getAsJsonObject().get("msg_id").getAsString() : UUID.randomUUID().toString();
        } catch (Exception e){
            Logger.logError(String.format("Can't convert '%s' to json element", json), e);
        }
        return UUID.randomUUID().toString();
    }

    /**
     * Builds the message file link from stored settings. A slash is added to the host only when
     * missing, so "h" and "h/" both give "h/wialon/...". The params JSON and username are
     * URL-encoded; sid and fileId are inserted as given. Returns "" if UTF-8 encoding is unavailable.
     */
    public static String buildFileUrl(Context context, String username, String fileId){
        SettingsStore settingsStore = OrderApp.getSettingsStore(context);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("itemId", settingsStore.getResourceId());
        jsonObject.addProperty("fileId", fileId);
        String host = settingsStore.getHost();
        // fileId is used twice: once inside the encoded params JSON and again, not encoded, as
        // file_id.
        String urlFmt = (host.endsWith("/") ? host : host + "/") + "wialon/ajax.html?svc=messages/get_message_file&params=%s&sid=%s&name=%s&file_id=%s";
        try {
            String params = URLEncoder.encode(jsonObject.toString(), "UTF-8");
            return String.format(urlFmt, params, settingsStore.getSid(), URLEncoder.encode(username, "UTF-8"), fileId);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

}
