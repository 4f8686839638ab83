/*
 * Keeps one WebSocket open to a realtime service and hands every text message it receives to a
 * list of observers. The connection URL carries the subscribed channels, the auth token and the
 * last tag and time saved from earlier messages, so a new connection can resume from that point.
 * connect does its work on a new thread that holds this object's lock, and replaces any socket
 * that already exists. Each incoming message saves its tag and time in shared preferences before
 * the observers see it. isConnected becomes true once a handshake succeeds and false on failure,
 * on close, or when the current socket disconnects.
 */
package io.zaldara.cqandroid_lib.wss;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;

import io.zaldara.cqandroid_lib.utils.SharedPreferencesLib;
import io.zaldara.cqandroid_lib.wss.response.WssResponse;
import io.reactivex.Observer;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

public class ClientWebSocket {
    private final static String TAG = "ClientWebSocket";
    private final Context context;
    private final String authToken;
    private final String appId;
    /**
     * Keys are scoped by appId, so an appId of "A" stores under "TAG_A" and "TIME_A".
     */
    private final String shPrefTagKey;        //ключ для хранения тега ответа веб сокета
    private final String shPrefTimeKey;       //ключ для хранения времени ответа веб сокета
    private WebSocket webSocket;
    private final List<Channel> channels;
    private final SocketListener socketListener;
    private boolean isConnected = false;

    ClientWebSocket(Context context, String authToken, String appId, List<Channel> channels, List<Observer<WssResponse>> observers) {
        this.context = context;
        this.authToken = authToken;
        this.appId = appId;
        this.channels = channels;
        shPrefTagKey = "TAG_" + appId;
        shPrefTimeKey = "TIME_" + appId;
        socketListener = new SocketListener();
        socketListener.setObservers(observers);
    }

    public void connect() {
        // webSocket.connect blocks until the handshake ends, so it runs off the caller's thread;
        // the lock makes overlapping connect calls run one after another.
        new Thread(() -> { synchronized (ClientWebSocket.this) {
            if (webSocket != null) {
                reconnect();
            } else {
                String urlStr = "";
                try {
                    urlStr = getUrl();
                } catch (UnsupportedEncodingException e) {
                    Log.e(TAG, "UnsupportedEncodingException: " + e.toString());
                }
                try {
                    webSocket = new WebSocketFactory().createSocket(new URI(urlStr));
                    webSocket.addListener(socketListener);
                    webSocket.connect();
                    isConnected = true;
                } catch (WebSocketException e) {
                    e.printStackTrace();
                    isConnected = false;
                    Log.e(TAG, "WebSocketException: " + e.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                    isConnected = false;
                    Log.e(TAG, "IOException: " + e.toString());
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                    isConnected = false;
                    Log.e(TAG, "URISyntaxException: " + e.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    isConnected = false;
                    Log.e(TAG, "Just exception: " + e.toString());
                }
            }
        }}).start();
    }

    /**
     * The connect started here waits for the lock held by the caller, then finds webSocket null
     * and builds a fresh URL that holds the latest saved tag and time.
     */
    private void reconnect() {
        close();
        connect();
    }

    void close() {
        if (webSocket != null) {
            webSocket.disconnect();
            // Clearing the field makes the next connect build a new socket instead of calling
            // reconnect again.
            webSocket = null;
        }
        isConnected = false;
    }

    boolean isConnected() {
        return isConnected;
    }

    /**
     * For example, channels ping and conversation with param "5", appId "A" and token "T" give
     * base + "ping/conversation.A.5?auth_token=T", with tag and time added when they are stored.
     */
    private String getUrl() throws UnsupportedEncodingException {
        StringBuilder stringBuilder = new StringBuilder();
        // The system property carrot.wssUrl, when set, points the socket at another server.
        stringBuilder.append(System.getProperty("carrot.wssUrl", "wss://realtime-services.zaldara.io/websocket/"));

        //channels
        if (channels != null) {
            for (Channel channel : channels) {
                stringBuilder.append(getChanelStr(channel));
            }
            if (channels.size() > 0) {
                // Drops the "/" that the last channel segment ends with.
                stringBuilder.setLength(stringBuilder.length() - 1);
            }
        }

        //token
        stringBuilder.append("?auth_token=");
        stringBuilder.append(authToken);


        //tag, time
        String lastTag = getLastTag();
        String lastTime = getLastTime();
        // Tag and time are left out of the query when the stored value is empty.
        if(!lastTag.isEmpty()){
            stringBuilder.append("&");
            stringBuilder.append("tag=");
            stringBuilder.append(lastTag);
        }
        if(!lastTime.isEmpty()){
            stringBuilder.append("&");
            stringBuilder.append("time=");
            // URLEncoder encodes spaces as "+", and the replace turns them into "%20", so "a b"
            // becomes "a%20b".
            stringBuilder.append(URLEncoder.encode(lastTime, "utf-8").replace("+", "%20"));
        }

        return  stringBuilder.toString();
    }

    /**
     * Builds "name.appId.param1.param2/"; ping gets no appId, and an empty name gives "" so it
     * adds nothing to the URL.
     */
    private String getChanelStr(Channel channel) {
        StringBuilder chanelStr = new StringBuilder(channel.getChannelName());

        if (!TextUtils.isEmpty(chanelStr)) {
            if (!chanelStr.toString().equals(ChannelEnum.ping.name())) {
                chanelStr.append(".");
                chanelStr.append(appId);
            }
            if (channel.hasParams()) {
                for (String param : channel.getParams()) {
                    chanelStr.append(".");
                    chanelStr.append(param);
                }
            }
            chanelStr.append("/");
            return chanelStr.toString();
        }
        return "";
    }

    private String getLastTag(){
        return SharedPreferencesLib.getString(context, shPrefTagKey);
    }

    private String getLastTime(){
        return SharedPreferencesLib.getString(context, shPrefTimeKey);
    }

    String getAppId() {
        return appId;
    }

    /**
     * Created once in the constructor and added to each new socket, so the observer list carries
     * over across reconnects.
     */
    public class SocketListener extends WebSocketAdapter {
        private List<Observer<WssResponse>> observers;

        void setObservers(List<Observer<WssResponse>> observers){
            this.observers = observers;
        }

        @Override
        public void onConnected(WebSocket websocket, Map<String, List<String>> headers) throws Exception {
            super.onConnected(websocket, headers);
        }

        @Override
        public void onTextMessage(WebSocket websocket, String text) throws Exception {
            super.onTextMessage(websocket, text);

            //парсит ответ в объект, сохраняет tag и time
            JsonParser jsonParser = new JsonParser();
            JsonElement responseElement = jsonParser.parse(text);
            WssResponse response = WssResponse.fromJson(responseElement);

            // Tag and time are saved before the observers run, so a reconnect started by an
            // observer resumes after this message.
            SharedPreferencesLib.saveString(context, shPrefTagKey, response.getTag());
            SharedPreferencesLib.saveString(context, shPrefTimeKey, response.getTime());

            if (observers != null) {
                // Observers are called one after another on the thread that delivers the message.
                for (Observer<WssResponse> observer : this.observers) {
                    observer.onNext(response);
                }
            }
        }


        @Override
        public void onError(WebSocket websocket, WebSocketException cause) {
            // Errors are only logged; the connection flag changes only in onDisconnected, close,
            // or a failed connect.
            Log.i(TAG, "Error -->" + cause.getMessage());
        }

        @Override
        public void onDisconnected(WebSocket websocket, WebSocketFrame serverCloseFrame,
                                   WebSocketFrame clientCloseFrame, boolean closedByServer) throws Exception {
            super.onDisconnected(websocket, serverCloseFrame, clientCloseFrame, closedByServer);
            // The identity check stops a late disconnect from a replaced socket from marking the
            // newer socket as disconnected.
            if (websocket == webSocket) {
                isConnected = false;
            }
        }
    }
}
