/*
 * Reply data for starting a conversation: the JSON key conversation holds just the conversation's
 * id as a string.
 */
package io.zaldara.cqandroid_lib.network.responses.conversation;

import com.google.gson.annotations.SerializedName;

public class StartConversationData {
    @SerializedName("conversation")
    private String conversationId;

    public String getConversationId() {
        return conversationId;
    }
}
