/*
 * Reads screen size, orientation and device class from the window manager's default display and
 * from string resources. getDisplaySize refreshes the shared width and height fields, and
 * getScreenWidth, getScreenHeight and the short/long side helpers call it first, so each read
 * reflects the display at that moment. getScreenOrientation turns rotation plus current pixel size
 * into an ActivityInfo orientation constant, and getDeviceType compares two string resources.
 */
package ru.talsalor.other.util

import android.content.Context
import android.content.pm.ActivityInfo
import android.util.DisplayMetrics
import android.view.Surface
import android.view.WindowManager
import ru.talsalor.R

object DeviceParamsUtils {

    /**
     * Written only by getDisplaySize and null until its first call, which the getters make before
     * reading, so their non-null assertions hold.
     */
    private var width: Int? = null
    private var height: Int? = null

    val DEVICE_TYPE_PHONE = "phone"
    val DEVICE_TYPE_TABLET = "tablet"

    fun getScreenWidth(context: Context?): Int {
        getDisplaySize(context)
        return width!!
    }

    fun getScreenHeight(context: Context?): Int {
        getDisplaySize(context)
        return height!!
    }

    /**
     * When context is null or its service is not a WindowManager, the metrics stay unfilled and
     * both sizes become 0.
     */
    fun getDisplaySize(context: Context?) {
        val wm = context?.getSystemService(Context.WINDOW_SERVICE)
        val d = (wm as? WindowManager)?.defaultDisplay
        val metrics = DisplayMetrics()
        if (d != null) {
            d.getMetrics(metrics)
        }
        width = metrics.widthPixels
        height = metrics.heightPixels
    }

    fun getDeviceShortSide(context: Context?): Int {
        // For a 1080x2400 display this gives 1080 in any rotation, and getDeviceLongSide gives
        // 2400.
        return Math.min(getScreenWidth(context), getScreenHeight(context))
    }

    fun getDeviceLongSide(context: Context?): Int {
        return Math.max(getScreenWidth(context), getScreenHeight(context))
    }

    /**
     * Rotation counts from the device's natural orientation, so comparing it with the current
     * pixel size reveals that orientation first. Example: a 1080x2400 phone at ROTATION_90 reports
     * 2400x1080, so the first branch yields LANDSCAPE; a 2560x1600 tablet at ROTATION_0 fails both
     * tests, so the second branch yields LANDSCAPE, and at ROTATION_90 it yields PORTRAIT.
     */
    fun getScreenOrientation(context: Context): Int {
        val rotation = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.rotation

        val dm = DisplayMetrics()
        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getMetrics(dm)
        val width = dm.widthPixels
        val height = dm.heightPixels
        val orientation: Int
        // if the device's natural orientation is portrait:
        if ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && height > width || (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && width > height) {
            when (rotation) {
                Surface.ROTATION_0 -> orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                Surface.ROTATION_90 -> orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                Surface.ROTATION_180 -> orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                Surface.ROTATION_270 -> orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                else -> orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        } else {
            // if the device's natural orientation is landscape or if the device is square:
            when (rotation) {
                Surface.ROTATION_0 -> orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                Surface.ROTATION_90 -> orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                Surface.ROTATION_180 -> orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                Surface.ROTATION_270 -> orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                else -> orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }
        }
        return orientation
    }

    /**
     * Returns DEVICE_TYPE_PHONE only when the device_type resource text equals device_type_phone;
     * any other value counts as a tablet.
     */
    fun getDeviceType(context: Context): String {
        return if (context.getString(R.string.device_type) == context.getString(R.string.device_type_phone))
            DEVICE_TYPE_PHONE
        else
            DEVICE_TYPE_TABLET
    }

}
