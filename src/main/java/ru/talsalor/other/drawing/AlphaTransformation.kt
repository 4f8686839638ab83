package ru.talsalor.other.drawing

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import com.squareup.picasso.Transformation

/**
 * Picasso transformation that lays the colour over the image with the given alpha (0..255).
 */
class AlphaTransformation(private val alpha: Int, private val color: Int) : Transformation {

    override fun transform(source: Bitmap): Bitmap {
        val bitmap = source.copy(source.config ?: Bitmap.Config.ARGB_8888, true)
        Canvas(bitmap).drawColor(Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)))
        source.recycle()
        return bitmap
    }

    override fun key(): String = "alpha($alpha,$color)"
}
