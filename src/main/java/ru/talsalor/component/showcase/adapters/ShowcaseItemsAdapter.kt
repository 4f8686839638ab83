/*
 * Binds a list of catalogue items to card views in a RecyclerView, choosing one of fifteen card
 * layouts from the screen's content type and each item's type. A full list swap goes through the
 * observable itemsList property, while the three update methods change a matching item in place
 * and redraw only its row. Each bind resets every optional view, since cards are recycled between
 * items. It also starts asynchronous cover and badge image loads tagged with fragmentTag, and
 * wires click, long-click, options and download/stop callbacks that capture the bound item.
 */
package ru.talsalor.component.showcase.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator
import antonkozyriatskyi.circularprogressindicator.DefaultProgressTextAdapter

import com.google.android.material.card.MaterialCardView

import java.lang.ref.WeakReference

import kotlin.properties.Delegates

import ru.talsalor.TalsalorBuildType
import ru.talsalor.BuildConfig
import ru.talsalor.R
import ru.talsalor.component.itemdetail.common.MyProgressTextAdapter
import ru.talsalor.component.showcase.viewholders.ShowcaseBookViewHolder
import ru.talsalor.data.model.domain.ItemProgressModel
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.domain.common.ContentType
import ru.talsalor.domain.common.ItemType
import ru.talsalor.extension.autoNotify
import ru.talsalor.extension.inflate
import ru.talsalor.extension.load
import ru.talsalor.extension.loadItemTypeBadge
import ru.talsalor.extension.setVisible

/**
 * Adapter whose callbacks are all optional: a null itemClick or paramsButtonClick makes the
 * matching gesture do nothing, and a null startDownloadBook keeps the download icon hidden.
 * fragmentTag is read on each bind and passed as the tag of every image load, so changing it only
 * affects cards bound afterwards.
 */
class ShowcaseItemsAdapter(
    val contentType: ContentType,
    private val itemClick: ((itemModel: ItemViewModel) -> Unit)? = null,
    private val paramsButtonClick: ((itemModel: ItemViewModel, view: WeakReference<View>) -> Unit)? = null,
    private var startDownloadBook: ((Int) -> Unit)? = null,
    private var stopDownloadBook: ((Int) -> Unit)? = null,
    var fragmentTag: String,
) : RecyclerView.Adapter<ShowcaseBookViewHolder>() {

    /**
     * Computed once, which is sound because contentType is a val; onBindViewHolder reads this
     * cached flag, while getItemViewType calls the check again.
     */
    private val isMyCollectionContentType = ContentType.isMyCollectionContentType(contentType)

    /**
     * Only assigning a whole new list runs the delegate. It passes an id match as the same-item
     * test and full equality as the same-content test. Changing an element in place does not run
     * it, which is why the update methods below call notifyItemChanged themselves.
     */
    var itemsList: List<ItemViewModel> by Delegates.observable(emptyList()) { _, oldList, newList ->
        autoNotify(oldList, newList, { o, n -> o.id == n.id }, { o, n -> o == n })
    }

    init {
        // RecyclerView throws if stable ids are switched on after an observer is registered, so
        // this runs in init. getItemId then requires ids to be unique within itemsList.
        setHasStableIds(true)
    }

    /**
     * The badge success callback in onBindViewHolder compares holder.itemId with this value to
     * spot a holder that has since been rebound to a different item.
     */
    override fun getItemId(position: Int): Long {
        return itemsList[position].id.toLong()
    }

    override fun getItemCount(): Int {
        return itemsList.size
    }

    /**
     * The content type is checked before the item type, and SEARCHED_ITEMS_IN_DB is tested first,
     * so it wins even if the collection check would also match it. Example: a COURSE gets the
     * large layout under MY_COURSES and the small one under any other collection type. In
     * collection screens GAME and TEST fall through to the document layout; only showcase screens
     * have their own layouts for them.
     */
    override fun getItemViewType(position: Int): Int {
        val item = itemsList[position]
        val type = item.type
        return when {
            contentType == ContentType.SEARCHED_ITEMS_IN_DB -> {
                when (type) {
                    ItemType.AUDIO -> TYPE_AUDIO_MY_COLLECTION_SEARCHED
                    ItemType.VIDEO -> TYPE_VIDEO_MY_COLLECTION_SEARCHED
                    ItemType.COURSE -> TYPE_COURSE_MY_COLLECTION_SEARCHED
                    else -> TYPE_DOCUMENT_MY_COLLECTION_SEARCHED
                }
            }
            ContentType.isMyCollectionContentType(contentType) -> {
                when (type) {
                    ItemType.AUDIO -> TYPE_AUDIO_MY_COLLECTION
                    ItemType.VIDEO -> TYPE_VIDEO_MY_COLLECTION
                    ItemType.COURSE -> {
                        if (contentType == ContentType.MY_COURSES) TYPE_COURSE_MY_COLLECTION_LARGE
                        else TYPE_COURSE_MY_COLLECTION_SMALL
                    }
                    else -> TYPE_DOCUMENT_MY_COLLECTION
                }
            }
            else -> {
                when (type) {
                    ItemType.AUDIO -> TYPE_AUDIO_SHOWCASE
                    ItemType.VIDEO -> TYPE_VIDEO_SHOWCASE
                    ItemType.COURSE -> TYPE_COURSE_SHOWCASE
                    ItemType.GAME -> TYPE_GAME_SHOWCASE
                    ItemType.TEST -> TYPE_TEST_SHOWCASE
                    else -> TYPE_DOCUMENT_SHOWCASE
                }
            }
        }
    }
    /**
     * Every type number from getItemViewType has its own layout; anything else falls back to the
     * book showcase card. The layouts hold different subsets of views, so onBindViewHolder looks
     * views up as nullable and skips those that are absent.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShowcaseBookViewHolder {
        val view = when (viewType) {
            TYPE_DOCUMENT_SHOWCASE -> parent.inflate(R.layout.item_book_showcase)
            TYPE_DOCUMENT_MY_COLLECTION -> parent.inflate(R.layout.item_book_my_collection)
            TYPE_DOCUMENT_MY_COLLECTION_SEARCHED -> parent.inflate(R.layout.item_book_my_collection_searched)
            TYPE_AUDIO_SHOWCASE -> parent.inflate(R.layout.item_audio_showcase)
            TYPE_AUDIO_MY_COLLECTION -> parent.inflate(R.layout.item_audio_my_collection)
            TYPE_AUDIO_MY_COLLECTION_SEARCHED -> parent.inflate(R.layout.item_audio_my_collection_searched)
            TYPE_VIDEO_SHOWCASE -> parent.inflate(R.layout.item_video_showcase)
            TYPE_VIDEO_MY_COLLECTION -> parent.inflate(R.layout.item_video_my_collection)
            TYPE_VIDEO_MY_COLLECTION_SEARCHED -> parent.inflate(R.layout.item_video_my_collection_searched)
            TYPE_COURSE_SHOWCASE -> parent.inflate(R.layout.item_course_showcase)
            TYPE_COURSE_MY_COLLECTION_SMALL -> parent.inflate(R.layout.item_course_my_collection_small)
            TYPE_COURSE_MY_COLLECTION_LARGE -> parent.inflate(R.layout.item_course_my_collection_large)
            TYPE_COURSE_MY_COLLECTION_SEARCHED -> parent.inflate(R.layout.item_course_my_collection_searched)
            TYPE_GAME_SHOWCASE -> parent.inflate(R.layout.item_game_showcase)
            TYPE_TEST_SHOWCASE -> parent.inflate(R.layout.item_test_showcase)
            else -> parent.inflate(R.layout.item_book_showcase)
        }

        return ShowcaseBookViewHolder(view)
    }

    /**
     * Each branch sets visibility both ways rather than only showing views, because a recycled
     * card still holds the previous item's state.
     */
    override fun onBindViewHolder(holder: ShowcaseBookViewHolder, position: Int) {
        val itemModel = itemsList[position]
        holder.itemView.let { cardView ->
            val itemTitle = cardView.findViewById<AppCompatTextView?>(R.id.item_title)
            itemTitle?.text = itemModel.name
            val coverTitle = cardView.findViewById<TextView?>(R.id.cover_title)
            coverTitle?.text = itemModel.name
            val coverAuthor = cardView.findViewById<TextView?>(R.id.cover_author)
            coverAuthor?.text = itemModel.creatorsString
            // Keeps the text before the first colon. For example, "History: Part One" gives
            // "History", a name without a colon is kept whole, and an empty name gives an empty
            // string.
            val title = itemModel.name
                .split(":")[0]
            // Collection and search screens show progress, the options button and status icons;
            // showcase cards hide all of these in the else branch further down.
            if (isMyCollectionContentType || contentType == ContentType.SEARCHED_ITEMS_IN_DB) {
                if(isMyCollectionContentType) {
                    // Only the large course card shows the bottom title block. Every other
                    // collection card hides it, so no text from an earlier item stays visible.
                    if (itemModel.type == ItemType.COURSE && holder.itemViewType == TYPE_COURSE_MY_COLLECTION_LARGE) {
                        cardView.findViewById<ConstraintLayout>(R.id.cl_title_and_subtitle)?.setVisible(true)
                        cardView.findViewById<TextView?>(R.id.item_title_bottom)?.setVisible(true)
                        cardView.findViewById<TextView?>(R.id.item_creators_bottom)?.setVisible(true)
                        cardView.findViewById<TextView>(R.id.item_title_bottom)?.text = title
                        cardView.findViewById<TextView>(R.id.item_creators_bottom)?.text = itemModel.creatorsString
                    } else {
                        cardView.findViewById<ConstraintLayout>(R.id.cl_title_and_subtitle)?.setVisible(false)
                        cardView.findViewById<TextView?>(R.id.item_title_bottom)?.setVisible(false)
                        cardView.findViewById<TextView?>(R.id.item_creators_bottom)?.setVisible(false)
                    }
                } else {
                    // In search results the bottom title block is always shown, and book or hybrid
                    // items also get the author line.
                    cardView.findViewById<ConstraintLayout>(R.id.cl_title_and_subtitle)?.setVisible(true)
                    cardView.findViewById<TextView>(R.id.item_title_bottom)?.text = title
                    cardView.findViewById<TextView>(R.id.item_creators_bottom)?.text = itemModel.creatorsString
                    if (itemModel.type == ItemType.BOOK || itemModel.type == ItemType.HYBRID) {
                        cardView.findViewById<AppCompatTextView?>(R.id.item_author)?.text = itemModel.creatorsString
                    }
                }
                cardView.findViewById<FrameLayout?>(R.id.fl_progress_status)?.setVisible(true)
                cardView.findViewById<AppCompatImageButton?>(R.id.params_button)?.setVisible(true)
                cardView.findViewById<TextView?>(R.id.item_read_progress)?.setVisible(true)
                val ivAudioIcon = cardView.findViewById<ImageView?>(R.id.iv_audio_icon)
                ivAudioIcon?.setVisible(itemModel.type == ItemType.AUDIO)
                // Only the first progress entry is read. With no entries, progress starts at 0.0.
                var currentProgress = itemModel.readProgress.firstOrNull()?.percent ?: 0.0
                // Without a stored percent, media progress is taken from the playback position
                if (itemModel.type == ItemType.AUDIO || itemModel.type == ItemType.VIDEO) {
                    val location = itemModel.readProgress.firstOrNull()?.location ?: 0.0
                    val chapter = itemModel.readProgress.firstOrNull()?.chapter ?: 0
                    // The playback fallback applies only when the stored percent is exactly zero
                    // but a location or chapter is recorded. Example: currentTotalPosition 300 and
                    // totalFilesDuration 1200 give 25.0, shown as 25%.
                    if (currentProgress == 0.0 &&
                        (location != 0.0 ||
                                chapter != 0)
                    ) {
                        currentProgress =
                            (itemModel.currentTotalPosition / itemModel.totalFilesDuration * 100).coerceIn(
                                0.0,
                                100.0
                            )
                    }
                }
                // A NaN (for example 0/0 from an empty duration) becomes 0. After this line the
                // value lies in 0..100, so exactly one of the three branches below runs.
                currentProgress = if (currentProgress.isNaN()) 0.0 else currentProgress.coerceIn(0.0, 100.0)
                // Both ends are inclusive, so 0.5 and 99.5 land here. The percent is truncated,
                // not rounded: 42.7 shows "42%" and 99.5 shows "99%".
                if (currentProgress in 0.5..99.5) {
                    val currentProgressInt = currentProgress.toInt()
                    val currentProgressString = "${currentProgressInt}%"
                    cardView.findViewById<ImageView?>(R.id.iv_new_item_icon)?.setVisible(false)
                    cardView.findViewById<ImageView?>(R.id.iv_item_finished_icon)?.setVisible(false)
                    cardView.findViewById<TextView?>(R.id.item_read_progress)?.setVisible(true)
                    cardView.findViewById<TextView>(R.id.item_read_progress)?.text = currentProgressString
                    cardView.findViewById<ProgressBar?>(R.id.pb_read_progress)?.setVisible(true)
                    cardView.findViewById<ProgressBar>(R.id.pb_read_progress)?.progress = currentProgressInt
                } else if (currentProgress <= 0.5) {
                    cardView.findViewById<TextView?>(R.id.item_read_progress)?.setVisible(false)
                    cardView.findViewById<ProgressBar?>(R.id.pb_read_progress)?.setVisible(false)
                    cardView.findViewById<ImageView?>(R.id.iv_item_finished_icon)?.setVisible(false)
                    // This overrides the frame shown unconditionally above. With no progress, the
                    // new-item marker and its frame appear only for a downloaded item that is not
                    // archived.
                    cardView.findViewById<ImageView?>(R.id.iv_new_item_icon)?.setVisible(!itemModel.archived && itemModel.downloaded)
                    cardView.findViewById<FrameLayout?>(R.id.fl_progress_status)?.setVisible(!itemModel.archived && itemModel.downloaded)
                } else if (currentProgress >= 99.5) {
                    cardView.findViewById<TextView?>(R.id.item_read_progress)?.setVisible(false)
                    cardView.findViewById<ImageView?>(R.id.iv_new_item_icon)?.setVisible(false)
                    cardView.findViewById<ImageView?>(R.id.iv_item_finished_icon)?.setVisible(true)
                    // From 99.5 up the card counts as finished: the bar is forced to 100 and the
                    // percent text is hidden.
                    val progressBar = cardView.findViewById<ProgressBar?>(R.id.pb_read_progress)
                    progressBar?.setVisible(true)
                    progressBar?.progress = 100
                }

            } else {
                // Showcase cards: courses show text over the cover, games show only the bottom
                // title without creators, and every other type shows the bottom title block.
                when (itemModel.type) {
                    ItemType.COURSE -> {
                        cardView.findViewById<TextView?>(R.id.cover_title)?.setVisible(true)
                        cardView.findViewById<TextView?>(R.id.cover_author)?.setVisible(true)
                    }
                    ItemType.GAME -> {
                        cardView.findViewById<ConstraintLayout>(R.id.cl_title_and_subtitle)?.setVisible(true)
                        cardView.findViewById<TextView?>(R.id.item_title_bottom)?.setVisible(true)
                        cardView.findViewById<TextView?>(R.id.item_creators_bottom)?.setVisible(false)
                    }
                    else -> cardView.findViewById<ConstraintLayout>(R.id.cl_title_and_subtitle)?.setVisible(true)
                }
                cardView.findViewById<TextView>(R.id.item_title_bottom)?.text = title
                cardView.findViewById<TextView>(R.id.item_creators_bottom)?.text = itemModel.creatorsString
                if (itemModel.type == ItemType.BOOK || itemModel.type == ItemType.HYBRID) {
                    cardView.findViewById<AppCompatTextView?>(R.id.item_author)?.text = itemModel.creatorsString
                }
                // Showcase cards hide all progress and options controls, resetting any state left
                // by a collection bind of the same view.
                cardView.findViewById<FrameLayout?>(R.id.fl_progress_status)?.setVisible(false)
                cardView.findViewById<AppCompatImageButton?>(R.id.params_button)?.setVisible(false)
                cardView.findViewById<TextView?>(R.id.item_read_progress)?.setVisible(false)
                cardView.findViewById<ImageView?>(R.id.iv_audio_icon)?.setVisible(false)
            }

            // The loading overlay appears only while progress is strictly between 0 and 99.9 and
            // the progress type is neither "2" nor "3"; otherwise both overlay views are hidden.
            if (itemModel.downloadOrUnzipProgress > 0f &&
                itemModel.downloadOrUnzipProgress < 99.9f &&
                itemModel.downloadOrUnzipProgressType != "2" &&
                itemModel.downloadOrUnzipProgressType != "3"
            ) {
                cardView.findViewById<FrameLayout?>(R.id.itemBackgroundForLoading)?.setVisible(true)
                cardView.findViewById<CircularProgressIndicator?>(R.id.circularItemLoaderProgress)?.setVisible(true)
                // The text adapter is swapped only while the indicator still has its default one,
                // so a recycled indicator keeps the adapter it already has.
                if (cardView.findViewById<CircularProgressIndicator?>(R.id.circularItemLoaderProgress)?.progressTextAdapter is DefaultProgressTextAdapter) {
                    cardView.findViewById<CircularProgressIndicator?>(R.id.circularItemLoaderProgress)?.setProgressTextAdapter(MyProgressTextAdapter())
                }
                cardView.findViewById<CircularProgressIndicator?>(R.id.circularItemLoaderProgress)
                    ?.setCurrentProgress(itemModel.downloadOrUnzipProgress.toDouble())
            } else {
                cardView.findViewById<FrameLayout?>(R.id.itemBackgroundForLoading)?.setVisible(false)
                cardView.findViewById<CircularProgressIndicator?>(R.id.circularItemLoaderProgress)?.setVisible(false)
            }
            // The badge is hidden and its listener cleared before any load, so a card whose item
            // has no badge shows none, even if the view showed one for an earlier item.
            cardView.findViewById<ImageView?>(R.id.badge_icon)?.setVisible(false)
            cardView.findViewById<ImageView?>(R.id.badge_icon)?.setOnClickListener(null)
            itemModel.badges.firstOrNull()?.let { badge ->
                val badgeIcon = cardView.findViewById<ImageView?>(R.id.badge_icon)
                badgeIcon?.load(
                    url = badge.images.firstOrNull()?.url ?: "",
                    tag = fragmentTag
                ) {
                    success {
                        // The load finishes asynchronously. If the holder has meanwhile been
                        // rebound to another item, its stable id differs and the result is
                        // ignored, so the badge is not shown on the wrong card.
                        if (holder.itemId != itemModel.id.toLong()) return@success
                        cardView.findViewById<ImageView?>(R.id.badge_icon)?.setVisible(true)
                        cardView.findViewById<ImageView?>(R.id.badge_icon)?.setOnClickListener {
                            // Tapping the badge shows its name in a short toast.
                            Toast.makeText(cardView.context, badge.name, Toast.LENGTH_SHORT).show()
                        }
                    }
                    error {
                        cardView.findViewById<ImageView?>(R.id.badge_icon)?.setVisible(false)
                    }
                }
            }
            // The widest available image is used as the cover. With no images no load is started,
            // the cover is cleared and the placeholder card is shown.
            val defaultCoverImageUrl = itemModel.images.maxByOrNull { it.width }?.url ?: ""
            if (defaultCoverImageUrl.isBlank()) {
                // The cover is cleared here, and the load below still runs with the blank URL. Its
                // success or error callback sets the placeholder's final visibility.
                cardView.findViewById<ImageView?>(R.id.cover_image)?.setImageDrawable(null)
                cardView.findViewById<MaterialCardView?>(R.id.default_cover_image_layout)?.setVisible(true)
            }
            cardView.findViewById<ImageView?>(R.id.cover_image)?.load(
                url = defaultCoverImageUrl,
                tag = fragmentTag
            ) {
                // Documents are cropped from the end and courses from the centre; all other types
                // keep the loader's default scaling.
                when(itemModel.type) {
                    ItemType.DOCUMENT -> endCrop()
                    ItemType.COURSE -> centerCrop()
                    else -> {}
                }
                success {
                    // The placeholder is hidden only after a cover has loaded, and only then is
                    // the item-type badge drawn into its layout.
                    cardView.findViewById<MaterialCardView?>(R.id.default_cover_image_layout)
                        ?.setVisible(false)
                    cardView.findViewById<FrameLayout?>(R.id.book_item_type_layout)?.let {
                        it.loadItemTypeBadge(itemModel.type, cardView.findViewById(R.id.book_item_type_icon), contentType, fragmentTag)
                    }
                }
                error {
                    cardView.findViewById<MaterialCardView?>(R.id.default_cover_image_layout)
                        ?.setVisible(true)
                }
            }
            // Listeners are set again on every bind so they capture the item now shown, not the
            // one the recycled view held before.
            cardView.setOnClickListener {
                itemClick?.invoke(itemModel)
            }
            // Returning true consumes the long press, so a plain click does not also fire. The
            // view is wrapped in a WeakReference before it reaches the caller's callback.
            cardView.setOnLongClickListener {
                paramsButtonClick?.invoke(itemModel, WeakReference(it))
                true
            }
            cardView.findViewById<AppCompatImageButton?>(R.id.params_button)?.setOnClickListener {
                paramsButtonClick?.invoke(itemModel, WeakReference(it))
            }

            // && binds tighter than ||, so the purchase check applies only to RETAIL builds; other
            // builds can download anything. In addition, the callback must be set and the item
            // must not be a course, already downloaded or downloading.
            if (startDownloadBook != null &&
                (BuildConfig.TALSALOR_BUILD_TYPE == TalsalorBuildType.RETAIL && itemModel.purchased || BuildConfig.TALSALOR_BUILD_TYPE != TalsalorBuildType.RETAIL) &&
                !itemModel.downloaded &&
                !itemModel.downloading &&
                itemModel.type != ItemType.COURSE) {
                cardView.findViewById<ImageView?>(R.id.iv_stop_download_item)?.setVisible(false)
                cardView.findViewById<ImageView?>(R.id.iv_download_item)?.setVisible(true)
                cardView.findViewById<ImageView?>(R.id.iv_download_item)?.setOnClickListener {
                    startDownloadBook?.invoke(itemModel.id)
                    // The icon stays visible after the tap. It switches to the stop icon only when
                    // the item is rebound with downloading set, for example after
                    // updateItemDownloadProgress.
                    cardView.findViewById<ImageView?>(R.id.iv_download_item)?.setVisible(true)
                }
            } else if (itemModel.downloading) {
                cardView.findViewById<ImageView?>(R.id.iv_download_item)?.setVisible(false)
                // While downloading, the stop icon is shown whether or not stopDownloadBook is
                // set; a null callback makes the tap do nothing.
                cardView.findViewById<ImageView?>(R.id.iv_stop_download_item)?.setVisible(true)
                cardView.findViewById<ImageView?>(R.id.iv_stop_download_item)?.setOnClickListener {
                    stopDownloadBook?.invoke(itemModel.id)
                }
            } else {
                // Downloaded items, courses, unpurchased retail items and adapters without a start
                // callback show neither icon.
                cardView.findViewById<ImageView?>(R.id.iv_stop_download_item)?.setVisible(false)
                cardView.findViewById<ImageView?>(R.id.iv_download_item)?.setVisible(false)
                cardView.findViewById<ImageView?>(R.id.iv_download_item)?.setOnClickListener(null)
            }
        }
    }

    /**
     * Replaces the matched item's progress with a one-entry list and redraws that row. The first
     * item with a matching id is updated, and nothing happens if no item matches.
     */
    fun updateItemReadingProgress(itemProgress: ItemProgressModel) {
        itemsList.withIndex().find { it.value.id == itemProgress.itemId }?.let {
            it.value.readProgress = listOf(itemProgress)
            notifyItemChanged(it.index)
        }
    }

    /**
     * Copies only the four download fields onto the existing item, leaving the rest of it
     * unchanged, then redraws the row so the overlay and download icons are recomputed.
     */
    fun updateItemDownloadProgress(newItem: ItemViewModel) {
        itemsList.withIndex().find { it.value.id == newItem.id }?.let { oldItem ->
            oldItem.value.downloaded = newItem.downloaded
            oldItem.value.downloading = newItem.downloading
            oldItem.value.downloadOrUnzipProgressType = newItem.downloadOrUnzipProgressType
            oldItem.value.downloadOrUnzipProgress = newItem.downloadOrUnzipProgress
            notifyItemChanged(oldItem.index)
        }
    }

    /**
     * Mutates the stored item in place, so the itemsList delegate is not run and the row is
     * refreshed explicitly.
     */
    fun updateItem(itemModel: ItemViewModel) {
        itemsList.withIndex().find { it.value.id == itemModel.id }?.let {
            it.value.updateFrom(itemModel)
            notifyItemChanged(it.index)
        }
    }

    companion object {
        private const val EMPTY_LIST: Int = 0
        private const val NOT_EMPTY_LIST: Int = 1

        // View types
        private const val TYPE_AUDIO_SHOWCASE: Int = 0
        /**
         * The view type numbers must stay distinct, because getItemViewType and onCreateViewHolder
         * pair them with layouts; the gaps between the values do not matter.
         */
        private const val TYPE_VIDEO_SHOWCASE: Int = 1
        private const val TYPE_DOCUMENT_SHOWCASE: Int = 8
        private const val TYPE_AUDIO_MY_COLLECTION: Int = 9
        private const val TYPE_VIDEO_MY_COLLECTION: Int = 10
        private const val TYPE_DOCUMENT_MY_COLLECTION: Int = 11
        private const val TYPE_DOCUMENT_MY_COLLECTION_SEARCHED: Int = 12
        private const val TYPE_AUDIO_MY_COLLECTION_SEARCHED: Int = 13
        private const val TYPE_VIDEO_MY_COLLECTION_SEARCHED: Int = 14
        private const val TYPE_COURSE_MY_COLLECTION_SEARCHED: Int = 15
        private const val TYPE_COURSE_SHOWCASE: Int = 16
        private const val TYPE_COURSE_MY_COLLECTION_SMALL: Int = 17
        private const val TYPE_COURSE_MY_COLLECTION_LARGE: Int = 18
        private const val TYPE_GAME_SHOWCASE: Int = 19
        private const val TYPE_TEST_SHOWCASE: Int = 20
    }
}
