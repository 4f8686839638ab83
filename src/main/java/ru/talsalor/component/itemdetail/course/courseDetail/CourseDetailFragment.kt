/*
 * Shows the detail screen of one course and forwards user actions to a presenter, which calls back
 * into the view methods with data. create() stores the item id and optional model in the
 * arguments, and providePresenter() reads them back to build the presenter from the Koin scope.
 * Each presenter callback runs its UI work through postViewAction. initScreen stores itemModel,
 * which the app bar offset listener later reads for the collapsed title. The share icon captured
 * in onCreateOptionsMenu is retinted with the back arrow as the bar collapses. The window's
 * no-limits layout flag is set on create and on view creation, and cleared when the view is
 * destroyed.
 */
package ru.talsalor.component.itemdetail.course.courseDetail

import android.content.res.Configuration
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ShareCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.button.MaterialButton
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.parametersOf
import ru.talsalor.TalsalorBuildType
import ru.talsalor.BuildConfig
import ru.talsalor.R
import ru.talsalor.component.itemdetail.course.adapters.ExpendableCourseListAdapter
import ru.talsalor.data.model.domain.ItemProgressModel
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.extension.convertSecondsToReadableTimeString
import ru.talsalor.extension.load
import ru.talsalor.extension.round
import ru.talsalor.extension.setVisible
import ru.talsalor.extension.showSnackMessage
import ru.talsalor.other.util.ColorUtil
import ru.talsalor.other.util.DisplayUtil
import ru.talsalor.presentation.global.BaseFragment

class CourseDetailFragment : BaseFragment(), CourseDetailView {

    override val layoutRes: Int
        get() = R.layout.fragment_course_item_detail

    @InjectPresenter
    internal lateinit var presenter: CourseDetailPresenter

    /**
     * Passes the item id, or INVALID_ITEM_ID (-1) when the arguments or key are missing, and the
     * parcelable model, or null, as presenter parameters.
     */
    @ProvidePresenter
    fun providePresenter(): CourseDetailPresenter =
        getDefaultScope().get(
            CourseDetailPresenter::class,
            null,
            {
                parametersOf(
                    arguments?.getInt(EXTRA_ITEM_ID, INVALID_ITEM_ID) ?: INVALID_ITEM_ID,
                    arguments?.getParcelable<ItemViewModel>(EXTRA_ITEM_MODEL)
                )
            })

    /**
     * Set only when the SAC build inflates the menu, otherwise it stays null, and
     * changeToolbarArrowIcon tints it together with the back arrow.
     */
    var shareItem: Drawable? = null
    /**
     * Null until initScreen runs, and while null the offset listener never sets the collapsed
     * title to the course name.
     */
    private var itemModel: ItemViewModel? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        view?.findViewById<SwipeRefreshLayout>(R.id.course_detail_refresh_layout)?.apply {
            // The pull distance is given in pixels, and a completed pull triggers the same
            // presenter refresh as the offline retry button.
            setDistanceToTriggerSync(300)
            setOnRefreshListener { presenter.onRefreshSwiped() }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets the layout extend past the window insets; onDestroyView clears the flag so the host
        // window is restored when leaving the screen.
        getLifecycleActivity()?.window?.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (getLifecycleActivity() as? AppCompatActivity)?.apply {
            setSupportActionBar(findViewById(R.id.toolbar))
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setDisplayShowHomeEnabled(true)

            // The toolbar's up arrow goes to the presenter, not the default activity navigation.
            findViewById<Toolbar>(R.id.toolbar)?.setNavigationOnClickListener {
                presenter.onBackPressed()
            }
        }

        super.onViewCreated(view, savedInstanceState)

        getLifecycleActivity()?.window?.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )

        view.findViewById<AppBarLayout>(R.id.app_bar).addOnOffsetChangedListener(object :
            AppBarLayout.OnOffsetChangedListener {
            // Both flags start true, so the first callback while expanded blanks the title and
            // tints the arrow white.
            var isShow = true
            // -1 marks the range as not yet read, and it is cached once and not refreshed if the
            // bar's height changes later.
            var scrollRange = -1
            var arrowChange = true

            val currentTheme = presenter.settings.currentThemeVariant
            val mode = context?.resources?.configuration?.uiMode?.and(
                Configuration.UI_MODE_NIGHT_MASK
            )

            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.totalScrollRange
                }

                // verticalOffset is 0 when fully expanded and -totalScrollRange when fully
                // collapsed, so the sum is the remaining expanded height in pixels. The arrow is
                // recoloured only in theme variant 1 or in day mode. Example: range 600 and offset
                // -450 leave 150, which is at most 170, so the arrow turns black; offset -400
                // leaves 200, so it turns white.
                if (currentTheme == 1 || mode == Configuration.UI_MODE_NIGHT_NO) {
                    //Изменение цвета шеврона при скроле
                    if (scrollRange + verticalOffset <= 170 && !arrowChange) {
                        arrowChange = true
                        changeToolbarArrowIcon(R.color.black)
                    } else if (scrollRange + verticalOffset > 170 && arrowChange) {
                        arrowChange = false
                        changeToolbarArrowIcon(R.color.white)
                    }
                }

                // The threshold is 165 rather than 170, so between 166 and 170 pixels the arrow is
                // already dark while the title is still a blank space. If itemModel is null when
                // collapsing, isShow still flips and the title stays blank until the bar is
                // expanded and collapsed again.
                if (scrollRange + verticalOffset <= 165 && !isShow) {
                    itemModel?.let {
                        view.findViewById<CollapsingToolbarLayout>(R.id.toolbar_layout).title =
                            it.name
                    }
                    isShow = true
                } else if (scrollRange + verticalOffset > 165 && isShow) {
                    view.findViewById<CollapsingToolbarLayout>(R.id.toolbar_layout).title = " "
                    isShow = false
                }
            }
        })

        // The mask over the download button only shows a snackbar that downloading is blocked.
        view.findViewById<FrameLayout>(R.id.courseDownloadBtnMask)?.apply {
            setOnClickListener {
                getLifecycleActivity()?.showSnackMessage(getString(R.string.card_course_8_download_blocked_message))
            }
        }

        view.findViewById<TextView>(R.id.course_description_next)?.setOnClickListener {
            // Any maxLines other than 5 counts as expanded, so the tap collapses to 5 lines with
            // no padding. At exactly 5 it expands to 1000 lines, adds 32dp bottom padding and
            // switches the label to "hide".
            if (view.findViewById<TextView>(R.id.course_description)?.maxLines != 5) {
                view.findViewById<TextView>(R.id.course_description_next)?.text =
                    resources.getString(R.string.card_course_1_show_description_text_button)
                view.findViewById<TextView>(R.id.course_description)?.maxLines = 5
                view.findViewById<TextView>(R.id.course_description)
                    ?.setPadding(0, 0, 0, 0)
            } else {
                view.findViewById<TextView>(R.id.course_description_next)?.text =
                    resources.getString(R.string.card_course_1_hide_description_text_button)
                view.findViewById<TextView>(R.id.course_description)?.maxLines = 1000
                getLifecycleActivity()?.applicationContext?.let {
                    view.findViewById<TextView>(R.id.course_description)
                        ?.setPadding(0, 0, 0, DisplayUtil.dpToPx(it, 32))
                }
            }
        }
    }

    /**
     * color is a colour resource id. A fresh back arrow drawable is loaded on each call and tinted
     * with SRC_ATOP, using BlendModeColorFilter on API 29+ and the PorterDuff form below. The
     * share icon is tinted the same way before the arrow is set as the up indicator.
     */
    private fun changeToolbarArrowIcon(color: Int) {
        getLifecycleActivity()?.applicationContext?.let { context ->
            val arrow_back = ContextCompat.getDrawable(
                context,
                R.drawable.abc_ic_ab_back_material
            )
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                arrow_back?.colorFilter = BlendModeColorFilter(
                    ContextCompat.getColor(
                        context,
                        color
                    ),
                    BlendMode.SRC_ATOP
                )
                shareItem?.colorFilter = BlendModeColorFilter(
                    ContextCompat.getColor(
                        context,
                        color
                    ),
                    BlendMode.SRC_ATOP
                )
            } else {
                arrow_back?.setColorFilter(
                    ContextCompat.getColor(
                        context,
                        color
                    ), PorterDuff.Mode.SRC_ATOP
                )
                shareItem?.setColorFilter(
                    ContextCompat.getColor(
                        context,
                        color
                    ), PorterDuff.Mode.SRC_ATOP
                )
            }

            (getLifecycleActivity() as? AppCompatActivity)?.supportActionBar?.setHomeAsUpIndicator(
                arrow_back
            )
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Only the SAC build type gets the share menu, and other builds never show it.
        if (BuildConfig.TALSALOR_BUILD_TYPE == TalsalorBuildType.SAC) {
            getLifecycleActivity()?.menuInflater?.inflate(R.menu.menu_item_detail, menu)

            shareItem = menu.findItem(R.id.action_share).icon
        }
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        // The presenter answers a share tap by calling shareItem with the link.
        return if (menuItem.itemId == R.id.action_share) {
            presenter.onShareButtonClick()
            true
        } else {
            super.onOptionsItemSelected(menuItem)
        }
    }

    override fun shareItem(url: String) {
        // Builds a plain-text share intent holding only the URL and opens the system chooser,
        // doing nothing when the fragment has no activity.
        getLifecycleActivity()?.let { context ->
            val sharingIntent: ShareCompat.IntentBuilder = ShareCompat.IntentBuilder(context)
                .setType("text/plain").setText(url)

            sharingIntent.startChooser()
        }
    }

    override fun onBackPressed(): Boolean {
        super.onBackPressed()
        presenter.onBackPressed()
        // Always reports back as handled after notifying the presenter.
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
        getLifecycleActivity()?.window?.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
    }

    override fun initScreen(itemModel: ItemViewModel) {
        this.itemModel = itemModel
        postViewAction {

            // The options menu, and with it the share icon, is requested only once course data
            // arrives.
            setHasOptionsMenu(true)

            view?.findViewById<TextView>(R.id.author_name)?.text = itemModel.creatorsString

            // The last image in the list is used as the header picture.
            itemModel.images.lastOrNull()?.url?.let { url ->
                view?.findViewById<ImageView>(R.id.main_image)?.load(url)
            }

            // Counts content entries across all modules, and stays null when there is no course or
            // module list, leaving the text untouched.
            val videoCount =
                itemModel.course?.modules?.sumOf { it.content.size }?.toString()
            videoCount?.let {
                view?.findViewById<TextView>(R.id.video_count)?.text =
                    resources.getString(R.string.card_course_1_video_count, it)
            }
            // Sums file sizes in bytes divided by 10^9, so gigabytes, counting a missing file or
            // size as 0, then rounds to one place and uses a comma separator. Example: one file of
            // 1,500,000,000 bytes gives 1.5 and the text "1,5".
            val videoSize =
                itemModel.course?.modules?.map {
                    it.content.map {
                        (it.file?.size?.toDouble() ?: 0.0) / 1000000000
                    }.sum()
                }?.sum()?.round(1)?.toString()?.replace('.', ',')

            videoSize?.let {
                view?.findViewById<TextView>(R.id.video_size)?.text =
                    resources.getString(R.string.card_course_1_size, it)
            }

            val videoDur =
                itemModel.course?.modules?.map { it.content.map { it.duration }.sum() }
                    ?.sum()

            // The summed durations are stored on the model and formatted as seconds into readable
            // text.
            videoDur?.let { it ->
                itemModel.totalFilesDuration = it.toDouble()
                val duration = it.toInt().convertSecondsToReadableTimeString(context)
                view?.findViewById<TextView>(R.id.video_duration)?.text = duration
            }

            val totalDuration = itemModel.totalFilesDuration
            // API 26 and up get the gradient drawable behind the "more" label, and older versions
            // get a flat colorSurface fill.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context?.let { context ->
                    view?.findViewById<TextView>(R.id.course_description_next)?.background =
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.tv_more_gradient_background
                        )
                }
            } else {
                context?.let { context ->
                    view?.findViewById<TextView>(R.id.course_description_next)?.setBackgroundColor(
                        ColorUtil.getAttrColor(context, R.attr.colorSurface)
                    )
                }
            }
            view?.findViewById<TextView>(R.id.course_description_next)?.apply {
                visibility = View.VISIBLE
            }
            view?.findViewById<TextView>(R.id.course_title)?.text = itemModel.name
            view?.findViewById<TextView>(R.id.course_description)?.text = itemModel.description
            view?.findViewById<RecyclerView>(R.id.course_list)
                ?.layoutManager = LinearLayoutManager(getLifecycleActivity())
            view?.findViewById<RecyclerView>(R.id.course_list)?.apply {
                // With no module list the adapter is null, so the list stays empty. Progress comes
                // from the first readProgress entry only, or an empty list, and is copied into a
                // new ArrayList.
                val adapter = itemModel.course?.modules?.let {
                    ExpendableCourseListAdapter(
                        itemModel,
                        true,
                        modulesList = it,
                        progressList = ArrayList(
                            itemModel.readProgress.firstOrNull()?.contentProgress ?: listOf()
                        ),
                        onVideoClick = { presenter.onVideoClicked(it) },
                        onExpandClick = { targetGroupViewPoint ->

                            view?.findViewById<RecyclerView>(R.id.course_list)?.post {
                                // Posted so the list has laid out the expanded group first.
                                // targetGroupViewPoint is used as an index among the currently
                                // attached child views, not as an adapter position.
                                val targetGroupView =
                                    view?.findViewById<RecyclerView>(R.id.course_list)
                                        ?.getChildAt(targetGroupViewPoint)
                                val fixedScrollPositionByPx = targetGroupView?.let { viewGroup ->
                                    view?.findViewById<RecyclerView>(R.id.course_list)?.let {
                                        // Targets 300 px above the group's top. Example: list at y
                                        // 800 and child at y 400 give a target of 900.
                                        it.y + viewGroup.y - 300
                                    }
                                }
                                fixedScrollPositionByPx?.let { position ->
                                    view?.findViewById<NestedScrollView>(R.id.scrollViewCourse)?.let {
                                        val scrollY = it.scrollY

                                        // Only scrolls down, so a group already above the viewport
                                        // does not pull the screen back up.
                                        if (scrollY < position.toInt()) {
                                            it.smoothScrollTo(0, position.toInt())
                                        }
                                    }
                                }
                            }
                        })
                }
                setAdapter(adapter)
            }

            view?.findViewById<MaterialButton>(R.id.courseWatchBtn)?.setOnClickListener {
                presenter.onWatchCourseButtonClicked()
            }

            // The info block shows once data loads, and updateVideoProgress hides it again when
            // any video has progress.
            view?.findViewById<ConstraintLayout>(R.id.video_contetn_info_layout)?.setVisible(true)
        }
    }

    override fun showInternetNotAvailableScreen(show: Boolean) {
        // Swaps the app bar and content for the offline layout, and its back arrow and retry
        // button go to the same presenter actions as the toolbar and pull-to-refresh.
        postViewAction {
            view?.findViewById<AppBarLayout>(R.id.app_bar)?.setVisible(!show)
            view?.findViewById<NestedScrollView>(R.id.scrollViewCourse)?.setVisible(!show)
            view?.findViewById<LinearLayout>(R.id.no_internet_layout)?.setVisible(show)
            view?.findViewById<ImageView>(R.id.iv_offline_arrow_back)?.setVisible(show)
            view?.findViewById<ImageView>(R.id.iv_offline_arrow_back)
                ?.setOnClickListener { presenter.onBackPressed() }

            view?.findViewById<MaterialButton>(R.id.no_internet_button_repeat)?.setOnClickListener {
                presenter.onRefreshSwiped()
            }
        }
    }

    override fun showRefreshProgress(visible: Boolean) {
        postViewAction {
            view?.findViewById<SwipeRefreshLayout>(R.id.course_detail_refresh_layout)
                ?.isRefreshing = visible
            // When hiding, the drawing cache and any running animation on the refresh layout are
            // cleared as well.
            if (!visible) {
                view?.findViewById<SwipeRefreshLayout>(R.id.course_detail_refresh_layout)?.destroyDrawingCache()
                view?.findViewById<SwipeRefreshLayout>(R.id.course_detail_refresh_layout)?.clearAnimation()
            }
        }
    }

    override fun updateVideoProgress(progressModel: ItemProgressModel) {
        postViewAction {
            // The course counts as started when any content has a nonzero percent, and only then
            // do the button text and progress block change.
            val isWatched =
                progressModel.contentProgress.any { videoProgressModel -> videoProgressModel.percent != 0.0 }
            if (isWatched) {
                view?.findViewById<MaterialButton>(R.id.courseWatchBtn)?.text =
                    resources.getString(R.string.card_course_1_continue_learning_button)
                view?.findViewById<ConstraintLayout>(R.id.video_contetn_info_layout)
                    ?.setVisible(false)

                view?.findViewById<ConstraintLayout>(R.id.progress_layout)
                    ?.setVisible(true)

                view?.findViewById<ProgressBar>(R.id.course_progress)
                    ?.setProgress(progressModel.percent.toInt())

                view?.findViewById<TextView>(R.id.course_progress_text_tv)?.apply {
                    // Items at 80 percent or more count as completed. Example: 3 of 5 items at or
                    // above 80 give the arguments 3 and 5.
                    text = resources.getString(
                        R.string.card_course_9_contents_completed,
                        progressModel.contentProgress.count { it.percent >= 80 },
                        progressModel.contentProgress.size
                    )
                }

                // The percent is truncated, not rounded, so 66.7 shows as "66%".
                view?.findViewById<TextView>(R.id.course_progress_percent)?.text =
                    "${progressModel.percent.toInt()}%"
            }

            (view?.findViewById<RecyclerView>(R.id.course_list)?.adapter as? ExpendableCourseListAdapter)?.updateVideoProgress(
                progressModel.contentProgress
            )
        }
    }

    companion object {
        private const val EXTRA_ITEM_ID = "extra_item_id"
        private const val EXTRA_ITEM_MODEL = "extra_item_model"
        private const val INVALID_ITEM_ID = -1

        /**
         * The model is added only when it is non-null, so providePresenter reads it back as null
         * in that case.
         */
        fun create(itemId: Int, itemModel: ItemViewModel? = null): CourseDetailFragment {

            val bundle = Bundle()
            bundle.putInt(EXTRA_ITEM_ID, itemId)
            if (itemModel != null) {
                bundle.putParcelable(EXTRA_ITEM_MODEL, itemModel)
            }
            val fragment = CourseDetailFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
