/*
 * Lists an item's files in a RecyclerView with dividers. create stores the ItemViewModel in the
 * fragment arguments. onViewCreated reads it back and, only when it is present, passes its files
 * to defineContent. defineContent builds an AdapterImpl whose bind lambda fills each row's number,
 * title and duration, then attaches that adapter to the list.
 */
package ru.talsalor.component.itemdetail.screens.item.subfragments.tableofcontents

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.Locale
import ru.talsalor.R
import ru.talsalor.component.itemdetail.common.AdapterImpl
import ru.talsalor.data.model.db.FileDbModel
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.presentation.global.BaseFragment

/**
 * Shows a numbered list of the item's audio files with each file's title and mm:ss (or h:mm:ss) duration.
 */
class ItemDetailAudioContentFragment : BaseFragment() {

    /**
     * Assigned only in defineContent, so it stays unassigned when the arguments carry no item
     * model.
     */
    private lateinit var mContentAdapter: AdapterImpl<FileDbModel>

    override val layoutRes: Int
        get() = R.layout.fragment_item_detail_audio_content

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing bundle or model leaves the list empty instead of failing.
        val itemModel = arguments?.getParcelable<ItemViewModel>(EXTRA_ITEM_MODEL)
        itemModel?.let {
            defineContent(it.files)
        }
    }

    private fun defineContent(tags: List<FileDbModel>) {
        // Row numbers come from tags.indexOf(item) + 1, a linear search for each bound row, so
        // equal entries all show the number of the first match; both layout arguments name the
        // same row layout and both click listeners do nothing.
        mContentAdapter = AdapterImpl(
            tags,
            R.layout.item_content_recycler_view,
            R.layout.item_content_recycler_view,
            bindViewHolder = { view: View, item: FileDbModel ->
                view.findViewById<TextView>(R.id.itemContentPosition).text = getString(R.string.audio_player_number_track, tags.indexOf(item) + 1)
                view.findViewById<TextView>(R.id.itemContent).text = item.title
                val totalSeconds = (item.duration * 1000).toLong() / 1000
                val hours = totalSeconds / 3600
                val minutes = totalSeconds % 3600 / 60
                val seconds = totalSeconds % 60
                view.findViewById<TextView>(R.id.itemContentDuration).text = if (hours > 0) {
                    // Fractional seconds are cut off: a duration of 3725.9 gives 3725 seconds,
                    // that is 1 hour, 2 minutes and 5 seconds, shown as 1:02:05.
                    String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, seconds)
                } else {
                    // Under an hour the hour field is dropped, so 125 seconds shows as 02:05.
                    String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds)
                }
            },
            clickListener = {
            },
            clickDetailListener = {
            }
        )

        // requireView is valid here because defineContent runs only from onViewCreated.
        requireView().findViewById<RecyclerView>(R.id.contentRecyclerView).apply {
            adapter = mContentAdapter
            layoutManager = LinearLayoutManager(lifecycleActivity)
            setHasFixedSize(true)
            isNestedScrollingEnabled = false

            // The divider takes its orientation from the layout manager, vertical by default, so
            // dividers sit between rows.
            val dividerItemDecoration = DividerItemDecoration(context, (layoutManager as LinearLayoutManager).orientation)
            addItemDecoration(dividerItemDecoration)
        }
    }

    companion object {
        private const val EXTRA_ITEM_MODEL = "item_model_bundle"

        fun create(itemModel: ItemViewModel): ItemDetailAudioContentFragment =
            ItemDetailAudioContentFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(EXTRA_ITEM_MODEL, itemModel)
                }
            }
    }

}
