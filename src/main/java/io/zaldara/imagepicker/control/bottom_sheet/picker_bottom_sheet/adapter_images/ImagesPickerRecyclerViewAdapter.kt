/*
 * Feeds a RecyclerView with one camera cell followed by image cells, so adapter positions run one
 * ahead of the image list. Both cell kinds get the shared PickerPresenter to report taps, and
 * image cells also get the host context. The list is fixed at construction, so new images need a
 * new adapter.
 */
package io.zaldara.imagepicker.control.bottom_sheet.picker_bottom_sheet.adapter_images

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.botalov.imagepicker.R

import io.zaldara.imagepicker.control.bottom_sheet.picker_bottom_sheet.IPickerContext
import io.zaldara.imagepicker.control.bottom_sheet.picker_bottom_sheet.adapter_images.view_holder.BaseViewHolder
import io.zaldara.imagepicker.control.bottom_sheet.picker_bottom_sheet.adapter_images.view_holder.CameraViewHolder
import io.zaldara.imagepicker.control.bottom_sheet.picker_bottom_sheet.adapter_images.view_holder.ImageViewHolder
import io.zaldara.imagepicker.control.bottom_sheet.picker_bottom_sheet.model.ImageEntity
import io.zaldara.imagepicker.control.bottom_sheet.picker_bottom_sheet.presenter.PickerPresenter

/**
 * The images grid: the camera row first, then one row per image in the given order.
 */
class ImagesPickerRecyclerViewAdapter(
    private val pickerContext: IPickerContext,
    private val images: List<ImageEntity>,
    private val presenter: PickerPresenter
) : RecyclerView.Adapter<BaseViewHolder>() {
    private val inflater = LayoutInflater.from(pickerContext.context)

    /**
     * Only position 0 is the camera; position 3, for example, is an image cell.
     */
    override fun getItemViewType(position: Int): Int = if (position == 0) CAMERA else IMAGE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        if (viewType == CAMERA) {
            CameraViewHolder(inflater.inflate(R.layout.camera_view_holder, parent, false), presenter)
        } else {
            ImageViewHolder(inflater.inflate(R.layout.image_view_holder, parent, false), pickerContext, presenter)
        }

    /**
     * One more than the image count for the camera cell, so an empty list still gives 1.
     */
    override fun getItemCount(): Int = images.size + 1

    override fun onBindViewHolder(viewHolder: BaseViewHolder, position: Int) {
        // The camera cell binds null, and position n binds images[n - 1]; position 1, for example,
        // shows the first image.
        viewHolder.bind(if (position == 0) null else images[position - 1])
    }

    companion object {
        private const val CAMERA = 0
        private const val IMAGE = 1
    }
}
