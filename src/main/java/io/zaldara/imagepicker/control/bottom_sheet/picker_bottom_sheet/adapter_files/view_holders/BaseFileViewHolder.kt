/*
 * Common supertype that the adapter creates and binds; bind takes a nullable entity and does
 * nothing unless a subclass overrides it.
 */
package io.zaldara.imagepicker.control.bottom_sheet.picker_bottom_sheet.adapter_files.view_holders

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import io.zaldara.imagepicker.control.bottom_sheet.picker_bottom_sheet.model.FileEntity

abstract class BaseFileViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    open fun bind(file: FileEntity?) {}
}
