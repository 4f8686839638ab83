package io.zaldara.cqandroid_lib.network.responses.messages;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MessagesResponse {
    @SerializedName("meta")
    private MetaMessages meta;

    @SerializedName("data")
    private List<MessageData> data;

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
}
