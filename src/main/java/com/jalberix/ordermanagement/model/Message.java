/*
 * Chat message mapped to JSON through Gson keys: t for the time and p for a nested Params block
 * holding text, flags, and the files and ej strings. Three factories build messages: one from
 * stored database columns, and two for messages made on the device, which get a random UUID and
 * the DRIVER flag. Identity is the pair of uuid and time, used by both equals and hashCode.
 */
package com.jalberix.ordermanagement.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public class Message implements Serializable {

    @SerializedName("t")
    private long time;
    /**
     * Fields without SerializedName use their own names as Gson keys.
     */
    private String uuid;
    @SerializedName("p")
    private Params params;
    private List<String> filesUris;
    private boolean isOffline;
    private long id;

    /**
     * Copies the columns straight into the params. fromDriver becomes the flags value unchanged,
     * and jsonFiles and jsonApps stay as raw strings.
     */
    public static Message createMessageFromDb(String uuid, String text, long time,
                                              int fromDriver, String jsonFiles, String jsonApps) {
        final Message message = new Message();
        message.setUuid(uuid);
        message.setTime(time);
        message.getParams().text = text;
        message.getParams().flags = fromDriver;
        message.getParams().files = jsonFiles;
        message.getParams().ej = jsonApps;
        return message;
    }

    public static Message createLocalTextMessage(final String text, final long time) {
        final Message message = new Message();
        // A fresh random UUID keeps two local messages with the same time from being equal.
        message.setUuid(UUID.randomUUID().toString());
        message.setTime(time);
        message.getParams().text = text;
        message.getParams().flags = MessageType.DRIVER.flag;
        return message;
    }

    public static Message createLocalFileMessage(final String fileUri, final long time) {
        final Message message = new Message();
        message.setUuid(UUID.randomUUID().toString());
        message.setTime(time);
        // Only this factory creates the URI list, and it sets the text to empty.
        message.setFilesUris(new ArrayList<String>());
        message.getFilesUris().add(fileUri);
        message.getParams().text = "";
        message.getParams().flags = MessageType.DRIVER.flag;
        return message;
    }

    public long getTime() {
        return time;
    }

    public void setTime(final long time) {
        this.time = time;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(final String uuid) {
        this.uuid = uuid;
    }

    /**
     * Params is created on first access, so the factories can write its fields on a new Message.
     */
    public Params getParams() {
        if (params == null) {
            this.params = new Params();
        }
        return params;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        final Message message = (Message) obj;

        // Two messages with the same uuid but different times are not equal.
        return uuid.equals(message.uuid) && time == message.time;
    }

    @Override
    public int hashCode() {
        return Objects.hash(uuid, time);
    }

    @Override
    public String toString() {
        return String.format("[uuid = %s; text = %s]", uuid, params.text);
    }

    public boolean isOffline() {
        return isOffline;
    }

    public void setOffline(boolean offline) {
        isOffline = offline;
    }

    public List<String> getFilesUris() {
        return filesUris;
    }

    public void setFilesUris(List<String> filesUris) {
        this.filesUris = filesUris;
    }

    public enum MessageType {
        /**
         * The factories store these flag values, 0 and 1, in Params.flags.
         */
        DISPETCHER(0), DRIVER(1);
        private final int flag;

        private MessageType(int flag) {
            this.flag = flag;
        }
    }

    public static class Params implements Serializable {
        @SerializedName("text")
        private String text;
        @SerializedName("ej")
        private String ej;
        @SerializedName("files")
        private String files;
        @SerializedName("flags")
        private int flags;

        public String getText() {
            return text;
        }

        public void setEj(final String ej) {
            this.ej = ej;
        }

        public String getEj() {
            return ej;
        }

        public String getFiles() {
            return files;
        }

        /**
         * Returns the raw flags value, which is 1 for messages built by the local factories.
         */
        public int getFromDriver() {
            return flags;
        }

        /**
         * Only files is cleared; text, ej and flags keep their values.
         */
        public void clearFiles() {
            this.files = null;
        }
    }
}
