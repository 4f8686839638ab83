/*
 * Meta of a message page: it adds the next_after string from the server, which is null when the
 * key is absent.
 */
package io.zaldara.cqandroid_lib.network.responses.messages;

import com.google.gson.annotations.SerializedName;

import io.zaldara.cqandroid_lib.network.responses.Meta;

public class MetaMessages extends Meta {
    @SerializedName("next_after")
    private String nextAfter;

    public String getNextAfter() {
        return nextAfter;
    }
}
