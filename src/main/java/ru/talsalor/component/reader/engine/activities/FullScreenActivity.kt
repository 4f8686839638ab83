/*
 * Keeps an activity's window in immersive full-screen mode by setting system UI flags on the decor
 * view. onCreate stores the decor view and hides the bars at once. Each time the window regains
 * focus, a handler hides them again after INITIAL_HIDE_DELAY milliseconds, and losing focus
 * cancels that pending hide.
 */
package ru.talsalor.component.reader.engine.activities

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import androidx.appcompat.app.AppCompatActivity

abstract class FullScreenActivity : AppCompatActivity() {
    companion object {
        const val INITIAL_HIDE_DELAY = 300
    }

    /**
     * Set in onCreate, so subclasses may use it only after calling super.onCreate.
     */
    protected lateinit var mDecorView: View
    private val mHideHandler = Handler(HideHandlerCallback())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mDecorView = window.decorView
        hideSystemUI()
    }

    /**
     * Keeps only the layout flags, so the bars come back but content stays laid out as if they
     * were hidden.
     */
    protected fun showSystemUI() {
        mDecorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
    }

    protected fun hideSystemUI() {
        mDecorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE
                or View.SYSTEM_UI_FLAG_LOW_PROFILE
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            delayedHide(INITIAL_HIDE_DELAY)
        } else {
            mHideHandler.removeMessages(0)
        }
    }

    private fun delayedHide(delayMillis: Int) {
        // Dropping any queued hide first leaves at most one pending, so repeated focus gains
        // restart the delay.
        mHideHandler.removeMessages(0)
        mHideHandler.sendEmptyMessageDelayed(0, delayMillis.toLong())
    }

    inner class HideHandlerCallback : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            hideSystemUI()
            return true
        }
    }
}
