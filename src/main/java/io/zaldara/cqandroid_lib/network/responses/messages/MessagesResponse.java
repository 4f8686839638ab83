/*
 * A page of messages: its meta, which adds next_after to the usual status and error, and the list
 * of messages. It does not extend BaseResponse, whose meta is plain Meta, and declares meta as
 * MetaMessages itself. sourceData is transient, so Gson leaves it null and only setSourceData
 * fills it.
 */
package io.zaldara.cqandroid_lib.network.responses.messages;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MessagesResponse {
    @SerializedName("meta")
    private MetaMessages meta;

    @SerializedName("data")
    private List<MessageData> data;

    // The messages as they came from the server, handed to the chat web view
    private transient JsonElement sourceData;

    public MetaMessages getMeta() {
        return meta;
    }

    public void setMeta(MetaMessages meta) {
        this.meta = meta;
    }

    public List<MessageData> getData() {
        return data;
    }

    public void setData(List<MessageData> data) {
        this.data = data;
    }

    public JsonElement getSourceData() {
        return sourceData;
    }

    public void setSourceData(JsonElement sourceData) {
        this.sourceData = sourceData;
    }
}
