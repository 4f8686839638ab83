/*
 * Shows a grid of items for a category, a search or a ready-made list, and picks between the paged
 * ItemsListAdapter and the InventoryListAdapter by the presenter's isInventoryList flag. Both
 * adapters are built once as fields and pass clicks, downloads and button setup to the Moxy
 * presenter, which drives the screen back through the ItemsListView methods below. View updates
 * from the presenter are mostly deferred through postViewAction and look views up by id each time,
 * with safe calls except for the toolbar cast in initActionBar. The arguments written by create
 * are read again in providePresenter and onCreateOptionsMenu, so keys and value types must stay in
 * step on both sides.
 */
package ru.talsalor.component.itemslist

import android.animation.Animator
import android.content.res.Configuration
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ShareCompat
import androidx.core.content.ContextCompat
import androidx.paging.PagedList
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.google.android.material.button.MaterialButton
import java.lang.ref.WeakReference
import java.util.Locale
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.DefinitionParameters
import ru.talsalor.TalsalorBuildType
import ru.talsalor.BuildConfig
import ru.talsalor.R
import ru.talsalor.component.itemslist.common.ItemsInCategoryDiffUtilCallback
import ru.talsalor.component.itemslist.common.MarginItemDecorationWithDivider
import ru.talsalor.component.mycollection.inventorylist.InventoryListAdapter
import ru.talsalor.data.model.domain.FilterTypeModel
import ru.talsalor.data.model.presentation.CategoryModel
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.domain.common.ContentType
import ru.talsalor.domain.common.ItemType
import ru.talsalor.domain.interactors.interfaces.DownloadItemInteractor
import ru.talsalor.environment.billing.BillingInteractor
import ru.talsalor.extension.addChipGroup
import ru.talsalor.extension.setVisible
import ru.talsalor.other.rx.DisposableManager
import ru.talsalor.other.util.DisplayUtil
import ru.talsalor.presentation.global.BaseFragment
import ru.talsalor.presentation.view.OnlyVerticalSwipeRefreshLayout

/* Экран списка элементов категории или поиска */
class ItemsListFragment : BaseFragment(), ItemsListView {

    /* Презентер Moxy */
    @InjectPresenter
    internal lateinit var presenter: ItemsListPresenter

    /* Состояние фильтра: null — кнопка фильтра скрыта, true — фильтр применён */
    private var filterChanged: Boolean? = true

    /* Адаптер обычного (постраничного) списка */
    internal val itemsListAdapter = ItemsListAdapter(
        ItemsInCategoryDiffUtilCallback(),
        { itemId: Int ->
            presenter.downloadItemInteractor.downloadItem(
                itemId
            )
        },
        { selectedItem: ItemViewModel ->
            presenter.showItemCard(
                selectedItem
            )
        },
        { item: ItemViewModel,
          ic: WeakReference<View> ->
            presenter.onParamsButtonClick(item, ic)
        },
        { item: ItemViewModel,
          buttonReference: WeakReference<MaterialButton>?,
          wishlistButtonReference: WeakReference<MaterialButton>?,
          isWishlistFlow: Boolean ->
            postViewAction {
                // Both adapters' lambdas read presenter only when invoked, after Moxy has filled
                // the lateinit field. initButtons goes through postViewAction rather than running
                // during binding, and the buttons travel as weak references, so the presenter does
                // not keep a recycled or detached button alive.
                presenter.initButtons(
                    item,
                    buttonReference,
                    wishlistButtonReference,
                    isWishlistFlow
                )
            }
        },
        fragmentTag = fragmentTag
    )

    /* Адаптер списка коллекции (InventoryList) */
    internal val inventoryAdapter = InventoryListAdapter(
        { itemId: Int ->
            presenter.downloadItemInteractor.downloadItem(
                itemId
            )
        },
        { itemId: Int ->
            presenter.downloadItemInteractor.cancelDownload(
                itemId
            )
        },
        { selectedItem: ItemViewModel ->
            presenter.showItemCard(
                selectedItem
            )
        },
        { itemViewModel: ItemViewModel,
          ic: WeakReference<View> ->
            presenter.onParamsButtonClick(itemViewModel, ic)
        },
        { item: ItemViewModel,
          buttonReference: WeakReference<MaterialButton>?,
          wishlistButtonReference: WeakReference<MaterialButton>?,
          isWishlistFlow: Boolean ->
            postViewAction {
                // Same wiring as itemsListAdapter plus a cancel-download callback; only one of the
                // two adapters is attached to the RecyclerView, chosen in onViewCreated by the
                // same flag.
                presenter.initButtons(
                    item,
                    buttonReference,
                    wishlistButtonReference,
                    isWishlistFlow
                )
            }
        },
        fragmentTag = fragmentTag
    )

    /**
     * Called through the presenters binder when Moxy needs a new presenter; the Koin default scope
     * builds ItemsListPresenter from the fragment arguments.
     */
    @ProvidePresenter
    fun providePresenter(): ItemsListPresenter {
        return getDefaultScope().get(ItemsListPresenter::class, null) {
            // Koin parameters are positional, so this order (id, content type, query, category
            // name, subcategory name, items, filter types) must match the presenter definition. A
            // missing EXTRA_ID gives -1 through getInt's default, but a missing EXTRA_ITEMS_TYPE
            // gives 0, because getInt without a default returns 0 and ?: -1 only applies when
            // arguments itself is null; absent lists become empty lists.
            parametersOf(
                /* id категории */
                arguments?.getInt(EXTRA_ID, -1) ?: -1,
                /* тип контента */
                ContentType.getEnumFromInt(arguments?.getInt(EXTRA_ITEMS_TYPE) ?: -1),
                /* поисковый запрос */
                arguments?.getString(EXTRA_SEARCH_QUERY) ?: "",
                /* название категории и подкатегории */
                    arguments?.getString(EXTRA_CATEGORY_NAME) ?: "",
                    arguments?.getString(EXTRA_SUB_CATEGORY_NAME) ?: "",
                /* готовый список элементов */
                arguments?.getParcelableArrayList<ItemViewModel>(EXTRA_ITEMS) ?: emptyList<ItemViewModel>(),
                /* типы элементов для фильтра */
                arguments?.getParcelableArrayList<FilterTypeModel>(EXTRA_TYPES) ?: emptyList<FilterTypeModel>()
            )
        }
    }

    override val layoutRes: Int
        get() = R.layout.fragment_items_list

    /* Передаём в нужный адаптер тип контента и менеджер подписок, затем настраиваем список */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Only the adapter that onViewCreated attaches receives the content type and the
        // presenter's DisposableManager; the other one stays unconfigured.
        if (presenter.isInventoryList) {
            inventoryAdapter.contentType = presenter.contentType
            inventoryAdapter.disposableManager = presenter.disposableManager
        } else {
            itemsListAdapter.contentType = presenter.contentType
            itemsListAdapter.disposableManager = presenter.disposableManager
        }

        /* Настраиваем список */
        view?.findViewById<RecyclerView>(R.id.items_list_recyclerview)?.let { recyclerView ->
            recyclerView.layoutManager = GridLayoutManager(
                recyclerView.context,
                DisplayUtil.itemsListSpanCount(requireContext())
            )
            (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            // The cast just above assumes the RecyclerView's default animator, which is a
            // SimpleItemAnimator; with change animations off, in-place updates such as download
            // progress do not cross-fade rows. setHasFixedSize tells RecyclerView that adapter
            // changes do not alter its own size.
            recyclerView.setHasFixedSize(true)

            /* Отступы и разделители между элементами, добавляем один раз */
            (recyclerView.layoutManager as GridLayoutManager).let {
                // The divider follows the layout manager's orientation and uses the list padding
                // dimension in pixels, truncated by toInt (16.5 becomes 16).
                val divider = MarginItemDecorationWithDivider(
                    recyclerView.context,
                    it.orientation,
                    recyclerView.resources.getDimension(R.dimen.default_items_list_padding)
                        .toInt()
                )
                // The count check means a RecyclerView that already carries a decoration keeps it
                // as is instead of stacking a second set of margins.
                if (recyclerView.itemDecorationCount == 0) {
                    recyclerView.addItemDecoration(divider)
                }
            }
        }

        /* При свайпе обновляем список */
        view?.findViewById<OnlyVerticalSwipeRefreshLayout>(R.id.items_list_refresh_layout)
            ?.let { swipeRefreshLayout ->
                swipeRefreshLayout.setDistanceToTriggerSync(800)
                // The pull distance is in pixels; a completed swipe asks the presenter to reload,
                // and showRefreshProgress is the view method that turns the spinner off again.
                swipeRefreshLayout.setOnRefreshListener {
                    presenter.onRefreshSwiped()
                }
            }
    }

    /* Добавляем слушатель прокрутки и адаптер списка */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registration here pairs with removeOnScrollListener in onDestroyView, so each created
        // view gets one registration of scrollListener.
        view.findViewById<RecyclerView>(R.id.items_list_recyclerview)
            ?.addOnScrollListener(scrollListener)

        /* Если это Inventory List, то отдаем Inventory Adapter (класс-реализация Inventory List), иначе adapter (класс-реализация Items List) */
        view.findViewById<RecyclerView>(R.id.items_list_recyclerview)?.adapter =
            if (presenter.isInventoryList) inventoryAdapter else itemsListAdapter
    }

    /* Инициализируем меню */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The menu is inflated with the activity's inflater. The content type is decoded again
        // from the arguments, with the same 0 versus -1 fallback as providePresenter.
        lifecycleActivity?.menuInflater?.inflate(R.menu.menu_items_list, menu)

        /* Тип контента списка */
        val contentType = ContentType.getEnumFromInt(
            arguments?.getInt(EXTRA_ITEMS_TYPE) ?: -1
        )

        /* Кнопка "поделиться" только в сборке SAC для новинок, популярного и категорий */
        if (BuildConfig.TALSALOR_BUILD_TYPE == TalsalorBuildType.SAC && (contentType == ContentType.NEW_BOOKS
                    || contentType == ContentType.MOST_READABLE_BOOKS
                    || contentType == ContentType.ITEMS_BY_CATEGORY)
        ) {
            /* показываем кнопку "поделиться" в меню */
            menu.findItem(R.id.action_share).isVisible = true
        }
    }

    /**
     * Runs after onCreateOptionsMenu and on each menu invalidation. With filterChanged null the
     * filter item is left as the menu resource defines it; true shows it with the selected icon,
     * false with the plain one. The field starts as true and is replaced by initActionBar.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        /* Иконка фильтра зависит от того, применён ли фильтр */
        filterChanged?.let { isFiltered ->
            menu.findItem(R.id.action_open_filters).let { item ->
                item.isVisible = true
                // Without an attached context the item is still made visible but keeps its current
                // icon.
                context?.let { context ->
                    if (isFiltered)
                        item.icon = ContextCompat.getDrawable(context, R.drawable.toolbar_filter_selected_icon)
                    else item.icon = ContextCompat.getDrawable(context, R.drawable.toolbar_filter_icon)
                }
            }
        }
        super.onPrepareOptionsMenu(menu)
    }

    /**
     * Both handled items return true so the event goes no further; other items fall back to the
     * default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_open_filters -> {
                /* Открываем экран с фильтрами */
                presenter.onFilterClicked()
                true
            }
            R.id.action_share -> {
                presenter.onShareButtonClick()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Opens the system share chooser with the URL as plain text; without an activity nothing
     * happens.
     */
    override fun shareItem(url: String) {
        lifecycleActivity?.let { context ->
            ShareCompat.IntentBuilder(context)
                .setType("text/plain")
                .setText(url)
                .startChooser()
        }
    }

    /* Пересчитываем число колонок под новую конфигурацию */
    override fun onConfigurationChanged(newConfig: Configuration) {
        // A new GridLayoutManager replaces the old one with the span count for the new
        // configuration; the divider decoration stays, with the orientation it was built with.
        super.onConfigurationChanged(newConfig)
        view?.findViewById<RecyclerView>(R.id.items_list_recyclerview)?.let { recyclerView ->
            recyclerView.layoutManager = GridLayoutManager(
                recyclerView.context,
                DisplayUtil.itemsListSpanCount(recyclerView.context)
            )
        }
    }

    /* Снимаем слушатели и адаптер */
    override fun onDestroyView() {
        // The adapters are fragment fields and outlive the view, so setting the adapter to null
        // stops them from keeping the destroyed RecyclerView registered as an observer; both
        // listeners are also cleared from the old views.
        super.onDestroyView()
        view?.findViewById<OnlyVerticalSwipeRefreshLayout>(R.id.items_list_refresh_layout)
            ?.setOnRefreshListener(null)
        view?.findViewById<RecyclerView>(R.id.items_list_recyclerview)
            ?.removeOnScrollListener(scrollListener)
        view?.findViewById<RecyclerView>(R.id.items_list_recyclerview)
            ?.adapter = null
    }

    /**
     * Lets BaseFragment run its handling, then hands navigation to the presenter and reports the
     * press as consumed whatever super returned.
     */
    override fun onBackPressed(): Boolean {
        super.onBackPressed()
        presenter.onBackPressed()
        return true
    }

    /**
     * Sets the swipe spinner state through postViewAction; a missing refresh layout makes the call
     * do nothing.
     */
    override fun showRefreshProgress(visible: Boolean) {
        postViewAction {
            view?.findViewById<OnlyVerticalSwipeRefreshLayout>(R.id.items_list_refresh_layout)
                ?.apply { isRefreshing = visible }
        }
    }

    /**
     * Clears whichever adapter is attached, tested by runtime type: a null submission empties the
     * paged list, an empty list empties the inventory list, and with no adapter attached nothing
     * changes.
     */
    override fun showEmptyScreen(contentType: ContentType, searchQuery: String, internetAvailable: Boolean) {
        postViewAction {
            /* Очищаем список */
            view?.findViewById<RecyclerView>(R.id.items_list_recyclerview)?.also { recycler ->
                when (recycler.adapter) {
                    is ItemsListAdapter -> {
                        (recycler.adapter as ItemsListAdapter).submitList(null)
                    }
                    is InventoryListAdapter -> {
                        (recycler.adapter as InventoryListAdapter).itemsList = emptyList()
                    }
                }
            }
        }
    }

    /**
     * Shows either the list or the no-internet block. The retry button re-shows the list and asks
     * the presenter to reload, while no_internet_layout keeps its visibility until this method
     * runs again. setOnClickListener replaces the previous handler, so repeated calls do not stack
     * clicks.
     */
    override fun showInternetNotAvailableScreen(show: Boolean) {
        postViewAction {
            view?.findViewById<OnlyVerticalSwipeRefreshLayout>(R.id.items_list_refresh_layout)
                ?.setVisible(!show)
            view?.findViewById<LinearLayout>(R.id.no_internet_layout)
                ?.setVisible(show)
            view?.findViewById<MaterialButton>(R.id.no_internet_button_repeat)
                ?.setOnClickListener {
                    view?.findViewById<OnlyVerticalSwipeRefreshLayout>(R.id.items_list_refresh_layout)
                        ?.setVisible(true)
                    presenter.onRefreshSwiped()
                }
        }
    }

    /**
     * Installs the screen toolbar as the activity's action bar with an up arrow, fills one of two
     * title layouts, then stores the filter state and enables the options menu.
     */
    override fun initActionBar(contentType: ContentType, title: String, subtitle: String?, filterChanged: Boolean?) {
        postViewAction {
            /* Если lifecycleActivity — AppCompatActivity, ставим тулбар экрана как actionbar */
            (lifecycleActivity as? AppCompatActivity)?.let { activity ->
                val toolbar = activity.findViewById(R.id.itemsListToolbar) as Toolbar
                // The cast above is not nullable, so the activity must contain itemsListToolbar
                // when this posted action runs, otherwise it throws.
                activity.setSupportActionBar(toolbar)

                activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
                activity.supportActionBar?.setDisplayShowHomeEnabled(true)

                /* Если есть подзаголовок, показываем тулбар с двумя строками, иначе с одним крупным заголовком */
                if (!subtitle.isNullOrEmpty()) {
                    // A non-empty subtitle shows the two-line layout with title and subtitle and
                    // hides the single-title one; null or an empty string takes the else branch
                    // and shows only the big title.
                    activity.findViewById<LinearLayout>(R.id.sub_toolbar_layout)?.visibility =
                        View.VISIBLE
                    activity.findViewById<LinearLayout>(R.id.main_toolbar_layout)?.visibility =
                        View.GONE
                    activity.findViewById<TextView>(R.id.list_toolbar_main_title)?.text = title
                    activity.findViewById<TextView>(R.id.list_toolbar_sub_title)?.text = subtitle
                } else {
                    activity.findViewById<LinearLayout>(R.id.sub_toolbar_layout)?.visibility =
                        View.GONE
                    activity.findViewById<LinearLayout>(R.id.main_toolbar_layout)?.visibility =
                        View.VISIBLE
                    activity.findViewById<TextView>(R.id.list_toolbar_title_big)?.text = title ?: ""
                }
            }
            // The field is set before setHasOptionsMenu so the menu preparation that follows reads
            // the new filter state; null leaves the filter item untouched rather than hiding it.
            this.filterChanged = filterChanged
            setHasOptionsMenu(true)
            /* Навигация назад по стрелке в тулбаре */
            view?.findViewById<Toolbar>(R.id.itemsListToolbar)
                ?.setNavigationOnClickListener {
                    // The toolbar arrow goes straight to the presenter and skips
                    // BaseFragment.onBackPressed, unlike the system back path in onBackPressed.
                    presenter.onBackPressed()
                }
        }
    }

    /**
     * For a non-empty list, makes room for a horizontal row of subcategory chips above the grid
     * and fades that row out while scrolling down; an empty list changes nothing.
     */
    override fun showSubCategories(categories: List<CategoryModel>) {

        postViewAction {

            if (categories.isNotEmpty()) {

                // SwipeRefreshLayout.setProgressViewOffset resets the spinner and clears its
                // refreshing flag, so the value read first is set again afterwards; the offsets
                // move the spinner below the chip row.
                view?.findViewById<OnlyVerticalSwipeRefreshLayout>(R.id.items_list_refresh_layout)?.apply {
                    /* Сохраняем состояние индикатора обновления */
                    this.isRefreshing.let { flag ->
                        /* Сдвигаем индикатор обновления под чипы */
                        setProgressViewOffset(
                            false,
                            DisplayUtil.dpToPx(context, 50),
                            DisplayUtil.dpToPx(context, 100)
                        )
                        /* Восстанавливаем состояние */
                        isRefreshing = flag
                    }
                }

                view?.findViewById<HorizontalScrollView>(R.id.sub_categories_chips_scroll_view)
                    ?.setVisible(true)

                // The top padding needs a context for the dp conversion, so without one it is
                // skipped and the first row may start under the chips.
                context?.also { context ->
                    /* Отступ сверху, чтобы чипы не перекрывали список */
                    view?.findViewById<RecyclerView>(R.id.items_list_recyclerview)
                        ?.apply { setPadding(paddingLeft, DisplayUtil.dpToPx(context, 70), paddingRight, paddingBottom) }
                }

                // Chip clicks are mapped back to an id by name: with duplicate names the first
                // match wins, and a name with no match sends -1. The second callback hands the
                // whole list to the presenter's subcategory menu.
                view?.findViewById<LinearLayout>(R.id.sub_categories_chips_layout)?.also { container ->

                    /* Добавляем группу чипов подкатегорий */
                    container.addChipGroup(
                        categories.map { it.name },
                        { chipName: String ->
                            presenter.onSubCategoryClicked(
                                categories.find { it.name == chipName }?.id ?: -1,
                                chipName
                            )
                        },
                        {
                            presenter.onSubCategoryMenuClicked(categories)
                        }
                    )
                }

                /* Прячем чипы при прокрутке вниз и показываем при прокрутке вверх */
                view?.findViewById<RecyclerView>(R.id.items_list_recyclerview)?.apply {
                    // A new listener is added on each call with a non-empty list. Its scrollDown
                    // flag records whether the chips are hidden or fading out, so a fade starts
                    // only on the first downward step after an upward one, and the other way
                    // round.
                    addOnScrollListener(object : RecyclerView.OnScrollListener() {
                        var scrollDown = false
                        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                            super.onScrolled(recyclerView, dx, dy)
                            when {
                                // Example: scrolling by dy = 12 starts the fade once; later
                                // positive values are ignored until a negative one such as -3
                                // resets scrollDown and fades the row back in.
                                dy > 0 && !scrollDown -> {
                                    scrollDown = true
                                    view?.findViewById<HorizontalScrollView>(R.id.sub_categories_chips_scroll_view)
                                        ?.apply {
                                            animate().apply {
                                                duration = 150L
                                                alpha(0f)
                                                // The end listener is attached to the running
                                                // Animator from the update callback; at the end the
                                                // row becomes GONE so it stops taking space and
                                                // touches.
                                                setUpdateListener { animation ->
                                                    /* По окончании анимации скрываем чипы */
                                                    animation.addListener(object : Animator.AnimatorListener {
                                                        override fun onAnimationEnd(animator: Animator) {
                                                            // Checking scrollDown at the end keeps the row
                                                            // visible when the user reversed direction before
                                                            // the 150 ms fade finished.
                                                            if (scrollDown) view?.findViewById<HorizontalScrollView>(R.id.sub_categories_chips_scroll_view)
                                                                ?.visibility =
                                                                View.GONE
                                                        }

                                                        override fun onAnimationCancel(animator: Animator) {
                                                        }

                                                        override fun onAnimationStart(animator: Animator) {
                                                        }

                                                        override fun onAnimationRepeat(animator: Animator) {
                                                        }
                                                    })
                                                }
                                                start()
                                            }
                                        }

                                }
                                // The row must be VISIBLE before fading in again, because a
                                // completed fade-out left it GONE.
                                dy < 0 && scrollDown -> {
                                    /* Показываем чипы с анимацией */
                                    view?.findViewById<HorizontalScrollView>(R.id.sub_categories_chips_scroll_view)
                                        ?.visibility = View.VISIBLE
                                    scrollDown = false
                                    view?.findViewById<HorizontalScrollView>(R.id.sub_categories_chips_scroll_view)
                                        ?.apply {
                                            animate().apply {
                                                duration = 150L
                                                alpha(1f)
                                                // ViewPropertyAnimator keeps its update listener
                                                // between animations, so clearing it stops the
                                                // fade-in from attaching another end listener that
                                                // would hide the row.
                                                setUpdateListener(null)
                                                start()
                                            }
                                        }
                                }
                            }
                        }
                    })
                }
            }
        }
    }

    /**
     * The inventory adapter takes any list; the paged adapter accepts only a PagedList, so other
     * list types are ignored in that branch, and the element type in the cast is unchecked.
     */
    override fun updateItems(isInventoryList: Boolean, items: List<ItemViewModel>) {
        postViewAction {
            if (isInventoryList) {
                inventoryAdapter.itemsList = items
            } else {
                if (items is PagedList) itemsListAdapter.submitList(items as PagedList<ItemViewModel>)
            }
        }
    }

    /**
     * Routes the purchase result and the weak button references to whichever adapter is attached;
     * with none attached it is dropped.
     */
    override fun onPurchaseComplete(itemViewModel: ItemViewModel, actionButton: WeakReference<MaterialButton>?, wishlistButton: WeakReference<MaterialButton>?, success: Boolean, pending: Boolean) {
        postViewAction {
            view?.findViewById<RecyclerView>(R.id.items_list_recyclerview)
                ?.also { recycler ->
                when(recycler.adapter) {
                    is ItemsListAdapter ->
                        (recycler.adapter as ItemsListAdapter).onPurchaseComplete(
                            itemViewModel,
                            actionButton,
                            wishlistButton,
                            success,
                            pending
                        )
                    is InventoryListAdapter ->
                        (recycler.adapter as InventoryListAdapter).onPurchaseComplete(
                            itemViewModel,
                            actionButton,
                            wishlistButton,
                            success,
                            pending
                        )
                }
            }
        }
    }

    /**
     * Unlike showEmptyScreen, picks the adapter by the flag rather than by what is attached, so
     * the field adapter is cleared even when no view holds it.
     */
    override fun clearScreen(isInventoryList: Boolean) {
        postViewAction {
            if(isInventoryList) {
                inventoryAdapter.itemsList = emptyList()
            } else {
                itemsListAdapter.submitList(null)
            }
        }
    }

    /**
     * Hands a single changed item to the attached adapter; an unknown adapter type or none is
     * ignored.
     */
    override fun updateItem(itemModel: ItemViewModel) {
        postViewAction {
            view?.findViewById<RecyclerView>(R.id.items_list_recyclerview)
                ?.adapter?.let { adapter ->
                    when(adapter) {
                        is ItemsListAdapter -> adapter.updateItem(itemModel)
                        is InventoryListAdapter -> adapter.updateItem(itemModel)
                    }
                }
        }
    }

    /**
     * Runs at once, not through postViewAction; without an activity no purchase flow starts and
     * neither callback is called from here.
     */
    override fun buyBook(billingInteractor: BillingInteractor, googleId: String, onCancelled: () -> Unit, onSuccess: (Boolean) -> Unit, disposableManager: DisposableManager) {
        lifecycleActivity?.also { activity ->
            billingInteractor.buyBook(activity, googleId, onCancelled, onSuccess, disposableManager)
        }
    }

    /**
     * Progress goes to the attached adapter by runtime type; change animations were turned off in
     * onActivityCreated, so these frequent updates do not cross-fade rows.
     */
    override fun updateItemDownloadProgress(itemId: Int, progress: Float, progressType: String) {
        postViewAction {
            view?.findViewById<RecyclerView>(R.id.items_list_recyclerview)
                ?.adapter?.let { adapter ->
                    when(adapter) {
                        is ItemsListAdapter -> adapter.updateItemDownloadProgress(itemId, progress, progressType)
                        is InventoryListAdapter -> adapter.updateItemDownloadProgress(itemId, progress, progressType)
                    }
                }
        }
    }

    /* Контекстное меню для элемента списка */
    override fun showContextMenuForItem(
        itemModel: ItemViewModel, /* выбранный в списке item */
        buttonViewReference: WeakReference<View>, /* кнопка, на которую нажали */
        addItemToWishlist: ((ItemViewModel) -> Unit)?, /* добавляем item в Wishlist */
        addItemToArchive: ((String, ItemViewModel) -> Unit)?, /* добавляем item в Архив */
        removeItemFromWishlist: ((ItemViewModel) -> Unit)?, /* удаляем item из Wishlist */
        removeItemFromArchive: ((ItemViewModel) -> Unit)?, /* удаляем item из Архива */
        removeItemFromInventory: ((String, ItemViewModel) -> Unit)?, /* удаляем item из Inventory list */
        deleteFile: ((String, ItemViewModel) -> Unit)?, /* удаляем файл item с устройства */
        showItemCard: ((ItemViewModel) -> Unit)?, /* показываем карточку */
        downloadItemInteractor: DownloadItemInteractor, /* интерактор скачивания файла и проверки его наличия */
        isInventoryList: Boolean /* признак что это список Inventory list */
    ) {
        /* Кнопка, на которую нажали; если её уже нет, меню не показываем */
        val buttonView = buttonViewReference.get()

        // The button reference is weak, so a row recycled or destroyed since the tap yields null
        // and no menu is shown.
        buttonView ?: return

        /* Меню привязываем к нажатой кнопке */
        val popupMenu = PopupMenu(
            requireContext(),
            buttonView
        )

        /* Скачивать можно купленное (в RETAIL) или любое (в остальных сборках), ещё не скачанное и не курс */
        val downloadAllowed =
            (BuildConfig.TALSALOR_BUILD_TYPE == TalsalorBuildType.RETAIL && itemModel.purchased
                    || BuildConfig.TALSALOR_BUILD_TYPE != TalsalorBuildType.RETAIL
                    ) && !itemModel.downloaded && itemModel.type != ItemType.COURSE

        /* Запуск или остановка скачивания в зависимости от того, идёт ли оно */
        val canRunDownloading = downloadAllowed && !itemModel.downloading
        // downloadAllowed: in RETAIL builds only purchased items qualify, in other builds any
        // item; in both the item must not be downloaded yet and not be a COURSE. Example: an
        // unpurchased book in RETAIL gives false, so neither download entry appears; in another
        // build a book that is neither downloaded nor downloading gives canRunDownloading true.
        val canStopDownloading = downloadAllowed && itemModel.downloading

        /* Логика Wishlist */
        val canAddToWishlist = !itemModel.inWishlist
        // Exactly one wishlist entry is offered, add or remove, chosen by inWishlist.
        val canRemoveFromWishlist = itemModel.inWishlist

        /* Архив доступен только для купленного в Inventory List */
        val canAddToArchive = !itemModel.archived && itemModel.purchased && isInventoryList
        // Archiving needs a purchased item in the inventory list; add and remove exclude each
        // other by the archived flag.
        val canRemoveFromArchive = itemModel.archived && itemModel.purchased && isInventoryList

        /* Удаление из коллекции */
        val canDeleteInventoryItem =
            BuildConfig.TALSALOR_BUILD_TYPE != TalsalorBuildType.RETAIL && itemModel.purchased && itemModel.archived
                    || BuildConfig.TALSALOR_BUILD_TYPE == TalsalorBuildType.RETAIL &&
                    downloadItemInteractor.isItemFileDownloaded(itemModel) && itemModel.archived && isInventoryList
        /* Удаление файла с устройства, если он скачан */
        val canDeleteItemFile =
            downloadItemInteractor.isItemFileDownloaded(itemModel) && isInventoryList

        // In canDeleteInventoryItem && binds tighter than ||, so it is (non-RETAIL, purchased,
        // archived) or (RETAIL, file on the device, archived, inventory list); only the second
        // branch checks isInventoryList. The listener maps the numeric item ids added below to the
        // callbacks, and a null callback makes its entry do nothing.
        popupMenu.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                // Ids 0 to 8 here must match the second argument of the menu.add calls below.
                0 -> { downloadItemInteractor.downloadItem(itemModel.id) }
                1 -> { downloadItemInteractor.cancelDownload(itemModel.id) }
                2 -> { addItemToWishlist?.invoke(itemModel) }
                3 -> { removeItemFromWishlist?.invoke(itemModel) }
                // Archiving, inventory removal and file deletion receive the app's files directory
                // path, or "" when no context is attached.
                4 -> { addItemToArchive?.invoke(context?.filesDir?.path ?: "", itemModel) }
                5 -> { removeItemFromArchive?.invoke(itemModel) }
                6 -> { removeItemFromInventory?.invoke(context?.filesDir?.path ?: "", itemModel) }
                7 -> { showItemCard?.invoke(itemModel) }
                8 -> { deleteFile?.invoke(context?.filesDir?.path ?: "", itemModel) }
            }
            // Returning true marks every click as handled, including ids not listed above.
            true
        }

        /* Добавляем только доступные пункты меню */
        if (canRunDownloading)
            // add takes group, id, order and title; the order argument, not the call order, sets
            // the on-screen sequence. Example: a RETAIL inventory item that is purchased,
            // archived, in the wishlist, marked downloaded and with its file on the device lists
            // remove from wishlist (3), remove from archive (4), delete from device (6), delete
            // from inventory (7), show card (8).
            popupMenu.menu.add(1, 0, 1, getString(R.string.context_menu_start_download_item))
        if (canStopDownloading)
            popupMenu.menu.add(1, 1, 1, getString(R.string.context_menu_stop_download_item))
        if (canAddToWishlist) popupMenu.menu.add(1, 2, 2, getString(R.string.context_menu_add_to_wishlist))
        if (canRemoveFromWishlist) popupMenu.menu.add(1, 3, 3, getString(R.string.context_menu_remove_from_wishlist))
        if (canAddToArchive) popupMenu.menu.add(1, 4, 5, getString(R.string.context_menu_add_to_archive))
        if (canRemoveFromArchive) popupMenu.menu.add(1, 5, 4, getString(R.string.context_menu_remove_from_archive))
        if (canDeleteInventoryItem) popupMenu.menu.add(1, 6, 7, getString(R.string.context_menu_delete_from_inventory))
        // The show card entry is offered only in the inventory list.
        if (isInventoryList) popupMenu.menu.add(1, 7, 8, getString(R.string.context_menu_show_item_card))
        if (canDeleteItemFile) popupMenu.menu.add(1, 8, 6, getString(R.string.context_menu_delete_from_device))
        // The menu is shown through postViewAction, after all entries and the click listener are
        // in place.
        postViewAction { popupMenu.show() }
    }

    /**
     * Wraps the values as Koin DefinitionParameters in the given order; null values stay as
     * entries.
     */
    fun parametersOf(vararg parameters: Any?): DefinitionParameters =
        DefinitionParameters(parameters.toMutableList())

    companion object {

        // Bundle keys shared by create, which writes them, and providePresenter and
        // onCreateOptionsMenu, which read them.
        const val EXTRA_ID = "EXTRA_ID"
        const val EXTRA_ITEMS_TYPE = "EXTRA_ITEMS_TYPE"
        const val EXTRA_SEARCH_QUERY = "EXTRA_SEARCH_QUERY"
        const val EXTRA_CATEGORY_NAME = "EXTRA_CATEGORY_NAME"
        const val EXTRA_SUB_CATEGORY_NAME = "EXTRA_SUB_CATEGORY_NAME"
        const val EXTRA_ITEMS = "EXTRA_ITEMS"
        const val EXTRA_TYPES = "EXTRA_TYPES"

        // The content type is stored as its code and decoded with ContentType.getEnumFromInt on
        // the reading side; a null items list leaves EXTRA_ITEMS out, which providePresenter reads
        // as an empty list.
        fun create(
            categoryId: Int,
            contentType: ContentType,
            searchQuery: String = "",
            categoryName: String = "",
            items: List<ItemViewModel>?,
            itemTypes: List<FilterTypeModel>,
            subCategoryName: String = ""
        ): ItemsListFragment {
            return ItemsListFragment()
                .apply {
                    arguments = Bundle().apply {
                        putInt(EXTRA_ID, categoryId)
                        putInt(EXTRA_ITEMS_TYPE, contentType.code)
                        putString(EXTRA_SEARCH_QUERY, searchQuery)
                        putString(EXTRA_SUB_CATEGORY_NAME, subCategoryName)
                        /* Название категории с заглавной буквы */
                        putString(
                            EXTRA_CATEGORY_NAME,
                            categoryName.trimStart().let { char ->
                                if (char.isNotEmpty()) {
                                    // Leading spaces are trimmed and only a lowercase first
                                    // character is title-cased with the default locale, e.g. "
                                    // detective stories" becomes "Detective stories" and "ABC"
                                    // stays "ABC"; an empty or all-space name is stored empty.
                                    char[0].let { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() } + char.substring(1)
                                } else char
                            }
                        )
                        items?.let { putParcelableArrayList(EXTRA_ITEMS, ArrayList(it)) }
                        // Lists are copied into ArrayList because putParcelableArrayList takes an
                        // ArrayList.
                        putParcelableArrayList(EXTRA_TYPES, ArrayList(itemTypes))
                    }
                }
        }
    }
}
