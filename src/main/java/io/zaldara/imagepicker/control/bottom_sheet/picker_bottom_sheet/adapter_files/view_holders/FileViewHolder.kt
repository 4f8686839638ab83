/*
 * Row for a single file: bind shows the name and a size-and-date line, and a click hands the whole
 * bound entity to presenter.onSelectFile.
 */
package io.zaldara.imagepicker.control.bottom_sheet.picker_bottom_sheet.adapter_files.view_holders

import android.text.format.DateFormat
import android.view.View
import android.widget.TextView

import com.botalov.imagepicker.R

import io.zaldara.imagepicker.control.bottom_sheet.picker_bottom_sheet.model.FileEntity
import io.zaldara.imagepicker.control.bottom_sheet.picker_bottom_sheet.presenter.PickerPresenter

class FileViewHolder(private val view: View, private val presenter: PickerPresenter)
    : BaseFileViewHolder(view), View.OnClickListener {
    private var file: FileEntity? = null

    override fun bind(file: FileEntity?) {
        super.bind(file)
        this.file = file
        view
            .findViewById<View>(R.id.file_root_layout)
            .setOnClickListener(this)
        val nameView = view
            .findViewById<TextView>(R.id.file_name_tv)
        nameView?.text = file?.name
        val pWMetaData = view
            .findViewById<TextView>(R.id.meta_data_file_tv)
        pWMetaData?.text = getMetadata(file)
    }

    /**
     * Clicks are ignored until a non-null entity has been bound.
     */
    override fun onClick(v: View) {
        if (file != null) {
            presenter.onSelectFile(file = file!!)
        }
    }

    /**
     * Builds "<size>MB, <date>" from the entity, and an empty string for null.
     */
    private fun getMetadata(file: FileEntity?): String {
        return if (file == null) {
            ""
        } else {
            val size = file.size
            val lastChangeDate = file.lastChangeDate
            // Bytes to mebibytes with two decimals in the default locale, e.g. 1572864 / 1024 /
            // 1024 = 1.5, shown as "1.50MB".
            val sizeMb = String.format("%.2f", size / 1024f / 1024f) + "MB"
            // The pattern gives an unpadded day, a short month name, a four-digit year and 24-hour
            // time, applied to lastChangeDate.
            val createDate = DateFormat.format("d MMM yyyy HH:mm", lastChangeDate)
            "$sizeMb, $createDate"
        }
    }
}
