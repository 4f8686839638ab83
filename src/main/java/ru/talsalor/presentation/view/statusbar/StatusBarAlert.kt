package ru.talsalor.presentation.view.statusbar

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * Shows a [StatusBarAlertView] over the top of an activity's content, and hides it again.
 */
object StatusBarAlert {

    private const val AUTO_HIDE_DELAY_MS = 2000L

    class Builder(private val activity: Activity) {
        private var autoHide = true
        private var showProgress = false
        private var text = ""

        fun autoHide(autoHide: Boolean) = apply { this.autoHide = autoHide }

        fun showProgress(showProgress: Boolean) = apply { this.showProgress = showProgress }

        fun withText(text: String) = apply { this.text = text }

        /** Adds the alert to the activity; null when the activity has no content view yet. */
        fun build(): StatusBarAlertView? {
            val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return null
            val view = StatusBarAlertView(activity, text, showProgress)
            content.addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP))
            if (autoHide) Handler(Looper.getMainLooper()).postDelayed({ content.removeView(view) }, AUTO_HIDE_DELAY_MS)
            return view
        }
    }

    /** Removes every alert from the activity, then calls [onHidden]. */
    fun hide(activity: Activity, onHidden: () -> Unit) {
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        if (content != null) {
            (content.childCount - 1 downTo 0).map { content.getChildAt(it) }
                .filterIsInstance<StatusBarAlertView>()
                .forEach { content.removeView(it) }
        }
        onHidden()
    }
}
