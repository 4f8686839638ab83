/*
 * Row for a folder: bind shows the entity's name and makes the root layout clickable. A click
 * passes the bound entity's path to presenter.onStartGetFiles.
 */
package io.zaldara.imagepicker.control.bottom_sheet.picker_bottom_sheet.adapter_files.view_holders

import android.view.View
import android.widget.TextView

import com.botalov.imagepicker.R

import io.zaldara.imagepicker.control.bottom_sheet.picker_bottom_sheet.model.FileEntity
import io.zaldara.imagepicker.control.bottom_sheet.picker_bottom_sheet.presenter.PickerPresenter

class DirectoryViewHolder(private val view: View, private val presenter: PickerPresenter)
    : BaseFileViewHolder(view), View.OnClickListener {
    private var file: FileEntity? = null
    override fun bind(file: FileEntity?) {
        super.bind(file)
        this.file = file
        // The listener is set again on every bind, but it reads the file field at click time, so
        // recycling needs no cleanup.
        view
            .findViewById<View>(R.id.directory_root_layout)
            .setOnClickListener(this)
        val nameView = view
            .findViewById<TextView>(R.id.directory_name_tv)
        // A null entity clears the text, and the safe call skips a layout without this id.
        nameView?.text = file?.name
    }

    override fun onClick(v: View) {
        if (file != null) {
            presenter.onStartGetFiles(file!!.path)
        }
    }
}
