/*
 * Shows a vertical list of showcase groups in which each row is a banner carousel, an event card
 * or a horizontal list of items backed by its own child adapter. Each assignment to groups hands
 * the old and new lists to autoNotify, which compares groups by uniqueId and by content.
 * updateGroup, updateItem and the progress methods change group models in place and push the
 * change to cached child adapters, or they reassign groups to remove, add or re-sort rows. Child
 * adapters are held weakly per group id in childAdapters, and horizontal scroll states per group
 * id in scrollStates. The last bound banner pager and its adapter are also held weakly so that
 * showNextBanner can advance the carousel.
 */
package ru.talsalor.component.showcase.adapters

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Parcelable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.viewpager2.widget.ViewPager2
import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper
import com.google.android.material.card.MaterialCardView
import java.lang.ref.WeakReference
import kotlin.properties.Delegates
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.textColor
import ru.talsalor.TalsalorApp
import ru.talsalor.R
import ru.talsalor.component.banner_new.BannerAdapter
import ru.talsalor.component.showcase.common.MarginItemDecoration
import ru.talsalor.data.model.domain.FullOfferModel
import ru.talsalor.data.model.domain.ItemProgressModel
import ru.talsalor.data.model.presentation.AbstractGroupModel
import ru.talsalor.data.model.presentation.BannerGroupModel
import ru.talsalor.data.model.presentation.BannerModel
import ru.talsalor.data.model.presentation.EventModel
import ru.talsalor.data.model.presentation.ItemGroupModel
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.domain.common.ContentType
import ru.talsalor.domain.common.ItemType
import ru.talsalor.extension.autoNotify
import ru.talsalor.extension.deepEqualTo
import ru.talsalor.extension.getScreenWidthInPixels
import ru.talsalor.extension.inflate
import ru.talsalor.extension.isOnScreen
import ru.talsalor.extension.isTablet
import ru.talsalor.other.rx.DisposableManager

/**
 * The callbacks are forwarded to the child adapters and the BannerAdapter built during binding, or
 * are invoked from listeners set on the rows. fragmentTag is passed unchanged to every child
 * adapter this class creates.
 */
class AbstractGroupAdapter(
        private var itemClick: (ItemViewModel, Boolean) -> Unit,
        private var categoryClick: (Int?, ContentType, groupTitle: String) -> Unit,
        private var bannerClick: ((BannerModel) -> Unit)? = null,
        private var eventClick: (() -> Unit)? = null,
        private var bannerTouch: ((isTouched: Boolean) -> Unit)? = null,
        private val paramsButtonClick: ((ItemViewModel, WeakReference<View>) -> Unit)? = null,
        private var playClick: ((ItemViewModel) -> Unit)? = null,
        private var startDownloadBook: ((Int) -> Unit)? = null,
        private var stopDownloadBook: ((Int) -> Unit)? = null,
        private val onError: ((Boolean) -> Unit)? = null,
        private var fragmentTag: String,
        private var postViewAction: (() -> Unit) -> Unit
) : RecyclerView.Adapter<AbstractGroupAdapter.ShowcaseMainViewHolder>() {
    /**
     * View type ids returned by getItemViewType and turned into layouts by onCreateViewHolder. The
     * numbers only need to be distinct, so the gaps between them have no effect.
     */
    companion object {
        //View types
        const val AUDIO_DOCUMENTS = 0
        const val VIDEO_DOCUMENTS = 1
        const val BANNER = 2
        const val LAST_CONSUMED_ITEMS = 3
        const val BOOK_SHOWCASE = 8
        const val AUDIO_MY_COLLECTION = 9
        const val VIDEO_MY_COLLECTION = 10
        const val BOOK_MY_COLLECTION = 11
        const val BOOK_MY_COLLECTION_SEARCHED_ITEMS = 12
        const val COURSE_SHOWCASE = 16
        const val COURSE_MY_COLLECION = 17
        const val GAME_SHOWCASE = 19
        const val TEST_SHOWCASE = 20
        const val EVENT_VIEW = 21

        //banner adapter positions
        const val ROUND_MAX_POSITION = 20

    }

    /**
     * Stable ids pair with getItemId, which returns each group's uniqueId, so uniqueId must be
     * unique across the list.
     */
    init {
        setHasStableIds(true)
    }

    /**
     * Read once from the application instance when the adapter is built, then applied to the
     * open-all label on every item-group bind. A new value reaches only rows bound after the
     * change.
     */
    var accentColor = ContextCompat.getColor(TalsalorApp.instance, R.color.accent)
    /**
     * When non-null, its titles take the place of the resource strings for MY_DOCUMENTS and
     * ALL_DOCUMENTS in getTitle.
     */
    var offerTitles: FullOfferModel.OfferTitlesModel? = null
    var disposableManager: DisposableManager? = null

    /**
     * Assignments in updateGroup trigger this observer, but in-place changes to a group's items or
     * banners do not, so those paths notify rows or child adapters themselves.
     */
    var groups: List<AbstractGroupModel> by Delegates.observable(listOf()) { _, oldValue, newValue ->
        val diffCallback = { a: AbstractGroupModel, b: AbstractGroupModel -> a.uniqueId == b.uniqueId }
        // Content test: banner lists and item lists are compared deeply, and any other pair uses
        // equals. For example, two ItemGroupModels that share a uniqueId but differ in one item
        // count as changed.
        val contentCallback = { a: AbstractGroupModel, b: AbstractGroupModel ->
            when {
                a is BannerGroupModel && b is BannerGroupModel -> a.banners deepEqualTo b.banners
                a is ItemGroupModel && b is ItemGroupModel -> a.items deepEqualTo b.items
                else -> a == b
            }
        }
        autoNotify(oldValue, newValue, diffCallback, contentCallback)
    }
    /**
     * Maps a group uniqueId to the saved state of its horizontal layout manager. Entries are
     * written in onViewRecycled and read in both list binders, and they are only added or
     * overwritten here.
     */
    private val scrollStates = HashMap<Int, Parcelable>()
    private var allowLongClick = true

    /**
     * Maps a group uniqueId to the child adapter last bound for it. The weak reference can come
     * back null after a row's adapter is collected, and then updates for that group skip the child
     * adapter.
     */
    private var childAdapters = HashMap<Int, WeakReference<RecyclerView.Adapter<*>>>()

    /**
     * Saves the horizontal scroll state of a row as it leaves the screen, keyed by group id, so
     * the next bind of that group can restore it.
     */
    override fun onViewRecycled(holder: ShowcaseMainViewHolder) {
        val position = holder.adapterPosition
        // adapterPosition is -1 when the holder no longer maps to a row, for example after the
        // group was removed. The guard keeps groups from being indexed with it.
        if (groups.isNotEmpty() && position >= 0) {
            val groupId = groups[position].uniqueId
            // Banner and event layouts may have no items_list, so the lookup is null-safe and
            // nothing is stored for those rows.
            val rv = holder.itemView.findViewById<RecyclerView>(R.id.items_list)
            val state = rv?.layoutManager?.onSaveInstanceState()
            state?.let { scrollStates[groupId] = it }
        }
        super.onViewRecycled(holder)
    }

    /**
     * Searched and full variants of a content type share a view type, and several "my" collections
     * share BOOK_MY_COLLECTION. Any unlisted item content type, such as BESTSELLERS_BOOKS, falls
     * to BOOK_SHOWCASE. The outer when is used as an expression without else, so its three
     * branches cover every AbstractGroupModel subtype.
     */
    override fun getItemViewType(position: Int): Int {
        return when (val group = groups[position]) {
            is ItemGroupModel -> when (group.contentType) {
                ContentType.ALL_AUDIOS -> AUDIO_DOCUMENTS
                ContentType.SEARCHED_AUDIOS_IN_NET -> AUDIO_DOCUMENTS
                ContentType.ALL_VIDEOS -> VIDEO_DOCUMENTS
                ContentType.SEARCHED_VIDEOS_IN_NET -> VIDEO_DOCUMENTS
                ContentType.MY_AUDIOS -> AUDIO_MY_COLLECTION
                ContentType.MY_VIDEOS -> VIDEO_MY_COLLECTION
                ContentType.LAST_CONSUMED_ITEMS -> LAST_CONSUMED_ITEMS
                ContentType.SEARCHED_ITEMS_IN_DB -> BOOK_MY_COLLECTION_SEARCHED_ITEMS
                ContentType.SEARCHED_COURSES_IN_NET -> COURSE_SHOWCASE
                ContentType.ALL_COURSES -> COURSE_SHOWCASE
                ContentType.MY_COURSES -> COURSE_MY_COLLECION
                ContentType.GAMES -> GAME_SHOWCASE
                ContentType.TESTS -> TEST_SHOWCASE
                ContentType.MY_BOOKS_AND_HYBRIDS -> BOOK_MY_COLLECTION
                ContentType.MY_DOCUMENTS -> BOOK_MY_COLLECTION
                ContentType.WISHLIST -> BOOK_MY_COLLECTION
                ContentType.ARCHIVE -> BOOK_MY_COLLECTION
                else -> BOOK_SHOWCASE
            }
            is BannerGroupModel -> BANNER
            is EventModel -> EVENT_VIEW
        }
    }

    /**
     * Each view type inflates its own group layout, and an unknown value falls back to the book
     * showcase layout. The binder is chosen later by group type and content type, not by this view
     * type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShowcaseMainViewHolder {
        return when (viewType) {
            AUDIO_DOCUMENTS -> ShowcaseMainViewHolder(parent.inflate(R.layout.item_group_audio_showcase))
            VIDEO_DOCUMENTS -> ShowcaseMainViewHolder(parent.inflate(R.layout.item_group_video_showcase))
            BANNER -> ShowcaseMainViewHolder(parent.inflate(R.layout.banner_group_showcase))
            LAST_CONSUMED_ITEMS -> ShowcaseMainViewHolder(parent.inflate(R.layout.item_group_consumed))
            BOOK_SHOWCASE -> ShowcaseMainViewHolder(parent.inflate(R.layout.item_group_book_showcase))
            AUDIO_MY_COLLECTION -> ShowcaseMainViewHolder(parent.inflate(R.layout.item_group_audio_my_collection))
            VIDEO_MY_COLLECTION -> ShowcaseMainViewHolder(parent.inflate(R.layout.item_group_video_my_collection))
            BOOK_MY_COLLECTION -> ShowcaseMainViewHolder(parent.inflate(R.layout.item_group_book_my_collection))
            BOOK_MY_COLLECTION_SEARCHED_ITEMS -> ShowcaseMainViewHolder(parent.inflate(R.layout.item_group_book_my_collection_searched))
            COURSE_SHOWCASE -> ShowcaseMainViewHolder(parent.inflate(R.layout.item_group_course))
            COURSE_MY_COLLECION -> ShowcaseMainViewHolder(parent.inflate(R.layout.item_group_course_my_collection))
            GAME_SHOWCASE -> ShowcaseMainViewHolder(parent.inflate(R.layout.item_group_game_showcase))
            TEST_SHOWCASE -> ShowcaseMainViewHolder(parent.inflate(R.layout.item_group_test_showcase))
            EVENT_VIEW -> ShowcaseMainViewHolder(parent.inflate(R.layout.events_schedule))
            else -> ShowcaseMainViewHolder(parent.inflate(R.layout.item_group_book_showcase))
        }
    }

    /**
     * Converts uniqueId to the stable id expected by setHasStableIds, so a group keeps its id when
     * it moves after re-sorting.
     */
    override fun getItemId(position: Int): Long {
        return groups[position].uniqueId.toLong()
    }

    override fun getItemCount(): Int {
        return groups.size
    }

    /**
     * LAST_CONSUMED_ITEMS groups get the consumed-items carousel, and every other item group goes
     * through bindItemViewHolder.
     */
    override fun onBindViewHolder(holder: ShowcaseMainViewHolder, position: Int) {
        when (val group = groups[position]) {
            is BannerGroupModel -> bindBannerViewHolder(holder, group)
            is EventModel -> bindEventViewHolder(holder)
            is ItemGroupModel -> {
                when (group.contentType) {
                    ContentType.LAST_CONSUMED_ITEMS -> bindLastConsumedItemsViewHolder(holder, group)
                    else -> bindItemViewHolder(holder, group)
                }
            }
        }
    }

    /**
     * Plain holder with no cached views; the binders look up child views by id on each bind.
     */
    class ShowcaseMainViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Takes one of three paths. A group with no banners, no items or an invisible event is
     * removed. A group whose uniqueId is already present has its content copied into the existing
     * model. Otherwise the group is appended. The list is re-sorted by descending weight, where
     * ITEMS_BY_CATEGORY groups use their own weight and others use their content type's weight.
     * For example, weights 10 and 5 put the 10 first, and the stable sort keeps equal weights in
     * their previous order.
     */
    fun updateGroup(newGroup: AbstractGroupModel) {
        if ((newGroup as? BannerGroupModel)?.banners?.isEmpty() == true || (newGroup as? ItemGroupModel)?.items?.isEmpty() == true
                || (newGroup as? EventModel)?.visible == false){
            // Reassigns groups only when the group is present, so the observer runs only for a
            // real removal.
            val index = groups.indexOfFirst { it.uniqueId == newGroup.uniqueId }
            if (index != -1) {
                groups = groups.filter { it.uniqueId != newGroup.uniqueId }
            }
            // An empty group is never inserted, even when no group with its id exists.
            return
        }
        var isUpdated = false
        val tmpGroups = mutableListOf<AbstractGroupModel>()
        groups.forEachIndexed { index, oldGroup ->
            if (oldGroup.uniqueId == newGroup.uniqueId) {
                // The banner list is swapped inside the existing object, so the later reassignment
                // would compare that object with itself. The explicit notifyItemChanged is what
                // rebinds the carousel.
                if (oldGroup is BannerGroupModel && newGroup is BannerGroupModel) {
                    oldGroup.banners = newGroup.banners
                    notifyItemChanged(index)
                } else if (oldGroup is ItemGroupModel && newGroup is ItemGroupModel) {
                    // The new items go straight to the live child adapter instead of rebinding the
                    // row. If the adapter has been collected, only the model changes and the next
                    // bind reads it.
                    val childAdapter = childAdapters[newGroup.uniqueId]?.get()
                    when (childAdapter) {
                        is ShowcaseItemsAdapter -> childAdapter.itemsList = newGroup.items
                        is ShowcaseConsumedItemsAdapter -> childAdapter.itemsList = newGroup.items
                    }
                    // Keeps the model in step so that a later rebind or updateItem sees the new
                    // list.
                    oldGroup.items = newGroup.items
                }
                // Marks that a match was found, so the group is not appended below.
                isUpdated = true
            }
            // Every old group is kept as the same object, including the one just updated.
            tmpGroups.add(oldGroup)
        }
        /**
         * The sorted copy goes through the observer, which reports any moves caused by new
         * weights.
         */
        groups = tmpGroups.sortedByDescending {
            if (it is ItemGroupModel && it.contentType == ContentType.ITEMS_BY_CATEGORY) {
                it.weight
            } else it.contentType.weight
        }
        /**
         * Appending triggers a second reassignment and sort, so a new group lands at its weighted
         * position. Example: weights [10, 5] plus a new group of weight 7 give [10, 7, 5].
         */
        if (!isUpdated)
            groups = (groups.toMutableList() + newGroup).sortedByDescending {
                if (it is ItemGroupModel && it.contentType == ContentType.ITEMS_BY_CATEGORY) {
                    it.weight
                } else it.contentType.weight
            }
    }

    /**
     * Rebuilds the whole horizontal list on each bind: title, open-all label, layout manager, snap
     * helper, a fresh ShowcaseItemsAdapter and the restored scroll state. It finishes by tagging
     * the row view with its group.
     */
    private fun bindItemViewHolder(holder: ShowcaseMainViewHolder, group: ItemGroupModel) = with(holder.itemView) {
        // An explicit group title wins, and otherwise getTitle derives one from the content type.
        findViewById<TextView>(R.id.items_title).text = group.title ?: getTitle(context, group)
        findViewById<TextView>(R.id.open_all).textColor = accentColor

        val contentType = group.contentType
        // Accessibility description for the open-all label. Content types without a matching entry
        // get an empty string.
        val contentText = when (contentType) {
            ContentType.ALL_AUDIOS -> context.resources.getString(R.string.audio_items_open_all_content_description)
            ContentType.ALL_VIDEOS -> context.resources.getString(R.string.video_items_open_all_content_description)
            ContentType.ALL_COURSES -> context.resources.getString(R.string.course_items_open_all_content_description)
            ContentType.MY_AUDIOS -> context.resources.getString(R.string.audio_items_my_collection_open_all_content_description)
            ContentType.MY_VIDEOS -> context.resources.getString(R.string.video_items_my_collection_open_all_content_description)
            ContentType.MY_COURSES -> context.resources.getString(R.string.course_items_my_collection_open_all_content_description)
            ContentType.MY_BOOKS_AND_HYBRIDS -> context.resources.getString(R.string.books_my_collection_open_all_content_description)
            ContentType.MY_DOCUMENTS -> context.resources.getString(R.string.documents_my_collection_open_all_content_description)
            ContentType.WISHLIST -> context.resources.getString(R.string.wishlist_open_all_content_description)
            ContentType.BESTSELLERS_BOOKS -> context.resources.getString(R.string.bestsellers_open_all_content_description)
            ContentType.MOST_READABLE_BOOKS -> context.resources.getString(R.string.popular_open_all_content_description)
            ContentType.NEW_BOOKS -> context.resources.getString(R.string.novelty_open_all_content_description)
            ContentType.ALL_DOCUMENTS -> context.resources.getString(R.string.documents_open_all_content_description)
            ContentType.GAMES -> context.resources.getString(R.string.game_items_open_all_description)
            ContentType.TESTS -> context.resources.getString(R.string.test_items_open_all_description)
            else -> ""
        }
        findViewById<TextView>(R.id.open_all).contentDescription = contentText
        // The title is worked out again at click time, and group.id may be null when passed to
        // categoryClick.
        findViewById<TextView>(R.id.open_all).setOnClickListener {
            val groupTitle = group.title ?: getTitle(context, group)
            categoryClick(group.id, group.contentType, groupTitle)
        }

        findViewById<RecyclerView>(R.id.items_list).setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(findViewById<RecyclerView>(R.id.items_list).context, LinearLayoutManager.HORIZONTAL, false)
        GravitySnapHelper(Gravity.START).attachToRecyclerView(findViewById(R.id.items_list))
        // Asks the horizontal layout manager to prefetch five items when the row is about to
        // appear inside the outer list.
        layoutManager.initialPrefetchItemCount = 5
        (findViewById<RecyclerView>(R.id.items_list).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        findViewById<RecyclerView>(R.id.items_list)?.apply {
            this.layoutManager = layoutManager
            // Child item taps always reach itemClick with false as the second argument. The
            // consumed-items row passes itemClick through unchanged.
            val adapter = ShowcaseItemsAdapter(group.contentType, {
                itemClick(it, false)
            }, paramsButtonClick, startDownloadBook, stopDownloadBook, fragmentTag)
            adapter.itemsList = group.items
            // Registers this bind's adapter for the group, replacing any earlier one, so later
            // updates go to the list now on screen.
            childAdapters[group.uniqueId] = WeakReference(adapter)
            val orientation = (layoutManager as LinearLayoutManager).orientation
            // A recycled row keeps its decorations, so the margin is added only when none is
            // present. Without the check, the spacing would grow on every rebind.
            MarginItemDecoration(orientation, context.resources.getDimension(R.dimen.default_items_showcase_padding).toInt()).let {
                if (itemDecorationCount == 0) {
                    addItemDecoration(it)
                }
            }
            this.adapter = adapter
        }
        // Restores the saved offset for this group. Without a saved state, the list is scrolled to
        // the start so a recycled row does not keep another group's position.
        val groupId = groups[holder.adapterPosition].uniqueId
        val state = scrollStates[groupId]
        if (state != null) {
            holder.itemView.findViewById<RecyclerView>(R.id.items_list)?.layoutManager?.onRestoreInstanceState(state)
        } else holder.itemView.findViewById<RecyclerView>(R.id.items_list)?.layoutManager?.scrollToPosition(0)
        tag = group
    }

    /**
     * Wires only the card click, and a null eventClick makes the tap do nothing.
     */
    private fun bindEventViewHolder(holder: ShowcaseMainViewHolder) {
        holder.itemView.findViewById<MaterialCardView>(R.id.event_layout)?.setOnClickListener {
            eventClick?.invoke()
        }
    }

    /**
     * Updates every item with this id in non-consumed item groups. Codes "0" and "1" mark the item
     * as downloading, "2" as downloaded, and "3" to "5" as neither; any other code leaves both
     * flags unchanged. Progress is scaled into one bar. For example, a hybrid at 40 gives 20 under
     * "0" and 70 under "1", a non-hybrid at 40 gives 40, and every other code gives 0.
     */
    fun updateItemDownloadProgress(itemId: Int, progress: Float, progressType: String) {
        groups.filter { group ->
            group.contentType != ContentType.LAST_CONSUMED_ITEMS &&
                    (group as? ItemGroupModel)?.items?.find { it.id == itemId } != null
        }.forEach { group ->
            val item = (group as ItemGroupModel).items.find { it.id == itemId }
            item?.let {
                // Declared without a value and assigned once by the if-expression below, so every
                // branch must yield a number.
                val value: Float
                when (progressType) {
                    "0", "1" -> {
                        it.downloaded = false
                        it.downloading = true
                    }
                    "2" -> {
                        it.downloaded = true
                        it.downloading = false
                    }
                    "3", "4", "5" -> {
                        it.downloaded = false
                        it.downloading = false
                    }
                }
                // A hybrid item is downloaded and then unzipped, each stage filling half of the progress
                value = if (it.type == ItemType.HYBRID) {
                    when (progressType) {
                        "0" -> progress / 2
                        "1" -> 50f + progress / 2
                        else -> 0f
                    }
                } else {
                    when (progressType) {
                        "0", "1" -> progress
                        else -> 0f
                    }
                }
                // The model is written before the child adapter is called, so the adapter reads
                // the new type and progress from the item it receives.
                it.downloadOrUnzipProgressType = progressType
                it.downloadOrUnzipProgress = value

                // Only ShowcaseItemsAdapter rows get the live progress. Consumed rows are already
                // left out by the filter above.
                val adapter = childAdapters[group.uniqueId]?.get()
                (adapter as? ShowcaseItemsAdapter)?.updateItemDownloadProgress(item)
            }
        }
    }

    /**
     * Fallback title used when a group has no explicit title. Content types not listed give an
     * empty string.
     */
    private fun getTitle(context: Context, itemGroupModel: ItemGroupModel) = when (itemGroupModel.contentType) {
        // The consumed row is named after the type of its first item. An empty list or an unlisted
        // item type falls back to the reading-now string.
        ContentType.LAST_CONSUMED_ITEMS -> {
            itemGroupModel.items.firstOrNull()
                    ?.let {
                        when (it.type) {
                            ItemType.BOOK -> context.resources.getString(R.string.my_collection_2_reading_now)
                            ItemType.AUDIO, ItemType.HYBRID -> context.resources.getString(R.string.my_collection_4_listening_now)
                            ItemType.VIDEO -> context.resources.getString(R.string.my_collection_5_watching_now)
                            ItemType.COURSE -> context.resources.getString(R.string.my_collection_3_completing_now)
                            else -> null
                        }
                    }
                    ?: context.resources.getString(R.string.my_collection_2_reading_now)
        }
        ContentType.SEARCHED_ITEMS_IN_DB -> context.resources.getString(R.string.search_3_in_my_collection)
        ContentType.ALL_AUDIOS -> context.resources.getString(R.string.vitrina_1_audiobooks)
        ContentType.SEARCHED_AUDIOS_IN_NET -> context.resources.getString(R.string.search_3_audios)
        ContentType.ALL_VIDEOS -> context.resources.getString(R.string.vitrina_1_videos)
        ContentType.SEARCHED_VIDEOS_IN_NET -> context.resources.getString(R.string.search_3_videos)
        ContentType.ALL_COURSES -> context.resources.getString(R.string.vitrina_1_courses)
        ContentType.SEARCHED_COURSES_IN_NET -> context.resources.getString(R.string.search_3_courses)
        ContentType.MY_AUDIOS -> context.resources.getString(R.string.my_collection_2_my_audiobooks)
        ContentType.MY_VIDEOS -> context.resources.getString(R.string.my_collection_2_my_videos)
        ContentType.MY_COURSES -> context.resources.getString(R.string.my_collection_2_my_courses)
        ContentType.MY_BOOKS_AND_HYBRIDS -> context.resources.getString(R.string.my_collection_2_my_books)
        // A title from the offer overrides the resource string when present.
        ContentType.MY_DOCUMENTS -> offerTitles?.myDocumentsTitle ?: context.resources.getString(R.string.title_activity_my_documents)
        ContentType.WISHLIST -> context.resources.getString(R.string.my_collection_2_my_favourites)
        ContentType.ARCHIVE -> context.resources.getString(R.string.my_collection_2_my_archive)
        ContentType.GAMES -> context.resources.getString(R.string.vitrina_1_games)
        ContentType.TESTS -> context.resources.getString(R.string.vitrina_1_tests)
        ContentType.BESTSELLERS_BOOKS -> context.resources.getString(R.string.vitrina_1_bestsellers)
        ContentType.MOST_READABLE_BOOKS -> context.resources.getString(R.string.vitrina_1_popular)
        ContentType.NEW_BOOKS -> context.resources.getString(R.string.vitrina_1_latest)
        ContentType.ALL_DOCUMENTS -> offerTitles?.allDocumentsTitle
                ?: context.resources.getString(R.string.title_activity_all_documents)
        ContentType.COLLECTIONS -> context.resources.getString(R.string.vitrina_1_collections)
        ContentType.RECOMMENDATIONS -> context.resources.getString(R.string.vitrina_1_recommendations)
        ContentType.SEARCHED_BOOKS_IN_NET -> context.resources.getString(R.string.search_3_books)
        ContentType.SEARCHED_DOCUMENTS_IN_NET -> context.resources.getString(R.string.search_3_documents)
        else -> ""
    }

    /**
     * Sends reading progress to every live child adapter of every item group. The group models
     * themselves are not changed here.
     */
    fun updateItemReadingProgressInfo(itemProgress: ItemProgressModel) {
        groups.forEach { group ->
            if (group is ItemGroupModel) {
                val adapter = childAdapters[group.uniqueId]?.get()
                (adapter as? ShowcaseItemsAdapter)?.updateItemReadingProgress(itemProgress)
                (adapter as? ShowcaseConsumedItemsAdapter)?.updateItemReadingProgress(itemProgress)
            }
        }
    }

    /**
     * Copies the new state into every item with this id across item groups, then refreshes the
     * child adapters. In the consumed row, an item that is not downloaded and is not a course is
     * removed instead of updated.
     */
    fun updateItem(itemModel: ItemViewModel) {
        var needUpdateConsumed = false
        var itemToDeleteFromConsumed = -1
        // The consumed group's removal is kept for after the loop, so groups is not replaced while
        // it is still being iterated and runs after the model list is filtered.
        var deleteGroupAction: (() -> Unit)? = null

        groups.forEach { oldGroup ->
            if (oldGroup is ItemGroupModel) {
                oldGroup.items.filter { it.id == itemModel.id }.forEach { item ->
                    item.updateFrom(itemModel)
                    val childAdapter = childAdapters[oldGroup.uniqueId]?.get()
                    when (childAdapter) {
                        is ShowcaseItemsAdapter -> childAdapter.updateItem(itemModel)
                        is ShowcaseConsumedItemsAdapter -> {
                            // The child adapter drops the item at once, and the id is recorded so
                            // the backing model can be filtered below.
                            if (!itemModel.downloaded && itemModel.type != ItemType.COURSE) {
                                childAdapter.deleteItem(itemModel)
                                needUpdateConsumed = true
                                itemToDeleteFromConsumed = itemModel.id
                            } else {
                                childAdapter.updateItem(itemModel)
                            }
                            // Once the consumed list is empty, updateGroup is handed a new group
                            // built only from the consumed content type, which sends it down the
                            // removal path.
                            if (childAdapter.itemsList.isEmpty())
                                deleteGroupAction = { updateGroup(ItemGroupModel(contentType = ContentType.LAST_CONSUMED_ITEMS)) }
                        }
                    }
                }
            }
        }
        // Filters the model as well as the adapter, so a later rebind of the consumed row does not
        // bring the removed item back. Only the first consumed group is changed, and only the last
        // recorded id is used.
        if (needUpdateConsumed && itemToDeleteFromConsumed != -1) {
            val lastConsumedGroup = groups.find { group ->
                group.contentType == ContentType.LAST_CONSUMED_ITEMS && group is ItemGroupModel
            } as? ItemGroupModel
            lastConsumedGroup?.let { group -> group.items = group.items.filterNot { it.id == itemToDeleteFromConsumed } }
        }

        deleteGroupAction?.invoke()
    }

    /**
     * Sizes the banner pager so that neighbouring pages show inside its side padding. Page share =
     * base share plus densityDpi/160 × 0.03, using integer division. For example, at 480 dpi the
     * extra share is 0.09, a tablet in portrait gets 0.77, and a 1000 px screen gives 230 px of
     * padding on each side. Phones in portrait get 1.0 and therefore zero padding.
     */
    private fun bindBannerViewHolder(holder: ShowcaseMainViewHolder, showcaseListItem: BannerGroupModel) = with(holder.itemView) {
        val bannerAdapter = BannerAdapter(showcaseListItem.banners, bannerClick, bannerTouch, fragmentTag)
        // Only the most recently bound banner row is remembered, and it is held weakly so the
        // adapter does not keep a detached pager alive.
        this@AbstractGroupAdapter.bannerViewPager = WeakReference(findViewById<ViewPager2>(R.id.banner_view_pager))

        val isPortrait = resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        val displayMetricsInt = resources.displayMetrics.densityDpi / 160
        var pagerWidthPercents = displayMetricsInt * 0.03

        // Samsung devices on Android M or lower get an extra 0.03 of page share.
        val samsung = Build.MANUFACTURER.toLowerCase() == "samsung"
        if (samsung && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            pagerWidthPercents += 0.03
        }
        val isTablet = context.isTablet()
        // Share of the screen width taken by one banner page; phones in portrait show it full width
        val currentWidthPercent = if (isTablet) {
            (if (isPortrait) 0.68 else 0.625) + pagerWidthPercents
        } else {
            if (isPortrait) 1.0 else 0.68 + pagerWidthPercents
        }

        val screenWidth = context.getScreenWidthInPixels().toDouble()
        findViewById<ViewPager2>(R.id.banner_view_pager).horizontalPadding = (screenWidth - screenWidth * currentWidthPercent).toInt()

        // Three pages are kept laid out on each side, and the inner RecyclerView no longer clips
        // its children, so neighbouring pages can draw into the padding.
        findViewById<ViewPager2>(R.id.banner_view_pager).offscreenPageLimit = 3
        // The ViewPager2's internal RecyclerView is found as its first RecyclerView child. If none
        // is found, the clip, start-position and scroll-listener steps are skipped.
        val recycledView: RecyclerView? = findViewById<ViewPager2>(R.id.banner_view_pager).children.firstOrNull {
            it is RecyclerView
        } as? RecyclerView

        recycledView?.clipChildren = false
        findViewById<ViewPager2>(R.id.banner_view_pager).orientation = ViewPager2.ORIENTATION_HORIZONTAL
        findViewById<ViewPager2>(R.id.banner_view_pager).adapter = bannerAdapter

        val pageMargin = resources.getDimensionPixelOffset(R.dimen.viewpager_page_margin)
        val offset = resources.getDimensionPixelOffset(R.dimen.viewpager_offset)
        this@AbstractGroupAdapter.bannerAdapter = WeakReference(bannerAdapter)

        recycledView?.apply {
            // Starts from the middle of the carousel's positions so it can also be swiped
            // backwards. Example: 3 banners × 20 / 2 = position 30.
            layoutManager?.scrollToPosition(showcaseListItem.banners.size * ROUND_MAX_POSITION / 2)
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    // Reports true while the user drags and false for idle or settling, so a drag
                    // can be told apart from an automatic page change.
                    bannerTouch?.invoke(newState == 1) // 1 - dragging
                }
            })
        }
    }

    /**
     * Set on each banner bind and read by showNextBanner.
     */
    private var bannerViewPager: WeakReference<ViewPager2>? = null

    private var bannerAdapter: WeakReference<BannerAdapter>? = null

    /**
     * Builds the consumed-items carousel. It snaps items to the start on tablets and to the center
     * on phones, prefetches two items, and keeps the row title in step with the item the user has
     * scrolled to.
     */
    private fun bindLastConsumedItemsViewHolder(holder: ShowcaseMainViewHolder, group: ItemGroupModel) = with(holder.itemView) {
        findViewById<TextView>(R.id.items_title)?.text = group.title ?: getTitle(context, group)

        findViewById<RecyclerView>(R.id.items_list).setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        if (context.isTablet()) {
            GravitySnapHelper(Gravity.START).attachToRecyclerView(findViewById(R.id.items_list))
        } else {
            GravitySnapHelper(Gravity.CENTER).attachToRecyclerView(findViewById(R.id.items_list))
        }
        layoutManager.initialPrefetchItemCount = 2
        (findViewById<RecyclerView>(R.id.items_list).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        findViewById<RecyclerView>(R.id.items_list)?.apply {
            this.layoutManager = layoutManager
            // A fresh adapter is made per bind and registered under the group id, which replaces
            // the previous weak reference.
            val bookListAdapter = ShowcaseConsumedItemsAdapter(group.contentType, itemClick, playClick, paramsButtonClick, startDownloadBook, fragmentTag)
            bookListAdapter.itemsList = group.items
            childAdapters[group.uniqueId] = WeakReference(bookListAdapter)
            adapter = bookListAdapter
        }
        val groupId = groups[holder.adapterPosition].uniqueId
        val state = scrollStates[groupId]
        // Unlike the other item rows, there is no explicit scroll to the start when no state is
        // saved.
        if (state != null) {
            holder.itemView.findViewById<RecyclerView>(R.id.items_list)?.layoutManager?.onRestoreInstanceState(state)
        }
        // On idle or drag start, the title is recomputed from the leading item. Phones prefer the
        // first fully visible item and use the first partly visible one when none is fully visible
        // (-1). Tablets always use the first visible item.
        findViewById<RecyclerView>(R.id.items_list).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE || newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    val rv = recyclerView.layoutManager as LinearLayoutManager
                    val tmpCompletePosition = rv.findFirstCompletelyVisibleItemPosition()
                    val tmpPosition = rv.findFirstVisibleItemPosition()
                    val position = if (!context.isTablet()) {
                        if (tmpCompletePosition != RecyclerView.NO_POSITION) {
                            tmpCompletePosition
                        } else {
                            tmpPosition
                        }
                    } else tmpPosition
                    // The cast holds because this row's adapter was set to a
                    // ShowcaseConsumedItemsAdapter above.
                    val adapter = findViewById<RecyclerView>(R.id.items_list).adapter as ShowcaseConsumedItemsAdapter
                    val currentTitle = adapter.getGroupTitleByCurrentVisibleItem(context, position)
                    findViewById<TextView>(R.id.items_title)?.text = currentTitle
                }
            }
        })
        // Tags the row view with the group it now shows.
        tag = group
    }

    fun hideBannerViewPager() {
    }

    /**
     * Advances the remembered banner pager by one page and wraps from the last page to 0. For
     * example, with 60 positions, page 59 goes to 0. It does nothing if either weak reference has
     * been cleared, if there are fewer than two positions, or if the pager is not on screen.
     */
    fun showNextBanner() {
        val adapter = bannerAdapter?.get() ?: return
        val vp = bannerViewPager?.get() ?: return
        if (adapter.itemCount < 2 || !vp.isOnScreen) return
        if (vp.currentItem != adapter.itemCount - 1) {
            vp.currentItem += 1
        } else {
            vp.currentItem = 0
        }
    }
}
