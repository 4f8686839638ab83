package io.zaldara.cqandroid_lib.wss;

import java.util.List;

/**
 * One websocket channel subscription: its name and the params appended after the app id.
 */
public class Channel {
    private final String channelName;
    private final List<String> params;

    public Channel(String channelName, List<String> params) {
        this.channelName = channelName;
        this.params = params;
    }

    public String getChannelName() {
        return channelName;
    }

    public boolean hasParams() {
        return params != null && !params.isEmpty();
    }

    public Iterable<String> getParams() {
        return params;
    }
}
