/*
 * Per-message flags: whether it was replied to, whether it is loading, and a vote. All are boxed,
 * so each is null when the server leaves its key out, and each has a setter for changes after
 * parsing.
 */
package io.zaldara.cqandroid_lib.network.responses.messages;

import com.google.gson.annotations.SerializedName;

public class MessageMetaData {
    @SerializedName("replied")
    private Boolean replied;

    @SerializedName("loading")
    private Boolean loading;

    @SerializedName("vote")
    private Integer vote;

    public Boolean getReplied() {
        return replied;
    }

    public void setReplied(Boolean replied) {
        this.replied = replied;
    }

    public Boolean getLoading() {
        return loading;
    }

    public void setLoading(Boolean loading) {
        this.loading = loading;
    }

    public Integer getVote() {
        return vote;
    }

    public void setVote(Integer vote) {
        this.vote = vote;
    }
}
