/*
 * Shows course modules as rows, each with a nested RecyclerView that lists the module's videos
 * through a VideoListAdapter rebuilt on every bind. In expandable mode a tap on the title toggles
 * the module and records the new state in a per-module map that binding reads back. Otherwise
 * titles show up to ten lines and the arrow is hidden. Video clicks record the current file before
 * forwarding it, and setCurrentFile and updateVideoProgress push new selection or progress data
 * and trigger rebinds.
 */
package ru.talsalor.component.itemdetail.course.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import ru.talsalor.R
import ru.talsalor.data.model.domain.ContentProgressModel
import ru.talsalor.data.model.domain.ModuleModel
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.extension.inflate
import ru.talsalor.other.animation.AnimUtils

/** Адаптер раскрывающегося списка модулей курса с их видео. */
class ExpendableCourseListAdapter(
    private val itemModel: ItemViewModel,
    private val expandableList: Boolean,
    private var modulesList: List<ModuleModel>,
    var progressList: ArrayList<ContentProgressModel>? = null,
    private val onVideoClick: (Int) -> Unit,
    private var currentFile: Int? = null,
    val onExpandClick: ((Int) -> Unit)? = null,
) : RecyclerView.Adapter<ExpendableCourseListAdapter.ViewHolder>() {

    init {
        setHasStableIds(true)
    }

    // Expanded state of each module, keyed by module id
    private val expandedList: HashMap<Int, Boolean> = HashMap()

    /**
     * Every module starts collapsed; binding calls getValue on this map, which throws for any
     * module id not put here.
     */
    init {
        modulesList.forEach { expandedList[it.id] = false }
    }

    override fun getItemId(position: Int): Long {
        return modulesList[position].id.toLong()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(viewGroup.inflate(R.layout.fragment_course_item_detail_list_item))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        with(holder.itemView) {
            findViewById<TextView>(R.id.course_list_item_name).text = modulesList[position].title

            if (expandableList) {
                findViewById<ConstraintLayout>(R.id.title_layout)?.setOnClickListener {
                    // The new state is the inverse of the stored one, using the position captured
                    // when this row was bound.
                    val isExpanded = !expandedList.getValue(modulesList[position].id)

                    val view = findViewById<ImageView>(R.id.arrow_image)
                    val expandLayout = findViewById<RecyclerView>(R.id.video_list)
                    // toggleLayout returns the new state for storing; onExpandClick fires only
                    // after an expand animation ends, since collapseView gets no callback.
                    expandedList[modulesList[position].id] = toggleLayout(isExpanded, view, expandLayout, onFinish = {
                        onExpandClick?.invoke(position)
                    })
                    findViewById<TextView>(R.id.course_list_item_name)?.apply {
                        maxLines = if (isExpanded) 10 else 2
                    }
                }
                // Binding restores the stored state without animation because recycled row views
                // may still show another module's layout: collapsed means a 1-pixel video list and
                // an unrotated arrow, expanded means wrap content and an arrow turned 180 degrees.
                if (expandedList.getValue(modulesList[position].id) != true) {
                    findViewById<TextView>(R.id.course_list_item_name)?.apply {
                        maxLines = 2
                    }
                    findViewById<RecyclerView>(R.id.video_list)?.layoutParams?.height = 1
                    findViewById<ImageView>(R.id.arrow_image)?.setRotation(0F)
                } else {
                    findViewById<TextView>(R.id.course_list_item_name)?.apply {
                        maxLines = 10
                    }
                    findViewById<RecyclerView>(R.id.video_list)?.layoutParams?.height =
                        ConstraintLayout.LayoutParams.WRAP_CONTENT
                    findViewById<ImageView>(R.id.arrow_image)?.setRotation(180F)
                }
            } else {
                findViewById<TextView>(R.id.course_list_item_name)?.apply {
                    maxLines = 10
                }
                findViewById<ImageView>(R.id.arrow_image)?.visibility = View.INVISIBLE
            }
            // Change animations on the nested list are off so progress or selection updates redraw
            // rows without a crossfade.
            findViewById<RecyclerView>(R.id.video_list)?.layoutManager =
                LinearLayoutManager(context)
            (findViewById<RecyclerView>(R.id.video_list)?.itemAnimator as SimpleItemAnimator?)?.supportsChangeAnimations = false

            findViewById<RecyclerView>(R.id.video_list)?.apply {
                // The nested adapter gets only progress entries whose content id, the first
                // destructured component, belongs to this module; a null progressList stays null.
                adapter = VideoListAdapter(
                    itemModel,
                    expandableList,
                    modulesList[position].content,
                    progressList?.filter { (contentId) ->
                        modulesList[position].content.any { video -> video.id == contentId }
                    },
                    {
                        // Storing the clicked video makes later binds pass it as the selected
                        // file, while rows already bound keep their old value until rebound.
                        this@ExpendableCourseListAdapter.currentFile = it
                        onVideoClick(it)
                    },
                    currentFile
                )
            }
        }
    }

    /**
     * Rebinds every module so each nested adapter is rebuilt with the new current file.
     */
    fun setCurrentFile(currentFile: Int) {
        this.currentFile = currentFile
        notifyDataSetChanged()
    }

    fun updateVideoProgress(videoProgressList: List<ContentProgressModel>) {
        // A single entry replaces the stored entry with the same content id or is appended, and
        // only the module holding that video is redrawn. Nothing is merged while progressList is
        // null.
        if (videoProgressList.size == 1) {
            var position = -1
            for (contentProgress in videoProgressList) {
                position = modulesList.indexOfFirst { it.content.any { (videoId) -> videoId == contentProgress.contentId } }
                progressList?.let {
                    val index = it.indexOfFirst { progress -> progress.contentId == contentProgress.contentId }
                    if (index != -1) it[index] = contentProgress else it.add(contentProgress)
                }
            }
            if (position != -1) notifyItemChanged(position)
        } else {
            // A list of another size is ignored unless nothing is stored: with 5 stored entries, a
            // list of 3 is dropped while a list of 5 replaces them all.
            if (progressList?.isNotEmpty() == true && videoProgressList.size != progressList?.size) {
                return
            }
            // The copy keeps later single-entry merges from changing the caller's list.
            progressList = ArrayList(videoProgressList)
            notifyDataSetChanged()
        }
    }

    override fun getItemCount() = modulesList.size

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    private fun toggleLayout(
        isExpanded: Boolean,
        arrowImage: View,
        layoutExpand: View,
        onFinish: (() -> Unit)? = null,
    ): Boolean {
        AnimUtils.rotateView(arrowImage, isExpanded)
        if (isExpanded) {
            layoutExpand.startAnimation(AnimUtils.expandView(layoutExpand, onFinish = onFinish))
        } else {
            AnimUtils.collapseView(layoutExpand)
        }
        return isExpanded
    }
}
