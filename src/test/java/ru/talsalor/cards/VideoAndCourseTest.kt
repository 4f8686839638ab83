/*
 * Covers the video card and the course card from the signed-in app. Playing a video must add it to
 * the server-side inventory. Leaving a video card without playing must keep the stored position. A
 * course card opens VideoCourseActivity, which plays its lessons and saves their progress when
 * left. Screens are opened through ItemScreenRouter as the app does, and server-side effects are
 * read back through the app's TalsalorApiInterface with blocking calls, usually inside waitUntil
 * polls.
 */
package ru.talsalor.cards

import android.view.View
import com.github.terrakok.cicerone.Router
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.talsalor.AppLauncher
import ru.talsalor.AppLauncher.waitUntil
import ru.talsalor.R
import ru.talsalor.catalog.CatalogTestSupport
import ru.talsalor.catalog.CatalogTestSupport.activity
import ru.talsalor.catalog.CatalogTestSupport.shown
import ru.talsalor.component.itemdetail.course.VideoCourseActivity
import ru.talsalor.component.itemdetail.course.courseDetail.CourseDetailFragment
import ru.talsalor.component.itemdetail.course.courseVideoDetail.CourseVideoDetailFragment
import ru.talsalor.component.itemdetail.screens.video.VideoDetailFragment
import ru.talsalor.data.model.net.GeneralVideoPosition
import ru.talsalor.data.model.net.PositionVideo
import ru.talsalor.domain.common.ItemSubType
import ru.talsalor.domain.common.ItemType
import ru.talsalor.domain.interactors.CourseInteractor
import ru.talsalor.environment.db.UserDatabase
import ru.talsalor.environment.net.api.TalsalorApiInterface
import ru.talsalor.other.item.interfaces.ItemScreenRouter

/** The video card and the course card from the app's start, signed in as a Northwind reader. */
@RunWith(RobolectricTestRunner::class)
class VideoAndCourseTest {

    @After
    fun tearDown() = AppLauncher.reset()

    /**
     * Only requests the card; each caller then waits for its fragment itself.
     */
    private fun open(itemId: Int, type: ItemType) {
        val koin = CatalogTestSupport.koin()
        koin.get<ItemScreenRouter>().showItemCard(router = koin.get<Router>(), itemId = itemId, itemType = type, itemSubType = ItemSubType.FULL)
    }

    /**
     * Returns the item ids in the server's inventory through a blocking API call.
     */
    private fun inventory() = CatalogTestSupport.koin().get<TalsalorApiInterface>().getInventory(100).blockingGet().map { it.id }

    @Test
    fun videoCardStreamsTheVideoAndPlayingPutsItIntoTheCollection() {
        CatalogTestSupport.signIn()
        open(501, ItemType.VIDEO)
        val card = shown<VideoDetailFragment>()
        val play = { card.requireView().findViewById<View>(R.id.exo_play) }
        // Both the play button's listener and an attached player are needed before a click can
        // start playback.
        waitUntil("the player") { play().hasOnClickListeners() && card.requireView().findViewById<PlayerView>(R.id.playerView).player != null }
        // Checked before playing, so the later wait shows the play itself added 501.
        assertTrue(501 !in inventory())
        play().performClick()
        val player = card.requireView().findViewById<PlayerView>(R.id.playerView).player!!
        // the stream answers only with the token header the player sets
        waitUntil("the stream loaded") { player.playbackState == Player.STATE_READY && player.duration == 1000L }
        waitUntil("501 in the collection on the server") { 501 in inventory() }
    }

    @Test
    fun leavingTheVideoCardWithoutPlayingKeepsTheSavedPlaceOnTheServer() {
        CatalogTestSupport.signIn()
        val api = CatalogTestSupport.koin().get<TalsalorApiInterface>()
        // Unix seconds from one minute ago, used as the updated_at time of the saved position.
        val minuteAgo = System.currentTimeMillis() / 1000 - 60
        // Saves location 500.0 at 50 percent on the server before the card is opened.
        api.setVideoProgress(501, ItemType.VIDEO.value, GeneralVideoPosition(PositionVideo(percent = 50.0, location = 500.0, updated_at = minuteAgo))).blockingAwait()
        open(501, ItemType.VIDEO)
        val card = shown<VideoDetailFragment>()
        waitUntil("the player") { card.requireView().findViewById<PlayerView>(R.id.playerView).player != null }
        activity.onBackPressed()
        // A second of settling gives any save made on leaving time to reach the server before it
        // is read.
        AppLauncher.settle(1000)
        // The location must still be the 500.0 set above, so leaving without playing did not
        // overwrite it.
        assertEquals(500.0, api.getProgress(501).blockingGet().single().position?.location)
    }

    @Test
    fun courseCardListsItsModulesAndWatchOpensTheCoursePlayerOnItsFirstLesson() {
        CatalogTestSupport.signIn()
        open(601, ItemType.COURSE)
        val card = shown<CourseDetailFragment>()
        val watch = { card.requireView().findViewById<View>(R.id.courseWatchBtn) }
        waitUntil("the course card") { watch().hasOnClickListeners() }
        assertTrue(AppLauncher.texts(card.requireView()).containsAll(listOf("Effective Meetings", "Before the meeting", "During the meeting")))

        watch().performClick()
        AppLauncher.settle(300)
        // Robolectric does not start the next activity itself; the intent is taken from the shadow
        // and built into an activity by hand.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(VideoCourseActivity::class.java.name, intent.component?.className)
        val controller = Robolectric.buildActivity(VideoCourseActivity::class.java, intent).setup()
        val course = controller.get()
        // The cast throws unless setup has already put the lesson fragment into the player
        // container.
        val lesson = course.supportFragmentManager.findFragmentById(R.id.video_player_container) as CourseVideoDetailFragment
        waitUntil("the lesson list") { AppLauncher.texts(lesson.requireView()).contains("Write an agenda") }
        val player = { lesson.requireView().findViewById<PlayerView>(R.id.playerView).player }
        waitUntil("the first lesson loaded") { player()?.playbackState == Player.STATE_READY && player()?.duration == 1000L }

        // the course plays through its lessons; leaving the player (back) saves the progress it holds (in
        // the interactor the course card loaded) to the server. A lesson's percent comes from the
        // player's position, sampled every 600 ms of real time while the test's looper plays the
        // 1-second lessons faster: a lesson may end unsampled, and its percent then stays 0
        lesson.requireView().findViewById<View>(R.id.exo_play).performClick()
        // STATE_ENDED is awaited so that every lesson has played before the player is left.
        waitUntil("the lessons played to the end") { player()?.playbackState == Player.STATE_ENDED }
        // it is left while the save still writes the database (a slow device): the save goes on
        val database = CatalogTestSupport.koin().get<UserDatabase>().openHelper.writableDatabase
        // The open transaction keeps other threads from writing until endTransaction, so the save
        // is still pending while the activity is destroyed.
        database.beginTransaction()
        course.onBackPressed()
        controller.pause().stop().destroy()
        database.endTransaction()
        val held = CatalogTestSupport.koin().get<CourseInteractor>().progress!!.contentProgress.map { it.contentId to it.percent }
        // The interactor must hold exactly these three content ids, in this order.
        assertEquals(listOf(6011, 6013, 6021), held.map { it.first })
        // Read anew on each poll; when the server has no progress for 601, this yields an empty
        // list.
        val saved = { CatalogTestSupport.koin().get<TalsalorApiInterface>().getProgress(601).blockingGet().firstOrNull()?.position?.contents.orEmpty() }
        // The server's ids and percents must equal what the interactor held, in the same order, so
        // whatever percents were sampled, 0 included, are what got saved.
        waitUntil("the course progress on the server") { saved().map { it.content_id to it.percent } == held }
    }
}
