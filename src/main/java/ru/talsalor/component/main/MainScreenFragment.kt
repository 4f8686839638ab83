/*
 * Runs a bottom-navigation screen whose tabs are child fragments kept alive in
 * childFragmentManager, tagged by presenter tab keys, and switched by hiding and showing rather
 * than replacing. initScreen styles the navigation menu and wires its select and reselect
 * listeners to presenter.onTabSelect, then requests the tab that is already visible. selectTab
 * adds a tab on its first visit, swaps visibility and reports the new tab's tag back to the
 * presenter. Two companion callbacks set through create are shared by every instance and cleared
 * after invokeAdditionalAction runs them.
 */
package ru.talsalor.component.main

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.google.android.material.bottomnavigation.BottomNavigationView

import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter

import org.koin.android.ext.android.getDefaultScope

import ru.talsalor.R
import ru.talsalor.Screens
import ru.talsalor.environment.Settings
import ru.talsalor.extension.load
import ru.talsalor.extension.setVisible
import ru.talsalor.extension.toHtmlSpan
import ru.talsalor.other.BackupHelper
import ru.talsalor.presentation.global.BaseFragment
import ru.talsalor.presentation.view.VoteWindow
import ru.talsalor.presentation.view.snowfall.SnowfallView

class MainScreenFragment : BaseFragment(), MainScreenView {

    /**
     * Filled by Moxy through the generated binder, which obtains the instance from
     * providePresenter.
     */
    @InjectPresenter
    internal lateinit var presenter: MainScreenPresenter
    /**
     * Built on the first showVoteWindow call, then reused; onDestroy dismisses it only if it is
     * showing.
     */
    private var voteWindow: VoteWindow? = null

    @ProvidePresenter
    fun providePresenter(): MainScreenPresenter {
        return getDefaultScope().get()
    }

    override val layoutRes: Int = R.layout.fragment_main

    companion object {
        /**
         * The callbacks go into the companion, not the arguments bundle, so a later create with a
         * non-null callback overwrites the earlier one, while a null argument keeps the previous
         * value.
         */
        fun create(
            additionalAction: (() -> Unit)? = null,
            additionalActionContext: ((Context?) -> Unit)? = null
        ): MainScreenFragment {
            return MainScreenFragment().apply {
                arguments = Bundle()
                additionalAction?.let { MainScreenFragment.additionalAction = it }
                additionalActionContext?.let { MainScreenFragment.additionalActionContext = it }
            }
        }

        // Actions run once by invokeAdditionalAction and then cleared
        var additionalAction: (() -> Unit)? = null
        var additionalActionContext: ((Context?) -> Unit)? = null
    }

    /**
     * Tabs are hidden, not removed, so the first non-hidden child is the active tab; the result is
     * null when there are no children or that child is not a BaseFragment.
     */
    private fun getCurrentTabFragment(): BaseFragment? {
        return childFragmentManager.fragments.firstOrNull { !it.isHidden } as? BaseFragment
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Shows the mini player layout in the host activity, if the activity contains one.
        lifecycleActivity?.findViewById<View?>(ru.talsalor.sberbankvip.R.id.mini_player_layout)?.visibility = View.VISIBLE
        BackupHelper.requestBackup(requireContext())
        presenter.debugUtil.initDebugContextMenu(
            requireContext(),
            view?.findViewById(R.id.avatar_img),
            view?.findViewById<ViewGroup>(R.id.cl_main_screen)
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        if (voteWindow?.isShowing == true) voteWindow?.dismiss()
    }

    override fun initScreen(showcaseTitle: String, myCollectionTitle: String, accentColor: Int) {
        (lifecycleActivity as? AppCompatActivity)?.setSupportActionBar(view?.findViewById(R.id.showcase_toolbar))
        // If either the current offer model id or the offer_id integer resource is 297, the
        // snowfall is hidden and its animation stopped; otherwise it is shown.
        if (presenter.settings.currentOfferModel?.id == 297 ||
            context?.resources?.getInteger(R.integer.offer_id) == 297
        ) {
            view?.findViewById<SnowfallView>(R.id.main_screen_snow)?.setVisible(false)
            view?.findViewById<SnowfallView>(R.id.main_screen_snow)?.stopFalling()
        } else {
            view?.findViewById<SnowfallView>(R.id.main_screen_snow)?.setVisible(true)
        }

        view?.findViewById<BottomNavigationView>(R.id.main_bottom_navigation_menu)!!.let { navigationView ->
            navigationView.menu.findItem(R.id.showcase).title = showcaseTitle
            navigationView.menu.findItem(R.id.my_collection).title = myCollectionTitle

            // Both unchecked colors are the same grey; only checked items take accentColor.
            val color0 = ContextCompat.getColor(navigationView.context, R.color.cool_grey)
            val color1 = ContextCompat.getColor(navigationView.context, R.color.cool_grey)

            // ColorStateList uses the first state set that matches, so an unchecked item matches
            // the negated entry and gets grey, and a checked item gets accentColor.
            val states = arrayOf(
                intArrayOf(-android.R.attr.state_checked),
                intArrayOf(android.R.attr.state_checked)
            )

            val iconStateList = ColorStateList(
                states, intArrayOf(color0, accentColor)
            )
            val textStateList = ColorStateList(
                states, intArrayOf(color1, accentColor)
            )

            navigationView.itemIconTintList = iconStateList
            navigationView.itemTextColor = textStateList
            navigationView.itemRippleColor = ColorStateList.valueOf(accentColor)

            // Unknown menu ids fall back to the showcase key; returning true lets the tapped item
            // show as selected.
            navigationView.setOnNavigationItemSelectedListener { item ->
                val tabScreenId = when (item.itemId) {
                    R.id.showcase -> presenter.showcaseTabKey
                    R.id.my_collection -> presenter.myCollectionTabKey
                    R.id.categories -> presenter.categoriesTabKey
                    R.id.search -> presenter.searchTabKey
                    else -> presenter.showcaseTabKey
                }
                presenter.onTabSelect(tabScreenId)
                true
            }

            // Tapping the tab that is already selected runs the same onTabSelect path.
            navigationView.setOnNavigationItemReselectedListener { item ->
                val tabScreenId = when (item.itemId) {
                    R.id.showcase -> presenter.showcaseTabKey
                    R.id.my_collection -> presenter.myCollectionTabKey
                    R.id.categories -> presenter.categoriesTabKey
                    R.id.search -> presenter.searchTabKey
                    else -> presenter.showcaseTabKey
                }
                presenter.onTabSelect(tabScreenId)
            }
        }

        val htmlSpan = getString(R.string.search_7_only_offline_search_description).toHtmlSpan()
        view?.findViewById<TextView>(R.id.no_internet_text_view)?.text = htmlSpan

        // After recreation the non-hidden child's tag is the previously active tab key; with no
        // children, the showcase tab is requested.
        val currentScreenKey = getCurrentTabFragment()?.tag ?: presenter.showcaseTabKey
        presenter.onTabSelect(currentScreenKey)
    }

    override fun showVoteWindow(settings: Settings, onVoteStarsClicked: (Int) -> Unit) {
        postViewAction {
            // The window is created only when an activity is attached; otherwise nothing is shown
            // on this call.
            if (voteWindow == null)
                lifecycleActivity?.let { context ->
                    voteWindow = VoteWindow(
                        context,
                        settings,
                        onVoteStarsClicked
                    )
                }
            voteWindow?.show()
        }
    }

    override fun goToGooglePlayAppPage(url: String) {
        // ACTION_VIEW lets the system choose which app opens the URL; nothing starts when no
        // activity is attached.
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        lifecycleActivity?.startActivity(intent)
    }

    /**
     * Both callbacks run, the context one receiving the possibly null activity, and are then
     * cleared so each set value runs at most once.
     */
    override fun invokeAdditionalAction() {
        postViewAction {
            additionalAction?.invoke()
            additionalActionContext?.invoke(lifecycleActivity)
            additionalAction = null
            additionalActionContext = null
        }
    }

    override fun selectTab(
        tabScreenKey: String,
        userIconUrl: String?,
        onTabSelected: () -> Unit
    ) {
        postViewAction {
            val childFragmentManager = childFragmentManager
            // Despite its name, this holds the visible child fragment itself, not its tag.
            val currentVisibleFragmentTag = childFragmentManager.fragments.firstOrNull {
                it.isVisible
            }
            val tabFragmentFromBackstack = childFragmentManager.findFragmentByTag(tabScreenKey)

            // When the requested tab already exists and is the visible one, the method returns
            // with no transaction, callback or menu update.
            if (currentVisibleFragmentTag != null)
                if (tabFragmentFromBackstack != null && currentVisibleFragmentTag == tabFragmentFromBackstack) {
                    return@postViewAction
                }

            val transaction: FragmentTransaction = childFragmentManager.beginTransaction()
            // On the first visit the tab fragment is created and added under its key as tag; later
            // visits find it by that tag and only show it, so its state is kept.
            if (tabFragmentFromBackstack == null) {
                transaction.add(
                    R.id.main_screen_container,
                    createTabFragment(
                        screenKey = tabScreenKey,
                        fm = childFragmentManager
                    ),
                    tabScreenKey
                )
            }

            if (currentVisibleFragmentTag != null) {
                transaction.hide(currentVisibleFragmentTag)
            }
            if (tabFragmentFromBackstack != null) {
                transaction.show(tabFragmentFromBackstack)
            }

            // Committing now makes the new visibility take effect before getCurrentTabFragment
            // reads it below; allowing state loss lets the commit run even after state has been
            // saved.
            transaction.commitNowAllowingStateLoss()

            getCurrentTabFragment().let {
                // An empty tag is reported when no BaseFragment tab is visible.
                presenter.setCurrentSelectedFragmentTag(it?.tag ?: "")
            }
            onTabSelected()

            // Sync the bottom navigation with the selected tab
            view?.findViewById<BottomNavigationView>(R.id.main_bottom_navigation_menu)?.apply {
                // Setting selectedItemId goes through the listeners installed in initScreen, so
                // onTabSelect is called again for this key; keys not matched here select
                // my_collection.
                selectedItemId = when (tabScreenKey) {
                    presenter.showcaseTabKey -> R.id.showcase
                    presenter.myCollectionTabKey -> R.id.my_collection
                    presenter.categoriesTabKey -> R.id.categories
                    presenter.searchTabKey -> R.id.search
                    else -> R.id.my_collection
                }
            }
        }
    }

    /**
     * The avatar loads without cache and is cropped to a circle; a blank URL or a load error shows
     * the default account icon, and clicks are passed to the presenter.
     */
    override fun updateToolbar(title: String, userIconVisible: Boolean, userIconUrl: String?) {
        postViewAction {
            view?.findViewById<TextView>(R.id.tv_title_toolbar)?.text = title

            if (userIconVisible) {
                view?.findViewById<ImageView>(R.id.avatar_img)?.setVisible(true)
                if (!userIconUrl.isNullOrBlank()) {
                    view?.findViewById<ImageView>(R.id.avatar_img)?.load(userIconUrl) {
                        withoutCache()
                        cropCircle()
                        error {
                            view?.findViewById<ImageView>(R.id.avatar_img)
                                ?.setImageResource(R.drawable.ic_account_circle_48dp)
                        }
                    }
                } else {
                    view?.findViewById<ImageView>(R.id.avatar_img)
                        ?.setImageResource(R.drawable.ic_account_circle_48dp)
                }

                view?.findViewById<ImageView>(R.id.avatar_img)?.setOnClickListener {
                    presenter.onAvatarClick()
                }
            } else {
                view?.findViewById<ImageView>(R.id.avatar_img)?.setVisible(false)
            }
        }
    }

    /**
     * Unlike most view updates here, the label toggles run directly instead of through
     * postViewAction.
     */
    override fun showNoInternetLabel() {
        view?.findViewById<TextView>(R.id.no_internet_text_view)?.setVisible(true)
    }

    override fun hideNoInternetLabel() {
        view?.findViewById<TextView>(R.id.no_internet_text_view)?.setVisible(false)
    }

    /**
     * Keys are matched in order against the presenter's tab keys; an unknown key builds the
     * showcase screen, created through the manager's fragmentFactory.
     */
    private fun createTabFragment(screenKey: String, fm: FragmentManager): Fragment {
        val screen = if (presenter.showcaseTabKey == screenKey)
            Screens.Showcase()
        else if (presenter.categoriesTabKey == screenKey)
            Screens.Categories()
        else if (presenter.myCollectionTabKey == screenKey)
            Screens.MyCollection()
        else if (presenter.searchTabKey == screenKey)
            Screens.Search()
        else
            Screens.Showcase()

        return screen.createFragment(fm.fragmentFactory)
    }

    /**
     * The active tab handles back first; only when it returns false does the showcase tab exit the
     * screen while any other tab switches to showcase. With no active tab nothing happens, and
     * true is always returned, so the press is consumed.
     */
    override fun onBackPressed(): Boolean {
        if (getCurrentTabFragment()?.onBackPressed() == false) {

            if (getCurrentTabFragment()?.tag == presenter.showcaseTabKey) {
                presenter.exitScreen()
            } else {
                presenter.onTabSelect(presenter.showcaseTabKey)
            }
        }
        return true
    }
}
