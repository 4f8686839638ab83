/*
 * Callback that delivers a loaded badge bitmap, which may be null.
 */
package ru.talsalor.other.drawing

import android.graphics.Bitmap

interface BadgeLoaderListener {
    fun onBadgeLoaded(badgeBitmap: Bitmap?)
}
