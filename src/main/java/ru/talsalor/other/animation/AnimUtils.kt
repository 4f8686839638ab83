/*
 * Animates a view's height open or shut by rewriting its layout height on every animation frame,
 * and turns a view to 180 or 0 degrees. Expanding measures the content height first and then grows
 * from 1 pixel, while collapsing shrinks from the last measured height down to 1 pixel. Both set
 * the duration in milliseconds to the height in density-independent pixels divided by speedInc,
 * and both call onFinish from the animation's end callback.
 */
package ru.talsalor.other.animation

import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.animation.Animation
import android.view.animation.Transformation

object AnimUtils {

    /**
     * @param speedInc - use it for transition speedup in multiple times
     */
    fun expandView(view: View,
                   speedInc: Int = 1,
                   onFinish: (() -> Unit)? = null): Animation {

        // Measure before the height is forced to 1, so that targetHeight holds the content's full
        // height.
        view.measure(MATCH_PARENT, WRAP_CONTENT)
        val targetHeight = view.measuredHeight

        // The view starts one pixel tall, so the first frames grow from an almost hidden state.
        view.layoutParams.height = 1
        val a = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                // On the last frame the height goes back to WRAP_CONTENT, so later content changes
                // can still resize the view. Before that it is a fraction of the target: for
                // example, targetHeight 300 at time 0.5 gives 150.
                view.layoutParams.height = if (interpolatedTime == 1f)
                    WRAP_CONTENT
                else
                    (targetHeight * interpolatedTime).toInt()
                view.requestLayout()
            }
        }
        a.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}

            override fun onAnimationEnd(animation: Animation?) {
                onFinish?.invoke()
            }

            override fun onAnimationRepeat(animation: Animation?) {}
        })
        // Example: 600 px at density 2.0 gives 300 ms, and with speedInc 3 that becomes 100 ms by
        // integer division.
        a.duration = (targetHeight / view.context.resources.displayMetrics.density).toLong() / speedInc
        view.startAnimation(a)

        return a
    }

    /**
     * @param speedInc - use it for transition speedup in multiple times
     */
    fun collapseView(view: View,
                     speedInc: Int = 1,
                     onFinish: (() -> Unit)? = null) {
        // The view must already have been measured, or this is 0.
        val initialHeight = view.measuredHeight

        val a = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                if (interpolatedTime == 1f) {
                    // The collapse ends at 1 pixel, not 0, and visibility is left unchanged.
                    view.layoutParams.height = 1
                    view.requestLayout()
                } else {
                    // Example: initialHeight 200 at time 0.25 gives 200 - 50 = 150.
                    view.layoutParams.height = initialHeight - (initialHeight * interpolatedTime).toInt()
                    view.requestLayout()
                }
            }
        }
        a.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}

            override fun onAnimationEnd(animation: Animation?) {
                onFinish?.invoke()
            }

            override fun onAnimationRepeat(animation: Animation?) {}
        })
        a.duration = (initialHeight / view.context.resources.displayMetrics.density).toLong() / speedInc
        view.startAnimation(a)
    }

    /**
     * The rotation targets are absolute, so calling twice with the same flag does not add up. The
     * method returns reverse, so the caller can keep the new state.
     */
    fun rotateView(view: View, reverse: Boolean): Boolean {
        return if (reverse) {
            view.animate().setDuration(200).rotation(180f)
            true
        } else {
            view.animate().setDuration(200).rotation(0f)
            false
        }
    }

}
