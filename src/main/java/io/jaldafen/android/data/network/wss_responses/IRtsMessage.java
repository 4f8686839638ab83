package io.jaldafen.android.data.network.wss_responses;

/**
 * A realtime (websocket) event that knows how to apply itself.
 */
public interface IRtsMessage {
    void process();
}
