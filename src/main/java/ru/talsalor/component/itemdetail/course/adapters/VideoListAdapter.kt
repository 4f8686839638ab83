/*
 * Binds a course's videos to RecyclerView rows, using a compact or an expanded row layout as
 * chosen by the expanded flag. Each row shows a per-course preview image, the title, a readable
 * duration and a progress bar found by content id in progressList. Tapping a row passes its file
 * id to onVideoClick. In the compact layout, currentFile marks the selected row, and the mark only
 * moves after the rows are bound again.
 */
package ru.talsalor.component.itemdetail.course.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import kotlin.math.roundToInt

import ru.talsalor.R
import ru.talsalor.data.model.domain.ContentModel
import ru.talsalor.data.model.domain.ContentProgressModel
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.extension.convertSecondsToReadableTimeString
import ru.talsalor.extension.inflate
import ru.talsalor.extension.load
import ru.talsalor.extension.setVisible

class VideoListAdapter(
    private val itemModel: ItemViewModel,
    val expanded: Boolean,
    private val contentList: List<ContentModel>,
    private val progressList: List<ContentProgressModel>?,
    private val onVideoClick: (id: Int) -> Unit,
    var currentFile: Int?
) : RecyclerView.Adapter<VideoListAdapter.ViewHolder>() {

    init {
        // Stable ids come from the content ids, so contentList should not hold the same id twice.
        this.setHasStableIds(true)
    }

    override fun getItemId(position: Int): Long {
        return contentList[position].id.toLong()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The flag is fixed for the adapter, so every row uses one layout and viewType is ignored.
        return when (expanded) {
            true -> ViewHolder(parent.inflate(R.layout.fragment_course_item_detail_list_item_video_expanded))
            false -> ViewHolder(parent.inflate(R.layout.fragment_course_item_detail_list_item_video))
        }
    }

    override fun getItemCount(): Int = contentList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val fileId = contentList[position].file?.id
        with(holder) {
            // The listener is set again on every bind because holders are recycled. A row whose
            // content has no file ignores taps.
            itemView.setOnClickListener {
                fileId?.let {
                    onVideoClick.invoke(it)
                }
            }
            val img = drawable
            if (img != 0) {
                // The safe call lets either layout leave out this view.
                itemView.findViewById<ImageView>(R.id.video_preview)?.let {
                    it.load(img) {
                        resize(300,180)
                    }
                }
            }
            itemView.findViewById<TextView>(R.id.video_title)?.text =
                contentList[position].title
            // Seconds are rounded before formatting, so 89.6 becomes 90.
            val duration =
                contentList[position].duration.roundToInt().convertSecondsToReadableTimeString(itemView.context, true)
            itemView.findViewById<TextView>(R.id.video_duration)?.text = duration

            // Without the null check, a row with no file would match a null currentFile, since
            // null == null.
            itemView.findViewById<FrameLayout>(R.id.choosed_layout)?.setVisible(
                currentFile != null && fileId == currentFile && !expanded
            )
            // Percent is truncated by toInt, e.g. 0.9 becomes 0 and 42.7 becomes 42. The bar is
            // hidden first and shown only for values above 0.
            itemView.findViewById<ProgressBar>(R.id.video_progress)?.setVisible(false)
            // The first matching entry wins. A missing entry or a null progressList leaves the bar
            // hidden, so a recycled row keeps no old progress.
            progressList?.find { it.contentId == contentList[position].id }?.percent?.toInt()?.let {
                if (it > 0) {
                    itemView.findViewById<ProgressBar>(R.id.video_progress)?.setVisible(true)
                    itemView.findViewById<ProgressBar>(R.id.video_progress)?.progress = it
                }
            }
        }
    }

    // Course-specific preview placeholder
    var drawable = when(itemModel.id) {
        // Any id not listed gets the default image. Setting drawable to 0 skips the preview load
        // in onBindViewHolder.
        19961 -> R.drawable.video_placeholder_1
        19962 -> R.drawable.video_placeholder_2
        19963 -> R.drawable.video_placeholder_3
        19972 -> R.drawable.video_placeholder_4
        21787 -> R.drawable.video_placeholder_13
        19964 -> R.drawable.video_placeholder_12
        19965 -> R.drawable.video_placeholder_11
        19966 -> R.drawable.video_placeholder_10
        19967 -> R.drawable.video_placeholder_9
        19968 -> R.drawable.video_placeholder_8
        19970 -> R.drawable.video_placeholder_5
        19971 -> R.drawable.video_placeholder_7
        19969 -> R.drawable.video_placeholder_6
        else -> R.drawable.video_placeholder_default
    }

    /**
     * The holder keeps no view references, so each bind looks its views up again.
     */
    inner class ViewHolder(view: View) :
        RecyclerView.ViewHolder(view)
}
