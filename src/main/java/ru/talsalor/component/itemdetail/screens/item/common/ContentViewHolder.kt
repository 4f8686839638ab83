/*
 * Binds the two row kinds of an item-detail list. The main row shows the title, creator and cover
 * image, a horizontal strip of related items, and a two-tab area that hosts child fragments. The
 * reviews row shows a vertical list of reviews. The sealed base declares four lifecycle hooks that
 * a RecyclerView adapter forwards. The main holder fills its views on bind, builds the tabs and
 * shows a tab fragment on attach, and removes every child fragment on detach. Tab fragments are
 * stored under string keys used as fragment tags and are switched with hide and show, while the
 * weakly held child fragment manager turns each fragment operation into a no-op once it is gone.
 */
package ru.talsalor.component.itemdetail.screens.item.common

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.beloo.widget.chipslayoutmanager.SpacingItemDecoration
import com.google.android.material.card.MaterialCardView
import com.google.android.material.tabs.TabLayout
import java.lang.ref.WeakReference
import ru.talsalor.R
import ru.talsalor.Screens
import ru.talsalor.component.itemdetail.common.AdapterImpl
import ru.talsalor.component.itemdetail.common.PersonReview
import ru.talsalor.data.model.domain.ImageModel
import ru.talsalor.data.model.domain.RelatedItemModel
import ru.talsalor.data.model.presentation.CategoryModel
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.domain.common.ContentType
import ru.talsalor.domain.common.ItemType
import ru.talsalor.extension.load
import ru.talsalor.extension.loadItemTypeBadge
import ru.talsalor.extension.setVisible
import ru.talsalor.presentation.global.BaseFragment

/**
 * The lifecycle hooks receive a holder parameter. MainContentViewHolder reads most of its views
 * through that parameter, but reads the cover views from its own constructor view;
 * ReviewsViewHolder uses only its own itemView.
 */
sealed class ContentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * One hook per matching RecyclerView.Adapter callback; both subclasses implement all four and
     * leave the unused ones empty.
     */
    abstract fun onBindViewHolder(holder: ContentViewHolder, position: Int)
    abstract fun onViewAttachedToWindow(holder: ContentViewHolder)
    abstract fun onViewDetachedFromWindow(holder: ContentViewHolder)
    abstract fun onViewRecycled(holder: ContentViewHolder)

    /**
     * currentItem and categoryModels are mutable, so a caller can point the holder at new data
     * before rebinding. A tab fragment is built from the values current when createTabFragment
     * runs, while an already-added fragment keeps the values it was built with.
     */
    class MainContentViewHolder(
        private val currentItemView: View,
        private val childFragmentManager: WeakReference<FragmentManager>,
        internal var currentItem: ItemViewModel,
        internal var categoryModels : List<CategoryModel>,
        private val onTagClick: (tagId: Int?, tagTitle: String) -> Unit,
        private val onRelatedItemClick: ((RelatedItemModel) -> Unit)? = null,
        private val fragmentTag: String,
    ) : ContentViewHolder(currentItemView) {

        // Tags under which tab fragments are added to and looked up in the child fragment manager;
        // setTab, createTabFragment and the tab listener all key on these exact strings.
        val annotationTabKey = "annotation"
        val contentTabKey = "item_content"
        val audioContentTabKey = "audio_content"

        // Binding fills only the static views and the related strip; the tab area is set up
        // separately, in onViewAttachedToWindow.
        override fun onBindViewHolder(holder: ContentViewHolder, position: Int) {
            defineMainContent(holder)
            defineRelatedItemsViewPager(holder)
        }

        override fun onViewAttachedToWindow(holder: ContentViewHolder) {
            defineTabLayout(holder)
        }

        // Clears the row's child fragments when it leaves the window; on a later attach, tab
        // fragments are created again as needed.
        override fun onViewDetachedFromWindow(holder: ContentViewHolder) = removeCurrentFragment()

        override fun onViewRecycled(holder: ContentViewHolder) {}

        // Each fragment is removed in its own transaction, committed asynchronously with
        // commitAllowingStateLoss, so the fragments leave the manager only when those queued
        // transactions run. A cleared manager makes the loop a no-op.
        private fun removeCurrentFragment() {
            childFragmentManager.get()?.fragments?.forEach {
                childFragmentManager.get()?.beginTransaction()?.remove(it)?.commitAllowingStateLoss()
            }
        }

        // Title and creator come straight from currentItem; the cover image is handled by
        // defineCoverImage.
        private fun defineMainContent(holder: ContentViewHolder) {
            with(holder.itemView) {
                findViewById<TextView>(R.id.itemTitle).text = currentItem.name
                defineCoverImage()
                findViewById<TextView>(R.id.itemCreator).text = currentItem.creatorsString
            }

        }

        private fun defineCoverImage() {
            // Audio items show the badge frame and take their card height from the
            // item_detail_main_content_image_max_height_audio dimension; every other type hides
            // the badge frame.
            when(currentItem.type) {
                ItemType.AUDIO -> {
                    currentItemView.findViewById<FrameLayout>(R.id.itemImageBadge).setVisible(true)
                    currentItemView.findViewById<MaterialCardView>(R.id.bookImageCard).requestLayout()
                    currentItemView.findViewById<MaterialCardView>(R.id.bookImageCard).layoutParams.height =
                        currentItemView.resources.getDimensionPixelSize(R.dimen.item_detail_main_content_image_max_height_audio)
                }
                else -> {
                    currentItemView.findViewById<FrameLayout>(R.id.itemImageBadge).setVisible(false)
                }
            }

            // Loads the URL of the widest image, or an empty string when there are no images,
            // passing fragmentTag to the loader. Documents are cropped with endCrop and courses
            // with centerCrop; other types keep the loader's default.
            currentItemView.findViewById<ImageView>(R.id.itemImage).load(checkImageForItemCover(currentItem.images)?.url ?: "", fragmentTag) {
                when (currentItem.type) {
                    ItemType.DOCUMENT -> endCrop()
                    ItemType.COURSE -> centerCrop()
                    else -> {}
                }
            }

            // The badge is always loaded with the UNKNOWN item type and UNKNOWN content type,
            // whatever currentItem.type is.
            currentItemView.findViewById<FrameLayout>(R.id.itemImageBadge).loadItemTypeBadge(
                ItemType.UNKNOWN,
                currentItemView.findViewById<ImageView>(R.id.itemImageBadgeIcon),
                ContentType.UNKNOWN,
                fragmentTag
            )
        }

        // Returns the image with the largest width, or null for an empty list. Ties keep the
        // earlier image, because only a strictly larger width replaces max. Example: widths 300,
        // 800, 800, 500 return the first 800-wide image.
        private fun checkImageForItemCover(images: List<ImageModel>): ImageModel? {
            if (images.isNullOrEmpty()) {
                return null
            }
            // Seeded with the first element; the iterator then starts from that same element, so
            // the scan still compares every image.
            var max = images[0]
            val imagesIterator = images.iterator()
            when {
                imagesIterator.hasNext() -> {
                    max = imagesIterator.next()     //first
                    while (imagesIterator.hasNext()) {
                        val next = imagesIterator.next()
                        if (max.width < next.width)
                            max = next
                    }
                }
            }

            return max
        }

        // With related items present, the strip is shown and given a fresh adapter and a
        // horizontal layout manager on every bind; without them, the strip is hidden.
        private fun defineRelatedItemsViewPager(holder: ContentViewHolder) {
            if (currentItem.relatedItems.isNotEmpty()) {
                // The first lambda reads context and findViewById from the receiver that
                // AdapterImpl supplies for each related-item row, then picks a label and an icon
                // from the item type.
                val relatedItemsRecyclerAdapter = AdapterImpl(
                    currentItem.relatedItems,
                    R.layout.item_detail_related_item,
                    R.layout.item_detail_related_item_empty,
                    { relatedItemModel: RelatedItemModel ->
                        val type: String
                        val icon: Drawable?
                        when (relatedItemModel.type) {
                            // A summary flag changes both label and icon for books, but only the
                            // label for videos and audio. Games, tests, collections, courses and
                            // unknown items all reuse the plain book icon.
                            ItemType.BOOK -> {
                                if (relatedItemModel.isSummary) {
                                    type = context.getString(R.string.item_type_summary)
                                    icon = ContextCompat.getDrawable(
                                        context,
                                        R.drawable.ic_type_related_item_book_summary
                                    )
                                } else {
                                    type = context.getString(R.string.item_type_book)
                                    icon = ContextCompat.getDrawable(
                                        context,
                                        R.drawable.ic_type_related_item_book
                                    )
                                }
                            }

                            ItemType.DOCUMENT -> {
                                type = context.getString(R.string.item_type_document)
                                icon = ContextCompat.getDrawable(
                                    context,
                                    R.drawable.ic_type_related_item_doc
                                )
                            }

                            ItemType.HYBRID -> {
                                type = context.getString(R.string.item_type_hybrid)
                                icon = ContextCompat.getDrawable(
                                    context,
                                    R.drawable.ic_type_related_item_hybrid
                                )
                            }

                            // A video summary gets its own label but keeps the same video icon as
                            // a plain video.
                            ItemType.VIDEO -> {
                                if (relatedItemModel.isSummary) {
                                    type =
                                        context.getString(R.string.item_type_video_summary)
                                } else {
                                    type = context.getString(R.string.item_type_video)
                                }

                                icon = ContextCompat.getDrawable(
                                    context,
                                    R.drawable.ic_type_related_item_video
                                )
                            }

                            // An audio summary uses the same generic summary label as a book
                            // summary, with the audio icon.
                            ItemType.AUDIO -> {
                                if (relatedItemModel.isSummary) {
                                    type =
                                        context.getString(R.string.item_type_summary)
                                } else {
                                    type = context.getString(R.string.item_type_audio)
                                }

                                icon = ContextCompat.getDrawable(
                                    context,
                                    R.drawable.ic_type_related_item_audio
                                )
                            }

                            ItemType.GAME -> {
                                type = context.getString(R.string.item_type_game)
                                icon = ContextCompat.getDrawable(
                                    context,
                                    R.drawable.ic_type_related_item_book
                                )
                            }

                            ItemType.TEST -> {
                                type = context.getString(R.string.item_type_test)
                                icon = ContextCompat.getDrawable(
                                    context,
                                    R.drawable.ic_type_related_item_book
                                )
                            }

                            ItemType.COLLECTION -> {
                                type = context.getString(R.string.item_type_collection)
                                icon = ContextCompat.getDrawable(
                                    context,
                                    R.drawable.ic_type_related_item_book
                                )
                            }

                            ItemType.COURSE -> {
                                type = context.getString(R.string.item_type_course)
                                icon = ContextCompat.getDrawable(
                                    context,
                                    R.drawable.ic_type_related_item_book
                                )
                            }

                            // This label is the literal text UNKNOWN rather than a string
                            // resource.
                            ItemType.UNKNOWN -> {
                                type = "UNKNOWN"
                                icon = ContextCompat.getDrawable(
                                    context,
                                    R.drawable.ic_type_related_item_book
                                )
                            }
                        }

                        // The icon goes into the bottom compound-drawable slot, below the label,
                        // and is set only when the drawable resolved to non-null.
                        with(findViewById<AppCompatTextView>(R.id.related_item_text_view)) {
                            this.setText(type)
                            icon?.let {
                                this.setCompoundDrawablesWithIntrinsicBounds(
                                    null,
                                    null,
                                    null,
                                    icon
                                )
                            }
                        }

                    },
                    {
                        // A row click passes the lambda's receiver, the clicked RelatedItemModel,
                        // to onRelatedItemClick; with no callback given, the click does nothing.
                        onRelatedItemClick?.invoke(this)
                    },
                    {}
                )
                holder.itemView.apply {
                    findViewById<RecyclerView>(R.id.related_items_recycler_view)?.setVisible(true)
                    findViewById<RecyclerView>(R.id.related_items_recycler_view)?.adapter =
                        relatedItemsRecyclerAdapter
                    findViewById<RecyclerView>(R.id.related_items_recycler_view)?.layoutManager =
                        LinearLayoutManager(
                            this.context,
                            LinearLayoutManager.HORIZONTAL,
                            false
                        )
                    // The count check stops repeated binds of the same view from stacking spacing
                    // decorations; the adapter and layout manager, by contrast, are simply
                    // replaced on each bind.
                    if (findViewById<RecyclerView>(R.id.related_items_recycler_view).itemDecorationCount == 0) {
                        findViewById<RecyclerView>(R.id.related_items_recycler_view).addItemDecoration(
                            SpacingItemDecoration(
                                context.resources.getDimensionPixelOffset(R.dimen.item_related_items_recycler_view_margin),
                                0
                            )
                        )
                    }
                }
            } else {
                holder.itemView.findViewById<RecyclerView>(R.id.related_items_recycler_view)?.setVisible(false)
            }
        }

        // Runs on every attach. It returns early for layouts without the tab bar, makes sure both
        // tabs exist, and replaces any earlier listener. It then shows either the tab whose
        // fragment is not hidden or the annotation tab.
        private fun defineTabLayout(holder: ContentViewHolder) {
            with(holder.itemView) {
                if (findViewById<TabLayout>(R.id.tabLayoutContent) == null)
                    return

                initTabs(findViewById(R.id.tabLayoutContent))

                // Attach can run many times for one view. Without clearing first, each attach
                // would add another listener, and a single tab switch would call setTab once per
                // listener.
                findViewById<TabLayout>(R.id.tabLayoutContent).clearOnTabSelectedListeners()
                findViewById<TabLayout>(R.id.tabLayoutContent).addOnTabSelectedListener(object :
                    TabLayout.OnTabSelectedListener {
                    // Position 0 maps to the annotation key. Any other position, including a null
                    // tab, maps to the audio content key for audio items and to the general
                    // content key for all other items.
                    override fun onTabSelected(tab: TabLayout.Tab?) {
                        val tabContainerId = findViewById<FrameLayout>(R.id.tabLayoutContainer).id

                        setTab(
                            tabContainerId,
                            when(tab?.position) {
                                0 -> annotationTabKey
                                else -> {
                                    when (currentItem.type) {
                                        ItemType.AUDIO -> audioContentTabKey
                                        else -> contentTabKey
                                    }
                                }
                            }
                        )
                    }

                    // Reselection uses the same mapping. It re-shows the tab's fragment if that
                    // fragment is not the visible one; otherwise setTab returns early.
                    override fun onTabReselected(tab: TabLayout.Tab?) {
                        val tabContainerId = findViewById<FrameLayout>(R.id.tabLayoutContainer).id

                        setTab(
                            tabContainerId,
                            when(tab?.position) {
                                0 -> annotationTabKey
                                else -> {
                                    when (currentItem.type) {
                                        ItemType.AUDIO -> audioContentTabKey
                                        else -> contentTabKey
                                    }
                                }
                            }
                        )
                    }

                    override fun onTabUnselected(tab: TabLayout.Tab?) {}
                })

                // The starting tab is the tag of the first child fragment that is not hidden, so a
                // tab already on screen stays. With no such fragment, or a tagless one, the
                // annotation key is used. This call does not change the tab bar's selected
                // position.
                val tabContainerId = findViewById<FrameLayout>(R.id.tabLayoutContainer).id
                setTab(
                    tabContainerId,
                    getCurrentTabFragment()?.tag ?: annotationTabKey
                )
            }
        }

        // Checks isHidden rather than isVisible, which setTab uses, so a fragment that was added
        // but has no visible view yet still counts. A fragment that is not a BaseFragment yields
        // null.
        private fun getCurrentTabFragment(): BaseFragment? {
            return childFragmentManager.get()?.fragments?.firstOrNull { !it.isHidden } as? BaseFragment
        }

        // Adds the annotation and contents tabs unless exactly two tabs exist already, so
        // reattaching the same view does not add duplicates. Titles fall back to empty text when
        // resources are unavailable.
        private fun initTabs(tabLayout: TabLayout?) {
            if (tabLayout?.tabCount != 2) {
                val annotationTabTitle = tabLayout?.resources?.getString(R.string.card_item_annotation) ?: ""
                val contentTabTitle = tabLayout?.resources?.getString(R.string.card_item_contents) ?: ""

                tabLayout?.addTab(tabLayout.newTab().setText(annotationTabTitle))
                tabLayout?.addTab(tabLayout.newTab().setText(contentTabTitle))
            }
        }

        // Shows the fragment stored under tabScreenKey and hides the currently visible one, all in
        // one transaction run at once by commitNowAllowingStateLoss, so later lookups see the
        // result. Example: with annotation visible and content picked for the first time, content
        // is added and annotation hidden. Switching back hides content and shows the stored
        // annotation fragment without recreating it.
        private fun setTab(tabLayoutContainerId: Int, tabScreenKey: String) {
            val fm: FragmentManager = childFragmentManager.get() ?: return
            val currentVisibleTabFragment = fm.fragments.firstOrNull { it.isVisible }
            val selectedTabFragment = fm.findFragmentByTag(tabScreenKey)

            // Nothing to do when the requested fragment is already the visible one.
            if (currentVisibleTabFragment != null
                && selectedTabFragment != null
                && currentVisibleTabFragment == selectedTabFragment
                ) {
                return
            }

            fm.beginTransaction().apply {
                // A fragment is created only when none carries the tag yet. A newly added fragment
                // is shown by default, so show is called only for an existing one.
                if (selectedTabFragment == null)
                    add(tabLayoutContainerId, createTabFragment(tabScreenKey, fm), tabScreenKey)

                if (currentVisibleTabFragment != null)
                    hide(currentVisibleTabFragment)

                if (selectedTabFragment != null)
                    show(selectedTabFragment)

                commitNowAllowingStateLoss()
            }
        }

        // Builds the tab screen for a key through the manager's fragment factory. Any unrecognized
        // key falls back to the annotation screen, built with currentItem and categoryModels.
        private fun createTabFragment(screenKey: String, fm: FragmentManager): Fragment {
            return when (screenKey) {
                annotationTabKey -> Screens.ItemDetailSubAnnotation(currentItem, categoryModels).createFragment(
                    fm.fragmentFactory
                )

                contentTabKey -> Screens.ItemDetailSubContent(currentItem).createFragment(
                    fm.fragmentFactory
                )

                audioContentTabKey -> Screens.ItemDetailSubAudioContent(currentItem).createFragment(
                    fm.fragmentFactory
                )

                else -> Screens.ItemDetailSubAnnotation(currentItem, categoryModels).createFragment(
                    fm.fragmentFactory
                )
            }
        }

    }

    /**
     * Only bind does any work in this holder. The context is held weakly; if it has been cleared,
     * the review list's adapter and layout manager are left unset.
     */
    class ReviewsViewHolder(itemView: View, val context: WeakReference<Context>) : ContentViewHolder(itemView) {
        override fun onBindViewHolder(holder: ContentViewHolder, position: Int) {
            defineReviews()
        }

        override fun onViewAttachedToWindow(holder: ContentViewHolder) {}

        override fun onViewDetachedFromWindow(holder: ContentViewHolder) {}

        override fun onViewRecycled(holder: ContentViewHolder) {}

        private fun defineReviews() {
            // Five review entries are built in place on every bind rather than taken from the
            // item.
            val reviews = arrayListOf<PersonReview>(
                PersonReview("Anna Smirnova", "14 may 2017", "By my opinion it is not interesting book"),
                PersonReview("Anna Smirnova", "14 may 2017", "By my opinion it is not interesting book"),
                PersonReview("Anna Smirnova", "14 may 2017", "By my opinion it is not interesting book"),
                PersonReview("Anna Smirnova", "14 may 2017", "By my opinion it is not interesting book"),
                PersonReview("Anna Smirnova", "14 may 2017", "By my opinion it is not interesting book")
            )

            // The same layout id is passed for both layout arguments. Only the first lambda does
            // work, filling name, data and text from each PersonReview into the row's views.
            val recyclerAdapter = AdapterImpl<PersonReview>(
                reviews, R.layout.item_detail_recycler_reviews,
                R.layout.item_detail_recycler_reviews,
                { personReview ->
                    findViewById<TextView>(R.id.nameReview).text = personReview.name
                    findViewById<TextView>(R.id.dateReview).text = personReview.data
                    findViewById<TextView>(R.id.textReview).text = personReview.text
                },
                {},
                {}
            )

            context.get()?.let {
                itemView.apply {
                    findViewById<RecyclerView>(R.id.recyclerViewForReviews).adapter = recyclerAdapter
                    findViewById<RecyclerView>(R.id.recyclerViewForReviews).layoutManager = LinearLayoutManager(it)
                    // Adds a divider only once per RecyclerView. Its orientation comes from the
                    // LinearLayoutManager set just above, which is vertical because no orientation
                    // is passed.
                    if (findViewById<RecyclerView>(R.id.recyclerViewForReviews).itemDecorationCount == 0) {
                        findViewById<RecyclerView>(R.id.recyclerViewForReviews).addItemDecoration(
                            DividerItemDecoration(
                                findViewById<RecyclerView>(R.id.recyclerViewForReviews).context,
                                (findViewById<RecyclerView>(R.id.recyclerViewForReviews).layoutManager as LinearLayoutManager).orientation
                            )
                        )
                    }
                }
            }
        }

    }

}
