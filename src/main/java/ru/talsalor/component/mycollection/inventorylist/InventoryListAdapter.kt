/*
 * Shows a list of the user's items in a RecyclerView. For each row it picks a layout from the item
 * type and the current content type, then binds the title, cover, reading progress, download or
 * unzip progress and the download, stop and wishlist buttons. User actions go back to the host
 * only through the constructor callbacks. A new `itemsList` is diffed through `autoNotify`.
 * `onPurchaseComplete`, `updateItemDownloadProgress` and `updateItem` change the matching element
 * in place and call `notifyItemChanged`, so the row is rebound from the changed fields.
 */
package ru.talsalor.component.mycollection.inventorylist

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

import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator
import antonkozyriatskyi.circularprogressindicator.DefaultProgressTextAdapter

import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView

import java.lang.ref.WeakReference

import kotlin.properties.Delegates

import ru.talsalor.TalsalorBuildType
import ru.talsalor.BuildConfig
import ru.talsalor.R
import ru.talsalor.component.itemdetail.common.MyProgressTextAdapter
import ru.talsalor.component.itemslist.viewholders.ItemsListViewHolder
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.domain.common.ContentType
import ru.talsalor.domain.common.ItemType
import ru.talsalor.extension.autoNotify
import ru.talsalor.extension.inflate
import ru.talsalor.extension.load
import ru.talsalor.extension.loadItemTypeBadge
import ru.talsalor.extension.setVisible
import ru.talsalor.other.rx.DisposableManager

/**
 * Each callback gets only an item or an item id plus weak view references. When
 * `startDownloadBook` is null the download icon branch in `onBindViewHolder` can never be taken,
 * and `stopDownloadBook` defaults to null, which makes a tap on the stop icon do nothing.
 */
class InventoryListAdapter(
    private val startDownloadBook: ((bookId: Int) -> Unit)?,
    private val stopDownloadBook: ((bookId: Int) -> Unit)? = null,
    private val showItemCard: (item: ItemViewModel) -> Unit,
    private val paramsButtonClick: ((ItemViewModel, WeakReference<View>) -> Unit)?,
    private val initButtons: (
        ItemViewModel,
        WeakReference<MaterialButton>?,
        WeakReference<MaterialButton>?,
        forceScreenBlock: Boolean
    ) -> Unit,
    var contentType: ContentType = ContentType.UNKNOWN,
    var disposableManager: DisposableManager? = null,
    private val fragmentTag: String
) : RecyclerView.Adapter<ItemsListViewHolder>() {

    /**
     * Read once from the build config when the adapter is built; `onBindViewHolder` also compares
     * the build type directly in its button checks.
     */
    private val isRetail = BuildConfig.TALSALOR_BUILD_TYPE == TalsalorBuildType.RETAIL

    var filterMode = false

    init {
        // Stable ids come from `getItemId`, which returns the item id, so ids must be unique
        // within `itemsList`.
        setHasStableIds(true)
    }

    /**
     * Assigning a new list diffs it against the old one. Two elements are the same item when their
     * ids match, and they have the same contents when they are equal. Changing an element in place
     * does not run this observer.
     */
    var itemsList by Delegates.observable<List<ItemViewModel>>(emptyList()) { _, oldValue, newValue ->
        autoNotify(oldValue, newValue, { old, new ->
            old.id == new.id
        }, { old, new ->
            old == new
        })
    }

    /**
     * Maps an item id to whether the next `initButtons` call for it is the first one. It is set to
     * true only when absent and reset to false after the call, so `forceScreenBlock` is true only
     * on the first wishlist bind of each id.
     */
    private val initedButtons = HashMap<Int, Boolean>()

    /**
     * COURSE gives 4 under MY_COURSES, 3 under ALL_COURSES and 2 otherwise. Any other type, or a
     * position with no item (null), gives 5, the book layout.
     */
    override fun getItemViewType(position: Int): Int =
        when(getItem(position)?.type) {
            ItemType.AUDIO -> 0
            ItemType.VIDEO -> 1
            ItemType.COURSE -> if (contentType == ContentType.MY_COURSES) 4 else if (contentType == ContentType.ALL_COURSES) 3 else 2
            else -> 5
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemsListViewHolder {
        // These numbers must match `getItemViewType`; 5 and any unknown value inflate the book
        // layout.
        return when(viewType) {
            0 -> ItemsListViewHolder(parent.inflate(R.layout.item_audio_itemslist))
            1 -> ItemsListViewHolder(parent.inflate(R.layout.item_video_itemslist))
            2 -> ItemsListViewHolder(parent.inflate(R.layout.item_course_itemslist_small))
            3 -> ItemsListViewHolder(parent.inflate(R.layout.item_course_itemslist_large))
            4 -> ItemsListViewHolder(parent.inflate(R.layout.item_course_itemslist_large_my_collection))
            else -> ItemsListViewHolder(parent.inflate(R.layout.item_book_itemslist))
        }
    }

    override fun getItemId(position: Int): Long {
        // Indexes the list directly, so an out-of-range position throws here, unlike `getItem`.
        return itemsList[position].id.toLong()
    }

    override fun getItemCount(): Int {
        return itemsList.count()
    }

    private fun getItem(position: Int): ItemViewModel? {
        // Returns null for a position outside the list instead of throwing.
        return itemsList.getOrNull(position)
    }

    override fun onBindViewHolder(holder: ItemsListViewHolder, position: Int) {

        // A position with no item leaves the recycled view unchanged.
        val item = getItem(position) ?: return

        // The layouts hold different subsets of these ids, so each lookup uses a safe call and ids
        // missing from the inflated layout are skipped.
        holder.itemView.findViewById<TextView>(R.id.title)?.text = item.name
        holder.itemView.findViewById<AppCompatTextView>(R.id.item_title)?.text = item.name
        holder.itemView.findViewById<TextView>(R.id.creators)?.text = item.creatorsString
        holder.itemView.findViewById<AppCompatTextView>(R.id.item_author)?.text = item.creatorsString
        holder.itemView.findViewById<TextView>(R.id.category)?.setVisible(false)
        holder.itemView.findViewById<ImageView>(R.id.badge_icon)?.setVisible(false)
        // The badge shows only for courses outside the two course screens, which is when the small
        // course layout (type 2) is used.
        holder.itemView.findViewById<TextView>(R.id.tv_course_badge)?.setVisible(
            item.type == ItemType.COURSE &&
                    contentType != ContentType.MY_COURSES &&
                    contentType != ContentType.ALL_COURSES
        )

        // Picks the cover with the smallest width. With no images the URL is empty and the `error`
        // branch is expected to show the default cover.
        val coverMinParameter = item.images.minByOrNull { coverInfo -> coverInfo.width }
        val imageUrl = coverMinParameter?.url ?: ""

        // Documents use `endCrop` and courses use `centerCrop`. On success the placeholder card is
        // hidden and the type badge is loaded; on error the placeholder is shown again.
        holder.itemView.findViewById<ImageView>(R.id.cover_image)?.load(imageUrl) {
            when (item.type) {
                ItemType.DOCUMENT -> endCrop()
                ItemType.COURSE -> centerCrop()
                else -> {}
            }

            success {
                holder.itemView.findViewById<MaterialCardView>(R.id.default_cover_image_layout)
                    ?.setVisible(false)
                holder.itemView.findViewById<FrameLayout>(R.id.book_item_type_layout)?.apply {
                    loadItemTypeBadge(
                        item.type,
                        holder.itemView.findViewById(R.id.book_item_type_icon),
                        contentType,
                        fragmentTag
                    )
                }
            }

            error {
                holder.itemView.findViewById<MaterialCardView>(R.id.default_cover_image_layout)
                    ?.setVisible(true)
            }
        }

        // Holders are recycled, so these views are made visible again here before the progress
        // branches below hide some of them.
        holder.itemView.findViewById<FrameLayout>(R.id.fl_progress_status)?.setVisible(true)
        holder.itemView.findViewById<AppCompatImageButton>(R.id.params_button)?.setVisible(true)
        holder.itemView.findViewById<TextView>(R.id.item_read_progress)?.setVisible(true)
        holder.itemView.findViewById<ImageView>(R.id.iv_audio_icon)?.setVisible(item.type == ItemType.AUDIO)

        // Only the first `readProgress` entry counts; with no entries progress starts at 0.
        var totalWatched = item.readProgress.firstOrNull()?.percent ?: 0.0

        if (item.type == ItemType.AUDIO || item.type == ItemType.VIDEO) {
            val lastPlayedChapterLocation =
                item.readProgress.firstOrNull()?.location ?: 0.0
            val lastPlayedChapterNumber = item.readProgress.firstOrNull()?.chapter ?: 0

            // For media with a saved position but no percent, progress is worked out from play
            // time. For example, 300 of 1200 gives 25.
            if (totalWatched == 0.0 && (lastPlayedChapterLocation != 0.0 || lastPlayedChapterNumber != 0)) {
                totalWatched =
                    ((item.currentTotalPosition / item.totalFilesDuration) * 100).coerceIn(
                        0.0,
                        100.0
                    )
            }
        }

        val readPercentFormatted = totalWatched.coerceIn(0.0, 100.0)

        // Three bands. Values from 0.5 to 99.5 show the whole-number percent and bar (42.7 shows
        // "42%"). Values under 0.5 hide the progress, and values over 99.5 show the finished icon
        // with a full bar.
        if (readPercentFormatted in 0.5..99.5) {
            val readPercentFormattedString = "${readPercentFormatted.toInt()}%"
            holder.itemView.findViewById<ImageView>(R.id.iv_new_item_icon)?.setVisible(false)
            holder.itemView.findViewById<ImageView>(R.id.iv_item_finished_icon)?.setVisible(false)
            holder.itemView.findViewById<TextView>(R.id.item_read_progress)?.setVisible(true)
            holder.itemView.findViewById<TextView>(R.id.item_read_progress)?.text =
                readPercentFormattedString
            holder.itemView.findViewById<ProgressBar>(R.id.pb_read_progress)?.setVisible(true)
            holder.itemView.findViewById<ProgressBar>(R.id.pb_read_progress)?.progress =
                readPercentFormatted.toInt()

        } else if (readPercentFormatted <= 0.5) {
            holder.itemView.findViewById<TextView>(R.id.item_read_progress)?.setVisible(false)
            holder.itemView.findViewById<ProgressBar>(R.id.pb_read_progress)?.setVisible(false)
            holder.itemView.findViewById<ImageView>(R.id.iv_item_finished_icon)?.setVisible(false)
            // An unread item gets the new icon and its status frame only when it is downloaded and
            // not archived; otherwise the frame is hidden too.
            holder.itemView.findViewById<ImageView>(R.id.iv_new_item_icon)
                ?.setVisible(!item.archived && item.downloaded)
            holder.itemView.findViewById<FrameLayout>(R.id.fl_progress_status)
                ?.setVisible(!item.archived && item.downloaded)
        } else if (readPercentFormatted >= 99.5) {
            holder.itemView.findViewById<TextView>(R.id.item_read_progress)?.setVisible(false)
            holder.itemView.findViewById<ImageView>(R.id.iv_new_item_icon)?.setVisible(false)
            holder.itemView.findViewById<ImageView>(R.id.iv_item_finished_icon)?.setVisible(true)
            holder.itemView.findViewById<ProgressBar>(R.id.pb_read_progress)?.setVisible(true)
            holder.itemView.findViewById<ProgressBar>(R.id.pb_read_progress)?.progress = 100
        }

        var isProgressShowing = true

        // The loading overlay shows only for progress strictly between 0 and 99.9 and for types
        // other than "2" and "3". `updateItemDownloadProgress` stores 0 for any type other than
        // "0" and "1".
        if (item.downloadOrUnzipProgress <= 0f || item.downloadOrUnzipProgress >= 99.9f) {
            isProgressShowing = false
        }
        if ((item.downloadOrUnzipProgressType == "2") || (item.downloadOrUnzipProgressType == "3")) {
            isProgressShowing = false
        }

        if (isProgressShowing) {
            holder.itemView.findViewById<FrameLayout>(R.id.itemBackgroundForLoading)?.setVisible(true)
            holder.itemView.findViewById<CircularProgressIndicator>(R.id.circularItemLoaderProgress)
                ?.setVisible(true)
            // The custom text adapter is set only while the default one is still in place, so a
            // recycled indicator keeps it and is not given a new one on each bind.
            if (holder.itemView.findViewById<CircularProgressIndicator>(R.id.circularItemLoaderProgress)?.progressTextAdapter is DefaultProgressTextAdapter) {
                holder.itemView.findViewById<CircularProgressIndicator>(R.id.circularItemLoaderProgress)?.progressTextAdapter =
                    MyProgressTextAdapter()
            }
            holder.itemView.findViewById<CircularProgressIndicator>(R.id.circularItemLoaderProgress)?.currentProgress =
                item.downloadOrUnzipProgress

        } else {
            holder.itemView.findViewById<FrameLayout>(R.id.itemBackgroundForLoading)?.setVisible(false)
            holder.itemView.findViewById<CircularProgressIndicator>(R.id.circularItemLoaderProgress)
                ?.setVisible(false)
        }

        // Outside retail builds the button is always hidden; in retail it shows only on the
        // wishlist.
        if (BuildConfig.TALSALOR_BUILD_TYPE != TalsalorBuildType.RETAIL) {
            holder.itemView.findViewById<MaterialButton>(R.id.custom_download_button)?.setVisible(false)
        } else {
            holder.itemView.findViewById<MaterialButton>(R.id.custom_download_button)?.setVisible(
                contentType == ContentType.WISHLIST
            )
        }

        if (BuildConfig.TALSALOR_BUILD_TYPE == TalsalorBuildType.RETAIL && contentType == ContentType.WISHLIST) {

            if (initedButtons[item.id] == null) {
                initedButtons[item.id] = true
            }

            // The `forceScreenBlock` argument is true only the first time this item id is bound
            // here; every later bind passes false.
            this.initButtons(
                item,
                WeakReference(holder.itemView.findViewById<MaterialButton>(R.id.custom_download_button)),
                null,
                initedButtons[item.id] ?: false
            )

            initedButtons[item.id] = false

        }

        // Listeners are set again on every bind so they capture this position's item, not one from
        // an earlier bind of the recycled holder.
        holder.itemView.findViewById<ConstraintLayout>(R.id.single_item_line_layout)
            ?.setOnClickListener {
                showItemCard(item)
            }

        holder.itemView.findViewById<ConstraintLayout>(R.id.single_item_line_layout)
            ?.setOnLongClickListener {
                // Returning true consumes the long press, so the plain click does not also fire.
                paramsButtonClick?.invoke(item, WeakReference(it))
                return@setOnLongClickListener true
            }

        holder.itemView.findViewById<AppCompatImageButton>(R.id.params_button)
            ?.setVisible(true)

        holder.itemView.findViewById<AppCompatImageButton>(R.id.params_button)
            ?.setOnClickListener {
                paramsButtonClick?.invoke(item, WeakReference(it))
            }

        // The download icon needs a start callback, a purchase in retail builds, an item that is
        // neither downloaded nor downloading, a type other than course, and a content type other
        // than test results. Otherwise a downloading item shows the stop icon, and all others show
        // neither icon.
        if (startDownloadBook != null && ((isRetail && item.purchased) || !isRetail) && !item.downloaded && (!item.downloading) && item.type != ItemType.COURSE && contentType != ContentType.ITEMS_IN_TEST_RESULT) {
            holder.itemView.findViewById<ImageView>(R.id.iv_stop_download_item)?.setVisible(false)
            holder.itemView.findViewById<ImageView>(R.id.iv_download_item)?.setVisible(true)
            holder.itemView.findViewById<ImageView>(R.id.iv_download_item)?.setOnClickListener {
                // The icon stays visible after the tap; it changes only when a later rebind sees
                // new `downloaded` or `downloading` flags.
                startDownloadBook(item.id)
                holder.itemView.findViewById<ImageView>(R.id.iv_download_item)?.setVisible(true)
            }

        } else if (item.downloading) {
            holder.itemView.findViewById<ImageView>(R.id.iv_download_item)?.setVisible(false)
            holder.itemView.findViewById<ImageView>(R.id.iv_stop_download_item)?.setVisible(true)
            holder.itemView.findViewById<ImageView>(R.id.iv_stop_download_item)?.setOnClickListener {
                stopDownloadBook?.invoke(item.id)
            }

        } else {
            holder.itemView.findViewById<ImageView>(R.id.iv_stop_download_item)?.setVisible(false)
            holder.itemView.findViewById<ImageView>(R.id.iv_download_item)?.setVisible(false)
            holder.itemView.findViewById<ImageView>(R.id.iv_download_item)?.setOnClickListener(
                null
            )
        }
    }

    /**
     * Matches the list element by `inAppId`, not by id, and takes the first match. With no match
     * nothing happens, not even `initButtons`. The purchase flags are copied onto the element, and
     * a download starts only for a purchase that succeeded and is not pending.
     */
    fun onPurchaseComplete(
        itemViewModel: ItemViewModel,
        actionButton: WeakReference<MaterialButton>?,
        wishlistButton: WeakReference<MaterialButton>?,
        success: Boolean,
        pending: Boolean,
    ) {
        itemsList.withIndex().firstOrNull { it.value.inAppId == itemViewModel.inAppId }
            ?.let { (idx, m) ->
                if (isRetail) initButtons(itemViewModel, actionButton, wishlistButton, false)
                m.purchased = itemViewModel.purchased
                m.pending = itemViewModel.pending
                if (success && !pending) startDownloadBook?.invoke(m.id)
                notifyItemChanged(idx)
            }
    }

    /**
     * Progress types "0" and "1" mark the item as downloading, "2" as downloaded, and "3" to "5"
     * as neither. Any other string leaves both flags unchanged but still stores a progress of 0.
     */
    fun updateItemDownloadProgress(itemId: Int, progress: Float, progressType: String) {
        itemsList.withIndex().firstOrNull { it.value.id == itemId }?.let { (idx, m) ->

            when (progressType) {
                "0", "1" -> {
                    m.downloaded = false
                    m.downloading = true
                }
                "2" -> {
                    m.downloaded = true
                    m.downloading = false
                }
                "3", "4", "5" -> {
                    m.downloaded = false
                    m.downloading = false
                }
            }

            // Hybrid items split the progress bar: stage "0" fills the first half, stage "1" the second
            var readyProgress: Float
            // For example, stage "1" at 40 gives 50 + 20 = 70, while stage "0" at 40 gives 20.
            if (m.type == ItemType.HYBRID) {
                readyProgress = when (progressType) {
                    "0" -> progress / 2f
                    "1" -> 50f + progress / 2f
                    else -> 0f
                }
            } else {
                // For other types the progress passes through unchanged during stages "0" and "1";
                // every other stage stores 0, which hides the overlay.
                readyProgress = if (progressType == "0" || progressType == "1") progress else 0f
            }

            // `onBindViewHolder` reads these two fields, so they must be set before
            // `notifyItemChanged`.
            m.downloadOrUnzipProgressType = progressType
            m.downloadOrUnzipProgress = readyProgress
            notifyItemChanged(idx)
        }
    }

    /**
     * Merges the fields into the existing element with the same id, so the list observer does not
     * run and the row is rebound only by `notifyItemChanged`. If no element has that id, nothing
     * happens.
     */
    fun updateItem(itemModel: ItemViewModel) {
        itemsList.withIndex().firstOrNull { it.value.id == itemModel.id }?.let { (idx, m) ->
            m.updateFrom(itemModel)
            notifyItemChanged(idx)
        }
    }
}
