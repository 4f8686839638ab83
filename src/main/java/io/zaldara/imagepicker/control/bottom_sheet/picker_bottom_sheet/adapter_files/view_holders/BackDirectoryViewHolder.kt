/*
 * Row for going up a level: a click on its root layout passes the bound entity's path to
 * presenter.onGoToParentDirectory.
 */
package io.zaldara.imagepicker.control.bottom_sheet.picker_bottom_sheet.adapter_files.view_holders

import android.view.View

import com.botalov.imagepicker.R

import io.zaldara.imagepicker.control.bottom_sheet.picker_bottom_sheet.model.FileEntity
import io.zaldara.imagepicker.control.bottom_sheet.picker_bottom_sheet.presenter.PickerPresenter

class BackDirectoryViewHolder (private val view: View,
    private val presenter: PickerPresenter)
    : BaseFileViewHolder(view), View.OnClickListener {
    /**
     * Read when the click happens, so a recycled holder acts on its latest bound entity; while it
     * is null, clicks do nothing.
     */
    private var file: FileEntity? = null
    override fun bind(file: FileEntity?) {
        super.bind(file)
        this.file = file
        view
            .findViewById<View>(R.id.back_directory_root_layout)
            .setOnClickListener(this)
    }

    override fun onClick(v: View) {
        if (file != null) {
            presenter.onGoToParentDirectory(file!!.path)
        }
    }
}
