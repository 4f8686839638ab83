/*
 * Shows categories in a RecyclerView, each with its name, a count label and a background built
 * from the category's colour string and its narrowest image. The list is replaced whole through
 * setData, which redraws every row. On bind, detectBackgroundType picks a BackgroundType from
 * which of colour and image are blank. prepareCategoryBackground then paints the colour view and
 * the image view, using prepareSingleColor or prepareGradientDrawable to add transparency.
 */
package ru.talsalor.component.categories

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.max
import ru.talsalor.R
import ru.talsalor.data.model.presentation.CategoryModel
import ru.talsalor.domain.common.ContentType
import ru.talsalor.extension.inflate
import ru.talsalor.extension.load

class CategoriesAdapter(
    private val fragmentTag: String,
    private val categoryClick: (Int, ContentType, String) -> Unit
) : RecyclerView.Adapter<CategoriesAdapter.CategoryHolder>() {

    init {
        setHasStableIds(true)
    }

    /**
     * Empty until setData is called, so nothing is shown before the first data arrives.
     */
    private var categories = listOf<CategoryModel>()

    fun setData(data: List<CategoryModel>) {
        categories = data
        // A full refresh is used because the new list is not diffed against the old one.
        notifyDataSetChanged()
    }

    enum class BackgroundType {
        DEFAULT_SINGLE_COLOR, DEFAULT_GRADIENT_ABOVE_IMAGE, SINGLE_COLOR_WITHOUT_IMAGE, SINGLE_COLOR_ABOVE_IMAGE, IMAGE_ONLY
    }

    override fun getItemCount() = categories.size

    class CategoryHolder(v: View) : RecyclerView.ViewHolder(v)

    override fun getItemId(position: Int): Long {
        /**
         * Stable ids come from category ids, so these need to be distinct within the list for
         * RecyclerView to tell rows apart.
         */
        return categories[position].id.toLong()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryHolder =
        CategoryHolder(parent.inflate(R.layout.item_category))

    override fun onBindViewHolder(holder: CategoryHolder, position: Int) {
        val categoryModel = categories[position]

        with(holder.itemView) {
            findViewById<TextView>(R.id.category_item_textview)?.apply {
                text = categoryModel.name
            }
            findViewById<RelativeLayout>(R.id.rv_category)?.setOnClickListener {
                categoryClick.invoke(
                    categoryModel.id,
                    ContentType.ITEMS_BY_CATEGORY,
                    categoryModel.name
                )
            }
            val resources = holder.itemView.context.resources
            // Label and count are joined by one space, so a count of 12 shows as the label
            // followed by " 12".
            val booksCounterString = "${
            resources.getString(R.string.catalogue_1_category_count)
            } ${categoryModel.count}"
            findViewById<TextView>(R.id.category_book_counter)?.apply {
                text = booksCounterString
            }
            // Берём картинку с наименьшей шириной
            val imageToLoad = categoryModel.images.minByOrNull { image ->
                image.width
            }?.url ?: ""

            val categoryColor = categoryModel.color

            // Backgrounds are cleared first because recycled rows keep whatever background the
            // previous category set.
            findViewById<ImageView>(R.id.category_color_image)?.apply {
                background = null
            }
            findViewById<ImageView>(R.id.category_image)?.apply {
                background = null
            }

            // A category with no images passes an empty URL, which detectBackgroundType treats as
            // having no image.
            prepareCategoryBackground(
                categoryColor,
                imageToLoad,
                findViewById(R.id.category_color_image),
                findViewById(R.id.category_image)
            )
        }
    }

    private fun prepareCategoryBackground(
        backgroundColorString: String,
        imageUrl: String,
        backgroundColorView: ImageView?,
        backgroundImageView: ImageView?
    ) {
        val backgroundType = detectBackgroundType(backgroundColorString, imageUrl)
        // Without the colour view there is no context to resolve colours from, so nothing is
        // painted.
        val context = backgroundColorView?.context ?: return
        val defaultColor = ContextCompat.getColor(context, R.color.dark_grey)
        // The colour string is stored without '#', so "FF8800" becomes "#FF8800"; a blank or
        // unparseable string falls back to dark grey.
        val mainColor = try {
            Color.parseColor("#$backgroundColorString")
        } catch (e: Exception) {
            defaultColor
        }

        when (backgroundType) {
            // The image is shown alone; after a failed load the image view stays without a
            // background.
            BackgroundType.IMAGE_ONLY -> {
                backgroundImageView?.load(imageUrl, fragmentTag) {
                    error {
                        // If loading fails - show empty background
                        backgroundImageView.background = null
                    }
                }
            }

            // Opaque dark grey on the colour view only.
            BackgroundType.DEFAULT_SINGLE_COLOR -> {
                backgroundColorView?.setBackgroundColor(
                    prepareSingleColor(
                        defaultColor,
                        false
                    )
                )
            }

            // Both views get the category colour, the colour view at full opacity.
            BackgroundType.SINGLE_COLOR_WITHOUT_IMAGE -> {
                backgroundImageView?.setBackgroundColor(mainColor)
                backgroundColorView?.setBackgroundColor(prepareSingleColor(mainColor, false))
            }

            // A dark grey gradient runs from transparent to half opaque, darkening toward the
            // bottom-right, and is laid over the image.
            BackgroundType.DEFAULT_GRADIENT_ABOVE_IMAGE -> {
                backgroundImageView?.load(imageUrl, fragmentTag) {
                    error {
                        // If loading fails - show empty background
                        backgroundImageView.background = null
                    }
                }
                backgroundColorView?.setBackgroundDrawable(
                    prepareGradientDrawable(defaultColor, needAlpha = true)
                )
            }

            // A half-transparent layer of the category colour tints the image; if the image fails
            // to load, the image view shows the colour at full strength instead.
            BackgroundType.SINGLE_COLOR_ABOVE_IMAGE -> {
                backgroundImageView?.load(imageUrl, fragmentTag) {
                    error {
                        // If loading fails - show single color
                        backgroundImageView.setBackgroundColor(mainColor)
                    }
                }
                backgroundColorView?.setBackgroundColor(prepareSingleColor(mainColor, true))
            }
        }
    }

    private fun detectBackgroundType(
        backgroundColorString: String,
        imageUrl: String
    ): BackgroundType {
        // For example, colour "FF8800" with a blank URL gives SINGLE_COLOR_WITHOUT_IMAGE, while a
        // URL with a blank colour gives IMAGE_ONLY.
        return when {
            // Show default color if no url and color
            imageUrl.isBlank() && backgroundColorString.isBlank() -> BackgroundType.DEFAULT_SINGLE_COLOR

            // Show only Color if color is present and imageUrl is Blank
            imageUrl.isBlank() && backgroundColorString.isNotBlank() -> BackgroundType.SINGLE_COLOR_WITHOUT_IMAGE

            // If only one image is present
            imageUrl.isNotBlank() && backgroundColorString.isBlank() -> BackgroundType.IMAGE_ONLY

            // Both are present
            !imageUrl.isBlank() && !backgroundColorString.isBlank() -> BackgroundType.SINGLE_COLOR_ABOVE_IMAGE

            // Fallback
            else -> BackgroundType.DEFAULT_SINGLE_COLOR
        }
    }

    private fun prepareGradientDrawable(
        firstColor: Int,
        secondColor: Int? = null,
        needAlpha: Boolean
    ): Drawable {
        // With needAlpha the gradient goes from fully transparent (alpha 0) to half opaque (alpha
        // 128); otherwise both ends are opaque.
        val alpha = if (needAlpha) 0 else 255
        val red1 = Color.red(firstColor)
        val green1 = Color.green(firstColor)
        val blue1 = Color.blue(firstColor)

        val alpha2 = if (needAlpha) 128 else 255
        // Without a second colour each channel is darkened by 76 and clamped at 0, so (100, 50,
        // 200) becomes (24, 0, 124).
        val red2 = if (secondColor != null) Color.red(secondColor) else max(red1 - 76, 0)
        val green2 = if (secondColor != null) Color.green(secondColor) else max(green1 - 76, 0)
        val blue2 = if (secondColor != null) Color.blue(secondColor) else max(blue1 - 76, 0)

        return GradientDrawable(
            GradientDrawable.Orientation.TL_BR,
            intArrayOf(
                Color.argb(alpha, red1, green1, blue1),
                Color.argb(alpha2, red2, green2, blue2)
            )
        )
    }

    /**
     * Keeps the RGB of mainColor and replaces only its alpha, so opaque red with needAlpha becomes
     * 0x80FF0000.
     */
    private fun prepareSingleColor(mainColor: Int, needAlpha: Boolean): Int {
        val alpha = if (needAlpha) 128 else 255
        val red = Color.red(mainColor)
        val green = Color.green(mainColor)
        val blue = Color.blue(mainColor)

        return Color.argb(alpha, red, green, blue)
    }

}
