/*
 * Gives callers integers, strings, plurals, drawables and colors by resource id, so they need not
 * hold a Context themselves. Each method forwards to Resources, ContextCompat or ResourcesCompat
 * and returns the result unchanged. The one exception is the string overload that takes a plain
 * format string, which formats in memory and reads no resource.
 */
package ru.talsalor.data.repository.local.resources

import android.content.Context
import android.graphics.drawable.Drawable

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.IntegerRes
import androidx.annotation.PluralsRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import ru.talsalor.domain.repository.interfaces.local.ResourcesRepository

class ResourcesRepositoryImpl(val applicationContext: Context) : ResourcesRepository {

    override fun getInt(@IntegerRes resId: Int): Int {
        return applicationContext.resources.getInteger(resId)
    }

    override fun getString(@StringRes resId: Int): String {
        return applicationContext.resources.getString(resId)
    }

    override fun getQuantityString(@PluralsRes resId: Int, quantity: Int): String {
        return applicationContext.resources.getQuantityString(resId, quantity)
    }

    override fun getQuantityString(@PluralsRes resId: Int, quantity: Int, vararg formatArgs: Any?): String {
        return applicationContext.resources.getQuantityString(resId, quantity, *formatArgs)
    }

    /**
     * Kotlin's format uses the default locale. The array is spread as varargs, so a placeholder
     * with no matching element makes format throw.
     */
    override fun getString(stringToFormat: String, formatArgs: Array<String>): String {
        return stringToFormat.format(*formatArgs)
    }

    override fun getDrawable(@DrawableRes resId: Int): Drawable? {
        return ContextCompat.getDrawable(applicationContext, resId)
    }

    override fun getColor(@ColorRes resId: Int): Int {
        // Passing null as the theme means theme attribute references inside the color are not
        // resolved.
        return ResourcesCompat.getColor(applicationContext.resources, resId, null)
    }
}
