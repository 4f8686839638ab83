/*
 * Turns an encrypted chapter file into a complete HTML page for the reader's web view.
 * prepareHtmlFromFile reads Base64 text from disk, then decodes and decrypts it. It passes the
 * plain bytes to prepareHtml, which parses them as UTF-8, adds the reader's scripts, stylesheets
 * and page margins to the head, and wraps the body in the reader container. getAnchorFromUrl
 * separately pulls the fragment out of a link.
 */
package ru.talsalor.component.reader.engine.other

import java.io.ByteArrayInputStream
import java.io.File
import java.io.InputStream
import java.net.MalformedURLException
import java.net.URL

import net.sf.migbase64.Base64

import org.apache.commons.io.FileUtils
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.nodes.Element
import org.jsoup.nodes.Entities

import ru.talsalor.other.util.DebugUtil
import ru.talsalor.other.util.EncryptionUtil

object EpubUtil {
    fun prepareHtmlFromFile(
        isTablet: Boolean,
        columnGap: Int,
        filePath: String?,
        hexPassword: String?
    ) : String? {
        // Any exception from reading, Base64 decoding (including a null result hitting the
        // non-null assertion) or decryption is logged and becomes a null result, so callers must
        // handle null.
        try {
            // read from file and decrypt text
            val encoded = FileUtils.readFileToByteArray(File(filePath ?: ""))
            val encrypted = Base64.decode(encoded)!!
            val text = EncryptionUtil.decrypt(hexPassword, encrypted)
            val `is` = ByteArrayInputStream(text)

            // prepare text for read engine
            return prepareHtml(isTablet, columnGap, `is`)

        } catch (e: Exception) {
            DebugUtil.printStackTrace(e)
            return null
        }
    }

    private fun prepareHtml(
        isTablet: Boolean,
        columnGap: Int,
        `is`: InputStream
    ) : String {
        val doc = Jsoup.parse(`is`, "UTF-8", "about:blank")

        // prepare head element
        var element = doc.head()
        if (element == null) {
            element = doc.createElement("head")
        }

        // Everything is added to the end of the head. The inline style comes last, so at equal
        // specificity its sheaf offsets override the linked stylesheets.
        element
            .append("<script type=\"text/javascript\" src=\"file:///android_asset/js/jquery-3.4.1.min.js\" />\n")
            .append("<script type=\"text/javascript\" src=\"file:///android_asset/js/jquery.longpress.js\" />\n")
            .append("<script type=\"text/javascript\" src=\"file:///android_asset/js/monocle/monocore.js\" />\n")
            .append("<script type=\"text/javascript\" src=\"file:///android_asset/js/monocle/monoctrl.js\" />\n")
            .append("<script type=\"text/javascript\" src=\"file:///android_asset/js/rangy/rangy-core.js\" />\n")
            .append("<script type=\"text/javascript\" src=\"file:///android_asset/js/rangy/rangy-classapplier.js\" />\n")
            .append("<script type=\"text/javascript\" src=\"file:///android_asset/js/rangy/rangy-highlighter.js\" />\n")
            .append("<script type=\"text/javascript\" src=\"file:///android_asset/js/rangy/rangy-selectionsaverestore.js\" />\n")
            .append("<script type=\"text/javascript\" src=\"file:///android_asset/js/rangy/rangy-serializer.js\" />\n")
            .append("<script type=\"text/javascript\" src=\"file:///android_asset/js/rangy/rangy-textrange.js\" />\n")
            .append("<script type=\"text/javascript\" src=\"file:///android_asset/js/book.js\" />\n")
            .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no\" />\n")
            .append("<link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/css/monocore.css\" id=\"monocle-style\" />\n")
            .append("<link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/css/monoctrl.css\" id=\"monocle-style\" />\n")
            .append("<link "
                    + "rel=\"stylesheet\" "
                    + "type=\"text/css\" "
                    + "href=\"" + getTalsalorStylesheetPath(isTablet) + "\" />\n"
            )
            .append("<style>"
                    + getPageStyle(columnGap) + "</style>\n"
            );

        // With pretty printing off, output inserts no newlines or indentation between the inline
        // elements of the book text.
        doc.outputSettings().prettyPrint(false);
        // Escape mode xhtml with the UTF-8 charset leaves non-ASCII characters as they are rather
        // than turning them into entities.
        doc.outputSettings().escapeMode(Entities.EscapeMode.xhtml);
        // prepare body element: the book text goes inside the monocle reader element
        doc.body().html("<div id=\"monocle-reader\" style=\"position: absolute; width: 100%; height: 100%;\"><p id=\"monocle-dummy\"></p>" + doc.body().html() + "</div>");

        // The body's current markup is read before it is replaced, so the whole chapter ends up
        // inside the monocle-reader div, after an empty dummy paragraph.
        return doc.toString();
    }

    fun getAnchorFromUrl(url: String) : String? {
        return try {
            // using Java API
            val url = URL(url)
            url.getRef()
        } catch (e: MalformedURLException) {
            // fall back to the text after the first '#'
            var anchorSymbol = url.indexOf("#")
            if (anchorSymbol > -1 && anchorSymbol < url.length - 1) {
                anchorSymbol++
                return url.substring(anchorSymbol)

            } else {
                null
            }
        }

    }

    private fun getPageStyle(columnGap: Int) : String {
        var columnGap = columnGap

        // The gap is halved per side by integer division, and the vertical margin is three
        // quarters of that half. A columnGap of 40 gives 20px left and right and 15px top and
        // bottom; a columnGap of 5 gives 2px and 1px.
        columnGap /= 2
        val margin = (0.75 * columnGap).toInt()

        return "div.monelem_sheaf {\n"
                .plus("  top: $margin" + "px;\n")
                .plus("  left: $columnGap" + "px;\n")
                .plus("  bottom: $margin" + "px;\n")
                .plus("  right: $columnGap" + "px;\n")
                .plus("}")
    }

    /**
     * Tablets get the stylesheet from the tablet asset folder, and other devices get the default
     * one.
     */
    private fun getTalsalorStylesheetPath(isTablet: Boolean) : String {
        return (
                if (isTablet)
                    "file:///android_asset/css/tablet/talsalor.css"
                else
                    "file:///android_asset/css/talsalor.css"
                )
    }
}
