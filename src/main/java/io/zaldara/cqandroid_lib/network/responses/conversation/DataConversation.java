/*
 * Summary of one conversation as the server sends it: its id, last message part, last update time,
 * counts of parts and unread parts, and the last admin. Gson fills the annotated fields, and the
 * setters let the summary be changed after parsing.
 */
package io.zaldara.cqandroid_lib.network.responses.conversation;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import io.zaldara.cqandroid_lib.network.responses.messages.MessageData;
import io.zaldara.cqandroid_lib.network.responses.messages.MessageFrom;

public class DataConversation {
    @SerializedName("id")
    private String id;

    /**
     * The last part reuses the MessageData shape of message lists; it is null if the key is
     * missing.
     */
    @SerializedName("part_last")
    private MessageData partLast;

    /**
     * Kept as the raw string from the server; no date parsing happens here.
     */
    @SerializedName("last_update")
    private String lastUpdate;

    /**
     * Boxed, so a missing key stays null, unlike unreadPartsCount, which falls back to 0.
     */
    @SerializedName("parts_count")
    private Integer partsCount;

    @SerializedName("unread_parts_count")
    private int unreadPartsCount;

    /**
     * Only the admin's id and name are mapped, through MessageFrom.
     */
    @SerializedName("last_admin")
    private MessageFrom lastAdmin;

    // The conversation as it came from the server, kept for the chat web view
    private transient JsonObject sourceJsonData;

    public String getId() {
        return id;
    }

    public MessageData getPartLast() {
        return partLast;
    }

    public void setPartLast(MessageData partLast) {
        this.partLast = partLast;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public Integer getPartsCount() {
        return partsCount;
    }

    public void setPartsCount(Integer partsCount) {
        this.partsCount = partsCount;
    }

    public int getUnreadPartsCount() {
        return unreadPartsCount;
    }

    public void setUnreadPartsCount(int unreadPartsCount) {
        this.unreadPartsCount = unreadPartsCount;
    }

    public MessageFrom getLastAdmin() {
        return lastAdmin;
    }

    public void setLastAdmin(MessageFrom lastAdmin) {
        this.lastAdmin = lastAdmin;
    }

    public JsonObject getSourceJsonData() {
        return sourceJsonData;
    }

    /**
     * Gson skips transient fields, so this stays null after parsing until it is set here.
     */
    public void setSourceJsonData(JsonObject sourceJsonData) {
        this.sourceJsonData = sourceJsonData;
    }
}
