/*
 * Represents a real-time conversation typing event; processing it passes the message itself to the
 * library service's adminTyping call.
 */
package io.jaldafen.android.data.network.wss_responses;

import io.zaldara.cqandroid_lib.network.responses.messages.MessageData;
import io.jaldafen.android.core.main.CarrotInternal;

public class ConversationTypingResponse extends MessageData implements IRtsMessage {

    @Override
    public void process() {
        CarrotInternal.getLibComponent().getCarrotService().adminTyping(this);
    }
}
