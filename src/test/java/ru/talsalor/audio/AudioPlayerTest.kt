package ru.talsalor.audio

import android.app.Notification
import android.content.ComponentName
import android.content.Intent
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import android.widget.TextView
import androidx.media.MediaBrowserServiceCompat
import com.github.terrakok.cicerone.Router
import com.google.android.material.button.MaterialButton
import androidx.test.platform.app.InstrumentationRegistry
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import ru.talsalor.AppLauncher
import ru.talsalor.AppLauncher.settle
import ru.talsalor.AppLauncher.waitUntil
import ru.talsalor.R
import ru.talsalor.auth.AuthApp
import ru.talsalor.catalog.CatalogTestSupport
import ru.talsalor.component.audioplayer.AudioPlayerActivity
import ru.talsalor.component.audioplayer.AudioPlayerFragment
import ru.talsalor.component.audioplayer.service.MusicService
import ru.talsalor.component.itemdetail.screens.item.ItemDetailFragment
import ru.talsalor.domain.common.ItemSubType
import ru.talsalor.domain.common.ItemType
import ru.talsalor.domain.common.SourceType
import ru.talsalor.domain.interactors.interfaces.ProgressInteractor
import ru.talsalor.other.item.interfaces.ItemScreenRouter

/**
 * The audiobook of the stand-in data set (item 401, two tracks) downloaded by the signed-in reader
 * and played in the app's player and its music service; the system's part (binding the media
 * browser service, the media session service) is played by the test.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LinkedMediaSessionManager::class, RealMediaController::class])
class AudioPlayerTest {

    private val app = RuntimeEnvironment.getApplication()
    private val koin get() = CatalogTestSupport.koin()
    private lateinit var service: ServiceController<MusicService>

    @Before
    fun setUp() {
        // The device's media player knows the tracks as a minute long.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        CatalogTestSupport.signIn()
    }

    @After
    fun tearDown() = AppLauncher.reset()

    /** The audiobook's card: download, then its listen button opens the player. */
    private fun listenFromTheCard(): Intent {
        koin.get<ItemScreenRouter>().showItemCard(router = koin.get<Router>(), itemId = 401, itemType = ItemType.AUDIO, itemSubType = ItemSubType.FULL)
        val button = CatalogTestSupport.shown<ItemDetailFragment>().requireView().findViewById<MaterialButton>(R.id.downloadButton)
        val activity = CatalogTestSupport.activity
        waitUntil("download button") { button.hasOnClickListeners() && button.text == activity.getString(R.string.start_download_item_button) }
        button.performClick()
        waitUntil("downloaded", 30_000) { button.text == activity.getString(R.string.listen_button) }
        button.performClick()
        settle(300)
        return shadowOf(activity).nextStartedActivity
    }

    /** What Android does when the player's MediaBrowserCompat connects: binds the service. */
    private fun startMusicService() {
        service = Robolectric.buildService(MusicService::class.java).create()
        val bind = Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE).setComponent(ComponentName(app, MusicService::class.java))
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.component, service.get().onBind(bind))
    }

    private fun openPlayer(intent: Intent): ActivityController<AudioPlayerActivity> =
        Robolectric.buildActivity(AudioPlayerActivity::class.java, intent).setup().also { settle(1000) }

    private fun AudioPlayerActivity.state() =
        (supportFragmentManager.findFragmentById(R.id.audio_player_container) as AudioPlayerFragment)
            .mMediaBrowserHelper?.mediaController?.playbackState

    private fun AudioPlayerActivity.chapter() = findViewById<TextView>(R.id.titleAudioChapter).text.toString()

    private fun notification(): Notification = shadowOf(service.get()).lastForegroundNotification!!

    /** A tap on an action of the player's notification goes to the media button receiver. */
    private fun tap(action: String) = notification().actions.first { it.title == action }.actionIntent.send()

    @Test
    fun listensToTheDownloadedAudiobookWithTheNotificationAndReopensAtTheSavedPlace() {
        val intent = listenFromTheCard()
        startMusicService()
        assertEquals(401, intent.getIntExtra("item_id", -1))
        val playerController = openPlayer(intent)
        val player = playerController.get()
        waitUntil("first track") { player.chapter() == "The Early Bus" }
        assertTrue(AppLauncher.texts(player.window.decorView).contains("2 ${player.getString(R.string.card_audio_5_tracks).uppercase()}"))

        player.findViewById<View>(R.id.playPauseButton).performClick()
        waitUntil("playing") { player.state()?.state == PlaybackStateCompat.STATE_PLAYING }
        val listeningSince = System.currentTimeMillis()
        assertEquals(listOf("Previous track", "Pause", "Next track"), notification().actions.map { it.title })

        player.findViewById<View>(R.id.speedText).performClick()
        waitUntil("1.25x") { player.state()?.playbackSpeed == 1.25f }
        assertEquals("1.25x", player.findViewById<TextView>(R.id.speedText).text.toString())

        tap("Next track")
        waitUntil("second track") { player.chapter() == "Bread and Rain" }
        tap("Previous track")
        waitUntil("back to the first track") { player.chapter() == "The Early Bus" }
        tap("Next track")
        waitUntil("second track again") { player.chapter() == "Bread and Rain" }
        settle(6000)
        // A sitting counts for the statistics after more than five seconds of listening.
        waitUntil("8 s of listening") { System.currentTimeMillis() - listeningSince > 8_000 }
        tap("Pause")
        waitUntil("paused") { player.state()?.state == PlaybackStateCompat.STATE_PAUSED }
        val progress = koin.get<ProgressInteractor>()
        waitUntil("progress on the server") {
            progress.getProgressForItem(401, ItemType.AUDIO, SourceType.NET, null).blockingGet().singleOrNull()?.chapter == 1
        }
        val saved = progress.getProgressForItem(401, ItemType.AUDIO, SourceType.NET, null).blockingGet().single()
        assertTrue("$saved", saved.location > 0)

        // The app is left: player and service end. The next time the player opens where it was left.
        playerController.pause().stop().destroy()
        service.destroy()
        startMusicService()
        val againController = openPlayer(intent)
        val again = againController.get()
        waitUntil("saved track") { again.chapter() == "Bread and Rain" }
        waitUntil("saved place") { (again.state()?.position ?: 0) >= saved.location.toLong() * 1000 }
        assertEquals(PlaybackStateCompat.STATE_PAUSED, again.state()!!.state)

        // A second sitting that goes back to the first story, and the app is closed while it plays:
        // the service ends and stops the player.
        again.findViewById<View>(R.id.playPauseButton).performClick()
        waitUntil("playing again") { again.state()?.state == PlaybackStateCompat.STATE_PLAYING }
        val againSince = System.currentTimeMillis()
        waitUntil("8 s more of listening") { System.currentTimeMillis() - againSince > 8_000 }
        tap("Previous track")
        waitUntil("the first story again") { again.chapter() == "The Early Bus" }
        againController.pause().stop().destroy()
        service.destroy()
        // Both sittings' listening time is stored on the device, and the app's next start sends it to the server.
        startMusicService()
        AppLauncher.launch()
        val events = { AppLauncher.server.account(AuthApp.ANNA)!!.events.filter { it.first == 401 }.map { it.second } }
        waitUntil("listening statistics on the server", 30_000) { events().size == 2 }
        assertTrue("${events()}", events().all { it.get("duration").asInt > 5 })
    }

    @Test
    fun theLastAudiobookShowsInTheMiniPlayerOnTheAppsScreensAndOpensThePlayer() {
        val intent = listenFromTheCard()
        startMusicService()
        openPlayer(intent).pause().stop().destroy()

        // Back on the app's screens.
        val activity = CatalogTestSupport.activity
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(activity)
        settle(1500)
        waitUntil("mini player") { activity.findViewById<View>(R.id.miniPlayerBottomSheet).isShown }
        // The player's metadata names the track in the mini player, and the narrators in its title, unless
        // the book's own load lands after the metadata and puts the book's name back (a race the order of
        // the two decides).
        waitUntil("the track in the mini player") { activity.findViewById<TextView>(R.id.miniPlayerSubTitle).text.isNotEmpty() }
        assertTrue(activity.findViewById<TextView>(R.id.miniPlayerTitle).text.toString() in listOf("Tom Ashby,Paul Reyes", "Morning Stories"))

        activity.findViewById<View>(R.id.miniPlayerGoToButton).performClick()
        settle(300)
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(AudioPlayerActivity::class.java.name, opened.component!!.className)
        assertEquals(401, opened.getIntExtra("item_id", -1))
    }
}
