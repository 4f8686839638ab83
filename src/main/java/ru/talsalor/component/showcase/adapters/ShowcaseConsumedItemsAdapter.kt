/*
 * Drives a horizontal-style list of recently consumed items: books, audio, video, courses and
 * other types, each shown with its cover, title, creators and a percent progress bar. Assigning
 * itemsList diffs the old and new lists and sends change notifications. A view type is picked per
 * item type, so each kind gets its own layout. Binding then goes through one of two paths, one for
 * video and one shared by every other type. The update and delete methods change items in place or
 * swap the list, and clicks are routed to the callbacks passed in by the screen.
 */
package ru.talsalor.component.showcase.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import java.lang.ref.WeakReference
import kotlin.properties.Delegates
import ru.talsalor.R
import ru.talsalor.component.showcase.viewholders.ShowcaseBookViewHolder
import ru.talsalor.data.model.domain.ItemProgressModel
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.domain.common.ContentType
import ru.talsalor.domain.common.ItemType
import ru.talsalor.extension.autoNotify
import ru.talsalor.extension.inflate
import ru.talsalor.extension.load
import ru.talsalor.extension.setVisible

/**
 * The item-click callback always gets true as its second argument from both bind paths, and
 * paramsButtonClick receives the tapped view wrapped in a WeakReference.
 */
class ShowcaseConsumedItemsAdapter(
    private val contentType: ContentType,
    private var itemClick: (ItemViewModel, Boolean) -> Unit,
    private var playClick: ((ItemViewModel) -> Unit)? = null,
    private val paramsButtonClick: ((ItemViewModel, WeakReference<View>) -> Unit)? = null,
    private var downloadBook: ((Int) -> Unit)? = null,
    private var fragmentTag: String
) : RecyclerView.Adapter<ShowcaseBookViewHolder>() {

    /**
     * Any reassignment passes the old and new lists to autoNotify, matching rows by id and
     * treating a row as changed when its items are not equal. Mutating an item in place does not
     * trigger this observer.
     */
    var itemsList by Delegates.observable(
        emptyList<ItemViewModel>()
    ) { _, oldList, newList ->
        autoNotify(
            oldList,
            newList,
            compareIds = { sh1, sh2 -> sh1.id == sh2.id })
        { s1, s2 -> s1 == s2 }
    }

    init {
        // Stable ids come from each item's id, so ids must be unique within itemsList for
        // RecyclerView to track rows correctly.
        setHasStableIds(true)
    }

    override fun getItemId(position: Int): Long = itemsList[position].id.toLong()

    override fun getItemCount() = itemsList.size

    /**
     * These numbers must match the branches in onCreateViewHolder. Any type other than AUDIO,
     * VIDEO or COURSE falls to 8, which uses the book layout.
     */
    override fun getItemViewType(position: Int): Int {
        return when (itemsList[position].type) {
            ItemType.AUDIO -> 5
            ItemType.VIDEO -> 6
            ItemType.COURSE -> 7
            else -> 8
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ShowcaseBookViewHolder =
        when (viewType) {
            5 -> ShowcaseBookViewHolder(
                parent.inflate(R.layout.item_audio_last_consumed)
            )
            6 -> ShowcaseBookViewHolder(
                parent.inflate(R.layout.item_video_last_consumed)
            )
            7 -> ShowcaseBookViewHolder(
                parent.inflate(R.layout.item_course_last_consumed)
            )
            else -> ShowcaseBookViewHolder(parent.inflate(R.layout.item_book_last_consumed))
        }

    override fun onBindViewHolder(
        holder: ShowcaseBookViewHolder,
        position: Int
    ) {
        val showcaseBook = itemsList[position]
        // Only VIDEO uses the video binder. Audio, course and book layouts share one binder, and
        // views a layout lacks come back null from findViewById, so the ?. calls skip them.
        when (showcaseBook.type) {
            ItemType.VIDEO -> bindLastWatchedVideoViewHolder(holder, showcaseBook, position)
            else -> bindLastReadedBookViewHolder(holder, showcaseBook, position)
        }
    }

    private fun bindLastReadedBookViewHolder(
        holder: ShowcaseBookViewHolder,
        itemViewModel: ItemViewModel,
        position: Int
    ) {
        // Inside this block, findViewById and context refer to the row's root view.
        with(holder.itemView) {

            findViewById<AppCompatTextView>(R.id.item_title)?.text = itemViewModel.name

            // Only BOOK and HYBRID show the author line. Other types have it cleared.
            if (itemViewModel.type == ItemType.BOOK || itemViewModel.type == ItemType.HYBRID) {
                findViewById<AppCompatTextView>(R.id.item_author)?.text =
                    itemViewModel.creatorsString
            } else {
                findViewById<AppCompatTextView>(R.id.item_author)?.text = ""
            }

            val groupTitle = getTitle(context, itemViewModel)

            val name = itemViewModel.name

            findViewById<TextView>(R.id.item_title_last_readed)?.text = name

            findViewById<TextView>(R.id.item_subtitle_last_readed)?.text =
                itemViewModel.creatorsString

            findViewById<ImageView>(R.id.iv_audio_icon)?.setVisible(itemViewModel.type == ItemType.AUDIO)

            // Progress is read from the first entry only, and a missing entry counts as 0.0.
            var currentProgress =
                itemViewModel.readProgress.firstOrNull()?.percent ?: 0.0

            if (itemViewModel.type == ItemType.AUDIO) {
                val currentPosition = itemViewModel.readProgress.firstOrNull()?.location ?: 0.0
                val currentChapter = itemViewModel.readProgress.firstOrNull()?.chapter ?: 0

                // For audio, a zero percent with a non-zero location or chapter means listening
                // has started. Progress is then derived from total position over total duration,
                // for example 300 / 1200 * 100 = 25.0.
                if (currentProgress == 0.0) {
                    if (currentPosition != 0.0 || currentChapter != 0)
                        currentProgress = (itemViewModel.currentTotalPosition / itemViewModel.totalFilesDuration) * 100
                }
            }

            // Clamping keeps a value such as 130.0 at 100.0 and -5.0 at 0.0, so the bar and label
            // stay within 0 to 100.
            val readProgress =
                currentProgress
                    .coerceIn(0.0, 100.0)

            if (readProgress in 0.0..100.0) {
                // toInt truncates rather than rounds, so 42.9 shows as 42%.
                val readProgressRounded = readProgress.toInt()
                val progressText = "$readProgressRounded%"

                findViewById<TextView>(R.id.item_read_progress)?.setVisible(true)
                findViewById<TextView>(R.id.item_read_progress)?.text = progressText

                findViewById<ProgressBar>(R.id.pb_read_progress)?.setVisible(true)
                findViewById<ProgressBar>(R.id.pb_read_progress)?.progress = readProgressRounded
            }

            // The widest image is used as the cover. With no images, no load is started, the
            // cover is cleared and the placeholder card is shown.
            if (itemViewModel.images.isEmpty()) {
                findViewById<ImageView>(R.id.cover_image)?.setImageDrawable(null)
                findViewById<MaterialCardView>(R.id.default_cover_image_layout)?.setVisible(true)
            }
            // When there are several images, the widest is chosen; with widths 200 and 600, the
            // 600 one loads. The placeholder card is then hidden on success and shown on error.
            itemViewModel.images.maxByOrNull { it.width }?.let { imageModel ->
                findViewById<ImageView>(R.id.cover_image)?.load(
                    imageModel.url,
                    fragmentTag
                ) {

                    // Documents are cropped from the end and courses are centre-cropped. Other
                    // types keep the loader's default scaling.
                    when (itemViewModel.type) {
                        ItemType.DOCUMENT -> endCrop()
                        ItemType.COURSE -> centerCrop()
                        else -> {}
                    }

                    success {
                        findViewById<MaterialCardView>(R.id.default_cover_image_layout)?.setVisible(
                            false
                        )
                    }
                    error {
                        findViewById<MaterialCardView>(R.id.default_cover_image_layout)?.setVisible(
                            true
                        )
                    }
                }
            }

            // Listeners are set again on every bind, so a recycled row always calls back with the
            // item currently bound to it.
            findViewById<ConstraintLayout>(R.id.item_cover_content)
                ?.setOnClickListener {
                    itemClick.invoke(itemViewModel, true)
                }

            findViewById<ConstraintLayout>(R.id.item_cover_content)
                ?.setOnLongClickListener {
                    // Returning true consumes the long press, so the plain click listener does not
                    // fire as well.
                    paramsButtonClick?.invoke(itemViewModel, WeakReference(it))
                    true
                }

            findViewById<AppCompatImageButton>(R.id.book_params_button)
                ?.setOnClickListener {
                    paramsButtonClick?.invoke(itemViewModel, WeakReference(it))
                }
        }
    }

    private fun bindLastWatchedVideoViewHolder(
        holder: ShowcaseBookViewHolder,
        itemViewModel: ItemViewModel,
        position: Int
    ) {
        with(holder.itemView) {

            val groupTitle = getTitle(context, itemViewModel)

            // Video rows always show the title, the subtitle and the shadowing overlay.
            findViewById<TextView>(R.id.item_title_last_readed)?.setVisible(true)

            findViewById<TextView>(R.id.item_subtitle_last_readed)?.setVisible(true)

            findViewById<FrameLayout>(R.id.item_shadowing_foreground)?.setVisible(true)

            val name = itemViewModel.name

            findViewById<TextView>(R.id.item_title_last_readed)?.text = name

            findViewById<TextView>(R.id.item_subtitle_last_readed)?.text =
                itemViewModel.creatorsString

            itemViewModel.images.maxByOrNull { it.width }?.let { imageModel ->
                findViewById<ImageView>(R.id.cover_image)?.load(
                    imageModel.url,
                    fragmentTag
                ) {
                    // On a successful load, the image card replaces the placeholder; on error, the
                    // placeholder is shown and the card is hidden.
                    success {
                        findViewById<MaterialCardView>(R.id.default_cover_image_layout)?.setVisible(
                            false
                        )
                        findViewById<MaterialCardView>(R.id.item_cardview)?.setVisible(true)
                    }
                    error {
                        findViewById<MaterialCardView>(R.id.default_cover_image_layout)?.setVisible(
                            true
                        )
                        findViewById<MaterialCardView>(R.id.item_cardview)?.setVisible(false)
                    }
                }
            }

            val totalPrs = itemViewModel.readProgress.firstOrNull()?.percent ?: 0.0
            val totalPos = itemViewModel.readProgress.firstOrNull()?.location ?: 0.0

            // When percent is zero or negative but a location exists, progress is location over
            // duration. For example, 60 / 240 gives 25.0.
            val firstProgress = if (totalPrs <= 0.0 && totalPos != 0.0)
                100 * (totalPos / itemViewModel.totalFilesDuration)
            else totalPrs
            val readPercent = firstProgress.coerceIn(0.0, 100.0)

            if (readPercent in 0.0..100.0) {
                val readProgressRounded = readPercent.toInt()
                val progressText = "$readProgressRounded%"
                findViewById<ProgressBar>(R.id.pb_read_progress)?.setVisible(true)
                findViewById<ProgressBar>(R.id.pb_read_progress)?.progress = readProgressRounded
                findViewById<TextView>(R.id.item_read_progress)?.setVisible(true)
                findViewById<TextView>(R.id.item_read_progress)?.text = progressText
            }

            findViewById<ConstraintLayout>(R.id.item_cover_content)
                ?.setOnClickListener {
                    itemClick.invoke(itemViewModel, true)
                }

            findViewById<ConstraintLayout>(R.id.item_cover_content)
                ?.setOnLongClickListener {
                    paramsButtonClick?.invoke(itemViewModel, WeakReference(it))
                    true
                }

            findViewById<AppCompatImageButton>(R.id.book_params_button)
                ?.setOnClickListener {
                    paramsButtonClick?.invoke(itemViewModel, WeakReference(it))
                }

        }
    }

    /**
     * This finds the first item whose id matches and replaces its progress with a single-entry
     * list. The list reference is unchanged, so the row is refreshed by an explicit
     * notifyItemChanged. Nothing happens when no id matches.
     */
    fun updateItemReadingProgress(itemProgress: ItemProgressModel) {
        itemsList
            .mapIndexed { index, item -> Pair(index, item) }
            .firstOrNull { (_, item) -> item.id == itemProgress.itemId }
            ?.let { (index, item) ->
                item.readProgress = listOf(itemProgress)
                notifyItemChanged(index)
            }
    }

    /**
     * The matching item is updated in place from the given model and its row refreshed. An unknown
     * id is ignored.
     */
    fun updateItem(itemModel: ItemViewModel) {
        itemsList
            .mapIndexed { index, item -> Pair(index, item) }
            .firstOrNull { (_, item) -> item.id == itemModel.id }
            ?.let { (index, item) ->
                item.updateFrom(itemModel)
                notifyItemChanged(index)
            }
    }

    /**
     * Removal is done by assigning a filtered list, so the itemsList observer computes and sends
     * the removal notification. Every item with that id is dropped.
     */
    fun deleteItem(itemModel: ItemViewModel) {
        val index = itemsList.indexOfFirst { it.id == itemModel.id }
        if (index != -1) {
            itemsList = itemsList.filterNot { it.id == itemModel.id }
        }
    }

    fun getGroupTitleByCurrentVisibleItem(context: Context, currentItemPosition: Int): String {
        // Out-of-range positions, such as -1 when no item is visible, yield an empty title.
        val currentItem = itemsList.getOrNull(currentItemPosition) ?: return ""
        return getTitle(context, currentItem)
    }

    /**
     * AUDIO and HYBRID share the listening title, VIDEO and COURSE have their own, and every other
     * type uses the reading title.
     */
    private fun getTitle(context: Context, itemViewModel: ItemViewModel) =
        when (itemViewModel.type) {
            ItemType.AUDIO, ItemType.HYBRID ->
                context.resources.getString(R.string.my_collection_4_listening_now)
            ItemType.VIDEO ->
                context.resources.getString(R.string.my_collection_5_watching_now)
            ItemType.COURSE ->
                context.resources.getString(R.string.my_collection_3_completing_now)
            else ->
                context.resources.getString(R.string.my_collection_2_reading_now)
        }
}
