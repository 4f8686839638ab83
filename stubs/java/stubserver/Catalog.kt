// Stands in for the app's backend: the catalogue it serves (companies/offers, categories, items
// and their files), read from the JSON files of a data directory (stubs/data by default).
package stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.text.SimpleDateFormat

/** A downloadable file of an item; bytes are made once at load. */
class ItemFile(val itemId: Int, val fileId: Int, val name: String, val bytes: ByteArray, val secured: Boolean)

class Catalog(private val dataDir: File) {
    val offers: List<JsonObject> = read("offers.json").asJsonArray.map { it.asJsonObject }
    val users: List<JsonObject> = read("users.json").asJsonArray.map { it.asJsonObject }
    val categories: List<JsonObject> = read("categories.json").asJsonArray.map { it.asJsonObject }
    val items: List<JsonObject> = read("items.json").asJsonArray.map { it.asJsonObject }
    val extras: JsonObject = read("extras.json").asJsonObject
    val files = HashMap<Int, ItemFile>()

    init {
        for (item in items) {
            val id = item.int("id")
            item.getAsJsonArray("files")?.forEach { addFile(item, it.asJsonObject) }
            walkContent(item.getAsJsonArray("content")) { addFile(item, it) }
            if (id <= 0) error("item without id in items.json")
        }
    }

    fun offer(id: Int?): JsonObject? = offers.firstOrNull { it.int("id") == id }

    fun item(id: Int): JsonObject? = items.firstOrNull { it.int("id") == id }

    /** Items with no `_offers` list are seen by every offer. */
    fun visible(item: JsonObject, offerId: Int): Boolean =
        item.getAsJsonArray("_offers")?.any { it.asInt == offerId } ?: true

    /** Every category, the children of top-level ones included. */
    fun allCategories(): List<JsonObject> =
        categories.flatMap { c -> listOf(c) + (c.getAsJsonArray("children")?.map { it.asJsonObject } ?: emptyList()) }

    fun chapters(item: JsonObject): List<Chapter> = item.getAsJsonArray("_chapters")?.map { c ->
        val o = c.asJsonObject
        Chapter(o.str("title"), o.getAsJsonArray("text").map { it.asString })
    } ?: emptyList()

    /** The FilterType value (`type[]` vocabulary) an item answers to. */
    fun filterType(item: JsonObject): String {
        val summary = item.getAsJsonObject("info")?.get("sub_type")?.takeIf { !it.isJsonNull }?.asString == "summary"
        return when (val type = item.str("type")) {
            "book" -> if (summary) "summary" else "book"
            "audiobook", "audio" -> if (summary) "audiosummary" else "audiobook"
            "video" -> if (summary) "videosummary" else "video"
            "doc", "document" -> "document"
            else -> type
        }
    }

    fun createdAt(item: JsonObject): Long = runCatching {
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(item.str("created_at")).time
    }.getOrDefault(0L)

    private fun addFile(item: JsonObject, file: JsonObject) {
        val source = file.get("_source")?.asString ?: return
        val itemId = item.int("id")
        val author = item.getAsJsonArray("creators")?.firstOrNull()?.asJsonObject?.str("full_name") ?: ""
        val bytes = when (source) {
            "epub" -> BookFiles.epub(itemId, item.str("name"), author, chapters(item))
            "hybrid" -> BookFiles.hybrid(itemId, item.str("name"), author, item.str("key"), chapters(item),
                File(dataDir, "files/tone.mp3").readBytes())
            else -> File(dataDir, "files/$source").readBytes()
        }
        val fileId = file.int("id")
        files[fileId] = ItemFile(itemId, fileId, file.str("name"), bytes, file.get("secured")?.asBoolean == true)
        file.addProperty("size", bytes.size.toLong())
    }

    private fun read(name: String): JsonElement = JsonParser.parseString(File(dataDir, name).readText())

    companion object {
        /** Calls [block] with every `file` object of a content tree (course modules nest lessons in `content`). */
        fun walkContent(content: JsonArray?, block: (JsonObject) -> Unit) {
            content?.forEach { c ->
                val o = c.asJsonObject
                o.getAsJsonObject("file")?.let(block)
                walkContent(o.getAsJsonArray("content"), block)
            }
        }
    }
}

fun JsonObject.int(key: String, default: Int = 0): Int = get(key)?.takeIf { !it.isJsonNull }?.asInt ?: default
fun JsonObject.str(key: String): String = get(key)?.takeIf { !it.isJsonNull }?.asString ?: ""

/** A deep copy without the server-only keys (those starting with `_`). */
fun JsonElement.public(): JsonElement = when {
    isJsonObject -> JsonObject().also { out ->
        asJsonObject.entrySet().forEach { (k, v) -> if (!k.startsWith("_")) out.add(k, v.public()) }
    }
    isJsonArray -> JsonArray().also { out -> asJsonArray.forEach { out.add(it.public()) } }
    else -> this
}
