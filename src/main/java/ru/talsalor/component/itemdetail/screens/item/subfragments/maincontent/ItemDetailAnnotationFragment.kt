/*
 * Shows an item's annotation details: page count, duration, size, publisher, year, narrators,
 * description, and tappable category and tag chips. The companion's create packs an ItemViewModel
 * and a category list into the fragment arguments. providePresenter reads them back and hands them
 * to a presenter taken from Koin's default scope. initScreen, the ItemDetailAnnotationView
 * callback, fills in each label-and-value pair and makes it visible only when the value is
 * present. Chip taps go to the presenter's openItemsList.
 */
package ru.talsalor.component.itemdetail.screens.item.subfragments.maincontent

import android.os.Bundle
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView

import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter

import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.parametersOf

import ru.talsalor.R
import ru.talsalor.data.model.presentation.CategoryModel
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.domain.common.ContentType
import ru.talsalor.domain.common.ItemType
import ru.talsalor.extension.addChipGroup
import ru.talsalor.extension.bytesToHumanReadableString
import ru.talsalor.extension.convertSecondsToReadableTimeString
import ru.talsalor.extension.setVisible
import ru.talsalor.other.room.ListConverter
import ru.talsalor.presentation.global.BaseFragment

class ItemDetailAnnotationFragment : BaseFragment(), ItemDetailAnnotationView {
    override val layoutRes = R.layout.fragment_item_detail_annotation

    @InjectPresenter
    internal lateinit var presenter: ItemDetailAnnotationPresenter

    @ProvidePresenter
    fun providePresenter(): ItemDetailAnnotationPresenter {
        // When arguments or either key are absent, the presenter receives an empty ItemViewModel()
        // and an empty category list instead of null.
        return getDefaultScope().get<ItemDetailAnnotationPresenter> { parametersOf(arguments?.getParcelable<ItemViewModel>(EXTRA_ITEM_MODEL) ?: ItemViewModel(), arguments?.getParcelableArrayList<CategoryModel>(EXTRA_CATEGORIES_MODEL) ?: emptyList<CategoryModel>()) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }


    override fun initScreen(itemModel: ItemViewModel, categories: List<CategoryModel>) {
        postViewAction {
            // Only BOOK, HYBRID and DOCUMENT carry paper pages, so for AUDIO, VIDEO or a missing
            // sub-model the count is 0 and the page row is not revealed here.
            val pageCount = when (itemModel.type) {
                ItemType.BOOK -> itemModel.book?.paperPages ?: 0
                ItemType.HYBRID -> itemModel.hybrid?.paperPages ?: 0
                ItemType.DOCUMENT -> itemModel.document?.paperPages ?: 0
                else -> 0
            }
            if (pageCount > 0) {
                view!!.findViewById<View>(R.id.itemPageCountTitle).setVisible(true)
                view!!.findViewById<View>(R.id.itemPageCount).setVisible(true)
                // pageCount is passed twice: first as the quantity that picks the plural form,
                // then as the format argument printed in the text.
                view!!.findViewById<TextView>(R.id.itemPageCount).text = context?.resources?.getQuantityString(
                    R.plurals.card_item_page_size_count, pageCount, pageCount
                )
            }

            // Without an audio duration, the sum of the file durations is shown
            var duration = itemModel.audio?.duration ?: 0F
            // For example, with no audio duration and files of 90.5 and 30.0 seconds, duration
            // becomes 120.5.
            if (duration == 0.0F) {
                itemModel.files.forEach {
                    duration += it.duration
                }
            }
            if (duration != 0.0F) {
                view!!.findViewById<View>(R.id.itemDurationTitle).setVisible(true)
                view!!.findViewById<View>(R.id.itemDuration).setVisible(true)
                // toInt truncates toward zero, so 120.5 seconds is formatted as 120.
                view?.findViewById<TextView>(R.id.itemDuration)?.text = duration.toInt().convertSecondsToReadableTimeString(context)
            }
            val itemSize = itemModel.getFullItemSize()
            // A total size of 0 bytes is treated as unknown, and the size row is skipped.
            if (itemSize != 0L) {
                view!!.findViewById<View>(R.id.itemSizeTitle).setVisible(true)
                view!!.findViewById<View>(R.id.itemSize).setVisible(true)
                view!!.findViewById<TextView>(R.id.itemSize).text = itemSize.bytesToHumanReadableString(context)
            }
            if (itemModel.publisher.isNotBlank()) {
                view!!.findViewById<View>(R.id.itemPublishingTitle).setVisible(true)
                view!!.findViewById<View>(R.id.itemPublishing).setVisible(true)
                view!!.findViewById<TextView>(R.id.itemPublishing).text = itemModel.publisher
            }
            // Year is read from whichever sub-model matches the type; any other type, or a null
            // sub-model, gives 0 and no year row.
            val year = when (itemModel.type) {
                ItemType.BOOK -> itemModel.book?.year ?: 0
                ItemType.HYBRID -> itemModel.hybrid?.year ?: 0
                ItemType.DOCUMENT -> itemModel.document?.year ?: 0
                ItemType.AUDIO -> itemModel.audio?.year ?: 0
                ItemType.VIDEO -> itemModel.video?.year ?: 0
                else -> 0
            }
            if (year != 0) {
                view!!.findViewById<View>(R.id.itemYearTitle).setVisible(true)
                view!!.findViewById<View>(R.id.itemYear).setVisible(true)
                view!!.findViewById<TextView>(R.id.itemYear).text = year.toString()
            }

            // Creators are matched by the exact type string "narrator"; names are joined before
            // the emptiness check, but only used when at least one narrator exists.
            val narrators = itemModel.creators.filter { it.type == "narrator" }
            val narratorNames = ListConverter.convertCreatorsListToString(narrators, false)
            if (narrators.isNotEmpty()) {
                view!!.findViewById<View>(R.id.itemNarratorTitle).setVisible(true)
                // The title switches between the plural and singular string depending on how many
                // narrators matched.
                if (narrators.size > 1) {
                    view!!.findViewById<TextView>(R.id.itemNarratorTitle).text = getString(R.string.card_item_narrators)
                } else {
                    view!!.findViewById<TextView>(R.id.itemNarratorTitle).text = getString(R.string.card_item_narrator)
                }
                view!!.findViewById<View>(R.id.itemNarrator).setVisible(true)
                view!!.findViewById<TextView>(R.id.itemNarrator).text = narratorNames
            }
            if (itemModel.description.isNotBlank()) {
                view!!.findViewById<View>(R.id.itemDescription).setVisible(true)
                view!!.findViewById<TextView>(R.id.itemDescription).text = itemModel.description
            }

            if (categories.isNotEmpty()) {
                this.view?.findViewById<TextView>(R.id.item_category_title)?.setVisible(true)
                this.view?.findViewById<HorizontalScrollView>(R.id.category_chips_scroll_view)?.setVisible(true)
                // Each chunk of up to 10 categories becomes its own chip group; for example, 23
                // categories give groups of 10, 10 and 3. A tapped name is looked up only within
                // its own chunk, taking the first match, and -1 is sent as the id if none matches.
                categories.chunked(10).forEach { chunkedList ->
                    this.view?.findViewById<LinearLayout>(R.id.category_chips_layout)?.addChipGroup(chunkedList.map { it.name }, { nameCategory ->
                        presenter.openItemsList(
                            categoryId = chunkedList.find { it.name == nameCategory }?.id ?: -1,
                            contentType = ContentType.ITEMS_BY_CATEGORY,
                            categoryName = nameCategory
                        )
                    })
                }
            }
            if (itemModel.tags.isNotEmpty()) {
                this.view?.findViewById<HorizontalScrollView>(R.id.tags_chips_scroll_view)?.setVisible(true)
                // Tags are grouped five per chip group. A tapped tag is sent both as the search
                // query and as the list title.
                itemModel.tags.chunked(5).forEach { chunkedList ->
                    this.view?.findViewById<LinearLayout>(R.id.tags_chips_layout)?.addChipGroup(chunkedList, { tagName ->
                        presenter.openItemsList(contentType = ContentType.SEARCHED_BY_FILTER, searchQuery = tagName, categoryName = tagName)
                    })
                }
            }
        }
    }


    companion object {
        private const val EXTRA_ITEM_MODEL = "item_model_bundle"
        private const val EXTRA_CATEGORIES_MODEL = "category_models_bundle"

        /**
         * The argument keys are private, so this is the only way to fill in the arguments that
         * providePresenter expects. The list is copied into an ArrayList because
         * putParcelableArrayList takes that type.
         */
        fun create(itemModel: ItemViewModel, categoryModels: List<CategoryModel>): ItemDetailAnnotationFragment {
            val data = Bundle().apply {
                this.putParcelable(EXTRA_ITEM_MODEL, itemModel)
                this.putParcelableArrayList(EXTRA_CATEGORIES_MODEL, ArrayList(categoryModels))
            }
            return ItemDetailAnnotationFragment().apply { arguments = data }
        }
    }
}
