/*
 * Reply data holding a single Attachment under the attachment key; null if that key is absent.
 */
package io.zaldara.cqandroid_lib.network.responses.messages;

import com.google.gson.annotations.SerializedName;

public class ReplyFileData {
    @SerializedName("attachment")
    private Attachment attachment;

    public Attachment getAttachment() {
        return attachment;
    }
}
