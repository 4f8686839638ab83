/*
 * Extension helpers for Android views. They convert between dp and px, toggle visibility, tint
 * drawables and icons, show snackbars, slide views horizontally, build chip rows and push list
 * diffs into a RecyclerView adapter. The helpers keep no shared state, so each can be called on
 * its own from the main thread wherever a view or context is at hand.
 */
package ru.talsalor.extension

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation.RELATIVE_TO_PARENT
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.shape.ShapeAppearanceModel
import com.google.android.material.snackbar.Snackbar

import ru.talsalor.R
import ru.talsalor.domain.common.ContentType
import ru.talsalor.domain.common.ItemType
import ru.talsalor.other.util.ColorUtil
import ru.talsalor.other.util.DisplayUtil

/**
 * Расширения для содержимого View
 * */
var View.visible
    get() = visibility == View.VISIBLE
    set(value) {
        // Hiding uses GONE, so the view also gives up its layout space. The getter reads an
        // INVISIBLE view as false too.
        visibility = if (value) View.VISIBLE else View.GONE
    }

/**
 * isShown requires this view and all its ancestors to be visible and attached.
 * getGlobalVisibleRect adds the check that some part is not clipped off the window.
 */
val View.isOnScreen: Boolean
    get() = isShown && getGlobalVisibleRect(Rect())

/**
 * toInt truncates rather than rounds: at density 2.75, 10 dp gives 27.5 and becomes 27 px.
 */
fun Context.dpToPx(dp: Float): Int = (dp * this.resources.displayMetrics.density).toInt()

fun Int.dpToPx(displayMetrics: DisplayMetrics): Int = (this * displayMetrics.density).toInt()

/**
 * Also truncates: 100 px at density 3.0 gives 33.33, returned as 33 dp.
 */
fun Int.pxToDp(displayMetrics: DisplayMetrics): Int = (this / displayMetrics.density).toInt()

fun ViewGroup.inflate(@LayoutRes layoutRes: Int): View {
    // Passing this group as the parent lets the layout's root layout params resolve. attachToRoot
    // false leaves adding the view to the caller.
    return LayoutInflater.from(context).inflate(layoutRes, this, false)
}

fun updateMarginLayoutParams(currentView: View, leftValue: Int, topValue: Int, rightValue: Int, bottomValue: Int) {
    // The cast throws if the view has no layout params or its parent uses params without margins.
    val layoutParams = currentView.layoutParams
    (layoutParams as ViewGroup.MarginLayoutParams).setMargins(leftValue, topValue, rightValue, bottomValue)
    // setMargins only changes fields on the existing params object, so a layout pass has to be
    // requested for the new margins to take effect.
    currentView.requestLayout()
}

fun FrameLayout.loadItemTypeBadge(
    itemType: ItemType,
    iconView: ImageView,
    contentType: ContentType,
    fragmentTag: String
) {
    // -1 marks item types that have no badge icon. The container is then hidden without loading
    // anything.
    when (itemType) {
        ItemType.HYBRID -> R.drawable.ic_type_hybrid
        ItemType.AUDIO -> R.drawable.ic_type_audio
        ItemType.VIDEO -> R.drawable.ic_type_video
        else -> -1
    }.let { imageResource ->
        if (imageResource != -1) {
            load(
                iconView,
                imageResource,
                fragmentTag
            ) {
                // The badge container becomes visible only when the icon callback reports success,
                // so a failed load never leaves an empty badge showing.
                this.success {
                    this@loadItemTypeBadge.visible = true
                }

                this.error {
                    this@loadItemTypeBadge.visible = false
                }
            }
        } else {
            visible = false
        }
    }
}

fun View.setBackgroundTintByColor(color: Int) {
    // mutate gives the background its own state, so the tint does not spread to other views that
    // share the same drawable resource.
    DrawableCompat.setTint(
        DrawableCompat.wrap(this.background).mutate(),
        color
    )
}


fun Context.color(colorRes: Int) = ContextCompat.getColor(this, colorRes)

fun Context.getTintDrawableWithIntColor(drawableRes: Int, colorInt: Int): Drawable =
    ContextCompat.getDrawable(this, drawableRes)!!.mutate().let { drawable ->
        val wrappedDrawable = DrawableCompat.wrap(drawable)
        DrawableCompat.setTint(wrappedDrawable, colorInt)
        // The !! turns a null drawable lookup into an exception. The wrapped, mutated copy is
        // returned so the shared resource stays untinted.
        wrappedDrawable
    }

fun Context.getTintDrawable(drawableRes: Int, colorRes: Int): Drawable =
    ContextCompat.getDrawable(this, drawableRes)!!.mutate().let { drawable ->
        val wrappedDrawable = DrawableCompat.wrap(drawable)
        DrawableCompat.setTint(wrappedDrawable, color(colorRes))
        wrappedDrawable
    }

fun Context.getTintDrawable(
    drawableRes: Int,
    colorResources: IntArray,
    states: Array<IntArray>
): Drawable = ContextCompat.getDrawable(this, drawableRes)!!.mutate().let { drawable ->
    val wrappedDrawable = DrawableCompat.wrap(drawable)
    // Each color resource is resolved in order, so colors[i] pairs with states[i].
    val colors = mutableListOf<Int>()
    colorResources.forEach {
        colors.add(color(it))
    }
    // ColorStateList picks the first state set that matches, so order matters. For example, states
    // [[state_selected], []] with colors [accent, grey] tint selected views accent and all others
    // grey, with the empty set as the fallback.
    DrawableCompat.setTintList(
        wrappedDrawable,
        ColorStateList(states, colors.toIntArray())
    )
    wrappedDrawable
}

fun ImageView.tint(@ColorRes colorRes: Int) {
    // Resolves the resource to a color int first, because setColorFilter expects an actual color,
    // not a resource id.
    setColorFilter(context.color(colorRes))
}

fun Fragment.showSnackMessage(
    message: String,
    actionMessage: String? = null,
    snackbarLength: Int = Snackbar.LENGTH_LONG,
    action: (() -> Unit)? = null
): Snackbar? {
    // Fragment.view is null before the view is created and after it is destroyed. In that case
    // nothing is shown and null is returned.
    val snackbar = view?.let { Snackbar.make(it, message, snackbarLength) }
    safeLet(actionMessage, action) { mes, act ->
        snackbar?.setAction(mes) {
            act()
        }
    }
    // Raising maxLines to 4 lets long messages wrap instead of being cut off.
    snackbar?.view?.findViewById<TextView>(R.id.snackbar_text)?.maxLines = 4
    snackbar?.show()
    return snackbar
}

fun Activity.showSnackMessage(
    message: String,
    actionMessage: String? = null,
    snackbarLength: Int = Snackbar.LENGTH_LONG,
    action: (() -> Unit)? = null
): Snackbar? {
    // The activity's content frame is used as the anchor, so the snackbar can find a suitable
    // parent to attach to.
    val snackbar = this.findViewById<View>(android.R.id.content)?.let {
        Snackbar.make(it, message, snackbarLength)
    }
    safeLet(actionMessage, action) { mes, act ->
        snackbar?.setAction(mes) {
            act()
        }
    }
    val snackBarView = snackbar?.view?.findViewById<TextView>(R.id.snackbar_text)
    snackbar?.show()
    return snackbar
}

fun Fragment.showSnackMessage(
    resId: Int,
    actionMessageResId: Int? = null,
    snackbarLength: Int = Snackbar.LENGTH_LONG,
    action: (() -> Unit)? = null
): Snackbar? {
    // Passes the string resource id straight to Snackbar, which resolves it against the view's
    // context.
    val snackbar = view?.let { Snackbar.make(it, resId, snackbarLength) }
    safeLet(actionMessageResId, action) { resourceId, act ->
        snackbar?.setAction(resourceId) {
            act()
        }
    }
    val snackBarView = snackbar?.view?.findViewById<TextView>(R.id.snackbar_text)
    snackbar?.show()
    return snackbar
}

fun Activity.showSnackMessage(
    resId: Int,
    actionMessageResId: Int? = null,
    snackbarLength: Int = Snackbar.LENGTH_LONG,
    action: (() -> Unit)? = null
): Snackbar? {
    val snackbar = this.findViewById<View>(android.R.id.content)?.let {
        Snackbar.make(it, resId, snackbarLength)
    }
    safeLet(actionMessageResId, action) { resourceId, act ->
        snackbar?.setAction(resourceId) {
            act()
        }
    }
    val snackBarView = snackbar?.view?.findViewById<TextView>(R.id.snackbar_text)
    snackbar?.show()
    return snackbar
}

fun View.startInFromRightAnimation() {
    // RELATIVE_TO_PARENT values are fractions of the parent's width: the view starts one full
    // parent width to the right (1.0) and ends at its own place (0.0).
    val animate = TranslateAnimation(
        RELATIVE_TO_PARENT,
        1.0f,
        RELATIVE_TO_PARENT,
        0.0f,
        RELATIVE_TO_PARENT,
        0.0f,
        RELATIVE_TO_PARENT,
        0.0f
    )
    // Lasts 300 ms. AccelerateInterpolator starts slowly and speeds up toward the end.
    animate.duration = 300
    animate.interpolator = AccelerateInterpolator()
    this.startAnimation(animate)
    // Made visible after the animation starts, so a view that was GONE shows up and slides in.
    this.visible = true
}

fun View.startOutToLeftAnimation() {
    val animate = TranslateAnimation(
        RELATIVE_TO_PARENT,
        0.0f,
        RELATIVE_TO_PARENT,
        -1.0f,
        RELATIVE_TO_PARENT,
        0.0f,
        RELATIVE_TO_PARENT,
        0.0f
    )
    animate.duration = 300
    animate.interpolator = AccelerateInterpolator()
    this.startAnimation(animate)
    // INVISIBLE keeps the view's layout space, unlike setting visible to false, which makes it
    // GONE.
    this.visibility = View.INVISIBLE
}

fun View.startInFromLeftAnimation() {
    // Mirrors the right-side entry: the view starts one parent width to the left (-1.0) and slides
    // to 0.
    val animate = TranslateAnimation(
        RELATIVE_TO_PARENT,
        -1.0f,
        RELATIVE_TO_PARENT,
        0.0f,
        RELATIVE_TO_PARENT,
        0.0f,
        RELATIVE_TO_PARENT,
        0.0f
    )
    animate.duration = 300
    animate.interpolator = AccelerateInterpolator()
    this.startAnimation(animate)
    this.visible = true
}

fun View.startOutToRightAnimation() {
    // Slides from the view's own place to one parent width off to the right.
    val animate = TranslateAnimation(
        RELATIVE_TO_PARENT,
        0.0f,
        RELATIVE_TO_PARENT,
        1.0f,
        RELATIVE_TO_PARENT,
        0.0f,
        RELATIVE_TO_PARENT,
        0.0f
    )
    animate.duration = 300
    animate.interpolator = AccelerateInterpolator()
    this.startAnimation(animate)
    this.visibility = View.INVISIBLE
}

fun ViewGroup.addChipGroup(
    names: List<String>,
    click: (String) -> Unit,
    menuClick: (() -> Unit)? = null
) {
    val chipGroup = ChipGroup(context)

    // The menu chip is created only when a menuClick is given. It is added before the name chips,
    // so it always comes first in the group.
    menuClick?.let {
        Chip(context).apply {
            chipIcon = ContextCompat.getDrawable(context, R.drawable.sub_categories_icon)
            // Icon size and minimum height are converted from dp. The paddings and the 5f corner
            // size below are raw pixel values.
            chipIconSize = DisplayUtil.dpToPx(context, 32).toFloat()
            textEndPadding = 0F
            textStartPadding = 0F
            chipEndPadding = 8F
            chipStartPadding = 8F
            chipMinHeight = DisplayUtil.dpToPx(context, 40).toFloat()
            shapeAppearanceModel = ShapeAppearanceModel().withCornerSize(5f)
            setChipBackgroundColorResource(R.color.item_detail_tag_button_background_color)
            setOnClickListener {
                menuClick()
            }
        }.also {
            chipGroup.addView(it)
        }
    }

    for (name in names) {
        Chip(context).apply {
            text = name
            setTextColor(ColorUtil.getAttrColor(context, R.attr.colorOnSurface))
            setChipBackgroundColorResource(R.color.item_detail_tag_button_background_color)
            chipMinHeight = DisplayUtil.dpToPx(context, 40).toFloat()
            // Each listener captures its own name, so a click reports the label of the chip that
            // was tapped.
            setOnClickListener { click(name) }
        }.also {
            chipGroup.addView(it)
        }
    }

    // Appends a new group on each call, so calling again on the same parent adds a second row
    // rather than replacing the first.
    addView(chipGroup)
}

fun <T> RecyclerView.Adapter<*>.autoNotify(
    oldList: List<T>,
    newList: List<T>,
    compareIds: (T, T) -> Boolean,
    compareContents: (T, T) -> Boolean
) {
    // calculateDiff runs synchronously on the calling thread. compareContents is called only for
    // pairs that compareIds has already matched.
    val diff = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
        override fun getOldListSize(): Int = oldList.size
        override fun getNewListSize(): Int = newList.size
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return compareIds(oldList[oldItemPosition], newList[newItemPosition])
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return compareContents(oldList[oldItemPosition], newList[newItemPosition])
        }
    })
    // The adapter must already report newList's size when this runs, or RecyclerView finds the
    // counts inconsistent. For example, old [A, B] and new [B, C] produce one removal and one
    // insertion, and B is left alone if its contents match.
    diff.dispatchUpdatesTo(this)
}
