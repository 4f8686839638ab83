/*
 * Loads, downsamples, saves and deletes user avatar bitmaps. Sampled decoding first reads only the
 * image bounds, then picks a power-of-two sample size against the default_expanded_image_size
 * dimension, then decodes the pixels. Saving removes any old file and writes through DrawingUtils.
 * The URL variant starts a Picasso load and writes the file later, only if the bitmap arrives.
 */
package ru.talsalor.other.drawing

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.net.Uri
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import ru.talsalor.R
import ru.talsalor.data.model.domain.AccountUser
import java.io.File

object AvatarUtils {

    fun getBitmapFromUri(contentResolver: ContentResolver, uri: Uri): Bitmap {
        // The !! throws if the resolver returns null. The descriptor is closed once decoding is
        // done.
        val parcelFileDescriptor = contentResolver.openFileDescriptor(uri, "r")!!
        val fileDescriptor = parcelFileDescriptor.fileDescriptor
        val image = BitmapFactory.decodeFileDescriptor(fileDescriptor)
        parcelFileDescriptor.close()
        return image
    }

    fun decodeSampledAvatarBitmapFromFile(context: Context, path: String): Bitmap? {
        val options = BitmapFactory.Options()
        // A bounds-only decode fills outWidth and outHeight without allocating pixels. The sample
        // size must be set before the second, real decode.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        options.inSampleSize = calculateInSampleSize(context, options)
        options.inJustDecodeBounds = false

        return BitmapFactory.decodeFile(path, options)
    }

    fun saveAvatarBitmapToFile(bitmap: Bitmap, file: File) {
        if (file.exists()) {
            file.delete()
        }
        DrawingUtils.saveBitmapToFile(bitmap, file)
    }

    fun loadAvatarFromUrlAndSaveItToFile(avatarUrl: String, file: File) {
        // This returns at once. The file is written in onBitmapLoaded, and a failed load leaves
        // the file untouched.
        Picasso.get().load(avatarUrl).into(object : Target {
            override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}

            override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {}

            override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
                saveAvatarBitmapToFile(bitmap, file)
            }
        })
    }

    fun deleteAvatarFile() {
        val file = AccountUser.getUserIconFile()
        if (file.exists()) {
            file.delete()
        }
    }

    private fun calculateInSampleSize(context: Context, options: BitmapFactory.Options): Int {
        // Raw height and width of image
        val (height: Int, width: Int) = with(options) { outHeight to outWidth }
        var inSampleSize = 1
        val defaultAvatarSize = getAvatarSize(context)

        // Sampling happens only when both sides exceed the avatar size. Example: 2000x1600 with
        // size 300 has halves 1000x800, so the sample goes 1 to 2 to 4 and stops at 4, since 250
        // is not above 300. The decoded image is 500x400.
        if (height > defaultAvatarSize && width > defaultAvatarSize) {

            val halfHeight: Int = height / 2
            val halfWidth: Int = width / 2

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while (halfHeight / inSampleSize > defaultAvatarSize && halfWidth / inSampleSize > defaultAvatarSize) {
                inSampleSize *= 2
            }
        }

        return inSampleSize
    }

    /**
     * The dimension resource is returned as whole pixels for the current density.
     */
    private fun getAvatarSize(context: Context): Int =
        context.resources.getDimensionPixelSize(R.dimen.default_expanded_image_size)

}
