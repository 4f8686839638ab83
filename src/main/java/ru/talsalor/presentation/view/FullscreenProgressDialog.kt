package ru.talsalor.presentation.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.widget.ProgressBar

/**
 * A full-screen, non-cancelable dialog with a spinner, shown while a screen waits for work.
 */
class FullscreenProgressDialog {

    var dialog: Dialog? = null
        private set

    fun show(context: Context) {
        dialog?.dismiss()
        dialog = Dialog(context).apply {
            setCancelable(false)
            setContentView(ProgressBar(context))
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            show()
        }
    }
}
