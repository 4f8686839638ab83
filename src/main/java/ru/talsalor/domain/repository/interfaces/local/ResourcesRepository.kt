/*
 * Declares access to app resources by resource id: strings, colors, integers, plural-aware
 * quantity strings and nullable drawables, plus formatting of a given string with arguments.
 */
package ru.talsalor.domain.repository.interfaces.local

import android.graphics.drawable.Drawable

interface ResourcesRepository {

    fun getString(resId: Int): String

    fun getString(stringToFormat: String, formatArgs: Array<String>): String
    fun getColor(resId: Int): Int

    fun getInt(resId: Int): Int

    fun getQuantityString(resId: Int, quantity: Int): String

    fun getQuantityString(resId: Int, quantity: Int, vararg formatArgs: Any?): String

    fun getDrawable(resId: Int): Drawable?
}
