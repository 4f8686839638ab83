/*
 * Shows a showcase list of content groups in a RecyclerView and forwards user actions to
 * ShowcasePresenter. The adapter is built at construction time with lambdas that call the
 * presenter. onActivityCreated copies the accent color and offer titles from the presenter
 * settings into the adapter, then configures the list and pull-to-refresh. onViewCreated attaches
 * the adapter through postViewAction, and onDestroyView detaches the listeners and the adapter
 * again. The view methods called by the presenter each run their changes through postViewAction.
 */
package ru.talsalor.component.showcase

import android.os.Bundle
import android.view.View
import android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.fragment_showcase.*
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import org.koin.android.ext.android.getDefaultScope
import ru.talsalor.R
import ru.talsalor.component.showcase.adapters.AbstractGroupAdapter
import ru.talsalor.data.model.presentation.AbstractGroupModel
import ru.talsalor.extension.setVisible
import ru.talsalor.presentation.global.BaseFragment

/**
 * Экран витрины: список групп контента с баннерами.
 */
class ShowcaseFragment : BaseFragment(), ShowcaseView {

    companion object {
        fun newInstance() = ShowcaseFragment().apply {
            arguments = Bundle()
        }
    }

    /**
     * Moxy fills this field through ShowcaseFragment$$PresentersBinder, which gets the instance
     * from providePresenter.
     */
    @InjectPresenter
    internal lateinit var presenter: ShowcasePresenter

    @ProvidePresenter
    fun providePresenter(): ShowcasePresenter = getDefaultScope().get<ShowcasePresenter>()

    override val layoutRes: Int = R.layout.fragment_showcase

    private var showcaseAdapter: AbstractGroupAdapter

    init {
        // The lambdas read presenter only when they are invoked, so the adapter can be built here,
        // before Moxy injects the presenter.
        showcaseAdapter = AbstractGroupAdapter(
                itemClick = { item, adapterPosition -> presenter.onItemClick(item, adapterPosition) },
                categoryClick = { color, customTitle, link -> presenter.onCategoryClick(color, customTitle, link) },
                bannerClick = { item -> presenter.onBannerClick(item) },
                eventClick = { presenter.onEventClick() },
                bannerTouch = { touched -> presenter.onBannerTouch(touched) },
                paramsButtonClick = { item, params -> presenter.onParamsButtonClick(item, params) },
                fragmentTag = fragmentTag,
                postViewAction = this::postViewAction
        )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // set accent color to dynamic adapter items
        presenter.settings.currentOfferModel?.colors?.accentColor?.let {
            // Set only when the current offer model and its colors are non-null; otherwise the
            // adapter keeps its own default.
            showcaseAdapter.accentColor = it
        }

        // translate adapter items
        presenter.settings.currentOfferModel?.titles?.let {
            showcaseAdapter.offerTitles = it
        }

        // настраиваем recycler view
        showcase_recyclerview?.run {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            isNestedScrollingEnabled = true
            // The adapter shares the presenter's disposableManager.
            showcaseAdapter.disposableManager = presenter.disposableManager
            setHasFixedSize(true)
        }

        showcase_refresh_layout?.run {
            // The swipe must travel 800 pixels before onRefreshSwiped fires.
            setDistanceToTriggerSync(800)
            setOnRefreshListener { presenter.onRefreshSwiped() }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // onDestroyView removes this same listener, so each created view registers it once.
        showcase_recyclerview?.addOnScrollListener(scrollListener)

        // инициализируем адаптер
        postViewAction {
            showcase_recyclerview?.adapter = showcaseAdapter
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the refresh listener, the scroll listener and the adapter drops the view's
        // references to the adapter and the presenter lambdas while the fragment instance lives
        // on.
        showcase_refresh_layout?.setOnRefreshListener(null)
        showcase_recyclerview?.removeOnScrollListener(scrollListener)
        showcase_recyclerview?.adapter = null
    }

    override fun onBackPressed(): Boolean {
        super.onBackPressed()
        // The result of super is ignored; the presenter alone decides whether the back press is
        // consumed.
        return presenter.onBackPressed()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // The presenter gets one flag for both cases: true when the fragment is hidden or paused,
        // and false when it is shown or resumed.
        presenter.onFragmentVisibilityChange(hidden)
    }

    override fun onPause() {
        super.onPause()
        // Keeps the soft keyboard hidden when this window regains focus.
        lifecycleActivity?.window?.setSoftInputMode(SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        presenter.onFragmentVisibilityChange(true)
    }

    override fun onResume() {
        super.onResume()
        presenter.onFragmentVisibilityChange(false)
    }

    //--- Update view methods block -------------------------------------------------------------------------------------------------------

    override fun hideBannerViewPager() {
        postViewAction { showcaseAdapter.hideBannerViewPager() }
    }

    override fun showNextBanner() {
        postViewAction { showcaseAdapter.showNextBanner() }
    }

    override fun updateGroup(abstractGroupModel: AbstractGroupModel) {
        // Uses a safe cast on the current adapter, so nothing happens when the adapter is null
        // (for example after onDestroyView).
        postViewAction { showcase_recyclerview?.adapter.run { (this as? AbstractGroupAdapter)?.updateGroup(abstractGroupModel) } }
    }

    override fun showRefreshProgress(visible: Boolean) {
        postViewAction { showcase_refresh_layout?.isRefreshing = visible }
    }

    override fun showInternetNotAvailableScreen(show: Boolean) {
        postViewAction {
            showcase_refresh_layout?.setVisible(!show)
            no_internet_layout?.setVisible(show)
            // The listener is set again on each call; tapping repeat shows the refresh layout and
            // asks the presenter to reload.
            no_internet_button_repeat?.setOnClickListener {
                showcase_refresh_layout?.setVisible(true)
                presenter.onRefreshSwiped()
            }
        }
    }

    override fun showDownloadProgress(itemId: Int, progress: Float, progressType: String) {
        postViewAction { showcase_recyclerview?.adapter.run { (this as? AbstractGroupAdapter)?.updateItemDownloadProgress(itemId, progress, progressType) } }
    }
}
