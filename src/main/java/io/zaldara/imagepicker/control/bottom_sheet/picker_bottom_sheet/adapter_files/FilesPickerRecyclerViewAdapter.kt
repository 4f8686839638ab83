/*
 * Shows a list of file entities in a RecyclerView with three row kinds. getItemViewType turns each
 * entity's TypeFileEntity into the ordinal of the matching FileViewHolderTypes value.
 * onCreateViewHolder maps that ordinal back to a layout and holder class, and onBindViewHolder
 * hands the entity to the holder's bind. Every holder gets the same presenter, so row clicks reach
 * it without passing through the adapter.
 */
package io.zaldara.imagepicker.control.bottom_sheet.picker_bottom_sheet.adapter_files

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.botalov.imagepicker.R

import io.zaldara.imagepicker.control.bottom_sheet.picker_bottom_sheet.IPickerContext
import io.zaldara.imagepicker.control.bottom_sheet.picker_bottom_sheet.adapter_files.view_holders.BackDirectoryViewHolder
import io.zaldara.imagepicker.control.bottom_sheet.picker_bottom_sheet.adapter_files.view_holders.BaseFileViewHolder
import io.zaldara.imagepicker.control.bottom_sheet.picker_bottom_sheet.adapter_files.view_holders.DirectoryViewHolder
import io.zaldara.imagepicker.control.bottom_sheet.picker_bottom_sheet.adapter_files.view_holders.FileViewHolder
import io.zaldara.imagepicker.control.bottom_sheet.picker_bottom_sheet.adapter_files.view_holders.FileViewHolderTypes
import io.zaldara.imagepicker.control.bottom_sheet.picker_bottom_sheet.model.FileEntity
import io.zaldara.imagepicker.control.bottom_sheet.picker_bottom_sheet.model.TypeFileEntity
import io.zaldara.imagepicker.control.bottom_sheet.picker_bottom_sheet.presenter.PickerPresenter

/**
 * Takes the files once at construction; pickerContext is used only to get the inflater.
 */
class FilesPickerRecyclerViewAdapter(
    private val pickerContext: IPickerContext,
    files: List<FileEntity>,
    private val presenter: PickerPresenter
) :
    RecyclerView.Adapter<BaseFileViewHolder>() {
    /**
     * The adapter's own list, which getItemCount, getItemViewType and onBindViewHolder all read by
     * position; updateFiles replaces its contents.
     */
    private var mFiles:MutableList<FileEntity> = ArrayList()
    private var mInflater: LayoutInflater? = LayoutInflater.from(pickerContext.context)

    /**
     * Copies the elements into mFiles, so later changes to the caller's list do not reach the
     * adapter until updateFiles is called.
     */
    init {
        mFiles.clear()
        mFiles.addAll(files)
    }

    fun isEmpty(): Boolean {
        return mFiles.isEmpty()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseFileViewHolder {
        val viewHolder: BaseFileViewHolder
        // Each branch compares against an ordinal, so this must stay in step with getItemViewType;
        // any other value throws.
        if (viewType == FileViewHolderTypes.DIRECTORY.ordinal) {
            val view = mInflater!!.inflate(R.layout.directory_item_view_holder, parent, false)
            viewHolder = DirectoryViewHolder(view, presenter)
        } else if (viewType == FileViewHolderTypes.FILE.ordinal) {
            val view = mInflater!!.inflate(R.layout.file_item_view_holder, parent, false)
            viewHolder = FileViewHolder(view, presenter)
        } else if (viewType == FileViewHolderTypes.BACK_DIRECTORY.ordinal) {
            val view = mInflater!!.inflate(R.layout.back_directory_item_view_holder, parent, false)
            viewHolder = BackDirectoryViewHolder(view, presenter)
        } else {
            throw Exception("Type of view holder is wrong")
        }
        return viewHolder
    }

    override fun getItemCount(): Int {
        return mFiles.size
    }

    override fun getItemViewType(position: Int): Int {
        // -1 is never an enum ordinal, so onCreateViewHolder would throw for it.
        if (mFiles.size <= position) {
            return -1
        }
        val typeFile = mFiles[position].type
        // The when is exhaustive, so a new TypeFileEntity value will not compile until it is
        // mapped here.
        return when (typeFile) {
            TypeFileEntity.DIRECTORY -> FileViewHolderTypes.DIRECTORY.ordinal
            TypeFileEntity.FILE -> FileViewHolderTypes.FILE.ordinal
            TypeFileEntity.BACK_DIRECTORY -> FileViewHolderTypes.BACK_DIRECTORY.ordinal
        }
    }

    override fun onBindViewHolder(viewHolder: BaseFileViewHolder, position: Int) {
        viewHolder.bind(mFiles[position])
    }

    /**
     * First signals removal of the old range, then a full refresh for the new entries.
     */
    fun updateFiles(files: ArrayList<FileEntity>) {
        val previousSize = mFiles.size
        mFiles.clear()
        notifyItemRangeRemoved(0, previousSize)
        mFiles.addAll(files)
        notifyDataSetChanged()
    }

}
