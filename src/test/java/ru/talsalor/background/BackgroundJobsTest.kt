/*
 * Exercises the app's background work through the entry points the app itself uses. These are the
 * Firebase messaging service for pushes and tokens, the sync and analytics started with the main
 * screen, the statistics interactor, the offline banner and the Branch link listener. Each test
 * signs in through CatalogTestSupport and drives the piece under test. It then polls with
 * waitUntil until the effect shows on the server AppLauncher runs, in the Koin-provided
 * repositories, or in Robolectric's shadows of the notification, backup and log services.
 */
package ru.talsalor.background

import android.app.Instrumentation
import android.app.Notification
import android.app.NotificationManager
import android.app.backup.BackupManager
import android.os.Bundle
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.messaging.RemoteMessage
import io.branch.referral.Branch
import io.reactivex.rxjava3.schedulers.Schedulers
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import ru.talsalor.AppLauncher
import ru.talsalor.AppLauncher.waitUntil
import ru.talsalor.R
import ru.talsalor.auth.AuthApp
import ru.talsalor.catalog.CatalogTestSupport
import ru.talsalor.catalog.CatalogTestSupport.koin
import ru.talsalor.catalog.CatalogTestSupport.shown
import ru.talsalor.component.itemdetail.screens.item.ItemDetailFragment
import ru.talsalor.component.itemdetail.screens.video.VideoDetailFragment
import ru.talsalor.component.mycollection.MyCollectionFragment
import ru.talsalor.data.model.db.StatBundleDbModel
import ru.talsalor.data.model.domain.BookmarkModel
import ru.talsalor.domain.interactors.interfaces.StatisticsInteractor
import ru.talsalor.domain.repository.interfaces.local.ItemDbRepository
import ru.talsalor.domain.repository.interfaces.net.BookmarkNetRepository
import ru.talsalor.domain.repository.local.BookmarkDbRepository
import ru.talsalor.environment.firebase.TalsalorFirebaseMessagingService
import ru.talsalor.presentation.global.AuthPresenter

/**
 * The jobs that run without a screen of their own, each started where the app starts it, signed
 * in as anna (owns 101 and 201) against the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
class BackgroundJobsTest {

    @After
    fun tearDown() = AppLauncher.reset()

    /**
     * A getter, so each access re-reads the shadow NotificationManager and lists every
     * notification posted so far in the test.
     */
    private val notifications get() =
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)).allNotifications

    /**
     * Puts each pair into a Bundle as a string. RemoteMessage reads keys such as gcm.n.title as
     * notification fields and the rest as data.
     */
    private fun push(vararg data: Pair<String, String>) = RemoteMessage(Bundle().apply { data.forEach { putString(it.first, it.second) } })

    @Test
    fun pushShowsItsNotificationThatOpensTheItemAndANewTokenReachesTheServer() {
        val main = CatalogTestSupport.signIn()
        val service = Robolectric.setupService(TalsalorFirebaseMessagingService::class.java)
        // FCM hands messages to the service on a worker thread (its big picture loads synchronously)
        val message = push(
            "gcm.n.title" to "New in the library", "gcm.n.body" to "Read it today",
            "gcm.n.image" to "${AppLauncher.server.baseUrl}images/item_101.png",
            "push_type" to "show_content", "content_type" to "book", "content_id" to "101",
        )
        // Each message is handled on its own thread and joined, so its notification is posted
        // before the next line reads the list.
        Thread { service.onMessageReceived(message) }.apply { start() }.join()
        val video = push("gcm.n.title" to "Watch it", "push_type" to "show_content", "content_type" to "video", "content_id" to "501")
        Thread { service.onMessageReceived(video) }.apply { start() }.join()

        // a push whose picture can't be loaded still shows, as text
        val noPicture = push("gcm.n.title" to "No picture", "gcm.n.image" to "${AppLauncher.server.baseUrl}no-such-picture.png",
            "push_type" to "show_content", "content_type" to "book", "content_id" to "101")
        Thread { service.onMessageReceived(noPicture) }.apply { start() }.join()
        // Exactly one notification with this title means the failed picture load neither dropped
        // it nor posted it twice.
        assertEquals(1, notifications.count { it.extras.getString(Notification.EXTRA_TITLE) == "No picture" })

        // single fails if either title was posted zero times or more than once, so each push
        // produced exactly one notification.
        val (shown, later) = listOf("New in the library", "Watch it").map { title -> notifications.single { it.extras.getString(Notification.EXTRA_TITLE) == title } }
        assertEquals(main.getString(R.string.push_notification_channel_id), shown.channelId)
        // The picture served for item 101 must turn this notification into the big-picture
        // template.
        assertTrue(shown.extras.getString(Notification.EXTRA_TEMPLATE)!!.endsWith("BigPictureStyle"))

        // tapping one brings the singleTask launcher activity its intent, which opens its item's card
        Instrumentation().callActivityOnNewIntent(CatalogTestSupport.activity, shadowOf(later.contentIntent).savedIntent)
        // The video push's content_type and content_id decide the card: a video card for 501.
        assertEquals(501, shown<VideoDetailFragment>().requireArguments().getInt("extra_item_id"))
        Instrumentation().callActivityOnNewIntent(CatalogTestSupport.activity, shadowOf(shown.contentIntent).savedIntent)
        assertEquals(101, shown<ItemDetailFragment>().requireArguments().getInt("extra_item_id"))

        // a chat push goes to the chat SDK, which posts it on its own channel
        Thread { service.onMessageReceived(push("carrot_conversation_id" to "7", "carrot_body" to "Hello")) }.apply { start() }.join()
        // Once the app's push channel is filtered out, exactly one notification remains, and it is
        // on the chat SDK's channel.
        assertEquals(listOf("carrot_sdk_messages"), notifications.map { it.channelId }.filter { it != shown.channelId })

        // the service is destroyed once it has handled the new token; the registration still goes out
        service.onNewToken("fcm-token-anna")
        service.onDestroy()
        // The token is looked up in the server's record for ANNA, so this passes only once the
        // registration request has arrived there.
        waitUntil("token on the server") { "fcm-token-anna" in AppLauncher.server.account(AuthApp.ANNA)!!.pushTokens }
    }

    @Test
    fun syncStartedByTheAppBringsInventoryAndBookmarks() {
        val main = CatalogTestSupport.signIn()
        // the main screen syncs the account as it starts
        val itemDb = koin().get<ItemDbRepository>()
        // containsAll tolerates other inventory rows, and mapNotNull skips rows that have no item
        // model.
        waitUntil("owned items in the database") {
            itemDb.getInventoryItems().blockingFirst().mapNotNull { it.itemDbModel?.id }.containsAll(listOf(101, 201))
        }
        // an Analytics event of that start reached the Firebase stand-in, and it asked for a backup
        assertTrue(ShadowLog.getLogsForTag("FA").any { "name=showcase_started" in it.msg })
        // The backup request made during that start must show as pending data change on the shadow
        // BackupManager.
        assertTrue(shadowOf(BackupManager(main.requireContext())).isDataChanged)

        // a bookmark made on another device comes in with a pull to refresh on the collection
        val serverId = koin().get<BookmarkNetRepository>()
            .addBookmark(BookmarkModel(itemId = 201, chapterName = "Chapter 2", startXPath = "/p[7]")).blockingGet()
        // Selecting the item id makes the bottom navigation show the child fragment tagged
        // my_collection.
        main.requireView().findViewById<BottomNavigationView>(R.id.main_bottom_navigation_menu).selectedItemId = R.id.my_collection
        waitUntil("collection tab") { main.childFragmentManager.findFragmentByTag("my_collection")?.isVisible == true }
        val collection = main.childFragmentManager.findFragmentByTag("my_collection") as MyCollectionFragment
        collection.requireView().findViewById<SwipeRefreshLayout>(R.id.my_collection_refresh_layout).isRefreshing = true
        // The spinner is set as a swipe would set it, and the presenter's handler is called
        // directly in place of the gesture.
        collection.presenter.onRefreshSwiped()
        val local = koin().get<BookmarkDbRepository>()
        waitUntil("bookmark in the database") {
            // The query is subscribed on the io scheduler, which keeps the blocking database read
            // off the test's thread.
            serverId in local.getAllBookmarks().subscribeOn(Schedulers.io()).blockingGet().map { it.serverId }
        }
    }

    @Test
    fun readingStatisticsReachTheServer() {
        CatalogTestSupport.signIn()
        // as a reader does: a bundle with the current percent, sent every [interval] seconds
        var percent = 0.0
        // The lambda is called anew for each bundle, so every bundle carries the percent of that
        // moment.
        val collecting = koin().get<StatisticsInteractor>()
            .startCollecting({ StatBundleDbModel(itemId = 101, itemType = "book", itemPercent = percent) }, 6)
            .subscribe()
        try {
            waitUntil("statistics event on the server", 20_000) {
                // Each poll raises the percent by 0.1, so successive bundles report growing
                // progress as a reader's would.
                percent += 0.1
                AppLauncher.server.account(AuthApp.ANNA)!!.events.any { it.first == 101 }
            }
        } finally {
            // Disposing in finally stops the periodic collection even when the wait times out, so
            // it doesn't outlive the test.
            collecting.dispose()
        }
        // events holds pairs of item id and the JSON the app sent; the first pair for item 101 is
        // read.
        val event = AppLauncher.server.account(AuthApp.ANNA)!!.events.first { it.first == 101 }.second
        // The reported duration must cover at least one 6-second interval, and the event's JSON is
        // the failure message.
        assertTrue(event.toString(), event.get("duration").asInt >= 6)
    }

    @Test
    fun offlineBannerShowsAndHidesWithTheNetwork() {
        val activity = AppLauncher.launch().get()
        val banner = activity.getString(R.string.error_no_internet_message_title)
        // With the server stopped, requests fail and the banner must appear. It is restarted in
        // finally so the following wait can see the banner go.
        AppLauncher.server.stop()
        try {
            waitUntil("offline banner") { banner in AppLauncher.texts(activity.window.decorView) }
        } finally {
            AppLauncher.server.start()
        }
        waitUntil("banner gone") { banner !in AppLauncher.texts(activity.window.decorView) }
    }

    @Test
    fun appLinkOpensItsItem() {
        CatalogTestSupport.signIn()
        // Reflection reaches the activity's private presenter and, from it, AuthPresenter's
        // private branchListener, which Branch calls with the link's data.
        val presenter = CatalogTestSupport.activity.let { it::class.java.getDeclaredField("presenter").apply { isAccessible = true }.get(it) }
        // what Branch hands the app for a link to a book
        val listener = AuthPresenter::class.java.getDeclaredField("branchListener").apply { isAccessible = true }
            .get(presenter) as Branch.BranchReferralInitListener
        // The JSON carries only the link's data keys, and the null error marks a successful init;
        // content_type and content_id choose the book card.
        listener.onInitFinished(JSONObject(mapOf("type" to "entrance", "content_type" to "book", "content_id" to "101")), null)
        assertEquals(101, shown<ItemDetailFragment>().requireArguments().getInt("extra_item_id"))
    }
}
