package io.zaldara.cqandroid_lib.wss;

import android.content.Context;

import java.util.List;

import io.reactivex.Observer;
import io.zaldara.cqandroid_lib.wss.response.WssResponse;

/**
 * The realtime connection of the authorised user: one socket on the given channels, whose frames
 * go to the observers. A new connect replaces the previous socket.
 */
public class WssService {
    private final Context context;
    private ClientWebSocket clientWebSocket;

    public WssService(Context context) {
        this.context = context;
    }

    public synchronized void connect(String authToken, String appId, List<Channel> channels, List<Observer<WssResponse>> observers) {
        close();
        clientWebSocket = new ClientWebSocket(context, authToken, appId, channels, observers);
        clientWebSocket.connect();
    }

    public synchronized boolean isConnected() {
        return clientWebSocket != null && clientWebSocket.isConnected();
    }

    public synchronized void close() {
        if (clientWebSocket != null) {
            clientWebSocket.close();
            clientWebSocket = null;
        }
    }
}
