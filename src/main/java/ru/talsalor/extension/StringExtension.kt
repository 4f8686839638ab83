package ru.talsalor.extension

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.util.Patterns
import android.view.View
import androidx.annotation.PluralsRes
import androidx.annotation.StringRes
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import java.util.ArrayList
import ru.talsalor.other.util.DebugUtil

/**
 * опираемся на правила для чисел, оканчивающихся на: 1, 2-4,
 * а также на числа 5-20. Числа, заканчивающиеся на 0 или от 5 до 9, так же, как и числа от 5-20
 * принимают форму родительного множественного
 * получится три формы:
 * первая: arrayListOf("бит", "бита", "битов");
 *
 * @receiver список слов с тремя формами, например, бит, бита или битов
 * @param value число для которого нужно определить форму
 * @return слово в необходимой форме
 */
fun ArrayList<String>.declension(value: Int): String {
    // Indexed by last digit: 1 picks the first form, 2-4 the second, 0 and 5-9 the third.
    val cases = intArrayOf(2, 0, 1, 1, 1, 2)
    // Last two digits in 5..20 always take the third form. For example, 21 gives "бит", 3 gives
    // "бита", 12 gives "битов". Negative values fall to index 5, the third form. The receiver
    // needs at least three entries.
    return this[if (value % 100 in 5..20) 2 else cases[if (value % 10 in 0..4) value % 10 else 5]]
}

/**
 * Convert RRGGBB color value to [#RRGGBB] hex string representation.
 * @return [#RRGGBB] formatted string
 */
fun Int.toColorHexString(): String {
    // Alpha is masked off, so 0x80FF0000 gives "#FF0000". Output is upper case and padded to six
    // digits.
    return java.lang.String.format("#%06X", 0xFFFFFF and this)
}

/**
 * Convert [#AARRGGBB] hex string color to integer color.
 * @return [AARRGGBB] formatted int color
 */
fun String.toColorInt(): Int = try {
    Color.parseColor(this)
} catch (e: Throwable) {
    DebugUtil.printStackTrace(e)
    // If the value can not be parsed return default value - black color.
    Color.parseColor("#000000")
}

fun String.validAsEmail(): Boolean = isNotBlank() && Patterns.EMAIL_ADDRESS.matcher(this).matches()
fun String.validAsPassword(): Boolean = when {
    // At least six characters, all ASCII letters or digits. Any other character rejects it.
    length < 6 -> false
    "[a-zA-Z0-9]+".toRegex().matches(this) -> true
    else -> false
}

/**
 * Return a HTML Spanned string that is safe to use in localization resources.
 * To have a nbsp use a special HTML Entity.
 *
 * @see [HtmlCompat.fromHtml]
 * @see [HtmlCompat.FROM_HTML_MODE_LEGACY]
 */
fun String.toHtmlSpan(): Spanned {
    return HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_LEGACY)
}

fun String.escape(): String {
    return TextUtils.htmlEncode(this)
}

fun String.unescape(): String {
    var decoded = this
    try {
        // &amp; is decoded after &lt; and &gt;, so "&amp;lt;" ends as "&lt;". Reordering these
        // lines changes results.
        decoded = decoded.replace("&lt;".toRegex(), "<")
        decoded = decoded.replace("&gt;".toRegex(), ">")
        // Yields a plain space, not a non-breaking one.
        decoded = decoded.replace("&nbsp;".toRegex(), " ")
        decoded = decoded.replace("&apos;".toRegex(), "'")
        decoded = decoded.replace("&quot;".toRegex(), "\"")
        decoded = decoded.replace("&#39;".toRegex(), "'")
        decoded = decoded.replace("&amp;".toRegex(), "&")
        // Add more cases if needed
    } catch (ignore: Exception) {
        // On failure the text decoded so far is returned.
        ignore.printStackTrace()
    }

    return decoded
}

/**
 * Return a HTML Spanned string that is safe to use in localization resources.
 * To have a nbsp use a special HTML Entity.
 *
 * @see [Fragment.getString]
 * @see [String.toHtmlSpan]
 */
fun Fragment.getHtmlSpannedString(@StringRes id: Int): Spanned {
    return getString(id).toHtmlSpan()
}

/**
 * Return a HTML Spanned string that is safe to use in localization resources.
 * To have a nbsp use a special HTML Entity.
 *
 * @see [Fragment.getString]
 * @see [String.toHtmlSpan]
 */
fun Fragment.getHtmlSpannedString(@StringRes id: Int, vararg formatArgs: Any): Spanned {
    return getString(id, *formatArgs).toHtmlSpan()
}

/**
 * Return a HTML Spanned string that is safe to use in localization resources.
 * To have a nbsp use a special HTML Entity.
 *
 * @see [android.content.res.Resources.getQuantityString]
 * @see [String.toHtmlSpan]
 */
fun Fragment.getQuantityHtmlSpannedString(@PluralsRes id: Int, quantity: Int): Spanned {
    // quantity only picks the plural form; placeholders in the string are left unformatted.
    return resources.getQuantityString(id, quantity).toHtmlSpan()
}

/**
 * Return a HTML Spanned string that is safe to use in localization resources.
 * To have a nbsp use a special HTML Entity.
 *
 * @see [android.content.res.Resources.getQuantityString]
 * @see [String.toHtmlSpan]
 */
fun Fragment.getQuantityHtmlSpannedString(@PluralsRes id: Int, quantity: Int, vararg formatArgs: Any): Spanned {
    // To show the count in the text, pass it again in formatArgs.
    return resources.getQuantityString(id, quantity, *formatArgs).toHtmlSpan()
}

fun SpannableString.setLinkSpan(text: String, url: String, onLinkClick: (Intent) -> Unit) {
    // Only the first occurrence is linked. If text is absent, indexOf gives -1 and setSpan throws.
    val indexOfText = indexOf(text)
    setSpan(object : ClickableSpan() {
        override fun onClick(widget: View) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
            // The intent is only built here; the caller decides how to start it.
            onLinkClick(intent)
        }
    }, indexOfText, indexOfText + text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
}
