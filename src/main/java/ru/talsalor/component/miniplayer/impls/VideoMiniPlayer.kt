/*
 * Shows the mini player for video. It reuses the base MiniPlayer setup, then puts a
 * VideoMiniPlayerFragment into the shared container and restyles the mini player views for video.
 * Every view is looked up through the weak activity reference, so each step does nothing once the
 * activity is gone. The bottom sheet drives the behaviour: collapsing pauses the video, and hiding
 * records that the user closed the player. Reaching either end of a slide fades the small frame
 * out, or fades it back in and then pulses the play button.
 */
package ru.talsalor.component.miniplayer.impls

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageButton
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentActivity

import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.otaliastudios.nestedscrollcoordinatorlayout.NestedScrollCoordinatorLayout

import java.lang.ref.WeakReference

import ru.talsalor.R
import ru.talsalor.component.audioplayer.customview.MediaSlider
import ru.talsalor.component.miniplayer.MiniPlayer
import ru.talsalor.component.miniplayer.fragments.VideoMiniPlayerFragment
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.extension.safeLet

class VideoMiniPlayer(activityReference: WeakReference<FragmentActivity>) :
    MiniPlayer(activityReference) {

    companion object
    {

        // Once this is set, later getInstance calls return the cached object even when they pass a
        // different activity reference, so the first reference passed is the one kept.
        private var instance: VideoMiniPlayer? = null
        fun getInstance(activityReference: WeakReference<FragmentActivity>): VideoMiniPlayer = instance
            ?: VideoMiniPlayer(activityReference).also {
                instance = it
            }
    }

    /**
     * itemModel.files must hold at least one entry, because its first file's title becomes the
     * subtitle while the main title is hidden.
     */
    override fun fillMiniPlayerFields(itemModel: ItemViewModel) {
        activityReference.get()
            ?.findViewById<AppCompatImageButton>(R.id.miniPlayerPlayPauseButton)
            ?.setImageResource(ru.talsalor.R.drawable.ic_type_video)
        activityReference.get()?.findViewById<ImageButton>(R.id.miniPlayerPlayPauseButtonBackground)
            ?.setImageResource(ru.talsalor.R.drawable.miniplayer_round_icon)
        activityReference.get()?.findViewById<ImageButton>(R.id.miniPlayerPlayPauseButtonBackground)?.visibility =
            View.VISIBLE
        activityReference.get()?.findViewById<FrameLayout>(R.id.miniAudioPlayerContainer)?.visibility =
            View.VISIBLE
        activityReference.get()?.findViewById<TextView>(R.id.miniPlayerTitle)?.visibility = View.GONE
        activityReference.get()?.findViewById<TextView>(R.id.miniPlayerSubTitle)?.text =
            itemModel.files[0].title
        activityReference.get()?.findViewById<ImageButton>(R.id.miniPlayerGoToButton)?.visibility =
            View.VISIBLE
        // INVISIBLE rather than GONE, so the slider keeps its layout space while hidden.
        activityReference.get()?.findViewById<MediaSlider>(R.id.miniPlayerProgressBar)?.visibility =
            View.INVISIBLE
    }

    /**
     * The base setup runs before the video fragment is placed. If the activity or the view model
     * settings are still null at that point, no fragment is added.
     */
    override fun defineMiniPlayer() {
        super.defineMiniPlayer()
        defineMiniVideoPlayer()
    }

    /**
     * Clears any CoordinatorLayout behavior on mini_player_layout. The safe cast skips this when
     * its params are of another type. The sheet then starts collapsed.
     */
    override fun defineBottomSheetStateListener() {
        (activityReference.get()?.findViewById<NestedScrollCoordinatorLayout>(R.id.mini_player_layout)?.layoutParams as? CoordinatorLayout.LayoutParams)?.behavior =
            null
        activityReference.get()?.findViewById<View>(R.id.miniPlayerBottomSheet)?.let {
            BottomSheetBehavior.from(it).apply {
                state = BottomSheetBehavior.STATE_COLLAPSED
                addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                    override fun onStateChanged(bottomSheet: View, newState: Int) {
                        // Collapsing only clears playWhenReady, so the player stays attached and
                        // stops playing.
                        if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                            activityReference.get()?.findViewById<View>(R.id.miniPlayerBottomSheet)
                                ?.findViewById<PlayerView>(R.id.miniVideoView)?.player?.playWhenReady =
                                false
                        }
                        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                            // Comparing with false means a null view model or settings skips the
                            // save. The flag is also written only when it is not already true.
                            if (miniPlayerViewModel?.settings?.isUserCloseMiniPlayer == false) {
                                miniPlayerViewModel?.settings?.saveIsUserCloseMiniPlayer(true)
                            }
                        }
                    }

                    override fun onSlide(bottomSheet: View, slideOffset: Float) {
                        // The checks use exact values, so only a fully expanded sheet (1) or a
                        // fully collapsed sheet (0) starts an animation. Every offset in between
                        // does nothing.
                        if (slideOffset == 1f) {
                            scrollOnTopAnimation()
                        } else if (slideOffset == 0f) {
                            scrollOnBottomAnimation()
                        }
                    }
                })
            }
        }
    }

    private fun scrollOnTopAnimation() {
        // Fades the frame to 0 over 300 ms, then marks it INVISIBLE so it stops showing but keeps
        // its space. Both fades set the listener on the same view's animator, so each one replaces
        // the other's listener.
        activityReference.get()?.findViewById<FrameLayout>(R.id.miniPlayerFrame)?.animate()
            ?.alpha(0f)?.setDuration(300)?.setListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    activityReference.get()?.findViewById<FrameLayout>(R.id.miniPlayerFrame)?.visibility =
                        View.INVISIBLE
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })
    }

    /**
     * Runs the X and Y scale animations together for one pulse of the view.
     */
    private fun createScaleAnimation(view: View?) {
        val animatorSet = AnimatorSet()

        val scaleXAnimator = createScaleAxisAnimation(view, "scaleX")
        val scaleYAnimator = createScaleAxisAnimation(view, "scaleY")


        animatorSet.playTogether(scaleXAnimator, scaleYAnimator)
        animatorSet.start()
    }

    private fun createScaleAxisAnimation(
        view: View?,
        propertyName: String,
    ): ObjectAnimator {
        // With a single value, the view animates from its current scale to 1.2. One REVERSE repeat
        // brings it back, so a scale of 1.0 goes to 1.2 and back to 1.0 over 2000 ms in total.
        val scaleAnimator = ObjectAnimator.ofFloat(view, propertyName, 1.20f)
        scaleAnimator.duration = 1000
        scaleAnimator.repeatCount = 1
        scaleAnimator.repeatMode = ObjectAnimator.REVERSE
        return scaleAnimator
    }


    private fun scrollOnBottomAnimation() {

        // The frame is made VISIBLE when the fade starts, so the fade back to full alpha over 300
        // ms can be seen.
        activityReference.get()?.findViewById<FrameLayout>(R.id.miniPlayerFrame)?.animate()
            ?.alpha(1f)?.setDuration(300)
            ?.setListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    activityReference.get()?.findViewById<FrameLayout>(R.id.miniPlayerFrame)?.visibility =
                        View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animator) {
                    // At the end the scroll view is reset to the top. Then the button background
                    // and the button pulse at the same time.
                    activityReference.get()?.let {
                        it.findViewById<NestedScrollView>(R.id.nestedMiniPlayerScrollView)
                            ?.scrollTo(0, 0)
                    }
                    createScaleAnimation(activityReference.get()?.findViewById<ImageButton>(R.id.miniPlayerPlayPauseButtonBackground))
                    createScaleAnimation(activityReference.get()?.findViewById<AppCompatImageButton>(R.id.miniPlayerPlayPauseButton))
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })
    }

    private fun defineMiniVideoPlayer() {
        // Replaces whatever fragment sits in miniAudioPlayerContainer with one for the last opened
        // item of the saved last item type. commit() schedules the transaction rather than running
        // it at once.
        safeLet(
            activityReference.get(), miniPlayerViewModel?.settings
        ) { activity, settings ->
            activity.supportFragmentManager.beginTransaction()
                .replace(
                    R.id.miniAudioPlayerContainer, VideoMiniPlayerFragment.createInstance(
                        settings.getLastOpenedItemIdForType(
                            settings.lastItemType
                        )
                    )
                ).commit()
        }
    }


}
