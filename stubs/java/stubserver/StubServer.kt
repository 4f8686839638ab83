// Stands in for the app's backend: the REST API that TalsalorApiInterface (Retrofit) calls, with
// users, tokens and per-user state held in memory and the catalogue read from stubs/data. It
// listens on 127.0.0.1 only; its base URL ends in /api/ like the app's, and paths start with v2/.
package stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.concurrent.Executors

/** A letter the real backend would e-mail; tests and the README read the links' tokens from here. */
data class Mail(val to: String, val kind: String, val token: String, val offerId: Int, val ssoToken: String? = null)

class StubServer(private val port: Int = 0, dataDir: File = File("stubs/data")) {

    class User(
        val id: Int, var email: String, var password: String, var name: String, var gender: String,
        var confirmed: Boolean, val offers: MutableList<Int>,
    ) {
        var avatar = ""
        var avatarBytes: ByteArray? = null
        var externalKey: String? = null
        val inventory = LinkedHashMap<Int, Boolean>() // item id -> archived
        val wishlist = LinkedHashSet<Int>()
        val bookmarks = ArrayList<JsonObject>()
        val notes = ArrayList<JsonObject>()
        val progress = LinkedHashMap<Int, JsonObject>()
        val timeSpent = HashMap<Int, Long>()
        val events = ArrayList<Pair<Int, JsonObject>>()
        val usedCodes = HashSet<String>()
        val pushTokens = ArrayList<String>()
    }

    class Session(val token: String, val refreshToken: String, val userId: Int, val offerId: Int, var expiresAt: Long)

    private val catalog = Catalog(dataDir)
    private val lock = Any()
    private val random = SecureRandom()
    private val secret = newToken()
    private val users = ArrayList<User>()
    private val sessions = HashMap<String, Session>()
    private val mailbox = ArrayList<Mail>()
    private val downloads = HashMap<Int, Int>()
    private val comments = ArrayList<JsonObject>()
    private var nextId = 1
    private var server: HttpServer? = null

    /** How long an issued x-auth-token stays valid; after that requests get 401 and the app refreshes. */
    var tokenTtlMillis: Long = 60 * 60 * 1000L

    /** Set when started: `http://127.0.0.1:PORT/api/`. */
    lateinit var baseUrl: String
        private set

    init {
        catalog.users.forEach { u ->
            users.add(User(u.int("id"), u.str("email"), u.str("password"), u.str("name"), u.str("gender"),
                u.get("confirmed")?.asBoolean ?: true, u.getAsJsonArray("offers").map { it.asInt }.toMutableList()).apply {
                u.getAsJsonArray("inventory")?.forEach { inventory[it.asInt] = false }
                u.getAsJsonArray("archive")?.forEach { inventory[it.asInt] = true }
                u.getAsJsonArray("wishlist")?.forEach { wishlist.add(it.asInt) }
            })
        }
        catalog.extras.getAsJsonArray("comments")?.forEach { comments.add(it.asJsonObject) }
        nextId = 10_000
    }

    fun start(): StubServer {
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        s.createContext("/") { ex -> handle(ex) }
        s.executor = Executors.newCachedThreadPool { r -> Thread(r, "stubserver").apply { isDaemon = true } }
        s.start()
        server = s
        baseUrl = "http://127.0.0.1:${s.address.port}/api/"
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    /** Letters "sent" so far, newest last, optionally only those to [email]. */
    fun mails(email: String? = null): List<Mail> = synchronized(lock) {
        mailbox.filter { email == null || it.to.equals(email, true) }
    }

    /** Makes every issued token stale, so the next request gets 401 and the app has to refresh. */
    fun expireTokens() = synchronized(lock) { sessions.values.forEach { it.expiresAt = 0 } }

    var verbose = false

    // ---------------------------------------------------------------- dispatch

    private class Route(val method: String, val regex: Regex, val handler: (Request) -> Reply)

    private val routes = ArrayList<Route>()

    private fun route(method: String, pattern: String, handler: (Request) -> Reply) {
        routes.add(Route(method, Regex(pattern.replace(Regex("\\{[a-z_]+\\}"), "([^/]+)")), handler))
    }

    private fun handle(ex: HttpExchange) {
        try {
            val body = ex.requestBody.readBytes()
            val raw = ex.requestURI.rawPath
            if (verbose) println("stubserver: ${ex.requestMethod} ${ex.requestURI}")
            val reply = try {
                if (!raw.startsWith("/api/")) throw ApiError(404, "Not found")
                val path = raw.removePrefix("/api/").trimEnd('/')
                val req = Request(ex, path, body)
                val candidates = routes.filter { it.regex.matches(path) }
                val r = candidates.firstOrNull { it.method == req.method }
                    ?: if (candidates.isEmpty()) throw ApiError(404, "Not found") else throw ApiError(405, "Method not allowed")
                req.params = r.regex.matchEntire(path)!!.groupValues.drop(1)
                synchronized(lock) { r.handler(req) }
            } catch (e: ApiError) {
                Reply.Json(JsonArray().apply { add(JsonObject().apply { addProperty("code", e.code); addProperty("error", e.message0) }) }, e.status)
            } catch (e: Exception) {
                e.printStackTrace()
                Reply.Json(JsonArray().apply { add(JsonObject().apply { addProperty("code", 500); addProperty("error", e.toString()) }) }, 500)
            }
            send(ex, reply)
        } finally {
            ex.close()
        }
    }

    private fun send(ex: HttpExchange, reply: Reply) {
        when (reply) {
            is Reply.Json -> {
                val bytes = (if (reply.element == null) "" else gson.toJson(reply.element)).toByteArray()
                reply.headers.forEach { (k, v) -> ex.responseHeaders.add(k, v) }
                ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
                ex.sendResponseHeaders(reply.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
                if (bytes.isNotEmpty()) ex.responseBody.write(bytes)
            }
            is Reply.Bytes -> {
                var data = reply.data
                var status = 200
                ex.responseHeaders.add("Accept-Ranges", "bytes")
                val range = ex.requestHeaders.getFirst("Range")?.let { Regex("bytes=(\\d*)-(\\d*)").find(it) }
                if (range != null && data.isNotEmpty()) {
                    val (a, b) = range.destructured
                    val from = if (a.isEmpty()) (data.size - b.toInt()).coerceAtLeast(0) else a.toInt()
                    val to = if (a.isEmpty() || b.isEmpty()) data.size - 1 else minOf(b.toInt(), data.size - 1)
                    if (from >= data.size || from > to) {
                        ex.responseHeaders.add("Content-Range", "bytes */${data.size}")
                        ex.sendResponseHeaders(416, -1)
                        return
                    }
                    ex.responseHeaders.add("Content-Range", "bytes $from-$to/${data.size}")
                    data = data.copyOfRange(from, to + 1)
                    status = 206
                }
                reply.headers.forEach { (k, v) -> ex.responseHeaders.add(k, v) }
                ex.responseHeaders.add("Content-Type", reply.contentType)
                ex.sendResponseHeaders(status, if (data.isEmpty()) -1 else data.size.toLong())
                if (data.isNotEmpty() && ex.requestMethod != "HEAD") ex.responseBody.write(data)
            }
            is Reply.Empty -> ex.sendResponseHeaders(reply.status, -1)
        }
    }

    // ---------------------------------------------------------------- helpers

    private fun newToken(): String = ByteArray(16).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }

    private fun fail(status: Int, message: String, code: Int = status): Nothing = throw ApiError(status, message, code)

    private fun json(e: JsonElement?, headers: Map<String, String> = emptyMap()) = Reply.Json(e, 200, headers)

    private fun list(items: Iterable<JsonElement>) = json(JsonArray().apply { items.forEach { add(it) } })

    private fun ok() = Reply.Empty(204)

    private fun now() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())

    /** The session of the sent x-auth-token; a token that is sent but unknown or stale is a 401. */
    private fun session(req: Request): Session? {
        val token = req.header("x-auth-token")?.takeIf { it.isNotBlank() } ?: return null
        val s = sessions[token] ?: fail(401, "Unauthorized")
        if (s.expiresAt < System.currentTimeMillis()) fail(401, "Token expired")
        return s
    }

    private fun auth(req: Request): Session = session(req) ?: fail(401, "Unauthorized")

    private fun user(s: Session): User = users.first { it.id == s.userId }

    /** The offer a request is for: x-ad-offer when it names a known offer, else the session's, else the first. */
    private fun offerId(req: Request, s: Session? = session(req)): Int {
        val header = req.header("x-ad-offer")?.trim()?.toIntOrNull()
        if (header != null && catalog.offer(header) != null) return header
        return s?.offerId ?: catalog.offers.first().int("id")
    }

    private fun userByEmail(email: String?) = users.firstOrNull { it.email.equals(email?.trim(), true) }

    private fun required(req: Request, name: String): String =
        req.field(name)?.takeIf { it.isNotBlank() } ?: fail(400, "Field '$name' is required")

    private fun newSession(user: User, offerId: Int): Session {
        val s = Session(newToken(), newToken(), user.id, offerId, System.currentTimeMillis() + tokenTtlMillis)
        sessions[s.token] = s
        return s
    }

    private fun tokenHeaders(s: Session) =
        mapOf("x-auth-token" to s.token, "X-Auth-RefreshToken" to s.refreshToken, "x-ad-offer" to s.offerId.toString())

    private fun profile(u: User, offerId: Int) = JsonObject().apply {
        addProperty("id", u.id); addProperty("email", u.email); addProperty("name", u.name)
        addProperty("gender", u.gender); addProperty("avatar", u.avatar)
        add("offer_id", JsonArray().apply { add(offerId); u.offers.filter { it != offerId }.forEach { add(it) } })
    }

    /** Signs the user in: the offer asked for in x-ad-offer if the user belongs to it, else the user's first. */
    private fun login(req: Request, u: User): Reply {
        val asked = req.header("x-ad-offer")?.trim()?.toIntOrNull()?.takeIf { catalog.offer(it) != null }
        val offer = when {
            asked == null -> u.offers.first()
            asked in u.offers -> asked
            else -> fail(403, "This account has no access to the company")
        }
        val s = newSession(u, offer)
        return json(JsonArray().apply { add(profile(u, offer)) }, tokenHeaders(s))
    }

    private fun temporaryOffer(o: JsonObject) = JsonObject().apply {
        addProperty("id", o.int("id")); addProperty("sac_name", o.str("sac_name"))
        add("images", JsonArray().apply { add(image("offer_${o.int("id")}_app_icon", 96, 96)) })
        addProperty("need_registration_confirmation", o.get("need_registration_confirmation")?.asBoolean ?: true)
        addProperty("android_app_prefix", o.str("prefix"))
    }

    private fun image(name: String, w: Int, h: Int) = JsonObject().apply {
        addProperty("url", "${baseUrl}images/$name.png"); addProperty("width", w); addProperty("height", h); addProperty("mime", "image/png")
    }

    private fun sig(itemId: Int, fileId: Int) =
        MessageDigest.getInstance("SHA-256").digest("$secret/$itemId/$fileId".toByteArray()).take(8).joinToString("") { "%02x".format(it) }

    private fun fileLink(itemId: Int, fileId: Int, secure: Boolean) =
        "${baseUrl}v2/items/$itemId/files/$fileId/${if (secure) "content" else "content-raw"}?sig=${sig(itemId, fileId)}"

    private fun priced(item: JsonObject) = (item.getAsJsonArray("prices")?.size() ?: 0) > 0

    /** The item as the API answers it, with this user's ownership, progress and links filled in. */
    private fun view(item: JsonObject, u: User?): JsonObject {
        val id = item.int("id")
        val out = item.public().asJsonObject
        if (!out.has("images")) out.add("images", JsonArray().apply { add(image("item_$id", 120, 180)) })
        out.getAsJsonArray("files")?.forEach { f ->
            val o = f.asJsonObject
            o.addProperty("download_link", fileLink(id, o.int("id"), o.get("secured")?.asBoolean == true))
        }
        Catalog.walkContent(out.getAsJsonArray("content")) { f ->
            f.addProperty("download_link", fileLink(id, f.int("id"), false))
        }
        val owned = u?.inventory?.containsKey(id) == true
        out.addProperty("is_owned", owned)
        out.addProperty("is_archived", u?.inventory?.get(id) == true)
        out.addProperty("is_available", owned || !priced(item))
        out.addProperty("download_cnt", item.int("download_cnt") + (downloads[id] ?: 0))
        u?.progress?.get(id)?.getAsJsonObject("position")?.get("percent")?.takeIf { !it.isJsonNull }?.let { out.addProperty("progress", it.asDouble) }
        out.addProperty("time_spent", u?.timeSpent?.get(id) ?: 0L)
        if (!out.has("updated_at")) out.addProperty("updated_at", item.str("created_at"))
        return out
    }

    private fun itemFor(req: Request, id: Int, s: Session? = session(req)): JsonObject {
        val item = catalog.item(id) ?: fail(404, "Item not found")
        if (!catalog.visible(item, offerId(req, s))) fail(404, "Item not found")
        return item
    }

    // ---------------------------------------------------------------- listings

    /**
     * The catalogue query behind v2/books, v2/items, v2/latest, v2/most-readable, v2/bestsellers,
     * v2/recommendations, v2/collections and v2/items/search: filters, order, then offset/limit.
     */
    private fun listing(req: Request, defaultTypes: List<String>?, order: String, onlyTypes: List<String>? = null): Reply {
        val s = session(req)
        val u = s?.let { user(it) }
        val offer = offerId(req, s)
        val types = req.qList("type") ?: defaultTypes
        val ids = (req.qList("ids") ?: emptyList()).mapNotNull { it.toIntOrNull() }.takeIf { it.isNotEmpty() }
        val googleIds = req.qList("google_ids")
        val category = req.qInt("category_id")
        val categoryIds = category?.let { c ->
            setOf(c) + (catalog.categories.firstOrNull { it.int("id") == c }?.getAsJsonArray("children")?.map { it.asJsonObject.int("id") } ?: emptyList())
        }
        val parent = req.qInt("parent_id")?.let { catalog.item(it) }
        val creator = req.qInt("creator_id")
        val since = req.q("since")?.let { v -> v.toLongOrNull()?.times(1000) ?: runCatching { SimpleDateFormat("yyyy-MM-dd").parse(v).time }.getOrNull() }
        val words = req.q("query")?.lowercase()?.split(Regex("\\s+"))?.filter { it.isNotEmpty() }
        var result = catalog.items.filter { item ->
            catalog.visible(item, offer) &&
                (onlyTypes == null || item.str("type") in onlyTypes) &&
                (types == null || catalog.filterType(item) in types || item.str("type") in types) &&
                (ids == null || item.int("id") in ids) &&
                (googleIds == null || item.getAsJsonArray("prices")?.any { it.asJsonObject.str("in_app_id") in googleIds } == true) &&
                (categoryIds == null || item.getAsJsonArray("categories")?.any { it.asInt in categoryIds } == true) &&
                (parent == null || parent.getAsJsonArray("children")?.any { it.asInt == item.int("id") } == true) &&
                (creator == null || item.getAsJsonArray("creators")?.any { it.asJsonObject.int("id") == creator } == true) &&
                (since == null || catalog.createdAt(item) >= since) &&
                (words == null || words.all { w -> haystack(item).contains(w) })
        }
        result = when (order) {
            "latest" -> result.sortedByDescending { catalog.createdAt(it) }
            "popular" -> result.sortedByDescending { it.int("download_cnt") + (downloads[it.int("id")] ?: 0) }
            "recommended" -> result.filter { u?.inventory?.containsKey(it.int("id")) != true }
                .sortedByDescending { it.int("download_cnt") }
            else -> result.sortedBy { it.int("id") }
        }
        val offset = req.qInt("offset")?.coerceAtLeast(0) ?: 0
        val limit = req.qInt("limit")?.coerceAtLeast(0) ?: Int.MAX_VALUE
        val page = result.drop(offset).take(limit)
        return list(page.map { project(view(it, u), req.qList("fields")) })
    }

    private fun haystack(item: JsonObject): String = listOf(item.str("name"), item.str("description"), item.str("tags"),
        item.getAsJsonArray("creators")?.joinToString(" ") { it.asJsonObject.str("full_name") } ?: "").joinToString(" ").lowercase()

    private fun project(o: JsonObject, fields: List<String>?): JsonObject =
        if (fields == null) o else JsonObject().also { out -> fields.forEach { f -> o.get(f)?.let { out.add(f, it) } } }

    private fun category(c: JsonObject, offer: Int, types: List<String>?): JsonObject {
        val out = c.public().asJsonObject
        val children = c.getAsJsonArray("children")?.map { category(it.asJsonObject, offer, types) } ?: emptyList()
        out.add("children", JsonArray().apply { children.forEach { add(it) } })
        if (!out.has("images")) out.add("images", JsonArray().apply { add(image("category_${c.int("id")}", 96, 96)) })
        if (!out.has("is_compilation")) out.addProperty("is_compilation", false)
        val ids = setOf(c.int("id")) + (c.getAsJsonArray("children")?.map { it.asJsonObject.int("id") } ?: emptyList())
        out.addProperty("count", catalog.items.count { item ->
            catalog.visible(item, offer) && (types == null || catalog.filterType(item) in types) &&
                item.getAsJsonArray("categories")?.any { it.asInt in ids } == true
        })
        return out
    }

    private fun filterTypes(req: Request, categoryId: Int?): Reply {
        val offer = offerId(req)
        val ids = categoryId?.let { c ->
            val cat = catalog.allCategories().firstOrNull { it.int("id") == c } ?: fail(404, "Category not found")
            setOf(c) + (cat.getAsJsonArray("children")?.map { it.asJsonObject.int("id") } ?: emptyList())
        }
        val counts = LinkedHashMap<String, Int>()
        listOf("book", "summary", "hybrid", "audiobook", "audiosummary", "video", "videosummary", "document", "course").forEach { counts[it] = 0 }
        catalog.items.filter { catalog.visible(it, offer) && (ids == null || it.getAsJsonArray("categories")?.any { c -> c.asInt in ids } == true) }
            .forEach { counts.computeIfPresent(catalog.filterType(it)) { _, n -> n + 1 } }
        return list(counts.filter { it.value > 0 }.map { (type, n) ->
            JsonObject().apply { addProperty("is_active", true); addProperty("type", type); addProperty("count", n) }
        })
    }

    private fun creators(req: Request, type: String): Reply {
        val offer = offerId(req)
        val seen = LinkedHashMap<Int, JsonObject>()
        catalog.items.filter { catalog.visible(it, offer) }.forEach { item ->
            item.getAsJsonArray("creators")?.forEach { c -> c.asJsonObject.takeIf { it.str("type") == type }?.let { seen.putIfAbsent(it.int("id"), it) } }
        }
        val offset = req.qInt("offset") ?: 0
        val limit = req.qInt("limit") ?: Int.MAX_VALUE
        return list(seen.values.drop(offset).take(limit))
    }

    // ---------------------------------------------------------------- user state

    private fun inventoryAdd(u: User, item: JsonObject, archived: Boolean) {
        if (priced(item) && !u.inventory.containsKey(item.int("id"))) fail(402, "The item has to be bought first")
        u.inventory[item.int("id")] = archived
    }

    private fun bookmarkOrNote(req: Request, note: Boolean): Reply {
        val s = auth(req)
        val u = user(s)
        val item = itemFor(req, req.paramInt(0), s)
        val position = runCatching { JsonParser.parseString(required(req, "position")).asJsonObject }
            .getOrElse { fail(400, "Field 'position' must hold a JSON object") }
        val o = JsonObject().apply {
            addProperty("id", nextId++)
            addProperty("item_id", item.int("id").toString())
            add("position", position)
            addProperty("created_at", now())
        }
        if (note) {
            o.addProperty("name", req.field("name") ?: position.str("chapterName"))
            o.addProperty("content", req.field("content") ?: "")
            // Sent as a JSON text; answered JSON-encoded once more, as NotesResponseMapper unwraps it.
            o.addProperty("style", gson.toJson(req.field("style") ?: "{\"hex_color\":\"#000000\"}"))
            u.notes.add(o)
        } else u.bookmarks.add(o)
        return list(listOf(o))
    }

    private fun deleteMarker(req: Request, list: MutableList<JsonObject>): Reply {
        val id = req.paramInt(1)
        if (!list.removeIf { it.int("id") == id }) fail(404, "Not found")
        return ok()
    }

    private fun saveProgress(req: Request): Reply {
        val s = auth(req)
        val u = user(s)
        val item = itemFor(req, req.paramInt(0), s)
        val body = runCatching { JsonParser.parseString(String(req.body, Charsets.UTF_8)).asJsonObject }.getOrNull()
        val position = body?.getAsJsonObject("position") ?: fail(400, "Body must hold 'position'")
        val old = u.progress[item.int("id")]?.getAsJsonObject("position")
        val merged = old?.deepCopy() ?: JsonObject()
        position.entrySet().forEach { (k, v) -> if (k != "contents") merged.add(k, v) }
        if (position.has("contents")) {
            val contents = LinkedHashMap<Int, JsonObject>()
            merged.getAsJsonArray("contents")?.forEach { contents[it.asJsonObject.int("content_id", -1)] = it.asJsonObject }
            position.getAsJsonArray("contents").forEach { contents[it.asJsonObject.int("content_id", -1)] = it.asJsonObject }
            merged.add("contents", JsonArray().apply { contents.values.forEach { add(it) } })
        }
        if ((merged.get("updated_at")?.takeIf { !it.isJsonNull }?.asLong ?: 0L) == 0L) merged.addProperty("updated_at", System.currentTimeMillis())
        u.progress[item.int("id")] = JsonObject().apply {
            addProperty("item_id", item.int("id"))
            addProperty("item_type", req.q("item_type") ?: catalog.filterType(item))
            add("position", merged)
        }
        return ok()
    }

    private fun testResult(req: Request): Reply {
        val s = session(req)
        val body = runCatching { JsonParser.parseString(String(req.body, Charsets.UTF_8)).asJsonObject }.getOrNull()
            ?: fail(400, "Body must be a JSON object")
        val id = body.int("id")
        val item = catalog.items.firstOrNull { it.str("type") == "test" && (it.int("id") == id || it.getAsJsonObject("test")?.int("id") == id) }
            ?.takeIf { catalog.visible(it, offerId(req, s)) } ?: fail(404, "Test not found")
        val correct = item.getAsJsonObject("_correct")
        var score = 0
        body.getAsJsonArray("questions")?.forEach { e ->
            val a = e.asJsonObject
            val question = listOf("question_id", "questionId", "question", "id").firstNotNullOfOrNull { k -> a.get(k)?.takeIf { it.isJsonPrimitive }?.asInt }
            val answers = listOf("answer_id", "answerId", "answer", "answers", "answer_ids", "answerIds").flatMap { k ->
                val v = a.get(k)
                when {
                    v == null || v.isJsonNull -> emptyList()
                    v.isJsonArray -> v.asJsonArray.mapNotNull { x -> if (x.isJsonPrimitive) x.asInt else x.asJsonObject.int("id") }
                    v.isJsonPrimitive -> listOf(v.asInt)
                    else -> listOf(v.asJsonObject.int("id"))
                }
            }
            if (question != null && correct.get(question.toString())?.asInt in answers) score++
        }
        val result = item.getAsJsonArray("_results").map { it.asJsonObject }.filter { it.int("min_score") <= score }.maxByOrNull { it.int("min_score") }!!
        val u = s?.let { user(it) }
        return json(JsonObject().apply {
            addProperty("score", score)
            addProperty("max_score", correct.size())
            addProperty("score_title", result.str("score_title"))
            addProperty("advice", result.str("advice"))
            addProperty("description", result.str("description"))
            add("images", JsonArray().apply { add(image("test_${item.int("id")}_$score", 120, 120)) })
            add("items", JsonArray().apply { result.getAsJsonArray("items").forEach { catalog.item(it.asInt)?.let { i -> add(view(i, u)) } } })
        })
    }

    private fun download(req: Request): Reply {
        val itemId = req.paramInt(0)
        val file = catalog.files[req.paramInt(1)]?.takeIf { it.itemId == itemId } ?: fail(404, "File not found")
        // A download_link (signed with ?sig=) works without a token, as a player streaming it sends none.
        val signed = req.q("sig") == sig(itemId, file.fileId)
        val s = if (signed) runCatching { session(req) }.getOrNull() else auth(req)
        val item = if (signed) catalog.item(itemId)!! else itemFor(req, itemId, s)
        val u = s?.let { user(it) }
        if (priced(item) && u?.inventory?.containsKey(itemId) != true) fail(402, "The item has to be bought first")
        if (req.header("Range") == null) downloads[itemId] = (downloads[itemId] ?: 0) + 1
        val type = when (file.name.substringAfterLast('.')) {
            "pdf" -> "application/pdf"; "epub" -> "application/epub+zip"; "zip" -> "application/zip"
            "mp3" -> "audio/mpeg"; "mp4" -> "video/mp4"; else -> "application/octet-stream"
        }
        return Reply.Bytes(file.bytes, type, mapOf("Content-Disposition" to "attachment; filename=\"${file.name}\""))
    }

    private fun mail(u: User, kind: String, offerId: Int, withSso: Boolean = false): Mail {
        val m = Mail(u.email, kind, newToken(), offerId, if (withSso) newToken() else null)
        mailbox.add(m)
        if (verbose) println("stubserver: mail to ${m.to}: $kind token=${m.token}${m.ssoToken?.let { " sso=$it" } ?: ""}")
        return m
    }

    /** Signs in with a social-network payload (a JWT whose claims carry service, service_id, email, name...). */
    private fun externalLogin(req: Request): Reply {
        val payload = req.field("payload")
        val u: User
        val offer: Int
        if (payload != null) {
            val claims = runCatching {
                JsonParser.parseString(String(Base64.getUrlDecoder().decode(payload.split(".")[1].trimEnd('=')))).asJsonObject
            }.getOrElse { fail(400, "The payload is not a valid token") }
            val exp = claims.get("exp")?.asString?.toLongOrNull()
            if (exp != null && exp * 1000 < System.currentTimeMillis()) fail(400, "The payload has expired")
            val key = "${claims.str("service")}:${claims.str("service_id")}"
            val email = claims.str("email").ifBlank { "${claims.str("service_id")}@${claims.str("service")}.example" }
            offer = 1
            u = users.firstOrNull { it.externalKey == key } ?: userByEmail(email) ?: User(nextId++, email, newToken(),
                claims.str("name"), claims.str("gender"), true, mutableListOf(offer)).also { users.add(it) }
            u.externalKey = key
            if (u.avatar.isEmpty()) u.avatar = claims.str("avatar")
        } else {
            val service = required(req, "service")
            val oauth = required(req, "oauthToken")
            val key = "$service:$oauth"
            offer = 309
            u = users.firstOrNull { it.externalKey == key } ?: User(nextId, "user$nextId@$service.example", newToken(),
                "Bank School reader", "", true, mutableListOf(offer)).also { nextId++; it.externalKey = key; users.add(it) }
        }
        if (offer !in u.offers) u.offers.add(offer)
        val s = newSession(u, offer)
        return json(JsonArray().apply { add(profile(u, offer)) }, tokenHeaders(s))
    }

    // ---------------------------------------------------------------- routes

    init {
        route("GET", "") { json(JsonObject()) }
        route("GET", "images/{name}") { req -> Reply.Bytes(BookFiles.png(req.param(0).removeSuffix(".png")), "image/png") }
        route("GET", "avatars/{id}") { req ->
            val u = users.firstOrNull { it.id == req.paramInt(0) }?.takeIf { it.avatarBytes != null } ?: fail(404, "Not found")
            Reply.Bytes(u.avatarBytes!!, "image/jpeg")
        }
        route("GET", "stub/mails") { req -> list(mails(req.q("email")).map { gson.toJsonTree(it) }) }

        // --- registration and sign-in
        route("POST", "v2/users") { req ->
            val email = required(req, "email").trim()
            val password = required(req, "password")
            if (!Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email)) fail(400, "Incorrect e-mail")
            if (password.length < 6) fail(400, "The password must be at least 6 characters long")
            if (userByEmail(email) != null) fail(409, "A user with this e-mail already exists")
            val pin = req.field("pin")?.takeIf { it.isNotBlank() }
            val offer = if (pin != null) {
                catalog.offers.firstOrNull { o -> o.getAsJsonArray("pins")?.any { it.asString == pin } == true } ?: fail(404, "Unknown company code")
            } else {
                val o = catalog.offer(offerId(req, null))!!
                val domains = o.getAsJsonArray("email_domains")?.map { it.asString } ?: emptyList()
                if (domains.isNotEmpty() && email.substringAfter('@').lowercase() !in domains) fail(400, "This e-mail cannot join the company")
                o
            }
            val confirm = offer.get("need_registration_confirmation")?.asBoolean ?: true
            val u = User(nextId++, email, password, email.substringBefore('@'), "", !confirm, mutableListOf(offer.int("id")))
            users.add(u)
            if (confirm) mail(u, "registration-confirmation", offer.int("id"), withSso = true)
            Reply.Empty(201)
        }
        route("POST", "v2/users/registration-confirmation/resend") { req ->
            val u = userByEmail(required(req, "email")) ?: fail(404, "User not found")
            if (u.confirmed) fail(400, "The e-mail is already confirmed")
            mail(u, "registration-confirmation", u.offers.first(), withSso = true)
            ok()
        }
        route("POST", "v2/users/login") { req ->
            val u = userByEmail(required(req, "email"))
            if (u == null || u.password != req.field("password")) fail(400, "Incorrect e-mail or password")
            if (!u.confirmed) fail(400, "Please confirm your e-mail first", 301)
            login(req, u)
        }
        route("POST", "v2/users/external-login") { req -> externalLogin(req) }
        route("POST", "v2/sso/login") { req ->
            val token = required(req, "token")
            val m = mailbox.firstOrNull { it.ssoToken == token } ?: fail(400, "The link is invalid or has expired")
            mailbox.remove(m)
            mailbox.add(m.copy(ssoToken = null))
            val u = userByEmail(m.to) ?: fail(404, "User not found")
            u.confirmed = true
            login(req, u)
        }
        route("POST", "v2/users/refresh-token") { req ->
            val old = sessions.values.firstOrNull { it.refreshToken == req.field("refresh_token") }
            if (old == null) json(JsonArray()) else {
                sessions.remove(old.token)
                val u = user(old)
                val s = newSession(u, old.offerId)
                json(JsonArray().apply { add(profile(u, s.offerId)) },
                    mapOf("x-auth-token" to s.token, "x-auth-refreshtoken" to s.refreshToken, "x-ad-offer" to s.offerId.toString()))
            }
        }
        route("GET", "v2/users/logout") { req ->
            req.header("x-auth-token")?.let { sessions.remove(it) }
            json(JsonObject())
        }
        route("POST", "v2/users/restore-password") { req ->
            val u = userByEmail(required(req, "email")) ?: fail(404, "User not found")
            mail(u, "restore-password", offerId(req, null).takeIf { it in u.offers } ?: u.offers.first(), withSso = true)
            ok()
        }
        route("POST", "v2/users/confirm-restore-password") { req ->
            val token = required(req, "token")
            val password = required(req, "password")
            if (password.length < 6) fail(400, "The password must be at least 6 characters long")
            val m = mailbox.firstOrNull { it.kind == "restore-password" && it.token == token } ?: fail(400, "The link is invalid or has expired")
            mailbox.remove(m)
            userByEmail(m.to)?.apply { this.password = password; confirmed = true }
            ok()
        }
        route("POST", "v2/users/quick-login") { req ->
            val u = userByEmail(required(req, "email")) ?: fail(404, "User not found")
            mail(u, "quick-login", offerId(req, null).takeIf { it in u.offers } ?: u.offers.first(), withSso = true)
            ok()
        }

        // --- profile
        route("GET", "v2/profile") { req -> val s = auth(req); list(listOf(profile(user(s), s.offerId))) }
        route("PUT", "v2/profile/password") { req ->
            val u = user(auth(req))
            val password = required(req, "password")
            if (password.length < 6) fail(400, "The password must be at least 6 characters long")
            u.password = password
            ok()
        }
        route("POST", "v2/profile/avatar") { req ->
            val u = user(auth(req))
            val part = req.parts.firstOrNull { it.name == "avatar" } ?: fail(400, "Part 'avatar' is required")
            u.avatarBytes = part.data
            u.avatar = "${baseUrl}avatars/${u.id}?v=${nextId++}"
            ok()
        }
        route("POST", "v2/push-token") { req -> user(auth(req)).pushTokens.add(required(req, "token")); ok() }

        // --- offers and feature toggles
        route("GET", "v2/offers/by-pin") { req ->
            val pin = req.q("pin") ?: ""
            list(catalog.offers.filter { o -> o.getAsJsonArray("pins")?.any { it.asString == pin } == true }.map { temporaryOffer(it) })
        }
        route("POST", "v2/offers/by-user-credentials") { req ->
            val u = userByEmail(required(req, "email"))
            if (u == null || u.password != req.field("password")) fail(400, "Incorrect e-mail or password")
            list(u.offers.mapNotNull { catalog.offer(it) }.map { temporaryOffer(it) })
        }
        route("POST", "v2/offers/by-email") { req ->
            val email = required(req, "email").trim()
            val u = userByEmail(email)
            val offers = u?.offers?.mapNotNull { catalog.offer(it) } ?: catalog.offers.filter { o ->
                o.getAsJsonArray("email_domains")?.any { it.asString.equals(email.substringAfter('@'), true) } == true
            }
            list(offers.map { temporaryOffer(it) })
        }
        route("GET", "v2/offers/{offer_id}/settings") { req ->
            val o = catalog.offer(req.param(0).toIntOrNull()) ?: fail(404, "Offer not found")
            val settings = o.getAsJsonObject("settings").deepCopy()
            settings.add("main", JsonObject().apply { addProperty("id", o.int("id")); addProperty("prefix", o.str("prefix")) })
            val branding = settings.getAsJsonObject("branding") ?: JsonObject().also { settings.add("branding", it) }
            branding.addProperty("app_icon_url", "${baseUrl}images/offer_${o.int("id")}_app_icon.png")
            branding.addProperty("top_splash_logo_url", "${baseUrl}images/offer_${o.int("id")}_top_logo.png")
            branding.addProperty("bottom_splash_logo_url", "${baseUrl}images/offer_${o.int("id")}_bottom_logo.png")
            json(settings)
        }
        route("GET", "v2/features") { req -> json(catalog.offer(offerId(req))!!.getAsJsonArray("features") ?: JsonArray()) }

        // --- categories
        route("GET", "v2/categories") { req ->
            val offer = offerId(req)
            list(catalog.categories.filter { it.get("is_compilation")?.asBoolean != true }.map { category(it, offer, req.qList("type")) })
        }
        route("GET", "v2/compilations") { req ->
            val offer = offerId(req)
            list(catalog.categories.filter { it.get("is_compilation")?.asBoolean == true }.map { category(it, offer, req.qList("type")) })
        }
        route("GET", "v2/categories/{id}/types") { req -> filterTypes(req, req.paramInt(0)) }
        route("GET", "v2/categories/{id}") { req ->
            val c = catalog.allCategories().firstOrNull { it.int("id") == req.paramInt(0) } ?: fail(404, "Category not found")
            list(listOf(category(c, offerId(req), req.qList("type"))))
        }

        // --- items
        val books = listOf("book", "hybrid", "summary")
        val allTypes = listOf("book", "summary", "hybrid", "audiobook", "audiosummary", "video", "videosummary", "document", "course")
        route("GET", "v2/books") { req -> listing(req, books, "id") }
        route("GET", "v2/items/search") { req -> listing(req, allTypes, "id") }
        route("GET", "v2/items/statistics/progress") { req ->
            val u = user(auth(req))
            val filter = req.qList("filter")
            list(u.progress.filter { (id, _) ->
                filter == null || ("inventory" in filter && u.inventory.containsKey(id)) || ("wishlist" in filter && id in u.wishlist)
            }.values)
        }
        route("GET", "v2/items") { req -> listing(req, null, "id") }
        route("GET", "v2/collections") { req -> listing(req, null, "id", onlyTypes = listOf("collection")) }
        route("GET", "v2/latest/types") { req -> filterTypes(req, null) }
        route("GET", "v2/most-readable/types") { req -> filterTypes(req, null) }
        route("GET", "v2/bestsellers/types") { req -> filterTypes(req, null) }
        // no type[] asks for every type (the app's books-and-hybrids default is its own, sent when a caller leaves it out)
        route("GET", "v2/latest") { req -> listing(req, null, "latest") }
        route("GET", "v2/most-readable") { req -> listing(req, null, "popular") }
        route("GET", "v2/bestsellers") { req -> listing(req, null, "popular") }
        route("GET", "v2/recommendations") { req -> listing(req, books, "recommended") }
        route("GET", "v2/feature/tests") { req -> listing(req, null, "id", onlyTypes = listOf("test")) }
        route("GET", "v2/feature/games") { req -> listing(req, null, "id", onlyTypes = listOf("game")) }
        route("POST", "v2/feature/tests/result") { req -> testResult(req) }
        route("GET", "v2/items/{id}") { req ->
            val s = session(req)
            list(listOf(view(itemFor(req, req.paramInt(0), s), s?.let { user(it) })))
        }
        route("GET", "v2/items/{item_id}/files/{id}/content") { req -> download(req) }
        route("GET", "v2/items/{item_id}/files/{id}/content-raw") { req -> download(req) }
        route("GET", "v2/books/{id}/index") { req ->
            val item = itemFor(req, req.paramInt(0))
            list(catalog.chapters(item).mapIndexed { i, c ->
                JsonObject().apply { addProperty("path", "OEBPS/Text/chapter_${i + 1}.xhtml"); addProperty("name", c.title); addProperty("level", 1) }
            })
        }
        route("GET", "v2/items/{id}/comments") { req ->
            val id = itemFor(req, req.paramInt(0)).int("id")
            list(comments.filter { it.int("item_id") == id }.map { c ->
                val author = users.firstOrNull { it.id == c.int("user_id") }
                JsonObject().apply {
                    addProperty("id", c.int("id")); addProperty("text", c.str("text"))
                    add("author", JsonObject().apply { addProperty("id", author?.id ?: 0); addProperty("name", author?.name ?: ""); addProperty("avatar", author?.avatar ?: "") })
                }
            })
        }
        route("POST", "v2/items/{id}/comments") { req ->
            val u = user(auth(req))
            val id = itemFor(req, req.paramInt(0)).int("id")
            comments.add(JsonObject().apply { addProperty("id", nextId++); addProperty("item_id", id); addProperty("user_id", u.id); addProperty("text", required(req, "text")) })
            Reply.Empty(201)
        }
        route("GET", "v2/authors") { req -> creators(req, "author") }
        route("GET", "v2/publishers") { req -> creators(req, "publisher") }
        route("GET", "v2/banners") { req ->
            list(catalog.extras.getAsJsonArray("banners").map { b ->
                b.public().asJsonObject.apply {
                    addProperty("url", baseUrl + "v2/" + b.asJsonObject.str("_path"))
                    add("images", JsonArray().apply { add(image("banner_${b.asJsonObject.int("id")}", 320, 120)) })
                }
            })
        }
        route("GET", "v2/badges/{id}") { req ->
            val b = catalog.extras.getAsJsonArray("badges").map { it.asJsonObject }.firstOrNull { it.int("id") == req.paramInt(0) } ?: fail(404, "Badge not found")
            list(listOf(b.deepCopy().apply { add("images", JsonArray().apply { add(image("badge_${b.int("id")}", 48, 48)) }) }))
        }

        // --- progress and statistics
        route("GET", "v2/items/{id}/statistics/progress") { req ->
            val u = user(auth(req))
            list(listOfNotNull(u.progress[req.paramInt(0)]))
        }
        route("POST", "v2/items/{id}/statistics/progress") { req -> saveProgress(req) }
        route("GET", "v2/items/{id}/progress") { req ->
            val u = user(auth(req))
            val p = u.progress[req.paramInt(0)]?.getAsJsonObject("position") ?: return@route list(emptyList())
            list(listOf(JsonObject().apply {
                addProperty("progress", p.get("percent")?.takeIf { !it.isJsonNull }?.asDouble ?: 0.0)
                addProperty("chapter", p.get("index")?.takeIf { !it.isJsonNull }?.asInt ?: 0)
                addProperty("cfi", p.get("cfi")?.takeIf { !it.isJsonNull }?.asString ?: "")
                add("content_progress", p.getAsJsonArray("contents") ?: JsonArray())
                add("updated_at", p.get("updated_at"))
            }))
        }
        route("POST", "v2/items/{id}/statistics/events") { req ->
            val s = auth(req)
            val u = user(s)
            val item = itemFor(req, req.paramInt(0), s)
            val events = runCatching { JsonParser.parseString(String(req.body, Charsets.UTF_8)).asJsonObject.getAsJsonArray("events") }.getOrNull()
                ?: fail(400, "Body must hold 'events'")
            events.forEach { e ->
                val o = e.asJsonObject
                if (o.str("datetime").isEmpty()) fail(400, "Each event needs 'datetime'")
                u.events.add(item.int("id") to o)
                u.timeSpent[item.int("id")] = (u.timeSpent[item.int("id")] ?: 0L) + o.int("duration")
            }
            ok()
        }

        // --- collection: inventory, archive, wishlist, purchases, promo codes
        route("POST", "v2/profile/inventory/receipt") { req ->
            val s = auth(req)
            val u = user(s)
            val receipt = runCatching { JsonParser.parseString(required(req, "receipt")).asJsonObject }.getOrNull() ?: fail(400, "The receipt is not valid")
            val product = receipt.str("productId").ifEmpty { receipt.str("product_id") }
            if (receipt.str("purchaseToken").isEmpty() || receipt.int("purchaseState", 0) != 0) fail(400, "The receipt is not valid")
            val item = catalog.items.firstOrNull { i -> i.getAsJsonArray("prices")?.any { it.asJsonObject.str("in_app_id") == product } == true }
                ?.takeIf { catalog.visible(it, offerId(req, s)) } ?: fail(404, "No item is sold under this product id")
            u.inventory[item.int("id")] = false
            json(view(item, u))
        }
        route("POST", "v2/profile/inventory/archive") { req ->
            val s = auth(req)
            val u = user(s)
            val item = itemFor(req, required(req, "item_id").toIntOrNull() ?: fail(400, "Incorrect item_id"), s)
            inventoryAdd(u, item, true)
            list(listOf(view(item, u)))
        }
        route("DELETE", "v2/profile/inventory/archive/{id}") { req ->
            val s = auth(req)
            val u = user(s)
            val item = itemFor(req, req.paramInt(0), s)
            if (!u.inventory.containsKey(item.int("id"))) fail(404, "The item is not in the collection")
            u.inventory[item.int("id")] = false
            list(listOf(view(item, u)))
        }
        route("POST", "v2/profile/inventory") { req ->
            val s = auth(req)
            val u = user(s)
            val item = itemFor(req, required(req, "item_id").toIntOrNull() ?: fail(400, "Incorrect item_id"), s)
            inventoryAdd(u, item, req.field("is_archived")?.toBoolean() ?: u.inventory[item.int("id")] ?: false)
            list(listOf(view(item, u)))
        }
        route("DELETE", "v2/profile/inventory/{id}") { req ->
            val u = user(auth(req))
            if (u.inventory.remove(req.paramInt(0)) == null) fail(404, "The item is not in the collection")
            ok()
        }
        route("GET", "v2/profile/inventory") { req ->
            val u = user(auth(req))
            val limit = req.qInt("limit") ?: Int.MAX_VALUE
            list(u.inventory.keys.mapNotNull { catalog.item(it) }.take(limit).map { project(view(it, u), req.qList("fields")) })
        }
        route("POST", "v2/profile/wishlist") { req ->
            val s = auth(req)
            val u = user(s)
            val item = itemFor(req, required(req, "item_id").toIntOrNull() ?: fail(400, "Incorrect item_id"), s)
            u.wishlist.add(item.int("id"))
            list(listOf(view(item, u)))
        }
        route("DELETE", "v2/profile/wishlist") { req ->
            val u = user(auth(req))
            if (!u.wishlist.remove(req.qInt("item_id"))) fail(404, "The item is not in the wishlist")
            ok()
        }
        route("GET", "v2/profile/wishlist") { req ->
            val u = user(auth(req))
            list(u.wishlist.mapNotNull { catalog.item(it) }.map { project(view(it, u), req.qList("fields")) })
        }
        route("POST", "v2/gift/take") { req ->
            val s = auth(req)
            val u = user(s)
            val code = required(req, "code").trim()
            val promo = catalog.extras.getAsJsonArray("promo_codes").map { it.asJsonObject }.firstOrNull { it.str("code").equals(code, true) }
                ?: fail(404, "Unknown promo code")
            if (!u.usedCodes.add(promo.str("code"))) fail(409, "This promo code has already been used")
            val items = promo.getAsJsonArray("items").mapNotNull { catalog.item(it.asInt) }.filter { catalog.visible(it, offerId(req, s)) }
            items.forEach { u.inventory.putIfAbsent(it.int("id"), false) }
            list(items.map { view(it, u) })
        }

        // --- bookmarks and notes
        route("POST", "v2/books/{item_id}/bookmarks") { req -> bookmarkOrNote(req, false) }
        route("GET", "v2/books/{item_id}/bookmarks") { req ->
            val u = user(auth(req)); val id = req.param(0); list(u.bookmarks.filter { it.str("item_id") == id })
        }
        route("GET", "v2/profile/bookmarks") { req -> list(user(auth(req)).bookmarks) }
        route("DELETE", "v2/books/{item_id}/bookmarks/{id}") { req -> deleteMarker(req, user(auth(req)).bookmarks) }
        route("POST", "v2/books/{item_id}/notes") { req -> bookmarkOrNote(req, true) }
        route("GET", "v2/books/{item_id}/notes") { req ->
            val u = user(auth(req)); val id = req.param(0); list(u.notes.filter { it.str("item_id") == id })
        }
        route("GET", "v2/profile/notes") { req -> list(user(auth(req)).notes) }
        route("DELETE", "v2/books/{item_id}/notes/{id}") { req -> deleteMarker(req, user(auth(req)).notes) }
    }
}

/** Starts the stand-in backend on the port in args[0] (0 = a free one) and keeps running. */
fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toIntOrNull() ?: 0
    val dataDir = File(args.getOrNull(1) ?: "stubs/data")
    val server = StubServer(port, dataDir).apply { verbose = true }.start()
    println("stubserver listening on ${server.baseUrl}")
    Thread.currentThread().join()
}
