/*
 * A file attached to a message: its URL and size, both settable after parsing.
 */
package io.zaldara.cqandroid_lib.network.responses.messages;

import com.google.gson.annotations.SerializedName;

public class Attachment {
    @SerializedName("url")
    private String url;

    /**
     * A long, so sizes past the int range fit; a missing key gives 0.
     */
    @SerializedName("size")
    private long size;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
