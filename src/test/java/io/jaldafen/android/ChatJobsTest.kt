package io.jaldafen.android

import android.app.NotificationManager
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import com.google.firebase.messaging.RemoteMessage
import io.jaldafen.android.core.util.files.download_files.DownloadUtil
import io.jaldafen.android.data.repositories.MessagesRepository
import io.jaldafen.android.data.repositories.UserRepository
import io.jaldafen.android.presentation.mvp.dialog.view.DialogActivity
import io.jaldafen.android.core.main.CarrotInternal
import io.jaldafen.android.data.db.popup.PopUpDbEntity
import java.io.File
import java.util.concurrent.Executors
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import com.google.android.material.bottomnavigation.BottomNavigationView
import ru.talsalor.AppLauncher
import ru.talsalor.R
import ru.talsalor.RecordingWebView
import ru.talsalor.component.main.MainScreenFragment
import ru.talsalor.auth.AuthApp

/**
 * The chat SDK's jobs from the app's start: the signed-in user of a company whose chat toggle is on
 * (stand-in data), against the stand-in chat server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingWebView::class])
class ChatJobsTest {
    private val chat get() = AppLauncher.chatServer

    private lateinit var main: MainScreenFragment

    /** Page calls the chat screen has made, in order. */
    private fun pageCalls(activity: DialogActivity) = Shadow.extract<RecordingWebView>(find<WebView>(activity.window.decorView)).loadedUrls

    @After
    fun tearDown() = AppLauncher.reset()

    /** Starts the app, signs Anna in and waits until the SDK has authorised her. */
    private fun signedIn(): AuthApp {
        val app = AuthApp()
        main = app.login(AuthApp.ANNA)
        AppLauncher.waitUntil("chat auth") {
            val token = chat.user(ANNA_ID)?.get("token")?.asString
            token != null && UserRepository.getInstance().user.blockingFirst().token == token
        }
        return app
    }

    /** A chat push arrives and its notification is tapped: the chat screen with the page loaded. */
    private fun openChatFromPush(app: AuthApp, conversationId: String = "c1"): DialogActivity {
        val last = chat.parts(conversationId).last()
        val push = Bundle().apply {
            putString("carrot_conversation_id", conversationId); putString("carrot_message_id", "push-${System.nanoTime()}")
            putString("carrot_sender_name", "Olga"); putString("carrot_body", last["body"].asString)
        }
        val message = RemoteMessage(push)
        assertTrue(Carrot.isCarrotPush(message))
        Carrot.sendFirebasePushNotification(message, app.activity)
        val manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)
        val notification = shadowOf(manager).allNotifications.last()
        val intent = shadowOf(notification.contentIntent).savedIntent
        val activity = Robolectric.buildActivity(DialogActivity::class.java, intent).setup().get()
        val webView = find<WebView>(activity.window.decorView)
        assertEquals(chat.dialogUrl, shadowOf(webView).lastLoadedUrl)
        shadowOf(webView).webViewClient.onPageFinished(webView, chat.dialogUrl)
        waitForPage(activity, "the conversation") { it.startsWith("javascript:window.webView.initDialogue(") && "\"id\":\"${last["id"].asString}\"" in it }
        return activity
    }

    private fun partOfType(type: String) = chat.parts("c1").first { it["type"].asString == type }["id"].asString

    private fun stored() = MessagesRepository.getInstance().data?.data.orEmpty()

    /** Runs the looper until the page has been given a call that [matches]. */
    private fun waitForPage(activity: DialogActivity, what: String, matches: (String) -> Boolean) {
        AppLauncher.waitUntil(what) { pageCalls(activity).any(matches) }
    }

    private fun bridge(activity: DialogActivity) =
        shadowOf(find<WebView>(activity.window.decorView)).getJavascriptInterface(DialogActivity.BRIDGE_NAME) as DialogActivity.Bridge

    private fun send(activity: DialogActivity, text: String) {
        AppLauncher.waitUntil("input enabled") { find<EditText>(activity.window.decorView).isEnabled }
        find<EditText>(activity.window.decorView).setText(text)
        find<Button>(activity.window.decorView) { it.text == "Send" }.performClick()
    }

    private inline fun <reified T : View> find(view: View, noinline test: (T) -> Boolean = { true }): T =
        findOrNull(view, T::class.java, test) ?: throw AssertionError("no ${T::class.java.simpleName}")

    private fun <T : View> findOrNull(view: View, type: Class<T>, test: (T) -> Boolean): T? {
        if (type.isInstance(view) && test(type.cast(view)!!)) return type.cast(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) findOrNull(view.getChildAt(i), type, test)?.let { return it }
        return null
    }

    @Test
    fun setupAuthorisesTheUserAndSendsItsPropertiesAndTheRealtimePopUpIsStored() {
        signedIn()
        assertTrue(Carrot.isInit())
        AppLauncher.waitUntil("user properties") {
            chat.userProps.any { it["user_id"].asString == ANNA_ID && "anna@northwind.example" in it["props"].toString() }
        }
        val popUps = CarrotInternal.getLibComponent().sdkDataBase.popUpDao()
        // Room refuses queries on the main thread.
        val worker = Executors.newSingleThreadExecutor()
        AppLauncher.waitUntil("the pop-up stored") { worker.submit<Boolean> { popUps.getById("p1") != null }.get() }
        val stored = worker.submit<PopUpDbEntity> { popUps.getById("p1") }.get()
        worker.shutdown()
        assertEquals("#fff3e0", stored.backgroundColor)
        assertEquals(4102444800L, stored.expirationTime)
    }

    @Test
    fun trackedEventReachesTheServer() {
        signedIn()
        val before = chat.events.size
        main.requireView().findViewById<BottomNavigationView>(R.id.main_bottom_navigation_menu).selectedItemId = R.id.search
        AppLauncher.waitUntil("the search event") {
            chat.events.drop(before).any { it["user_id"].asString == ANNA_ID && it["event"].asString == "location" && "search" in it["params"].asString }
        }
    }

    @Test
    fun chatPushOpensTheConversation() {
        val activity = openChatFromPush(signedIn())
        val shown = pageCalls(activity).last { it.startsWith("javascript:window.webView.initDialogue(") }
        // The newest page of the conversation, not the older one.
        assertTrue("Was this answer helpful?" in shown && "Hello, I cannot find" !in shown)
        AppLauncher.waitUntil("input enabled") { find<EditText>(activity.window.decorView).isEnabled }

        // The shown-push record: the same message pushed twice is shown once.
        val manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)
        val before = shadowOf(manager).allNotifications.size
        val again = RemoteMessage(Bundle().apply {
            putString("carrot_conversation_id", "c2"); putString("carrot_message_id", "push-${System.nanoTime()}")
            putString("carrot_sender_name", "Olga"); putString("carrot_body", "Welcome to the library chat.")
        })
        Carrot.sendFirebasePushNotification(again, activity)
        Carrot.sendFirebasePushNotification(again, activity)
        assertEquals(before + 1, shadowOf(manager).allNotifications.size)
    }

    @Test
    fun sentMessageIsStoredAndTheReplyArrivesOverTheWebsocket() {
        val activity = openChatFromPush(signedIn(), "c2")
        val text = "Where are the audiobooks? ${System.nanoTime()}"
        send(activity, text)
        AppLauncher.waitUntil("the message on the server") { chat.parts("c2").any { it["body"].asString == text } }
        // Only the websocket adds a message to the shown page after it has opened.
        waitForPage(activity, "the reply shown") { it.startsWith("javascript:window.webView.addMessages(") && "we got your message \\\"$text" in it }
        AppLauncher.waitUntil("the reply stored") { stored().any { it.body.contains("we got your message \"$text\"") } }
    }

    @Test
    fun olderPageLoads() {
        val activity = openChatFromPush(signedIn())
        assertTrue(stored().none { it.body == "Hello, I cannot find the safety guidelines." })
        bridge(activity).loadOlder()
        waitForPage(activity, "the older page") { it.startsWith("javascript:window.webView.addOlderMessages(") && "Hello, I cannot find" in it }
        assertTrue(stored().any { it.body == "Hello, I cannot find the safety guidelines." })
    }

    @Test
    fun voteAndBotButtonReachTheServer() {
        val activity = openChatFromPush(signedIn())
        val voteId = partOfType("vote_request")
        val botId = partOfType("bot")
        bridge(activity).vote(voteId, 5)
        bridge(activity).selectBotButton(botId, "b1", "Show new books")
        AppLauncher.waitUntil("the vote on the server") { chat.message(voteId)!!.getAsJsonObject("meta_data")["vote"]?.asInt == 5 }
        AppLauncher.waitUntil("the bot answer on the server") {
            chat.message(botId)!!.getAsJsonObject("meta_data")["selected_button"]?.asString == "b1"
        }
        waitForPage(activity, "the vote shown") { voteId in it && "\"vote\":5" in it }
    }

    @Test
    fun expiredMessageIsRemovedAfterASend() {
        val activity = openChatFromPush(signedIn(), "c2")
        val expiredId = chat.parts("c2").first { it.has("expiration_time") }["id"].asString
        assertTrue(stored().any { it.id == expiredId })
        val text = "One more question ${System.nanoTime()}"
        send(activity, text)
        AppLauncher.waitUntil("the refreshed messages without the expired one") {
            stored().any { it.body == text && it.status == "loaded" } && stored().none { it.id == expiredId }
        }
    }

    @Test
    fun attachmentsAreDownloaded() {
        // the handbook's message carries a second file too: one tap downloads both
        val message = chat.parts("c1").first { it.getAsJsonArray("attachments").size() > 0 }
        val attachments = message.getAsJsonArray("attachments")
        val guidelines = File("stubs/data/files/safety-guidelines.pdf")
        if (attachments.size() == 1) attachments.add(attachments[0].asJsonObject.deepCopy().apply {
            addProperty("url", "${chat.baseUrl}files/${guidelines.name}"); addProperty("size", guidelines.length()); addProperty("name", guidelines.name)
        })
        val activity = openChatFromPush(signedIn())
        val messageId = message["id"].asString
        bridge(activity).downloadFile(messageId)
        waitForPage(activity, "the download done") { it == "javascript:window.webView.updateMessageAttachment(\"$messageId\", {\"status\":\"loaded\"})" }
        val files = attachments.map { DownloadUtil.localFile(it.asJsonObject["url"].asString)!! }
        AppLauncher.waitUntil("both files downloaded") { files.all { it.exists() } }
        assertArrayEquals(File("stubs/data/files/onboarding-handbook.pdf").readBytes(), files[0].readBytes())
        assertArrayEquals(guidelines.readBytes(), files[1].readBytes())
    }

    companion object {
        const val ANNA_ID = "1001"
    }
}
