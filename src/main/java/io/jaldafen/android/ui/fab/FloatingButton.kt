package io.jaldafen.android.ui.fab

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The floating chat button. Its look and the click that opens the chat come with the chat screen.
 */
class FloatingButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs)
