package ru.talsalor.collection

import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import java.net.HttpURLConnection
import java.net.URL
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.talsalor.AppLauncher
import ru.talsalor.catalog.CatalogTestSupport
import ru.talsalor.environment.Settings

/** What the collection and profile tests share: Eva's account, the popup menus, the server's view of her. */
object CollectionTestSupport {

    /** Owns 101, 302, 401, 501, 601, archived 202, wishes 102 (stubs/data/users.json). */
    const val EVA = "eva@northwind.example"

    /** Clicks the entry titled [title] of the popup menu shown last (an androidx PopupMenu's list). */
    fun clickPopupItem(title: String) {
        AppLauncher.waitUntil("popup menu with '$title'") { popupList()?.let { titles(it).contains(title) } == true }
        val list = popupList()!!
        val position = titles(list).indexOf(title)
        list.performItemClick(null, position, list.adapter.getItemId(position))
        AppLauncher.settle(300)
    }

    /** The entries of the popup menu shown now. */
    fun popupTitles(): List<String?> = popupList()?.let(::titles).orEmpty()

    private fun titles(list: ListView) = (0 until list.adapter.count).map { (list.adapter.getItem(it) as? MenuItem)?.title?.toString() }

    private fun popupList(): ListView? = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.takeIf { it.isShowing }?.contentView?.let(::findList)

    private fun findList(view: View): ListView? = when (view) {
        is ListView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findList(view.getChildAt(it)) }
        else -> null
    }

    /** Calls the stand-in server as the signed-in user (what another device of hers would see or do). */
    fun serverCall(method: String, path: String, body: String? = null, type: String = "application/x-www-form-urlencoded"): String {
        val user = CatalogTestSupport.koin().get<Settings>().accountUser!!
        val connection = URL(AppLauncher.server.baseUrl + path).openConnection() as HttpURLConnection
        connection.requestMethod = method
        connection.setRequestProperty("x-auth-token", user.token)
        connection.setRequestProperty("x-ad-offer", user.offerId.toString())
        body?.let {
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", type)
            connection.outputStream.use { out -> out.write(it.toByteArray()) }
        }
        return connection.inputStream.use { String(it.readBytes()) }
    }

    /** Item id to is_archived, as the server holds the user's inventory. */
    fun serverInventory(): Map<Int, Boolean> = (JsonParser.parseString(serverCall("GET", "v2/profile/inventory")) as JsonArray)
        .associate { it.asJsonObject.get("id").asInt to it.asJsonObject.get("is_archived").asBoolean }
}
