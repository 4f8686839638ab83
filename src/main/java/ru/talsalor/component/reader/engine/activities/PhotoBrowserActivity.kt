/*
 * Shows one image file in a zoomable PhotoView. onCreate reads the background colour and the photo
 * path from the intent extras, then initView decodes the file through getBitmap. The background is
 * set after the image, and the brightness from Settings is applied last.
 */
package ru.talsalor.component.reader.engine.activities

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.github.chrisbanes.photoview.PhotoView
import java.io.FileInputStream
import java.io.IOException
import org.koin.android.ext.android.inject
import ru.talsalor.R
import ru.talsalor.environment.Settings
import ru.talsalor.other.util.DebugUtil
import ru.talsalor.other.util.DisplayUtil

class PhotoBrowserActivity : AppCompatActivity() {

    private var URL: String? = null
    private var photoView: PhotoView? = null
    val settings: Settings by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_browser)

        // Both extras are read with !!, so starting the activity without an extras bundle throws
        // here.
        val backgroundColor = intent.extras!!.getInt(EXTRA_BCKG_COLOR, -0x1)
        URL = intent.extras!!.getString(EXTRA_PHOTO_URL)
        // initView reads URL, so the extra must be stored before this call.
        initView()
        // The reader sends the colour resource of its reading theme.
        photoView?.setBackgroundResource(backgroundColor)

        val brightness = settings.brightness
        // A negative saved brightness leaves the display brightness untouched.
        if (brightness >= 0) {
            DisplayUtil.changeBrightness(this, brightness)
        }
    }

    private fun initView() {
        photoView = findViewById<View>(R.id.activity_photo_browser_photo_view) as PhotoView
        photoView?.setImageBitmap(getBitmap(URL))
    }

    private fun getBitmap(path: String?): Bitmap? {
        var bitmap: Bitmap?
        try {
            bitmap = FileInputStream(path?.replaceFirst(Regex("^file:(//)?"), "") ?: "").use { BitmapFactory.decodeStream(it) }
        } catch (e: IOException) {
            DebugUtil.printStackTrace(
                e,
                hashMapOf(
                    "from" to "PhotoBrowserActivity::getBitmap($path)"
                )
            )
            // With a null bitmap the view simply shows no image.
            bitmap = null
        }
        return bitmap
    }

    companion object {
        const val EXTRA_BCKG_COLOR = "extra_bckg_color"
        const val EXTRA_PHOTO_URL = "extra_photo"
    }
}
