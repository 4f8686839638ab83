package ru.talsalor

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.squareup.picasso.Picasso
import java.io.File
import java.time.Duration
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowStatFs
import ru.talsalor.component.miniplayer.MiniPlayerManager
import ru.talsalor.component.miniplayer.impls.AudioMiniPlayer
import chatserver.ChatServer
import stubserver.StubServer

/**
 * Starts the app the way Android does under Robolectric: the stand-in server, the setting that
 * points the app at it, then the launcher activity that the manifest names (Robolectric has
 * already created the manifest's Application). Used by the start command and the tests.
 */
object AppLauncher {

    val server: StubServer by lazy {
        StubServer(dataDir = File("stubs/data")).start().also { System.setProperty("talsalor.baseUrl", it.baseUrl) }
    }

    /** The chat SDK's stand-in server. */
    val chatServer: ChatServer by lazy { ChatServer(dataDir = File("stubs/data")).start() }

    /** The launcher activities started in this sandbox; each ends with its test's app (see [reset]). */
    private val launched = mutableListOf<ActivityController<out Activity>>()

    fun launch(settleMs: Long = 3000): ActivityController<out Activity> {
        // Set at each launch: another Robolectric sandbox (its own AppLauncher) may have pointed
        // these JVM-wide settings at its own servers.
        System.setProperty("talsalor.baseUrl", server.baseUrl)
        System.setProperty("carrot.baseUrl", chatServer.baseUrl)
        System.setProperty("carrot.wssUrl", chatServer.wssUrl)
        System.setProperty("carrot.dialogUrl", chatServer.dialogUrl)
        goOnline()
        mountStorage()
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(launcher, intent).setup().also { launched += it; settle(settleMs) }
    }

    /** Robolectric's default network has no capabilities, which the app reads as offline: give it Wi-Fi. */
    fun goOnline() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    }

    /** Robolectric's external storage is "removed" and its StatFs reads 0 bytes: mount it with 2 GB free, as a device has. */
    fun mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getExternalFilesDir(null)!!, 1_000_000, 500_000, 500_000)
    }

    /** Runs the main looper while background work (network, database) goes on. */
    fun settle(ms: Long = 3000) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    /** Runs the main looper until [done] holds, or fails after [timeoutMs]. */
    fun waitUntil(what: String, timeoutMs: Long = 15_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    fun screenshot(activity: Activity, file: File) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** The texts and hints of the shown text views, in layout order. */
    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView -> listOfNotNull(view.text?.toString(), view.hint?.toString()).filter { it.isNotBlank() }
        else -> emptyList()
    }

    /**
     * Robolectric keeps static state between tests: the next test's Application starts Koin and Picasso
     * again, and its main activity makes its own mini players (kept in statics, bound to an activity).
     * The test's activities are destroyed.
     */
    fun reset() {
        // A frame the test left pending (a list laying out its rows, which loads covers through
        // Picasso) runs now, while the test's app is whole, not in the next test's start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // An activity left alive outlives its app: a theme switch in a later test (AppCompat recreates
        // every live activity) brought it back on that test's navigator, in an order that varied.
        launched.forEach { it.close() }
        launched.clear()
        stopKoin()
        Picasso::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
        for ((type, field) in listOf(MiniPlayerManager::class.java to "sInstance", AudioMiniPlayer::class.java to "instance"))
            type.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
    }
}
