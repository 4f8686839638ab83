// Stands in for the chat's realtime websocket service: a client connects to
// /websocket/<channel>.<appId>.<userId>/.../ping?auth_token=T and gets each event of its channels
// as one JSON text frame {channel, tag, time, data}. Loopback only.
package chatserver

import com.google.gson.JsonObject
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import org.java_websocket.WebSocket
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.server.WebSocketServer

class RealtimeServer(private val chat: ChatServer) : WebSocketServer(InetSocketAddress(InetAddress.getLoopbackAddress(), 0)) {
    private val started = CountDownLatch(1)
    private val tags = AtomicLong()

    /** A connection's user and the channels it subscribed to. */
    private class Subscription(val userId: String, val channels: List<String>)

    /** Starts listening; gives the port. */
    fun open(): Int {
        isReuseAddr = true
        start()
        started.await(10, TimeUnit.SECONDS)
        return port
    }

    override fun onStart() {
        started.countDown()
    }

    override fun onOpen(conn: WebSocket, handshake: ClientHandshake) {
        val uri = URI(handshake.resourceDescriptor)
        val token = uri.rawQuery?.split("&")?.map { it.split("=", limit = 2) }?.find { it[0] == "auth_token" }?.getOrNull(1)
        val userId = chat.userIdOfToken(token)
        if (userId == null) {
            conn.close(4001, "Unauthorized")
            return
        }
        val channels = uri.path.removePrefix("/websocket/").split("/").filter { it.isNotEmpty() }
        conn.setAttachment(Subscription(userId, channels))
        // Pop-ups launched for every user reach each new connection.
        chat.popUps.forEach { push(userId, "popup", it) }
    }

    /** Sends the event to each connection of the user that subscribed to the channel for it. */
    fun push(userId: String, channelName: String, data: JsonObject) {
        for (conn in connections) {
            val subscription = conn.getAttachment<Subscription>() ?: continue
            if (subscription.userId != userId) continue
            val channel = subscription.channels.find { it.substringBefore('.') == channelName } ?: continue
            val frame = JsonObject().apply {
                addProperty("channel", channel)
                addProperty("tag", tags.incrementAndGet().toString())
                addProperty("time", (System.currentTimeMillis() / 1000).toString())
                add("data", data)
            }
            conn.send(frame.toString())
        }
    }

    override fun onClose(conn: WebSocket, code: Int, reason: String?, remote: Boolean) {}

    override fun onMessage(conn: WebSocket, message: String) {}

    override fun onError(conn: WebSocket?, ex: Exception) {
        ex.printStackTrace()
    }
}
