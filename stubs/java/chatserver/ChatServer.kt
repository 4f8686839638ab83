// Stands in for the chat SDK's backend (the REST API behind io.zaldara.cqandroid_lib.CarrotApi,
// its realtime websocket and the chat web page): users, conversations, messages, votes, bot
// answers and files kept in memory, seeded from stubs/data/chat.json. Each reply of the user is
// answered by the agent over the websocket. It listens on loopback only.
package chatserver

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import stubserver.Request
import stubserver.gson

/**
 * start() binds the HTTP server to a free port, builds the three urls from it, opens the
 * RealtimeServer and only then seeds, because seeded attachment urls are built from baseUrl; the
 * urls and seeded data exist only after start(). Every /v1/ call except POST users/auth needs an
 * auth_token that auth() issued, and route() maps it to a user id. Paths naming another user
 * answer 403, while another user's conversation or part answers 404. Messages are JsonObjects
 * appended to a conversation's parts and served as they are, so later votes and answers show
 * through the same objects. HTTP worker threads, the reply thread and the realtime server share
 * these maps and lists.
 */
class ChatServer(private val dataDir: File = File("stubs/data"), private val replyDelayMs: Long = 200) {
    private val data = JsonParser.parseString(File(dataDir, "chat.json").readText()).asJsonObject
    private val agent = data.getAsJsonObject("agent")
    val popUps: List<JsonObject> = data.getAsJsonArray("popups").map { it.asJsonObject }
    private val users = ConcurrentHashMap<String, JsonObject>()          // chat user id -> user
    private val tokens = ConcurrentHashMap<String, String>()            // token -> user id
    private val conversations = CopyOnWriteArrayList<JsonObject>()      // with "user_id" and "parts"
    private val uploads = ConcurrentHashMap<String, ByteArray>()        // file name -> content
    val events = CopyOnWriteArrayList<JsonObject>()
    val userProps = CopyOnWriteArrayList<JsonObject>()
    private var nextId = 1
    private val scheduler = Executors.newSingleThreadScheduledExecutor { r -> Thread(r, "chatserver-replies").apply { isDaemon = true } }
    private var http: HttpServer? = null
    private val sockets = RealtimeServer(this)

    lateinit var baseUrl: String      // REST root, e.g. http://127.0.0.1:PORT/v1/
    lateinit var wssUrl: String       // websocket root, e.g. ws://127.0.0.1:PORT/websocket/
    lateinit var dialogUrl: String    // the chat page the SDK's web view loads

    /** The data set's conversations, once the files' urls are known. */
    private fun seed() {
        for (c in data.getAsJsonArray("conversations")) {
            val seed = c.asJsonObject
            val conversation = JsonObject().apply {
                addProperty("id", seed["id"].asString); addProperty("user_id", seed["user_id"].asString)
                add("parts", JsonArray())
            }
            conversations.add(conversation)
            var created = 1_700_000_000L
            for (m in seed.getAsJsonArray("messages")) {
                val s = m.asJsonObject
                val fromAgent = s["from"].asString == "agent"
                val message = newMessage(conversation, s["body"].asString, fromAgent, s["type"]?.asString ?: "reply", created)
                created += 60
                s["attachment"]?.let { name ->
                    val file = File(dataDir, "files/${name.asString}")
                    message.add("attachments", JsonArray().apply { add(attachment(name.asString, file.length())) })
                }
                if (s["expired"]?.asBoolean == true) message.addProperty("expiration_time", 1L)
                s["buttons"]?.let { message.add("body_json", JsonObject().apply { add("buttons", it) }) }
            }
        }
    }

    fun start(): ChatServer {
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        s.createContext("/") { ex -> handle(ex) }
        s.executor = Executors.newCachedThreadPool { r -> Thread(r, "chatserver").apply { isDaemon = true } }
        s.start()
        http = s
        baseUrl = "http://127.0.0.1:${s.address.port}/v1/"
        dialogUrl = "http://127.0.0.1:${s.address.port}/widget/dialog/"
        wssUrl = "ws://127.0.0.1:${sockets.open()}/websocket/"
        seed()
        return this
    }

    fun stop() {
        http?.stop(0)
        sockets.stop(1000)
        scheduler.shutdownNow()
    }

    // --- state, for the realtime server and for tests

    fun userIdOfToken(token: String?): String? = token?.let { tokens[it] }

    fun user(id: String): JsonObject? = users[id]

    fun conversationsOf(userId: String): List<JsonObject> = conversations.filter { it["user_id"].asString == userId }

    fun message(id: String): JsonObject? =
        conversations.asSequence().flatMap { it.getAsJsonArray("parts").asSequence() }.map { it.asJsonObject }.find { it["id"].asString == id }

    @Synchronized
    fun parts(conversationId: String): List<JsonObject> =
        conversation(conversationId)?.getAsJsonArray("parts")?.map { it.asJsonObject } ?: emptyList()

    private fun conversation(id: String): JsonObject? = conversations.find { it["id"].asString == id }

    @Synchronized
    private fun newMessage(conversation: JsonObject, body: String, fromAgent: Boolean, type: String = "reply",
                           created: Long = System.currentTimeMillis() / 1000, randomId: String? = null): JsonObject {
        val userId = conversation["user_id"].asString
        val message = JsonObject().apply {
            addProperty("id", "m${nextId++}"); addProperty("random_id", randomId?.takeIf { it.isNotEmpty() })
            addProperty("status", "loaded"); addProperty("type", type)
            addProperty("conversation", conversation["id"].asString); addProperty("created", created.toString())
            addProperty("body", body)
            add("from", if (fromAgent) agent.deepCopy() else JsonObject().apply { addProperty("id", userId); addProperty("name", "") })
            addProperty("sent_via", "app"); addProperty("direction", if (fromAgent) "a2u" else "u2a")
            addProperty("first", conversation.getAsJsonArray("parts").size() == 0)
            add("attachments", JsonArray())
            add("meta_data", JsonObject())
            addProperty("read", !fromAgent)
        }
        conversation.getAsJsonArray("parts").add(message)
        conversation.addProperty("last_update", created.toString())
        return message
    }

    private fun attachment(name: String, size: Long) = JsonObject().apply {
        addProperty("url", "${baseUrl}files/$name"); addProperty("size", size); addProperty("name", name)
    }

    /** The conversation as the API gives it: its last part, counts and last agent. */
    private fun conversationJson(c: JsonObject): JsonObject {
        val parts = c.getAsJsonArray("parts").map { it.asJsonObject }
        return JsonObject().apply {
            addProperty("id", c["id"].asString)
            add("part_last", parts.lastOrNull())
            addProperty("last_update", c["last_update"]?.asString ?: "0")
            addProperty("parts_count", parts.size)
            addProperty("unread_parts_count", parts.count { !it["read"].asBoolean })
            add("last_admin", parts.lastOrNull { it["direction"].asString == "a2u" }?.get("from"))
        }
    }

    /** The agent answers the user's reply a moment later, over the websocket. */
    private fun answerLater(conversation: JsonObject, userText: String) {
        scheduler.schedule({
            val reply = newMessage(conversation, "${agent["name"].asString}: we got your message \"$userText\"", true)
            sockets.push(conversation["user_id"].asString, "conversation_reply", reply)
        }, replyDelayMs, TimeUnit.MILLISECONDS)
    }

    // --- HTTP

    private fun handle(ex: HttpExchange) {
        try {
            val body = ex.requestBody.readBytes()
            val rawPath = ex.requestURI.path
            when {
                rawPath.startsWith("/widget/dialog") -> send(ex, 200, DIALOG_PAGE.toByteArray(), "text/html; charset=utf-8")
                rawPath.startsWith("/v1/files/") -> {
                    val bytes = file(rawPath.removePrefix("/v1/files/"))
                    if (bytes == null) send(ex, 404, meta(404, "File not found").toString().toByteArray(), "application/json")
                    else send(ex, 200, bytes, "application/octet-stream")
                }
                rawPath.startsWith("/v1/") -> {
                    val req = Request(ex, rawPath.removePrefix("/v1/").trimEnd('/'), body)
                    val (status, answer) = route(req)
                    send(ex, status, answer.toString().toByteArray(), "application/json; charset=utf-8")
                }
                else -> send(ex, 404, "{}".toByteArray(), "application/json")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            send(ex, 500, meta(500, e.toString()).toString().toByteArray(), "application/json")
        }
    }

    private fun send(ex: HttpExchange, status: Int, bytes: ByteArray, type: String) {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun meta(status: Int, error: String? = null) = JsonObject().apply {
        add("meta", JsonObject().apply { addProperty("status", status); error?.let { addProperty("error", it) } })
    }

    private fun ok(data: JsonElement?, metaExtra: (JsonObject) -> Unit = {}) = 200 to meta(200).apply {
        metaExtra(getAsJsonObject("meta")); add("data", data)
    }

    private fun route(req: Request): Pair<Int, JsonObject> {
        val p = req.path.split("/")
        if (req.method == "POST" && req.path == "users/auth") return auth(req)
        val userId = userIdOfToken(req.q("auth_token")) ?: return 401 to meta(401, "Unauthorized")
        return when {
            req.method == "GET" && req.path == "settings" -> ok(data.getAsJsonObject("settings"))
            p[0] == "users" && p.size >= 2 && p[1] != userId -> 403 to meta(403, "Forbidden")
            req.method == "GET" && p[0] == "users" && p.size == 2 -> ok(users[userId])
            req.method == "POST" && p[0] == "users" && p.getOrNull(2) == "props" -> {
                userProps.add(JsonObject().apply { addProperty("user_id", userId); add("props", JsonParser.parseString(req.field("props") ?: "[]")) })
                ok(null)
            }
            req.method == "POST" && p[0] == "users" && p.getOrNull(2) == "events" -> {
                events.add(JsonObject().apply {
                    addProperty("user_id", userId); addProperty("event", req.field("event")); addProperty("params", req.field("params"))
                })
                ok(null)
            }
            req.method == "GET" && p[0] == "users" && p.getOrNull(2) == "conversations" ->
                ok(JsonArray().apply { conversationsOf(userId).forEach { add(conversationJson(it)) } })
            req.method == "POST" && p[0] == "users" && p.getOrNull(2) == "conversations" -> startConversation(req, userId)
            p[0] == "conversations" && p.size >= 2 && p[1] != "parts" && conversation(p[1])?.get("user_id")?.asString != userId ->
                404 to meta(404, "Conversation not found")
            req.method == "GET" && p[0] == "conversations" && p.size == 2 -> ok(conversationJson(conversation(p[1])!!))
            req.method == "GET" && p[0] == "conversations" && p.getOrNull(2) == "parts" -> page(p[1], req.q("after"))
            req.method == "POST" && p[0] == "conversations" && p.getOrNull(2) == "reply" -> reply(req, conversation(p[1])!!, userId)
            p[0] == "conversations" && p.getOrNull(1) == "parts" && p.size == 4 -> partAction(req, p[2], p[3], userId)
            else -> 404 to meta(404, "Not found")
        }
    }

    private fun auth(req: Request): Pair<Int, JsonObject> {
        if (req.field("api_key") != data["api_key"].asString || req.field("auth_key") != data["auth_key"].asString) {
            return 401 to meta(401, "Wrong api key or auth key")
        }
        val userId = req.field("user_id") ?: return 400 to meta(400, "user_id is required")
        val user = users.getOrPut(userId) { JsonObject().apply { addProperty("id", userId); addProperty("is_banned", false) } }
        val token = UUID.randomUUID().toString().replace("-", "")
        tokens[token] = userId
        user.addProperty("token", token)
        user.addProperty("has_conversations", conversationsOf(userId).isNotEmpty())
        user.addProperty("conversations_unread", conversationsOf(userId).sumOf { c -> c.getAsJsonArray("parts").count { !it.asJsonObject["read"].asBoolean } })
        return ok(user)
    }

    /** A page of PAGE parts, oldest first: the newest without after, else those before the part after names. */
    private fun page(conversationId: String, after: String?): Pair<Int, JsonObject> {
        val parts = parts(conversationId)
        val end = if (after.isNullOrEmpty()) parts.size else parts.indexOfFirst { it["id"].asString == after }.takeIf { it >= 0 }
            ?: return 400 to meta(400, "Unknown cursor")
        val start = (end - PAGE).coerceAtLeast(0)
        return ok(JsonArray().apply { parts.subList(start, end).forEach { add(it) } }) { meta ->
            if (start > 0) meta.addProperty("next_after", parts[start]["id"].asString)
        }
    }

    private fun startConversation(req: Request, userId: String): Pair<Int, JsonObject> {
        val conversation = JsonObject().apply {
            addProperty("id", "c${nextId++}"); addProperty("user_id", userId); add("parts", JsonArray())
        }
        conversations.add(conversation)
        val text = addUserPart(req, conversation, userId)
        answerLater(conversation, text)
        return ok(JsonObject().apply { addProperty("conversation", conversation["id"].asString) })
    }

    private fun reply(req: Request, conversation: JsonObject, userId: String): Pair<Int, JsonObject> {
        val hasFile = req.parts.any { it.fileName != null }
        val text = addUserPart(req, conversation, userId)
        val message = conversation.getAsJsonArray("parts").last().asJsonObject
        answerLater(conversation, text)
        return if (hasFile) ok(JsonObject().apply { add("attachment", message.getAsJsonArray("attachments")[0]) }) else ok(message)
    }

    /** The user's text or file as a new part; gives the text the agent answers to. */
    private fun addUserPart(req: Request, conversation: JsonObject, userId: String): String {
        val file = req.parts.firstOrNull { it.fileName != null }
        val randomId = req.field("random_id")
        if (file == null) {
            val body = req.field("body") ?: throw IllegalArgumentException("body is required")
            newMessage(conversation, body, false, randomId = randomId)
            return body
        }
        val name = "${nextId++}-${file.fileName}"
        uploads[name] = file.data
        val message = newMessage(conversation, "", false, randomId = randomId)
        message.add("attachments", JsonArray().apply { add(attachment(name, file.data.size.toLong())) })
        return file.fileName!!
    }

    /** Vote, bot answer or auto-reply answer on one part; each is kept on the part's meta_data. */
    private fun partAction(req: Request, messageId: String, action: String, userId: String): Pair<Int, JsonObject> {
        val message = message(messageId) ?: return 404 to meta(404, "Message not found")
        if (conversation(message["conversation"].asString)!!["user_id"].asString != userId) return 404 to meta(404, "Message not found")
        val metaData = message.getAsJsonObject("meta_data")
        when (action) {
            "vote" -> metaData.addProperty("vote", req.field("vote")?.toIntOrNull() ?: return 400 to meta(400, "vote is required"))
            "bot_action" -> { metaData.addProperty("selected_button", req.field("action")); metaData.addProperty("answer", req.field("answer")) }
            "auto_reply" -> metaData.addProperty("replied", req.field("replied") == "true")
            else -> return 404 to meta(404, "Not found")
        }
        return ok(message)
    }

    /** An uploaded file, or one of the data set's files. */
    private fun file(name: String): ByteArray? =
        uploads[name] ?: File(dataDir, "files").listFiles()?.find { it.name == name }?.readBytes()

    companion object {
        const val PAGE = 10
    }
}
