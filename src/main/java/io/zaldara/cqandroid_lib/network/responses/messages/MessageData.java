package io.zaldara.cqandroid_lib.network.responses.messages;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class MessageData {
    @SerializedName("id")
    private String id;

    @SerializedName("random_id")
    private String randomId;

    @SerializedName("status")
    private String status;

    @SerializedName("type")
    private String type;

    @SerializedName("conversation")
    private String conversation;

    @SerializedName("created")
    private String created;

    @SerializedName("body")
    private String body;

    @SerializedName("body_json")
    private JsonElement bodyJson;

    @SerializedName("from")
    private MessageFrom messageFrom;

    @SerializedName("sent_via")
    private String sentVia;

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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public String getConversation() {
        return conversation;
    }

    public String getCreated() {
        return created;
    }

    public String getBody() {
        return body;
    }

    public JsonElement getBodyJson() {
        return bodyJson;
    }

    public MessageFrom getMessageFrom() {
        return messageFrom;
    }

    public String getSentVia() {
        return sentVia;
    }

    public JSONObject getSourceJsonData() {
        return sourceJsonData;
    }

    public void setSourceJsonData(JSONObject sourceJsonData) {
        this.sourceJsonData = sourceJsonData;
    }
}
