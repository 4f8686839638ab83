package io.zaldara.imagepicker

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.botalov.imagepicker.R
import io.jaldafen.android.presentation.mvp.dialog.view.DialogActivity
import io.jaldafen.android.presentation.mvp.notifications.PushNotificationHelper
import io.zaldara.imagepicker.control.bottom_sheet.picker_bottom_sheet.PickerBottomSheet
import io.zaldara.imagepicker.control.bottom_sheet.picker_bottom_sheet.adapter_images.view_holder.CameraViewHolder
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.talsalor.AppLauncher
import ru.talsalor.auth.AuthApp

/**
 * The picker's jobs from the chat screen's attach action, with images and files placed in the
 * device's storage, against the stand-in chat server.
 */
@RunWith(RobolectricTestRunner::class)
class PickerJobsTest {
    private val chat get() = AppLauncher.chatServer
    private val storage get() = Environment.getExternalStorageDirectory()

    @After
    fun tearDown() = AppLauncher.reset()

    /** Signs Anna in, opens conversation c2 and taps the attach action: the picker shown. */
    private fun openPicker(): PickerBottomSheet {
        AuthApp().login(AuthApp.ANNA)
        val intent = Intent(RuntimeEnvironment.getApplication(), DialogActivity::class.java)
            .putExtra(PushNotificationHelper.EXTRA_CONVERSATION_ID, "c2")
        val activity = Robolectric.buildActivity(DialogActivity::class.java, intent).setup().get()
        val webView = find<WebView>(activity.window.decorView)
        shadowOf(webView).webViewClient.onPageFinished(webView, chat.dialogUrl)
        AppLauncher.waitUntil("input enabled") { find<EditText>(activity.window.decorView).isEnabled }
        find<Button>(activity.window.decorView) { it.text == "+" }.performClick()
        var sheet: PickerBottomSheet? = null
        AppLauncher.waitUntil("the picker") {
            sheet = activity.supportFragmentManager.findFragmentByTag(PickerBottomSheet.TAG) as PickerBottomSheet?
            sheet?.view != null
        }
        return sheet!!
    }

    /** Each row of the list, created and bound by its adapter. */
    @Suppress("UNCHECKED_CAST")
    private fun rows(sheet: PickerBottomSheet, id: Int): List<RecyclerView.ViewHolder> {
        val list = sheet.requireView().findViewById<RecyclerView>(id)
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        return (0 until adapter.itemCount).map { adapter.createViewHolder(list, adapter.getItemViewType(it)).apply { adapter.bindViewHolder(this, it) } }
    }

    private fun name(row: RecyclerView.ViewHolder): String =
        listOf(R.id.directory_name_tv, R.id.file_name_tv).firstNotNullOfOrNull { row.itemView.findViewById<TextView?>(it) }?.text?.toString() ?: ".."

    private fun names(sheet: PickerBottomSheet) = rows(sheet, R.id.files_recycler_view).map { name(it) }

    private fun sentAttachments() = chat.parts("c2").flatMap { it.getAsJsonArray("attachments").map { a -> a.asJsonObject["name"].asString } }

    private inline fun <reified T : View> find(view: View, noinline test: (T) -> Boolean = { true }): T =
        findOrNull(view, T::class.java, test) ?: throw AssertionError("no ${T::class.java.simpleName}")

    private fun <T : View> findOrNull(view: View, type: Class<T>, test: (T) -> Boolean): T? {
        if (type.isInstance(view) && test(type.cast(view)!!)) return type.cast(view)
        if (view is android.view.ViewGroup) for (i in 0 until view.childCount) findOrNull(view.getChildAt(i), type, test)?.let { return it }
        return null
    }

    @Test
    fun imagesShowNewestFirstAfterTheCameraAndAreSentUpToTheMaximum() {
        Robolectric.setupContentProvider(MediaStoreStandIn::class.java, MediaStore.AUTHORITY)
        val dcim = File(storage, "DCIM").apply { mkdirs() }
        // Placed oldest first: only the newest-first order puts photo-11 after the camera.
        (1..11).forEach { MediaStoreStandIn.add(File(dcim, "photo-$it.jpg").apply { writeBytes(byteArrayOf(it.toByte())) }, it * 1000L) }
        val sheet = openPicker()
        AppLauncher.waitUntil("the images") { sheet.requireView().findViewById<RecyclerView>(R.id.images_recycler_view).adapter!!.itemCount == 12 }
        val images = rows(sheet, R.id.images_recycler_view)
        assertTrue(images[0] is CameraViewHolder)
        images.drop(1).forEach { it.itemView.findViewById<View>(R.id.image_view).performClick() }
        val send = sheet.requireView().findViewById<Button>(R.id.send_images_button)
        assertEquals("Send images: 10", send.text.toString())
        send.performClick()
        AppLauncher.waitUntil("the images on the server", 30_000) { sentAttachments().count { "-photo-" in it } == 10 }
        val sent = sentAttachments().filter { "-photo-" in it }
        assertTrue(sent.any { it.endsWith("-photo-11.jpg") } && sent.none { it.endsWith("-photo-1.jpg") })
    }

    @Test
    fun foldersAreBrowsedWithTheAllowedFilesAndAPickedFileReachesTheServer() {
        val documents = File(storage, "Documents").apply { mkdirs() }
        File(documents, "handbook.pdf").writeText("The library handbook")
        File(documents, "setup.exe").writeText("not offered")
        val sheet = openPicker()
        val documentsRow = rows(sheet, R.id.files_recycler_view).first { name(it) == "Documents" }
        documentsRow.itemView.performClick()
        AppLauncher.waitUntil("the folder's files") { "handbook.pdf" in names(sheet) }
        assertFalse("setup.exe" in names(sheet))
        rows(sheet, R.id.files_recycler_view).first { name(it) == ".." }.itemView.performClick()
        AppLauncher.waitUntil("the folder above") { "Documents" in names(sheet) }
        rows(sheet, R.id.files_recycler_view).first { name(it) == "Documents" }.itemView.performClick()
        AppLauncher.waitUntil("the folder's files") { "handbook.pdf" in names(sheet) }
        rows(sheet, R.id.files_recycler_view).first { name(it) == "handbook.pdf" }.itemView.performClick()
        AppLauncher.waitUntil("the file on the server", 30_000) { sentAttachments().any { it.endsWith("-handbook.pdf") } }
        // the sheet's dismissal is a fragment transaction that runs on the main looper
        AppLauncher.waitUntil("the picker closed") { sheet.isRemoving || !sheet.isAdded }
    }
}

/** The device's image index as a content provider: one table queried with the caller's own columns and order. */
class MediaStoreStandIn : ContentProvider() {
    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        val id = uri.lastPathSegment?.toLongOrNull()
        return if (id == null) database.query("images", projection, selection, selectionArgs, null, null, sortOrder)
        else database.query("images", projection, "_id = ?", arrayOf(id.toString()), null, null, sortOrder)
    }

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0

    companion object {
        private val database = SQLiteDatabase.create(null).apply {
            execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, bucket_display_name TEXT, datetaken INTEGER, _data TEXT)")
        }

        fun add(file: File, dateTaken: Long) {
            database.insert("images", null, ContentValues().apply {
                put("bucket_display_name", file.parentFile!!.name); put("datetaken", dateTaken); put("_data", file.path)
            })
        }
    }
}
