/*
 * Generic envelope for a server reply: a meta block with status and error, plus a data payload
 * whose type T a subclass fixes.
 */
package io.zaldara.cqandroid_lib.network.responses;

import com.google.gson.annotations.SerializedName;

public class BaseResponse<T> {
    @SerializedName("meta")
    private Meta meta;

    @SerializedName("data")
    private T data;

    public Meta getMeta() {
        return meta;
    }

    public T getData() {
        return data;
    }
}
