/*
 * Turns a paged list of ItemViewModel into RecyclerView rows, choosing one of six layouts from the
 * item type and the current contentType, then filling whichever views that layout holds.
 * Constructor callbacks handle taps, long presses, the parameters button and the retail buttons.
 * Outside code pushes purchase results, download progress and refreshed items through the three
 * public update methods. Each of those finds the row in currentList, changes that model in place
 * and calls notifyItemChanged so onBindViewHolder redraws it. initedButtons is the only per-item
 * state kept between binds.
 */
package ru.talsalor.component.itemslist

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator
import antonkozyriatskyi.circularprogressindicator.DefaultProgressTextAdapter

import com.google.android.material.button.MaterialButton

import java.lang.ref.WeakReference

import ru.talsalor.TalsalorBuildType
import ru.talsalor.BuildConfig
import ru.talsalor.R
import ru.talsalor.component.itemdetail.common.MyProgressTextAdapter
import ru.talsalor.component.itemslist.viewholders.ItemsListViewHolder
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.domain.common.ContentType
import ru.talsalor.domain.common.ItemType
import ru.talsalor.extension.inflate
import ru.talsalor.extension.load
import ru.talsalor.extension.loadItemTypeBadge
import ru.talsalor.extension.setVisible
import ru.talsalor.other.rx.DisposableManager

/**
 * downloadBook is optional and is called only after a successful, non-pending purchase.
 * fragmentTag is passed to every image load.
 */
class ItemsListAdapter(
    diffUtilCallback: DiffUtil.ItemCallback<ItemViewModel>,
    private val downloadBook: ((bookId: Int) -> Unit)?,
    private val showItemCard: ((item: ItemViewModel) -> Unit),
    private val paramsButtonClick: ((item: ItemViewModel, view: WeakReference<View>) -> Unit)?,
    private val initButtons: (item: ItemViewModel, actionButton: WeakReference<MaterialButton>?, wishlistButton: WeakReference<MaterialButton>?, removeButtons: Boolean) -> Unit,
    var contentType: ContentType = ContentType.UNKNOWN,
    var disposableManager: DisposableManager? = null,
    private val fragmentTag: String
) : PagedListAdapter<ItemViewModel, ItemsListViewHolder>(
    diffUtilCallback
) {

    /**
     * Keyed by item id. A true value makes the next initButtons call get removeButtons = true, and
     * each retail bind resets the value to false.
     */
    private val initedButtons = hashMapOf<Int, Boolean>()
    /**
     * Read once per adapter from the build config, so every bind and purchase update of this
     * adapter takes the same branch.
     */
    private val isRetail = BuildConfig.TALSALOR_BUILD_TYPE == TalsalorBuildType.RETAIL

    init {
        // RecyclerView throws IllegalStateException if stable ids are switched after observers are
        // registered, so this runs in init before the adapter is attached.
        this.setHasStableIds(true)
    }

    override fun getItemId(position: Int): Long {
        // A paging placeholder is a null entry, so it gets NO_ID instead of an item id.
        return currentList?.get(position)?.id?.toLong() ?: RecyclerView.NO_ID
    }

    /**
     * Course rows depend on contentType: a COURSE in ALL_COURSES gives 3, in MY_COURSES gives 4,
     * and anywhere else gives 2. Placeholders and every other type give 5. Changing contentType
     * does not rebind rows that are already shown.
     */
    override fun getItemViewType(position: Int): Int {
        return when (currentList?.get(position)?.type) {
            ItemType.AUDIO -> 0
            ItemType.VIDEO -> 1
            ItemType.COURSE -> {
                when(contentType) {
                    ContentType.MY_COURSES -> 4
                    ContentType.ALL_COURSES -> 3
                    else -> 2
                }
            }
            else -> 5
        }
    }

    /**
     * These numbers must match getItemViewType; 5 and any unknown value fall through to the book
     * layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemsListViewHolder {
        return when (viewType) {
            0 -> ItemsListViewHolder(parent.inflate(R.layout.item_audio_itemslist))
            1 -> ItemsListViewHolder(parent.inflate(R.layout.item_video_itemslist))
            2 -> ItemsListViewHolder(parent.inflate(R.layout.item_course_itemslist_small))
            3 -> ItemsListViewHolder(parent.inflate(R.layout.item_course_itemslist_large))
            4 -> ItemsListViewHolder(parent.inflate(R.layout.item_course_itemslist_large_my_collection))
            else -> ItemsListViewHolder(parent.inflate(R.layout.item_book_itemslist))
        }
    }

    /**
     * Placeholder rows return early and keep whatever the holder showed before. Every lookup uses
     * ?. because each layout holds a different set of views, and views missing from a layout are
     * skipped.
     */
    override fun onBindViewHolder(holder: ItemsListViewHolder, position: Int) {
        val item = getItem(position) ?: return
        val itemView = holder.itemView
        // Layouts name the title and creators views differently, so both ids are filled.
        itemView.findViewById<TextView>(R.id.title)?.apply {
            text = item.name
        }
        itemView.findViewById<AppCompatTextView>(R.id.item_title)?.apply {
            text = item.name
        }
        itemView.findViewById<TextView>(R.id.creators)?.apply {
            text = item.creatorsString
        }
        itemView.findViewById<AppCompatTextView>(R.id.item_author)?.apply {
            text = item.creatorsString
        }
        itemView.findViewById<TextView>(R.id.category)?.setVisible(false)

        // The overlay shows only while progress is strictly between 0 and 99.9 and the type is not
        // "2" or "3". For example, 45 with type "0" shows it, and 99.95 hides it.
        // updateItemDownloadProgress sets progress to 0 for types other than "0" and "1", which
        // hides it.
        if (item.downloadOrUnzipProgress > 0.0f && item.downloadOrUnzipProgress < 99.9f && item.downloadOrUnzipProgressType != "2" && item.downloadOrUnzipProgressType != "3") {
            itemView.findViewById<FrameLayout>(R.id.itemBackgroundForLoading)?.setVisible(true)
            itemView.findViewById<CircularProgressIndicator>(R.id.circularItemLoaderProgress)?.setVisible(true)
            // The text adapter is replaced only while it is still the default, so later binds of
            // the same view skip this step.
            if (itemView.findViewById<CircularProgressIndicator>(R.id.circularItemLoaderProgress)?.progressTextAdapter is DefaultProgressTextAdapter) {
                itemView.findViewById<CircularProgressIndicator>(R.id.circularItemLoaderProgress)?.progressTextAdapter = MyProgressTextAdapter()
            }

            itemView.findViewById<CircularProgressIndicator>(R.id.circularItemLoaderProgress)?.setCurrentProgress(item.downloadOrUnzipProgress.toDouble())
        } else {
            itemView.findViewById<FrameLayout>(R.id.itemBackgroundForLoading)?.setVisible(false)
            itemView.findViewById<CircularProgressIndicator>(R.id.circularItemLoaderProgress)?.setVisible(false)
        }

        // Holders are recycled, so the badge is hidden and its click cleared first. Otherwise the
        // previous item's badge and toast would stay. Both come back only when the new badge image
        // loads.
        itemView.findViewById<ImageView>(R.id.badge_icon)?.setVisible(false)
        itemView.findViewById<ImageView>(R.id.badge_icon)?.setOnClickListener(null)
        item.badges.firstOrNull()?.let { badge ->
            itemView.findViewById<ImageView>(R.id.badge_icon)?.apply {
                val url = badge.images.firstOrNull()?.url ?: ""
                load(url, fragmentTag) {
                    success {
                        itemView.findViewById<ImageView>(R.id.badge_icon)?.setOnClickListener {
                            Toast.makeText(itemView.context, badge.name, Toast.LENGTH_SHORT).show()
                        }
                        itemView.findViewById<ImageView>(R.id.badge_icon)?.setVisible(true)
                    }
                    error {
                        itemView.findViewById<ImageView>(R.id.badge_icon)?.setVisible(false)
                    }
                }
            }
        }

        val isCourse = item.type == ItemType.COURSE
        // Course-specific content types use the large layouts, so the text badge is shown only for
        // courses listed elsewhere.
        val showBadge = isCourse && contentType != ContentType.MY_COURSES && contentType != ContentType.ALL_COURSES
        itemView.findViewById<TextView>(R.id.tv_course_badge)?.setVisible(showBadge)

        // The smallest cover image is enough for a list row
        val im = item.images.minByOrNull { it.width }?.url ?: ""
        itemView.findViewById<ImageView>(R.id.cover_image)?.apply {
            // Documents and courses get their own crop; other types keep load's default. The
            // item-type badge is loaded only after the cover succeeds. On error nothing changes,
            // so the badge area keeps its earlier state.
            load(im, fragmentTag) {
                when {
                    item.type == ItemType.DOCUMENT -> endCrop()
                    item.type == ItemType.COURSE -> centerCrop()
                }
                success {
                    itemView.findViewById<FrameLayout>(R.id.book_item_type_layout)?.apply {
                        this.loadItemTypeBadge(item.type, itemView.findViewById<ImageView>(R.id.book_item_type_icon), contentType, fragmentTag)
                    }
                }
                error {
                }
            }
        }

        itemView.findViewById<MaterialButton>(R.id.custom_download_button)?.setVisible(isRetail)

        if (isRetail) {
            // The buttons are initialized in full only on the first bind of an item
            if(initedButtons[item.id] == null) {
                initedButtons[item.id] = true
            }
            // Traced for id 7: on the first bind there is no key, so it is set to true,
            // initButtons gets removeButtons = true, and then the value becomes false. Every later
            // bind of id 7 passes false.
            initButtons(item, WeakReference<MaterialButton>(itemView.findViewById<MaterialButton>(R.id.custom_download_button)), null, initedButtons[item.id] ?: false)
            initedButtons[item.id] = false
        }

        // The listener is replaced on every bind, so the tap always opens the item currently
        // bound.
        itemView.findViewById<ConstraintLayout>(R.id.single_item_line_layout)?.setOnClickListener {
            showItemCard(item)
        }

        when (item.type) {
            ItemType.GAME,
            ItemType.TEST -> {
                itemView.findViewById<AppCompatImageButton>(R.id.params_button)?.setVisible(false)
            }
            else -> {
                itemView.findViewById<AppCompatImageButton>(R.id.params_button)?.setVisible(true)
                // Long press and the params button both report the item and a weak reference to
                // the view that was pressed.
                itemView.findViewById<ConstraintLayout>(R.id.single_item_line_layout)?.setOnLongClickListener {
                    paramsButtonClick?.invoke(item, WeakReference<View>(it))
                    true
                }
                itemView.findViewById<AppCompatImageButton>(R.id.params_button)?.setOnClickListener {
                    paramsButtonClick?.invoke(item, WeakReference<View>(it))
                }
            }
        }
    }

    /**
     * The row is matched by inAppId, not by id, and the first match wins. If no row matches,
     * nothing happens, and initButtons is not called either. The purchase flags are copied into
     * the list's own model so the redraw reflects them.
     */
    fun onPurchaseComplete(itemViewModel: ItemViewModel, actionButton: WeakReference<MaterialButton>?, wishlistButton: WeakReference<MaterialButton>?, success: Boolean, pending: Boolean) {
        currentList?.mapIndexed { index, item -> Pair(index, item) }?.find { it.second.inAppId == itemViewModel.inAppId }?.let { (pos, mod) ->
            if (isRetail) {
                initButtons(itemViewModel, actionButton, wishlistButton, false)
            }
            mod.purchased = itemViewModel.purchased
            mod.pending = itemViewModel.pending

            if (success && !pending) {
                downloadBook?.invoke(mod.id)
            }
            notifyItemChanged(pos)
        }
    }

    /**
     * Type "0" or "1" marks the item as downloading, "2" as downloaded, and "3" to "5" as neither.
     * Any other type leaves both flags as they were.
     */
    fun updateItemDownloadProgress(itemId: Int, progress: Float, progressType: String) {
        currentList?.mapIndexed { index, item -> Pair(index, item) }?.find { it.second.id == itemId }?.let { (pos, mod) ->
            when (progressType) {
                "0" -> {
                    mod.apply {
                        downloaded = false
                        downloading = true
                    }
                }
                "1" -> {
                    mod.apply {
                        downloaded = false
                        downloading = true
                    }
                }
                "2" -> {
                    mod.apply {
                        downloaded = true
                        downloading = false
                    }
                }
                "3",
                "4",
                "5" -> {
                    mod.apply {
                        downloaded = false
                        downloading = false
                    }
                }
                else -> {
                }
            }

            // A hybrid item goes through two stages, each taking half of the progress bar
            val newProgress = if (mod.type == ItemType.HYBRID) {
                if (progressType == "0") {
                    progress/2
                } else if (progressType == "1") {
                    progress/2 + 50
                } else {
                    0.0f
                }
            } else {
                if (progressType == "0" || progressType == "1") {
                    progress
                } else {
                    0.0f
                }
            }
            // The type is stored too, because onBindViewHolder checks it to decide whether the
            // overlay shows.
            mod.downloadOrUnzipProgressType = progressType
            mod.downloadOrUnzipProgress = newProgress
            notifyItemChanged(pos)
        }
    }

    /**
     * The row is matched by id, and the model in currentList is updated in place rather than
     * replaced with the new object.
     */
    fun updateItem(itemModel: ItemViewModel) {
        currentList?.mapIndexed { index, item -> Pair(index, item) }?.find { it.second.id == itemModel.id }?.let { (pos, mod) ->
            mod.updateFrom(itemModel)
            notifyItemChanged(pos)
        }
    }
}
