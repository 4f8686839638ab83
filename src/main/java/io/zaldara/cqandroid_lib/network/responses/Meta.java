/*
 * Status block of a server reply: a numeric status and an error text. The error is null when its
 * key is absent, and only the status has a setter.
 */
package io.zaldara.cqandroid_lib.network.responses;

import com.google.gson.annotations.SerializedName;

public class Meta {
    @SerializedName("status")
    private int status;

    @SerializedName("error")
    private String error;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getError() {
        return error;
    }
}
