package io.jaldafen.android.data.network.wss_responses;

import io.zaldara.cqandroid_lib.network.responses.messages.MessageData;

/**
 * A reply that arrived over the websocket.
 */
public class ConversationReplyMessage extends MessageData {
}
