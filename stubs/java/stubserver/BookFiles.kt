// Stands in for the app's backend: builds the files it serves for items. A book is an EPUB; a
// hybrid book is the ZIP that ZipUtil.unpackBook unpacks into item_<id>/ and the hybrid reader
// (ReaderEngine, Navigation, the parsers, EpubUtil) reads, with every chapter file stored as
// Base64 of AES-encrypted XHTML; cover images are plain generated PNGs.
package stubserver

import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.security.MessageDigest
import java.util.Base64
import java.util.zip.CRC32
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import javax.imageio.ImageIO

class Chapter(val title: String, val paragraphs: List<String>)

object BookFiles {

    /**
     * The chapter cipher (the counterpart of the app's EncryptionUtil.decrypt(hexPassword, data)):
     * key = the item's `key` read as hex (32 hex digits = AES-128), data = 16-byte IV followed by
     * AES/CBC/PKCS5Padding ciphertext. The file on disk is that data in plain Base64.
     */
    fun encrypt(hexKey: String, plain: ByteArray, ivSeed: String): ByteArray {
        val iv = MessageDigest.getInstance("SHA-256").digest((hexKey + ivSeed).toByteArray()).copyOf(16)
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(hexToBytes(hexKey), "AES"), IvParameterSpec(iv))
        return iv + cipher.doFinal(plain)
    }

    fun decrypt(hexKey: String, data: ByteArray): ByteArray {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(hexToBytes(hexKey), "AES"), IvParameterSpec(data.copyOf(16)))
        return cipher.doFinal(data, 16, data.size - 16)
    }

    fun hexToBytes(hex: String): ByteArray = ByteArray(hex.length / 2) { hex.substring(it * 2, it * 2 + 2).toInt(16).toByte() }

    /** A plain EPUB 2 (what the React Native reader gets for a BOOK item from content-raw). */
    fun epub(id: Int, title: String, author: String, chapters: List<Chapter>): ByteArray = zip { z ->
        z.stored("mimetype", "application/epub+zip".toByteArray())
        z.put("META-INF/container.xml", containerXml())
        z.put("OEBPS/content.opf", opf(id, title, author, chapters))
        z.put("OEBPS/toc.ncx", ncx(id, title, chapters))
        chapters.forEachIndexed { i, c -> z.put("OEBPS/Text/chapter_${i + 1}.xhtml", xhtml(c, i).toByteArray()) }
    }

    /**
     * The hybrid archive. Unpacked into item_<id>/ it gives
     * zip/ (audio root: audio/chapter_N.mp3 and audio.plist, the timing map) and
     * zip/zip/ (text root: META-INF/container.xml, OEBPS/content.opf, OEBPS/toc.ncx,
     * OEBPS/Text/chapter_N.xhtml encrypted, chapter_length.json).
     */
    fun hybrid(id: Int, title: String, author: String, hexKey: String, chapters: List<Chapter>, audio: ByteArray): ByteArray = zip { z ->
        chapters.indices.forEach { z.put("zip/audio/chapter_${it + 1}.mp3", audio) }
        z.put("zip/audio.plist", audioPlist(chapters))
        z.put("zip/zip/META-INF/container.xml", containerXml())
        z.put("zip/zip/OEBPS/content.opf", opf(id, title, author, chapters))
        z.put("zip/zip/OEBPS/toc.ncx", ncx(id, title, chapters))
        chapters.forEachIndexed { i, c ->
            val path = "OEBPS/Text/chapter_${i + 1}.xhtml"
            val encrypted = encrypt(hexKey, xhtml(c, i, if (i == 0) "../Images/cover.png" else null).toByteArray(), path)
            z.put("zip/zip/$path", Base64.getEncoder().encode(encrypted))
        }
        z.put("zip/zip/chapter_length.json", chapterLength(chapters))
        z.put("zip/zip/OEBPS/Images/cover.png", png(title))
    }

    /** What ChaptersParser reads: [path, share of the book] pairs and [title, chapter index] pairs. */
    private fun chapterLength(chapters: List<Chapter>): ByteArray {
        val lengths = chapters.map { c -> c.paragraphs.sumOf { it.length }.coerceAtLeast(1) }
        val total = lengths.sum().toDouble()
        val shares = lengths.map { Math.round(it / total * 10000) / 10000.0 }.toMutableList()
        shares[shares.size - 1] = Math.round((1.0 - shares.dropLast(1).sum()) * 10000) / 10000.0
        val contents = chapters.indices.joinToString(",") { "[\"OEBPS/Text/chapter_${it + 1}.xhtml\", ${shares[it]}]" }
        val toc = chapters.indices.joinToString(",") { "[${gson.toJson(chapters[it].title)}, $it]" }
        return "{\"contents\": [$contents], \"tableofcontents\": [$toc]}".toByteArray()
    }

    /** Per chapter: one entry per paragraph (id p<N>) with its audio file and start ("mm:ss.S"). */
    private fun audioPlist(chapters: List<Chapter>): ByteArray {
        val sb = StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\">\n<array>\n")
        chapters.forEachIndexed { i, c ->
            sb.append("  <array>\n")
            c.paragraphs.indices.forEach { p ->
                sb.append("    <dict><key>id</key><string>p${p + 1}</string><key>file</key><string>audio/chapter_${i + 1}.mp3</string>")
                sb.append("<key>position</key><string>${String.format("%02d:%02d.0", p / 60, p % 60)}</string></dict>\n")
            }
            sb.append("  </array>\n")
        }
        return sb.append("</array>\n</plist>\n").toString().toByteArray()
    }

    private fun containerXml() = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
        "<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">\n" +
        "  <rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles>\n" +
        "</container>\n").toByteArray()

    private fun opf(id: Int, title: String, author: String, chapters: List<Chapter>): ByteArray {
        val items = chapters.indices.joinToString("\n") {
            "    <item id=\"chapter_${it + 1}\" href=\"Text/chapter_${it + 1}.xhtml\" media-type=\"application/xhtml+xml\"/>"
        }
        val spine = chapters.indices.joinToString("\n") { "    <itemref idref=\"chapter_${it + 1}\"/>" }
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
            "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"bookid\">\n" +
            "  <metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">\n" +
            "    <dc:identifier id=\"bookid\">urn:talsalor:item:$id</dc:identifier>\n" +
            "    <dc:title>${esc(title)}</dc:title>\n    <dc:creator>${esc(author)}</dc:creator>\n    <dc:language>en</dc:language>\n" +
            "  </metadata>\n  <manifest>\n$items\n" +
            "    <item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>\n  </manifest>\n" +
            "  <spine toc=\"ncx\">\n$spine\n  </spine>\n</package>\n").toByteArray()
    }

    private fun ncx(id: Int, title: String, chapters: List<Chapter>): ByteArray {
        val points = chapters.indices.joinToString("\n") {
            "    <navPoint id=\"navpoint_${it + 1}\" playOrder=\"${it + 1}\"><navLabel><text>${esc(chapters[it].title)}</text></navLabel>" +
                "<content src=\"Text/chapter_${it + 1}.xhtml\"/></navPoint>"
        }
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
            "<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\">\n" +
            "  <head><meta name=\"dtb:uid\" content=\"urn:talsalor:item:$id\"/></head>\n" +
            "  <docTitle><text>${esc(title)}</text></docTitle>\n  <navMap>\n$points\n  </navMap>\n</ncx>\n").toByteArray()
    }

    fun xhtml(c: Chapter, index: Int, image: String? = null): String {
        val body = (image?.let { "<div><img src=\"$it\" alt=\"\"/></div>\n" } ?: "") +
            c.paragraphs.mapIndexed { p, t -> "<p id=\"p${p + 1}\">${esc(t)}</p>" }.joinToString("\n")
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<html xmlns=\"http://www.w3.org/1999/xhtml\">\n" +
            "<head><title>${esc(c.title)}</title></head>\n<body>\n<h2 id=\"chapter_${index + 1}\">${esc(c.title)}</h2>\n$body\n</body>\n</html>\n"
    }

    /** A plain cover or icon: a solid colour taken from the name, with a lighter band. */
    fun png(name: String, width: Int = 120, height: Int = 180): ByteArray {
        val hue = (name.hashCode() and 0xffff) / 65535f
        val base = Color.getHSBColor(hue, 0.55f, 0.75f).rgb
        val band = Color.getHSBColor(hue, 0.25f, 0.95f).rgb
        val img = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        for (y in 0 until height) for (x in 0 until width) img.setRGB(x, y, if (y in height / 3 until height / 2) band else base)
        return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
    }

    private fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

    private class Zip(val out: ZipOutputStream) {
        fun put(name: String, data: ByteArray) {
            out.putNextEntry(ZipEntry(name).apply { time = 0 }); out.write(data); out.closeEntry()
        }

        fun stored(name: String, data: ByteArray) {
            val e = ZipEntry(name).apply {
                method = ZipEntry.STORED; size = data.size.toLong(); compressedSize = data.size.toLong(); time = 0
                crc = CRC32().also { it.update(data) }.value
            }
            out.putNextEntry(e); out.write(data); out.closeEntry()
        }
    }

    private fun zip(block: (Zip) -> Unit): ByteArray {
        val bytes = ByteArrayOutputStream()
        ZipOutputStream(bytes).use { block(Zip(it)) }
        return bytes.toByteArray()
    }
}
