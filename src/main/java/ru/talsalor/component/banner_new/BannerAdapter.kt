/*
 * Feeds a RecyclerView of banners that appears to repeat. With two or more banners the item count
 * is multiplied, and each adapter position is folded back onto a real banner with a modulo.
 * Binding sets the title and loads the last image URL. After a successful load it tints the card
 * shadow with the image's vibrant colour. A click hands the bound banner to the optional click
 * listener.
 */
package ru.talsalor.component.banner_new

import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.palette.graphics.Palette
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import ru.talsalor.R
import ru.talsalor.data.model.presentation.BannerModel
import ru.talsalor.extension.inflate
import ru.talsalor.extension.load

class BannerAdapter(
    private val bannersList: List<BannerModel>,
    private var clickListener: ((BannerModel) -> Unit)? = null,
    private var touchListener: ((Boolean) -> Unit)? = null,
    private var fragmentTag: String
) : RecyclerView.Adapter<BannerViewHolder>() {

    init {
        setHasStableIds(true)
    }

    /**
     * Ids are adapter positions, so every repeated position gets its own stable id even when it
     * shows the same banner.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    companion object {
        const val FAKE_COUNT_MULTIPLIER = 20
    }

    /**
     * Zero or one banner is returned as is, so a single banner never repeats; otherwise, for
     * example, 3 banners give 3 × 20 = 60 positions.
     */
    override fun getItemCount(): Int = when {
        getRealItemCount() in 0..1 -> getRealItemCount()
        else -> bannersList.size * FAKE_COUNT_MULTIPLIER
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        return BannerViewHolder(
            parent.inflate(R.layout.item_banner_showcase)
        )
    }

    private fun getRealItemCount(): Int = bannersList.size

    private fun mapAdapterPositionToModelPosition(adapterPosition: Int): Int {
        // With 3 banners, position 47 maps to 47 % 3 = 2; this is never reached with an empty list
        // because the count is then 0.
        return adapterPosition % getRealItemCount()
    }

    override fun onBindViewHolder(holder: BannerViewHolder, position: Int) {
        val modelPosition = mapAdapterPositionToModelPosition(position)
        val model = bannersList[modelPosition]

        with(holder.itemView) {
            findViewById<TextView>(R.id.banner_title)
                .text = model.name
            model.imageUrls.lastOrNull()?.let { imageUrl ->
                findViewById<ImageView>(R.id.banner_image)
                    ?.load(imageUrl, fragmentTag) {
                        success {
                            (findViewById<ImageView>(R.id.banner_image)?.drawable as? BitmapDrawable)?.bitmap?.let { bitmap ->
                                Palette.Builder(bitmap).generate {
                                    // A missing palette or one with no vibrant swatch gives black.
                                    val mainColor = it?.getVibrantColor(Color.BLACK) ?: Color.BLACK
                                    // Shadow colour setters exist from API 28 up; on older
                                    // versions the generated colour is not applied.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                        findViewById<MaterialCardView>(R.id.banner_card)?.outlineAmbientShadowColor =
                                            mainColor
                                        findViewById<MaterialCardView>(R.id.banner_card)?.outlineSpotShadowColor =
                                            mainColor
                                    }
                                }
                            }
                        }
                    }

            }
            setOnClickListener { clickListener?.invoke(model) }
        }

    }
}
