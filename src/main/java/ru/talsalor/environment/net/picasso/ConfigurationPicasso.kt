/*
 * Wraps a Picasso RequestCreator so one image request can be built through the Configuration
 * interface and then started. A from overload must run first, because it creates the request that
 * every other method changes; calling anything else before it fails on the uninitialized lateinit
 * field. The callback setters only store lambdas, which into or intoBitmap read when the load
 * finishes. ImageLoader keeps this order: from, then the caller's configurator, then into.
 */
package ru.talsalor.environment.net.picasso

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.Gravity
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.annotation.RawRes

import com.squareup.picasso.Callback
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator
import com.squareup.picasso.Target

import jp.wasabeef.picasso.transformations.CropCircleTransformation
import jp.wasabeef.picasso.transformations.CropSquareTransformation
import jp.wasabeef.picasso.transformations.RoundedCornersTransformation

import ru.talsalor.other.drawing.AlphaTransformation
import ru.talsalor.other.util.DebugUtil

class ConfigurationPicasso(private val picasso: Picasso) : Configuration {

    /**
     * Only the from overloads assign this, and a second from call replaces the request, dropping
     * options set earlier.
     */
    private lateinit var requestCreator: RequestCreator

    /**
     * The callbacks stay null unless set, and a null callback is skipped when the load ends.
     */
    private var bitmapImage: ((Bitmap) -> Unit)? = null
    private var success: (() -> Unit)? = null
    private var error: (() -> Unit)? = null

    fun from(@RawRes resourceId: Int) {
        requestCreator = picasso.load(resourceId)
    }

    fun from(urlImage: String) {
        requestCreator = picasso.load(urlImage)
    }

    fun from(uriImage: Uri) {
        requestCreator = picasso.load(uriImage)
    }

    /**
     * Picasso groups requests by tag so they can be paused, resumed or cancelled together.
     */
    fun tag(fragmentTag: String) {
        requestCreator.tag(fragmentTag)
    }

    /**
     * Starts the load; the callbacks are read only when Picasso reports the outcome.
     */
    fun into(imageView: ImageView) {
        requestCreator.into(imageView, object : Callback {
            override fun onSuccess() {
                success?.invoke()
            }

            // The exception goes to DebugUtil.printStackTrace before the caller's error lambda
            // runs.
            override fun onError(e: Exception) {
                DebugUtil.printStackTrace(e)
                error?.invoke()
            }
        })
    }

    /**
     * Loads into a Target instead of a view: only a loaded non-null bitmap reaches the bitmap
     * callback, and the success and error lambdas are not used here.
     */
    fun intoBitmap() {
        requestCreator.into(object : Target {
            override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                bitmap?.let { bitmapImage?.invoke(it) }
            }

            override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {}
            override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}
        })
    }


    override fun success(success: () -> Unit) {
        this.success = success
    }

    override fun error(error: () -> Unit) {
        this.error = error
    }

    override fun bitmap(bitmap: (Bitmap) -> Unit) {
        this.bitmapImage = bitmap
    }

    override fun resize(width: Int, height: Int) {
        requestCreator.resize(width, height)
    }

    override fun rotate(degrees: Float) {
        requestCreator.rotate(degrees)
    }

    /**
     * Picasso rejects fit() with a Target or together with resize, so use this only with
     * into(ImageView) and without resize.
     */
    override fun centerCrop() {
        requestCreator.fit().centerCrop()
    }

    /**
     * Like centerCrop, but keeps the end edge of the image when cropping.
     */
    override fun endCrop() {
        requestCreator.fit().centerCrop(Gravity.END)
    }

    override fun placeholder(@DrawableRes resId: Int) {
        requestCreator.placeholder(resId)
    }

    /**
     * Transformations accumulate and run in the order these methods are called, so cropCircle then
     * setAlpha differs from the reverse.
     */
    override fun cropCircle() {
        requestCreator.transform(CropCircleTransformation())
    }

    override fun cropSquare() {
        requestCreator.transform(CropSquareTransformation())
    }

    override fun setAlpha(alpha: Int, color: Int) {
        requestCreator.transform(AlphaTransformation(alpha, color))
    }

    override fun roundedCorners(radius: Int, margin: Int, corner: Corner) {
        requestCreator.transform(
                RoundedCornersTransformation(
                        radius, margin,
                        getCornerType(corner)))
    }

    /**
     * Skips the memory cache lookup and the HTTP disk cache, so each call fetches the image again.
     */
    override fun withoutCache() {
        requestCreator
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .networkPolicy(NetworkPolicy.NO_CACHE)
    }

    override fun gradient() {
        requestCreator.transform(PicassoGradientTransformation())
    }

    /**
     * Maps each Corner to the CornerType of the same name; the when is exhaustive, so a new Corner
     * value must be added here for this to compile.
     */
    private fun getCornerType(corner: Corner) =
        when (corner) {
            Corner.ALL -> RoundedCornersTransformation.CornerType.ALL
            Corner.TOP -> RoundedCornersTransformation.CornerType.TOP
            Corner.BOTTOM -> RoundedCornersTransformation.CornerType.BOTTOM
            Corner.LEFT -> RoundedCornersTransformation.CornerType.LEFT
            Corner.RIGHT -> RoundedCornersTransformation.CornerType.RIGHT
            Corner.TOP_LEFT -> RoundedCornersTransformation.CornerType.TOP_LEFT
            Corner.TOP_RIGHT -> RoundedCornersTransformation.CornerType.TOP_RIGHT
            Corner.BOTTOM_LEFT -> RoundedCornersTransformation.CornerType.BOTTOM_LEFT
            Corner.BOTTOM_RIGHT -> RoundedCornersTransformation.CornerType.BOTTOM_RIGHT
        }
}
