package ru.talsalor.extension

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.squareup.picasso.Picasso
import ru.talsalor.environment.net.picasso.Configuration
import ru.talsalor.environment.net.picasso.ConfigurationPicasso

/** The activity the fragment is attached to, or null while detached. */
val Fragment.lifecycleActivity: FragmentActivity? get() = activity

/** VISIBLE when [visible], else GONE. */
fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

/** Hides the soft keyboard of the focused view, if any. */
fun Activity.hideKeyboard() {
    val focused = currentFocus ?: window?.decorView ?: return
    (getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
        ?.hideSoftInputFromWindow(focused.windowToken, 0)
}

/** Loads the image at [url] into this view; a blank url leaves the view as it is. */
fun ImageView.load(url: String, tag: String? = null, configurator: (Configuration.() -> Unit)? = null) {
    if (url.isBlank()) return
    with(ConfigurationPicasso(Picasso.get())) {
        from(url)
        tag?.let { tag(it) }
        configurator?.invoke(this)
        into(this@load)
    }
}

/** Loads a drawable or raw resource into this view. */
fun ImageView.load(@DrawableRes res: Int, tag: String? = null, configurator: (Configuration.() -> Unit)? = null) =
    load(this, res, tag, configurator)

@JvmName("loadResource")
fun load(imageView: ImageView, @DrawableRes res: Int, tag: String? = null, configurator: (Configuration.() -> Unit)? = null) {
    with(ConfigurationPicasso(Picasso.get())) {
        from(res)
        tag?.let { tag(it) }
        configurator?.invoke(this)
        into(imageView)
    }
}

/** Runs [block] when every argument is non-null. */
inline fun <A : Any, B : Any, R> safeLet(a: A?, b: B?, block: (A, B) -> R): R? =
    if (a != null && b != null) block(a, b) else null

inline fun <A : Any, B : Any, C : Any, R> safeLet(a: A?, b: B?, c: C?, block: (A, B, C) -> R): R? =
    if (a != null && b != null && c != null) block(a, b, c) else null

inline fun <A : Any, B : Any, C : Any, D : Any, E : Any, R> safeLet(
    a: A?, b: B?, c: C?, d: D?, e: E?, block: (A, B, C, D, E) -> R
): R? = if (a != null && b != null && c != null && d != null && e != null) block(a, b, c, d, e) else null
