/*
 * Picasso transformation that darkens the lower half of an image with a vertical gradient drawn
 * over a copy of the source.
 */
package ru.talsalor.environment.net.picasso

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader

import com.squareup.picasso.Transformation

class PicassoGradientTransformation : Transformation {

    internal var startColor = Color.argb(187, 0, 0, 0)
    internal var endColor = Color.argb(0, 255, 255, 255)

    override fun transform(source: Bitmap): Bitmap {
        val width = source.width
        val height = source.height

        // The copy must be mutable so Canvas can draw on it; ARGB_8888 is used when the source has
        // no config.
        val bitmap = source.copy(source.config ?: Bitmap.Config.ARGB_8888, true)
        val canvas = Canvas(bitmap)

        // Runs from the bottom edge up to the middle: with height 400, y=400 gets startColor and
        // y=200 gets endColor, and CLAMP keeps the transparent endColor across the top half.
        val shader = LinearGradient(
                (width / 2).toFloat(),
                height.toFloat(),
                (width / 2).toFloat(),
                (height / 2).toFloat(),
                startColor,
                endColor,
                Shader.TileMode.CLAMP
        )

        val paint = Paint(Paint.DITHER_FLAG)
        paint.isDither = true
        paint.isFilterBitmap = true
        paint.shader = null
        paint.shader = shader

        canvas.drawPaint(paint)

        // Picasso's Transformation contract requires recycling the source when a different bitmap
        // is returned.
        source.recycle()

        return bitmap
    }

    /**
     * The key is constant, so Picasso's cache treats every instance as the same transformation
     * whatever its colors.
     */
    override fun key(): String = "Gradient"
}
