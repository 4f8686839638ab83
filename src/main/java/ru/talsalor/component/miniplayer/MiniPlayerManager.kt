/*
 * Keeps one mini player manager for the app that decides from Settings whether a mini player
 * should be shown. Each getInstance call runs initMediaPlayerManager with the given activity: if
 * the check passes, the bottom sheet is shown, the audio or video player singleton is chosen by
 * the stored item type, and updateMiniPlayer is called. If the check fails, the sheet is hidden
 * and the current player is left as it was.
 */
package ru.talsalor.component.miniplayer

import android.view.View
import androidx.fragment.app.FragmentActivity
import ru.talsalor.R
import ru.talsalor.component.miniplayer.impls.AudioMiniPlayer
import ru.talsalor.component.miniplayer.impls.VideoMiniPlayer
import ru.talsalor.domain.common.ItemType
import ru.talsalor.environment.Settings
import ru.talsalor.extension.setVisible
import java.lang.ref.WeakReference

class MiniPlayerManager {
    /**
     * Keeps the player chosen by the last successful init. If the check fails it is not cleared,
     * so stopMiniPlayer still reaches it.
     */
    private var mCurrentMiniPlayer: MiniPlayer? = null
    fun initMediaPlayerManager(activity: WeakReference<FragmentActivity>, settings: Settings) {
        if (isMiniplayerExists(activity, settings)) {

            //todo Понять нужно ли кастовать context в fragmentActivity ???
            val bottomSheet: View? = activity.get()?.findViewById(R.id.miniPlayerBottomSheet)
            if (bottomSheet != null) {
                bottomSheet.setVisible(true)
            }
            when (settings.lastItemType) {
                ItemType.AUDIO -> mCurrentMiniPlayer = AudioMiniPlayer.getInstance(activity)
                ItemType.VIDEO -> mCurrentMiniPlayer = VideoMiniPlayer.getInstance(activity)
                else -> mCurrentMiniPlayer = null
            }
            // updateMiniPlayer is called only after the sheet is made visible, so the player wires
            // views in a sheet that is already shown.
            defineMiniPlayer(activity)
        }
    }

    fun stopMiniPlayer() {
        mCurrentMiniPlayer?.stopMiniPlayer()
    }

    /**
     * True only for AUDIO or VIDEO with a stored id other than -1 that the user has not closed;
     * otherwise it also hides the sheet.
     */
    private fun isMiniplayerExists(activityWeakReference: WeakReference<FragmentActivity>, settings: Settings): Boolean {
        if ((settings.lastItemType == ItemType.AUDIO || settings.lastItemType == ItemType.VIDEO)
            && settings.getLastOpenedItemIdForType(settings.lastItemType) != -1
        ) {
            if (!settings.isUserCloseMiniPlayer) return true
        }

        //todo Понять нужно ли кастовать context в fragmentActivity ???
        val bottomSheet: View? = activityWeakReference.get()?.findViewById(R.id.miniPlayerBottomSheet)
        if (bottomSheet != null) {
            // This hides the sheet on every false result, for example for another item type, an id
            // of -1, or a player the user closed.
            bottomSheet.visibility = View.GONE
        }
        return false
    }

    private fun defineMiniPlayer(activityWeakReference: WeakReference<FragmentActivity>) {
        mCurrentMiniPlayer?.updateMiniPlayer(activityWeakReference)
    }

    companion object {
        private var sInstance: MiniPlayerManager? = null
        /**
         * Init runs on every call, not only on first creation, so each new activity re-runs the
         * check and rebinds the player.
         */
        fun getInstance(activity: WeakReference<FragmentActivity>, settings: Settings): MiniPlayerManager {
            if (sInstance == null) {
                sInstance = MiniPlayerManager()
            }
            if (sInstance != null) {
                sInstance!!.initMediaPlayerManager(activity, settings)
            }
            return sInstance!!
        }
    }
}
