// Stand-in for the few Anko (org.jetbrains.anko:anko-commons / anko-sdk) helpers the app uses;
// Anko is not served by any registry.
package org.jetbrains.anko

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TextView
import androidx.annotation.DimenRes
import androidx.annotation.IdRes

/** Dimension resource in whole pixels. */
fun Context.dimen(@DimenRes resource: Int): Int = resources.getDimensionPixelSize(resource)

/** The child view with this id; throws when there is none. */
fun <T : View> View.find(@IdRes id: Int): T =
    findViewById(id) ?: throw IllegalArgumentException("No view with id $id")

var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)

var View.backgroundColor: Int
    get() = (background as? ColorDrawable)?.color ?: 0
    set(value) = setBackgroundColor(value)

/** Left and right padding together; the getter gives the left one. */
var View.horizontalPadding: Int
    get() = paddingLeft
    set(value) = setPadding(value, paddingTop, value, paddingBottom)
