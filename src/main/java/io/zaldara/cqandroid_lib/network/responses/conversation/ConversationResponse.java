/*
 * Binds BaseResponse's payload to DataConversation, giving Gson a concrete type for the data key.
 */
package io.zaldara.cqandroid_lib.network.responses.conversation;

import io.zaldara.cqandroid_lib.network.responses.BaseResponse;

public class ConversationResponse extends BaseResponse<DataConversation> {
}
