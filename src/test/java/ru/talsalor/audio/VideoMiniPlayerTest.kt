/*
 * Plays a video on its card, goes back to the main screen and checks that the video carries on in
 * the video mini player. After the back press and a replayed onStart, the test reads the mini
 * player's texts and stream state. It then moves the player view to full screen and back, and
 * reopens the card through the mini player's go-to button.
 */
package ru.talsalor.audio

import android.view.View
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import com.github.terrakok.cicerone.Router
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers
import ru.talsalor.AppLauncher
import ru.talsalor.AppLauncher.waitUntil
import ru.talsalor.R
import ru.talsalor.catalog.CatalogTestSupport
import ru.talsalor.catalog.CatalogTestSupport.shown
import ru.talsalor.component.main.MainScreenFragment
import ru.talsalor.component.itemdetail.screens.video.VideoDetailFragment
import ru.talsalor.component.miniplayer.fragments.VideoMiniPlayerFragment
import ru.talsalor.domain.common.ItemSubType
import ru.talsalor.domain.common.ItemType
import ru.talsalor.other.item.interfaces.ItemScreenRouter

/** A video played on its card and left: the app's screens show it in the video mini player. */
@RunWith(RobolectricTestRunner::class)
class VideoMiniPlayerTest {

    @After
    fun tearDown() = AppLauncher.reset()

    @Test
    fun aVideoLeftPlayingShowsInTheMiniPlayerOnTheMainScreenAndOpensItsCardAgain() {
        CatalogTestSupport.signIn()
        val koin = CatalogTestSupport.koin()
        // Item 501 is opened as a full video; the same id is checked in the reopened card's
        // arguments at the end.
        koin.get<ItemScreenRouter>().showItemCard(router = koin.get<Router>(), itemId = 501, itemType = ItemType.VIDEO, itemSubType = ItemSubType.FULL)
        val card = shown<VideoDetailFragment>()
        // This is a lambda, so each call looks the control up again in the card's current view.
        val play = { card.requireView().findViewById<View>(R.id.exo_play) }
        // Clicking before the listener is set, or before a player is attached to playerView, would
        // do nothing.
        waitUntil("the player") { play().hasOnClickListeners() && card.requireView().findViewById<PlayerView>(R.id.playerView).player != null }
        play().performClick()

        // Back to the main screen, and the app comes to the foreground again.
        val activity = CatalogTestSupport.activity
        activity.onBackPressed()
        shown<MainScreenFragment>()
        // Runs onStart on the same activity instance, so the checks below keep using it.
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(activity)

        // The as? cast yields null while another kind of fragment fills the container, so the wait
        // goes on instead of throwing. Once the wait ends, the plain cast below is sure to
        // succeed.
        waitUntil("mini player") {
            activity.findViewById<View>(R.id.miniPlayerBottomSheet).isShown &&
                (activity.supportFragmentManager.findFragmentById(R.id.miniAudioPlayerContainer) as? VideoMiniPlayerFragment)?.view != null
        }
        val mini = activity.supportFragmentManager.findFragmentById(R.id.miniAudioPlayerContainer) as VideoMiniPlayerFragment
        waitUntil("the video's title") { mini.requireView().findViewById<TextView>(R.id.miniVideoPlayerTitle).text.toString() == "Welcome" }
        // This is asserted without waiting, so the author must already be set once the title is.
        assertEquals("Nora Vale", mini.requireView().findViewById<TextView>(R.id.miniVideoPlayerAuthor).text.toString())
        val player = { mini.requireView().findViewById<PlayerView>(R.id.miniVideoView).player }
        // Both a ready state and a duration of 1000 ms are required, read from the mini player's
        // own PlayerView.
        waitUntil("the stream loaded in the mini player") { player()?.playbackState == Player.STATE_READY && player()?.duration == 1000L }

        // Full screen and back (the button works once the mini player is resumed, which the activity's
        // onPostResume does): the player view moves into the dialog and back into the mini player.
        ReflectionHelpers.callInstanceMethod<Unit>(activity, "onPostResume")
        val fullscreen = mini.requireView().findViewById<View>(R.id.exo_fullscreen_button)
        fullscreen.performClick()
        // After the first click, no view with this id is left under the mini player's root.
        assertNull(mini.requireView().findViewById<View>(R.id.miniVideoView))
        fullscreen.performClick()
        // The second click brings the view back with its player still attached.
        assertNotNull(mini.requireView().findViewById<PlayerView>(R.id.miniVideoView).player)

        activity.findViewById<View>(R.id.miniPlayerGoToButton).performClick()
        val again = shown<VideoDetailFragment>()
        // This is the same id given to showItemCard, read from the card's arguments.
        assertEquals(501, again.requireArguments().getInt("extra_item_id"))
    }
}
