/*
 * Parses a JSON list of messages and, on request, works out where each message's attachments can
 * be opened. Parsing uses a Gson whose String adapter keeps nested JSON as raw text, so string
 * fields that hold objects survive. resolveAttachments works on the parsed list. For each message
 * it sets a uuid from the ej params and fills a list of file paths or URLs, preferring local files
 * recorded in OrderStorage and otherwise matching names in the files field.
 */
package com.jalberix.ordermanagement.transport.response;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import com.jalberix.ordermanagement.db.OrderStorage;
import com.jalberix.ordermanagement.model.Message;
import com.jalberix.ordermanagement.transport.task.TaskResult;
import com.jalberix.ordermanagement.util.CommonUtils;
import com.jalberix.ordermanagement.util.MessageMerger;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MessagesResponse extends TaskResult {

    private List<Message> messages;
    private Set<String> keys;

    public MessagesResponse(String response, int errorCode) {
        if (errorCode == 0) {
            parseMessages(response);
        } else {
            error.code = errorCode;
        }
    }

    /**
     * Returns the exact key when present. Otherwise it returns the first key, in entry order, that
     * contains the name or is contained in it, ignoring case, and null when none does. Example:
     * name "photo" matches key "Photo.jpg", and name "scan_1.png" matches key "scan_1".
     */
    private String findMatchingKey(JsonElement filesJson, String fileName) {
        if (filesJson.getAsJsonObject().has(fileName)) {
            return fileName;
        }
        Set<Map.Entry<String, JsonElement>> entries = filesJson.getAsJsonObject().entrySet();
        for (Map.Entry<String, JsonElement> entry : entries) {
            if (entry.getKey().toLowerCase().contains(fileName.toLowerCase())) {
                return entry.getKey();
            } else if (fileName.toLowerCase().contains(entry.getKey().toLowerCase())) {
                return entry.getKey();
            }
        }
        return null;
    }

    private void parseMessages(String response) {

        Gson gson = new GsonBuilder().registerTypeAdapter(String.class, new JsonDeserializer<String>() {
            @Override
            public String deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
                // Non-primitive values are turned into their JSON text, so a field holding {"a":1}
                // becomes that text as a string instead of failing.
                return json.isJsonPrimitive() ? json.getAsString() : json.toString();
            }
        }).create();
        messages = gson.fromJson(response, new TypeToken<List<Message>>() { }.getType());
    }

    public List<Message> getMessages() {
        return messages;
    }

    public Set<String> getKeys() {
        return keys;
    }

    public void resolveAttachments(Context context) {
        // Null or empty message lists are left untouched.
        if (CommonUtils.isNullOrEmpty(messages)) return;

        OrderStorage storage = OrderStorage.getInstance(context);
        for (Message message : messages) {

            message.setUuid(MessageMerger.getMessageId(message.getParams().getEj()));

            String files = message.getParams().getFiles();
            String ejFile = MessageMerger.parseFileField(message.getParams().getEj());
            // Messages with neither field keep whatever filesUris they had; the others get a new
            // list.
            if (TextUtils.isEmpty(files) && TextUtils.isEmpty(ejFile)) continue;

            List<String> filesUris = new ArrayList<>();
            message.setFilesUris(filesUris);

            JsonElement filesJson = MessageMerger.parseJsonElement(files);
            JsonElement ejFilesJson = MessageMerger.parseJsonElement(ejFile);

            // The ej file map takes priority whenever it is a non-primitive element; the files
            // field alone is used only when ej gives no map.
            if (ejFilesJson != null && !ejFilesJson.isJsonPrimitive()) {
                Set<Map.Entry<String, JsonElement>> ejEntries = ejFilesJson.getAsJsonObject().entrySet();
                for (Map.Entry<String, JsonElement> ejEntry : ejEntries) {
                    if (ejEntry.getValue().isJsonPrimitive() && ejEntry.getValue().getAsString() != null) {
                        Pair<File, String> localFile = storage.getLocalFile(ejEntry.getValue().getAsString());
                        // A stored local copy that still exists on disk wins over a server URL.
                        if (localFile != null && localFile.first != null && localFile.first.exists()) {
                            filesUris.add(localFile.first.getAbsolutePath());
                        } else {
                            // Without a files object or a matching key, the entry is skipped and
                            // adds no URI.
                            if (filesJson == null || !filesJson.isJsonObject() || TextUtils.isEmpty(findMatchingKey(filesJson, ejEntry.getKey())))
                                continue;
                            String matchingKey = findMatchingKey(filesJson, ejEntry.getKey());
                            JsonElement jsonFileName = filesJson.getAsJsonObject().get(matchingKey);
                            // The URL is built from the matched key in files, not the ej key,
                            // together with the file name stored under it.
                            String uri = MessageMerger.buildFileUrl(context, matchingKey, jsonFileName.getAsString());
                            if (!TextUtils.isEmpty(uri)) {
                                filesUris.add(uri);
                            }
                        }
                    }
                }
            } else if (filesJson != null && filesJson.isJsonObject()) {
                Set<Map.Entry<String, JsonElement>> entries = filesJson.getAsJsonObject().entrySet();
                for (Map.Entry<String, JsonElement> entry : entries) {
                    if (entry.getValue().isJsonPrimitive() && entry.getValue().getAsString() != null) {
                        // Entries whose value is not a primitive, or whose built URL is empty, are
                        // skipped.
                        String filePath = MessageMerger.buildFileUrl(context, entry.getKey(), entry.getValue().getAsString());
                        if (!TextUtils.isEmpty(filePath)) {
                            filesUris.add(filePath);
                        }
                    }
                }
            }
        }
    }

    public void setMessages(List<Message> messages) {
        this.messages = messages;
    }

    public MessagesResponse(String response, ErrorWithReason errorWithReason) {
        if (errorWithReason.code == 0) {
            parseMessages(response);
        } else {
            error = errorWithReason;
        }
    }

    /**
     * Wraps an already built list; the error is left at its default.
     */
    public MessagesResponse(List<Message> messages) {
        this.messages = messages;
    }
}
