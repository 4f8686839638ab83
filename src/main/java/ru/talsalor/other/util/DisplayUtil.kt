/*
 * Converts between pixel and dp units, sizes popups from the smaller screen side, sets window
 * brightness, hit-tests views and picks grid column counts. The size helpers read the context's
 * resource display metrics, while getScreenOrientation reads the activity's default display. The
 * span-count methods combine the is_tablet boolean resource with DeviceParamsUtils orientation and
 * pixel width, so they give different results before and after a rotation.
 */
package ru.talsalor.other.util

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Rect
import android.provider.Settings
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Surface
import android.view.View
import ru.talsalor.R

object DisplayUtil {

    fun getDisplayHeight(context: Context): Int {
        val metrics = context.resources.displayMetrics
        return metrics.heightPixels
    }

    fun getDisplayWidth(context: Context): Int {
        val metrics = context.resources.displayMetrics
        return metrics.widthPixels
    }

    /**
     * Divides by densityDpi over DENSITY_DEFAULT; at densityDpi 480 the scale is 3, so 30 px
     * becomes 10 dp.
     */
    fun convertPixelsToDp(px: Float, context: Context): Float {
        val scale = context.resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT
        val dp = px / scale
        return dp
    }

    fun getMinDimensionSize(context: Context): Int {
        val metrics = context.resources.displayMetrics
        val minDimension = Math.min(metrics.widthPixels, metrics.heightPixels)
        return minDimension
    }

    /**
     * Maps value from 0..255 onto the window's 0..1 screenBrightness, floored at 0.01: 0 gives
     * 0.01 and 128 gives about 0.502. Reassigning the attributes is what makes the window apply
     * the change.
     */
    fun changeBrightness(activity: Activity, value: Int) {
        val layoutParams = activity.window.attributes
        layoutParams.screenBrightness = Math.max(value / 255f, 0.01f)
        activity.window.attributes = layoutParams
    }

    fun getSystemBrightness(context: Context): Int {
        try {
            return Settings.System.getInt(context.contentResolver, Settings.System.SCREEN_BRIGHTNESS)
        } catch (e: Settings.SettingNotFoundException) {
            DebugUtil.printStackTrace(e)
        }

        // Returned when the system setting is absent; it is the top of the 0..255 scale
        // changeBrightness takes.
        return 255
    }

    /**
     * Scales by densityDpi over DENSITY_DEFAULT (160). At densityDpi 320, 10 dp gives 20 px.
     */
    fun dpToPx(context: Context, dp: Int): Int {
        val metrics = context.resources.displayMetrics
        val px = Math.round(dp * (metrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT))
        return px
    }

    fun getMaxPopupHeight(context: Context): Int {
        // With a smaller side of 1080 px this gives 756 px; getMaxPopupWidth gives 972 px from the
        // same side.
        return (DisplayUtil.getMinDimensionSize(context) * 0.7).toInt()
    }

    fun getMaxPopupWidth(context: Context): Int {
        return (DisplayUtil.getMinDimensionSize(context) * 0.9).toInt()
    }

    fun getActionBarHeight(context: Context): Int {
        val tv = TypedValue()
        // resolveAttribute returns false when the theme defines no actionBarSize, and 0 is
        // returned then.
        if (context.theme.resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            return TypedValue.complexToDimensionPixelSize(tv.data, context.resources.displayMetrics)
        }
        return 0
    }


    /**
     * Uses the top of the decor view's visible display frame, the space above the app's visible
     * area, as the status bar height.
     */
    fun getStatusBarHeight(activity: Activity): Int {
        val rectgle = Rect()
        val window = activity.window
        window.decorView.getWindowVisibleDisplayFrame(rectgle)

        return rectgle.top
    }

    /**
     * Shifts the view's window position up by the status bar height, then tests x and y against
     * its bounds, edges included. Example: a 200x50 view at window position (100, 300) with a 60
     * px status bar covers x 100..300 and y 240..290.
     */
    fun viewContainsPoint(activity: Activity, view: View, x: Int, y: Int): Boolean {
        val location = IntArray(2)
        view.getLocationInWindow(location)
        val viewLeft = location[0]
        val viewTop = location[1] - getStatusBarHeight(activity)

        val width = view.width
        val height = view.height
        return x >= viewLeft && x <= viewLeft + width && y >= viewTop && y <= viewTop + height
    }

    /**
     * Same rotation-and-size logic as DeviceParamsUtils.getScreenOrientation, read through the
     * activity's window manager instead of a context service lookup.
     */
    fun getScreenOrientation(activity: Activity): Int {
        val rotation = activity.windowManager.defaultDisplay.rotation
        val dm = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(dm)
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
     * Tablets get 6 columns in either landscape, and in portrait 4 or 3 by width; phones get 3 in
     * landscape and 2 in portrait. categorySpanCount uses the same table.
     */
    fun myCollectionSpanCount(context: Context): Int {
        return if (context.resources.getBoolean(R.bool.is_tablet)) {
            if (DeviceParamsUtils.getScreenOrientation(context) == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || DeviceParamsUtils.getScreenOrientation(
                    context
                ) == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
            ) {
                6
            } else {
                // 800 is compared with raw pixels, not dp, so a portrait tablet 1200 px wide gets
                // 4 columns at any density.
                if (DeviceParamsUtils.getScreenWidth(context) > 800) 4 else 3
            }
        } else {
            if (DeviceParamsUtils.getScreenOrientation(context) == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || DeviceParamsUtils.getScreenOrientation(
                    context
                ) == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
            ) {
                3
            } else {
                2
            }
        }
    }


    /**
     * Only tablets get more than one column: 3 in landscape, 2 in portrait wider than 800 px,
     * otherwise 1.
     */
    fun showcaseSpanCount(context: Context): Int {
        return if (context.resources.getBoolean(R.bool.is_tablet)) {
            if (DeviceParamsUtils.getScreenOrientation(context) == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || DeviceParamsUtils.getScreenOrientation(
                    context
                ) == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
            ) {
                3
            } else {
                if (DeviceParamsUtils.getScreenWidth(context) > 800) 2 else 1
            }
        } else {
            1
        }
    }


    /**
     * Both device classes end up with 2 columns in landscape and 1 in portrait.
     */
    fun itemsListSpanCount(context: Context): Int {
        return if (context.resources.getBoolean(R.bool.is_tablet)) {
            if (DeviceParamsUtils.getScreenOrientation(context) == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || DeviceParamsUtils.getScreenOrientation(
                    context
                ) == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
            ) {
                2
            } else {
                1
            }
        } else {
            if (DeviceParamsUtils.getScreenOrientation(context) == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || DeviceParamsUtils.getScreenOrientation(
                    context
                ) == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
            ) {
                2
            } else {
                1
            }
        }
    }

    fun categorySpanCount(context: Context): Int {
        return if (context.resources.getBoolean(R.bool.is_tablet)) {
            if (DeviceParamsUtils.getScreenOrientation(context) == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || DeviceParamsUtils.getScreenOrientation(
                    context
                ) == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
            ) {
                6
            } else {
                if (DeviceParamsUtils.getScreenWidth(context) > 800) 4 else 3
            }
        } else {
            if (DeviceParamsUtils.getScreenOrientation(context) == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || DeviceParamsUtils.getScreenOrientation(
                    context
                ) == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
            ) {
                3
            } else {
                2
            }
        }
    }

}
