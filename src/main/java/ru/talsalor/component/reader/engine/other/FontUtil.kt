/*
 * Loads typefaces from the app's assets and keeps one instance per asset path; the public fields
 * hold the bundled font file names.
 */
package ru.talsalor.component.reader.engine.other

import android.content.Context
import android.graphics.Typeface

import java.util.Hashtable

import ru.talsalor.other.util.DebugUtil

object FontUtil {
    var CHARTER_ITC = "CharterITC.ttf"
    var CHARTER_ITC_BOLD = "CharterITC-Bold.ttf"
    var HELVETICA_NEUE = "helvetica-neue.ttf"
    var HELVETICA_NEUE_BOLD = "helvetica-neue-bold.ttf"

    private val cache = Hashtable<String, Typeface>()

    operator fun get(c: Context, assetPath: String): Typeface? {
        // Lookup and load share one lock, so concurrent callers load a font only once. A failed
        // load is logged and returns null without being cached, so the next call tries again.
        synchronized(cache) {
            if (!cache.containsKey(assetPath)) {
                try {
                    val t = Typeface.createFromAsset(c.assets, assetPath)
                    cache[assetPath] = t
                } catch (e: Exception) {
                    DebugUtil.printStackTrace(e)
                    return null
                }

            }
            return cache[assetPath]
        }
    }

    fun getCharterItc(context: Context) : Typeface? {
        return get(context, CHARTER_ITC)
    }
}
