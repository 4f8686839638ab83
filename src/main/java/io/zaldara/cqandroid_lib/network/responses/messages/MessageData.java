/*
 * One message part as the server sends it, mapped field by field by Gson from snake_case keys.
 * Nested objects reuse MessageFrom for the sender, Attachment for files and MessageMetaData for
 * replied, loading and vote flags. Every mapped field has a setter, so a parsed message can be
 * edited in place. sourceJsonData is transient, so Gson skips it and it is set only through its
 * setter.
 */
package io.zaldara.cqandroid_lib.network.responses.messages;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

import java.util.List;

public class MessageData {
    @SerializedName("id")
    private String id;

    @SerializedName("random_id")
    private String randomId;

    /**
     * status, type, direction, sentVia and replyType are free strings; nothing here checks them
     * against a fixed set of values.
     */
    @SerializedName("status")
    private String status;

    @SerializedName("type")
    private String type;

    @SerializedName("conversation")
    private String conversation;

    /**
     * Kept as the raw string from the server, with no date parsing.
     */
    @SerializedName("created")
    private String created;

    @SerializedName("body")
    private String body;

    /**
     * A JsonElement, so any JSON shape under body_json (object, array, primitive or JSON null) is
     * kept as it came, beside the plain text in body.
     */
    @SerializedName("body_json")
    private JsonElement bodyJson;

    @SerializedName("from")
    private MessageFrom messageFrom;

    @SerializedName("sent_via")
    private String sentVia;

    /**
     * A missing key gives false; the getter and setter are named isFirst and setFirst.
     */
    @SerializedName("first")
    private boolean isFirst;

    @SerializedName("direction")
    private String direction;

    /**
     * Null, not an empty list, when the key is absent.
     */
    @SerializedName("attachments")
    private List<Attachment> attachments;

    @SerializedName("meta_data")
    private MessageMetaData messageMetaData;

    /**
     * Boxed, so it has three states: true, false, or null when the key is absent.
     */
    @SerializedName("read")
    private Boolean read;

    @SerializedName("reply_type")
    private String replyType;

    /**
     * Unix seconds after which the message is no longer shown; null for a message that stays.
     */
    @SerializedName("expiration_time")
    private Long expirationTime;

    // The message as it came from the server, kept for the chat web view
    private transient JSONObject sourceJsonData;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRandomId() {
        return randomId;
    }

    public void setRandomId(String randomId) {
        this.randomId = randomId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getConversation() {
        return conversation;
    }

    public void setConversation(String conversation) {
        this.conversation = conversation;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public JsonElement getBodyJson() {
        return bodyJson;
    }

    public void setBodyJson(JsonElement bodyJson) {
        this.bodyJson = bodyJson;
    }

    public MessageFrom getMessageFrom() {
        return messageFrom;
    }

    public void setMessageFrom(MessageFrom messageFrom) {
        this.messageFrom = messageFrom;
    }

    public String getSentVia() {
        return sentVia;
    }

    public void setSentVia(String sentVia) {
        this.sentVia = sentVia;
    }

    /**
     * Uses org.json's JSONObject, not Gson's JsonObject as DataConversation does; Gson neither
     * reads nor writes it, so it is null until setSourceJsonData runs.
     */
    public JSONObject getSourceJsonData() {
        return sourceJsonData;
    }

    public void setSourceJsonData(JSONObject sourceJsonData) {
        this.sourceJsonData = sourceJsonData;
    }

    public boolean isFirst() {
        return isFirst;
    }

    public void setFirst(boolean isFirst) {
        this.isFirst = isFirst;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    /**
     * Returns the field itself, so changes the caller makes to the list show up in this message.
     */
    public List<Attachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }

    public MessageMetaData getMessageMetaData() {
        return messageMetaData;
    }

    public void setMessageMetaData(MessageMetaData messageMetaData) {
        this.messageMetaData = messageMetaData;
    }

    /**
     * The boxed value is returned as is; unboxing it into a boolean throws NullPointerException
     * when the key was absent.
     */
    public Boolean getRead() {
        return read;
    }

    public void setRead(Boolean read) {
        this.read = read;
    }

    public Long getExpirationTime() {
        return expirationTime;
    }

    public void setExpirationTime(Long expirationTime) {
        this.expirationTime = expirationTime;
    }

    public String getReplyType() {
        return replyType;
    }

    public void setReplyType(String replyType) {
        this.replyType = replyType;
    }
}
