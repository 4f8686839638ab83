package io.jaldafen.android.ui.fab

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import io.jaldafen.android.presentation.mvp.dialog.view.DialogActivity

/**
 * The floating chat button: a click opens the chat screen on the user's last conversation.
 */
class FloatingButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    init {
        setOnClickListener { context.startActivity(DialogActivity.createIntent(context)) }
    }
}
