/*
 * Abstract base for the picker's RecyclerView holders; bind does nothing by default, so only
 * holders that show an image override it.
 */
package io.zaldara.imagepicker.control.bottom_sheet.picker_bottom_sheet.adapter_images.view_holder

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import io.zaldara.imagepicker.control.bottom_sheet.picker_bottom_sheet.model.ImageEntity

abstract class BaseViewHolder(view: View): RecyclerView.ViewHolder(view) {
    open fun bind(image: ImageEntity?) {}
}
