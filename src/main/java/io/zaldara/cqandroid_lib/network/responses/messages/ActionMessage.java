package io.zaldara.cqandroid_lib.network.responses.messages;

import com.google.gson.annotations.SerializedName;

/**
 * An action (button) of a bot message: its id and the id of the message it belongs to.
 */
public class ActionMessage {
    @SerializedName("id")
    private String id;

    @SerializedName("message_id")
    private String messageId;

    public String getId() {
        return id;
    }

    public String getMessageId() {
        return messageId;
    }
}
