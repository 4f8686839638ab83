package ru.talsalor.presentation.view.statusbar

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * A thin bar at the top of an activity with a message and, optionally, a spinner.
 */
class StatusBarAlertView(context: Context, text: String, showProgress: Boolean) : LinearLayout(context) {

    val textView = TextView(context).apply {
        this.text = text
        setTextColor(Color.WHITE)
    }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        setBackgroundColor(Color.parseColor("#D32F2F"))
        val padding = (4 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
        if (showProgress) addView(ProgressBar(context, null, android.R.attr.progressBarStyleSmall))
        addView(textView)
    }
}
