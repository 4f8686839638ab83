/*
 * Holds a user record read from JSON through Gson, each field bound to its snake_case key by
 * @SerializedName. There are no setters, so outside code can only read the values.
 */
package io.zaldara.cqandroid_lib.models;

import com.google.gson.annotations.SerializedName;

public class User {
    @SerializedName("id")
    private String id;

    @SerializedName("token")
    private String token;

    /**
     * A missing key leaves the booleans false and the unread count 0, because the class gives its
     * fields no initial values.
     */
    @SerializedName("has_conversations")
    private boolean hasConversations;

    @SerializedName("is_banned")
    private boolean isBanned;

    @SerializedName("conversations_unread")
    private int conversationsUnread;

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public boolean getHasConversations() {
        return hasConversations;
    }

    public boolean isBanned() {
        return isBanned;
    }

    public int getConversationsUnread() {
        return conversationsUnread;
    }
}
