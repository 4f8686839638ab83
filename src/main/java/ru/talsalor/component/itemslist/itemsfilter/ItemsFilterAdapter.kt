/*
 * Shows a list of filter rows, each with a localized name, a tinted icon and a check mark.
 * Inactive rows are greyed out and ignore taps. Tapping an active row flips its model's checked
 * flag in place, then the callback learns whether any filter is now checked. cancelFilters clears
 * every flag. The models are changed directly, so anyone holding the same list sees the new flags.
 */
package ru.talsalor.component.itemslist.itemsfilter

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import ru.talsalor.R
import ru.talsalor.data.model.domain.FilterTypeModel
import ru.talsalor.extension.getTintDrawableWithIntColor
import ru.talsalor.extension.inflate
import ru.talsalor.other.util.ColorUtil

class ItemsFilterAdapter(
    private val filterClick: (filterOnCkecked: Boolean) -> Unit
) : RecyclerView.Adapter<ItemsFilterAdapter.FilterHolder>() {

    /**
     * The getter is public and the setter private. The list is kept by reference, so checked flags
     * changed here are changed on the caller's models.
     */
    var filters: List<FilterTypeModel> = emptyList()
        private set

    fun setData(data: List<FilterTypeModel>) {
        filters = data
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterHolder =
        FilterHolder(parent.inflate(R.layout.item_filter_itemslist))

    override fun onBindViewHolder(holder: FilterHolder, position: Int) {
        var nameColor: Int
        var icon: Drawable? = null
        with(holder.itemView) {
            val filterModel = filters[position]
            findViewById<TextView>(R.id.single_filter_line_name)?.text = resources.getString(filterModel.typeName)
            if (!filterModel.active) {
                // Row views are reused, so a listener left from an earlier active binding must be
                // removed here, or tapping an inactive row would still toggle it.
                findViewById<ConstraintLayout>(R.id.single_filter_line_layout)?.setOnClickListener(null)
                findViewById<ImageView>(R.id.single_filter_line_check)?.visibility = View.GONE
                icon = context?.getTintDrawableWithIntColor(
                    filterModel.typeImage,
                    ContextCompat.getColor(context, R.color.cool_grey)
                )
                nameColor = ContextCompat.getColor(context, R.color.cool_grey)
            } else {
                icon = context?.getTintDrawableWithIntColor(filterModel.typeImage, ColorUtil.getAttrColor(context, R.attr.colorOnSurface))
                nameColor = ColorUtil.getAttrColor(context, R.attr.colorOnSurface)
                findViewById<ConstraintLayout>(R.id.single_filter_line_layout)?.setOnClickListener {
                    filterModel.checked = !filterModel.checked
                    // Passes true if at least one filter, not only this one, is checked after the
                    // toggle.
                    filterClick(
                        filters.any{it.checked}
                    )
                    // Rebinding just this row refreshes its check mark and attaches a new
                    // listener.
                    notifyItemChanged(position)
                }

                if (filterModel.checked) {
                    findViewById<ImageView>(R.id.single_filter_line_check)?.visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.single_filter_line_check)?.visibility = View.GONE
                }

            }
            // If no tinted drawable is produced, the reused view keeps the icon it already had.
            if (icon != null) { findViewById<ImageView>(R.id.single_filter_line_icon)?.setImageDrawable(icon!!) }
            findViewById<TextView>(R.id.single_filter_line_name)?.setTextColor(nameColor)
        }
    }

    override fun getItemCount() = filters.size

    class FilterHolder(v: View) : RecyclerView.ViewHolder(v)

    /**
     * Unchecks every filter without calling filterClick.
     */
    fun cancelFilters(){
        filters.forEach {
            it.checked = false
        }
        notifyDataSetChanged()
    }
}
