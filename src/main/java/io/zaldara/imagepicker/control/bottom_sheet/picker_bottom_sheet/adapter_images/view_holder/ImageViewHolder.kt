/*
 * Shows one gallery image in a list cell. bind turns the entity's path into a File and keeps it
 * for clicks. When the file exists, Glide loads it into the image view and taps go to the
 * presenter with that file. When the file is missing, the view is cleared and its listener
 * removed, so a recycled holder does not keep showing or reporting an earlier image. A null entity
 * leaves the view unchanged.
 */
package io.zaldara.imagepicker.control.bottom_sheet.picker_bottom_sheet.adapter_images.view_holder

import android.net.Uri
import android.view.View
import android.widget.ImageView

import com.botalov.imagepicker.R
import com.bumptech.glide.Glide

import io.zaldara.imagepicker.control.bottom_sheet.picker_bottom_sheet.IPickerContext
import io.zaldara.imagepicker.control.bottom_sheet.picker_bottom_sheet.model.ImageEntity
import io.zaldara.imagepicker.control.bottom_sheet.picker_bottom_sheet.presenter.PickerPresenter

import java.io.File

class ImageViewHolder(
    private val view: View,
    private val pickerContext: IPickerContext,
    private val presenter: PickerPresenter
) : BaseViewHolder(view), View.OnClickListener {

    private var file: File? = null

    override fun bind(image: ImageEntity?) {
        if (image != null) {
            val file = File(image.path)
            this.file = file

            if (file.exists()) {
                val imageView = view.findViewById<View>(R.id.image_view) as ImageView
                imageView.setOnClickListener(this)

                Glide.with(pickerContext.context)
                    .load(Uri.fromFile(file))
                    .into(imageView)
            } else {
                val imageView = view.findViewById<View>(R.id.image_view) as ImageView
                imageView.setOnClickListener(null)
                imageView.setImageDrawable(null)
            }
        }
    }

    override fun onClick(v: View?) {
        // The listener is set only after bind has stored a non-null file, so the file is present
        // when a click arrives.
        presenter.onClickImage(file!!)
    }

}
