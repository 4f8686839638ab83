// Stands in for the app's backend (the REST API behind TalsalorApiInterface): request parsing and
// answers for the stand-in server. It listens on loopback only.
package stubserver

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.sun.net.httpserver.HttpExchange
import java.net.URLDecoder

/** One parsed request: path below the API root, query and form fields, raw body. */
class Request(val exchange: HttpExchange, val path: String, val body: ByteArray) {
    val method: String = exchange.requestMethod.uppercase()
    val query: Map<String, List<String>> = parseUrlEncoded(exchange.requestURI.rawQuery ?: "")
    private val contentType = header("Content-Type") ?: ""
    val form: Map<String, List<String>> =
        if (contentType.startsWith("application/x-www-form-urlencoded")) parseUrlEncoded(String(body, Charsets.UTF_8))
        else emptyMap()
    val parts: List<Part> by lazy { parseMultipart(contentType, body) }
    var params: List<String> = emptyList()

    fun header(name: String): String? = exchange.requestHeaders.getFirst(name)
    fun field(name: String): String? = form[name]?.firstOrNull() ?: parts.firstOrNull { it.name == name }?.text
    fun q(name: String): String? = query[name]?.firstOrNull()
    fun qInt(name: String): Int? = q(name)?.toIntOrNull()

    /** A list parameter sent as `name[]=a&name[]=b`, `name=a&name=b` or `name=a,b`. */
    fun qList(name: String): List<String>? {
        val values = (query["$name[]"] ?: emptyList()) + (query[name] ?: emptyList())
        if (values.isEmpty()) return null
        return values.flatMap { it.split(",") }.map { it.trim().removePrefix("[").removeSuffix("]").trim() }
            .filter { it.isNotEmpty() }
    }

    fun param(i: Int): String = params[i]
    fun paramInt(i: Int): Int = params[i].toIntOrNull() ?: throw ApiError(404, "Not found")
}

class Part(val name: String, val fileName: String?, val contentType: String?, val data: ByteArray) {
    val text: String get() = String(data, Charsets.UTF_8)
}

/** Thrown by handlers; answered as the API's error body `[{code, error}]`. */
class ApiError(val status: Int, val message0: String, val code: Int = status) : RuntimeException(message0)

/** What a handler returns. */
sealed class Reply {
    class Json(val element: JsonElement?, val status: Int = 200, val headers: Map<String, String> = emptyMap()) : Reply()
    class Bytes(val data: ByteArray, val contentType: String, val headers: Map<String, String> = emptyMap()) : Reply()
    class Empty(val status: Int = 204) : Reply()
}

val gson = GsonBuilder().disableHtmlEscaping().serializeNulls().create()

fun parseUrlEncoded(s: String): Map<String, List<String>> {
    val out = LinkedHashMap<String, MutableList<String>>()
    if (s.isEmpty()) return out
    for (pair in s.split("&")) {
        if (pair.isEmpty()) continue
        val i = pair.indexOf('=')
        val k = URLDecoder.decode(if (i < 0) pair else pair.substring(0, i), "UTF-8")
        val v = if (i < 0) "" else URLDecoder.decode(pair.substring(i + 1), "UTF-8")
        out.getOrPut(k) { mutableListOf() }.add(v)
    }
    return out
}

/** multipart/form-data as OkHttp's MultipartBody writes it. */
fun parseMultipart(contentType: String, body: ByteArray): List<Part> {
    if (!contentType.startsWith("multipart/")) return emptyList()
    val boundary = contentType.substringAfter("boundary=", "").trim('"', ' ').substringBefore(';')
    if (boundary.isEmpty()) return emptyList()
    val delimiter = "--$boundary".toByteArray(Charsets.ISO_8859_1)
    val parts = ArrayList<Part>()
    var pos = indexOf(body, delimiter, 0)
    while (pos >= 0) {
        var start = pos + delimiter.size
        if (start + 1 < body.size && body[start] == '-'.code.toByte() && body[start + 1] == '-'.code.toByte()) break
        start += 2 // CRLF after the delimiter
        val headerEnd = indexOf(body, "\r\n\r\n".toByteArray(), start)
        if (headerEnd < 0) break
        val headers = String(body, start, headerEnd - start, Charsets.UTF_8).split("\r\n")
        val next = indexOf(body, delimiter, headerEnd + 4)
        if (next < 0) break
        val data = body.copyOfRange(headerEnd + 4, next - 2) // CRLF before the next delimiter
        val disposition = headers.firstOrNull { it.lowercase().startsWith("content-disposition") } ?: ""
        val name = Regex("\\bname=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1) ?: ""
        val fileName = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
        val type = headers.firstOrNull { it.lowercase().startsWith("content-type") }?.substringAfter(':')?.trim()
        parts.add(Part(name, fileName, type, data))
        pos = next
    }
    return parts
}

private fun indexOf(data: ByteArray, pattern: ByteArray, from: Int): Int {
    outer@ for (i in from..data.size - pattern.size) {
        for (j in pattern.indices) if (data[i + j] != pattern[j]) continue@outer
        return i
    }
    return -1
}
