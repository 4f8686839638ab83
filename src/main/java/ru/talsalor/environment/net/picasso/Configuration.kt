/*
 * Describes the options a caller can set on one image request: callbacks for success, failure and
 * the loaded bitmap, plus sizing, cropping, placeholder, transformations and cache bypass.
 */
package ru.talsalor.environment.net.picasso

import android.graphics.Bitmap
import android.graphics.Color
import androidx.annotation.DrawableRes

interface Configuration {

    fun success(success: () -> Unit)

    fun error(error: () -> Unit)

    fun bitmap(bitmap: (Bitmap) -> Unit)

    fun resize(width: Int, height: Int)

    fun rotate(degrees: Float)

    fun centerCrop()

    fun endCrop()

    fun placeholder(@DrawableRes resId: Int)

    fun cropCircle()

    fun cropSquare()

    fun setAlpha(alpha: Int, color: Int = Color.BLACK)

    fun roundedCorners(radius: Int, margin: Int = 0, corner: Corner = Corner.ALL)

    fun gradient()

    fun withoutCache()
}
