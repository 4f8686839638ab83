/*
 * Shows the detail screen of a video item and carries out the view commands that
 * VideoDetailPresenter issues. The presenter is built from the fragment arguments that create
 * writes. From then on it drives the screen: initToolbar and initScreen fill in the metadata,
 * chips, related items and player controls, and the player, progress, audio focus and billing
 * methods follow playback and download state. User input flows the other way, as toolbar, chip,
 * swipe-to-refresh and player button clicks are forwarded to presenter callbacks. Fullscreen
 * playback moves one PlayerView between its card in the layout and a fullscreen dialog, and the
 * presenter's isExoPlayerFullscreen flag records which host currently holds it.
 */
package ru.talsalor.component.itemdetail.screens.video

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.media.AudioManager
import android.os.Bundle
import android.provider.Settings
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ShareCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator
import antonkozyriatskyi.circularprogressindicator.DefaultProgressTextAdapter

import com.beloo.widget.chipslayoutmanager.SpacingItemDecoration
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView

import java.lang.ref.WeakReference

import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter

import org.jetbrains.anko.backgroundColor
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.parametersOf

import ru.talsalor.TalsalorBuildType
import ru.talsalor.BuildConfig
import ru.talsalor.R
import ru.talsalor.component.itemdetail.common.AdapterImpl
import ru.talsalor.component.itemdetail.common.AudioFocusHelper
import ru.talsalor.component.itemdetail.common.MyProgressTextAdapter
import ru.talsalor.component.itemdetail.common.PersonReview
import ru.talsalor.data.model.domain.RelatedItemModel
import ru.talsalor.data.model.presentation.CategoryModel
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.domain.common.ContentType
import ru.talsalor.domain.common.ItemSubType
import ru.talsalor.domain.common.ItemType
import ru.talsalor.environment.billing.BillingInteractor
import ru.talsalor.extension.addChipGroup
import ru.talsalor.extension.bytesToHumanReadableString
import ru.talsalor.extension.convertSecondsToReadableTimeString
import ru.talsalor.extension.load
import ru.talsalor.extension.setVisible
import ru.talsalor.other.room.ListConverter
import ru.talsalor.other.rx.DisposableManager
import ru.talsalor.other.util.ColorUtil
import ru.talsalor.other.util.DisplayUtil
import ru.talsalor.presentation.global.BaseFragment

class VideoDetailFragment : BaseFragment(), VideoDetailView {

    companion object {
        private const val EXTRA_ITEM_ID = "extra_item_id"
        private const val EXTRA_ITEM_TYPE = "extra_item_type"
        private const val EXTRA_ITEM_SUBTYPE = "extra_item_subtype"
        private const val EXTRA_ITEM_MODEL = "extra_item_model"

        /**
         * Builds the fragment with its arguments. Type and subtype are stored as their value
         * strings and parsed back in providePresenter. itemModel is put into the bundle only when
         * it is non-null, so in that case providePresenter reads null for it.
         */
        fun create(
            itemId: Int,
            itemType: ItemType,
            itemSubType: ItemSubType,
            itemModel: ItemViewModel? = null
        ): VideoDetailFragment {
            val fragmentBundleArgs = Bundle().apply {
                putInt(EXTRA_ITEM_ID, itemId)
                putString(EXTRA_ITEM_TYPE, itemType.value)
                putString(EXTRA_ITEM_SUBTYPE, itemSubType.value)
                itemModel?.let { putParcelable(EXTRA_ITEM_MODEL, it) }
            }
            return VideoDetailFragment().apply {
                arguments = fragmentBundleArgs
            }
        }
    }

    override val layoutRes: Int = R.layout.fragment_video_item_detail

    /**
     * Declared lateinit and assigned through the presenter binder, so any read before binding
     * throws; initAudioFocusHelper already reads presenter.settings from onCreateView.
     */
    @InjectPresenter
    internal lateinit var presenter: VideoDetailPresenter

    @ProvidePresenter
    fun providePresenter(): VideoDetailPresenter {
        // Resolves the presenter from the Koin default scope with four creation arguments in this
        // order: item id, type, subtype and the optional model. A missing id falls back to -1, and
        // a missing type or subtype string falls back to an empty string before it is parsed.
        return getDefaultScope().get(parameters = {
            parametersOf(
                arguments?.getInt(EXTRA_ITEM_ID, -1) ?: -1,
                ItemType.getEnumFromString(arguments?.getString(EXTRA_ITEM_TYPE) ?: ""),
                ItemSubType.getEnumFromString(arguments?.getString(EXTRA_ITEM_SUBTYPE) ?: ""),
                arguments?.getParcelable<ItemViewModel>(EXTRA_ITEM_MODEL)
            )
        })
    }

    private var audioFocusHelper: AudioFocusHelper? = null

    private var reviewsAdapter: AdapterImpl<PersonReview>? = null
    private var tagsAdapter: AdapterImpl<CategoryModel>? = null
    internal var relatedItemsAdapter: AdapterImpl<RelatedItemModel>? = null

    /**
     * Holds the model from the most recent initScreen call.
     */
    private var itemModel: ItemViewModel? = null
    /**
     * Created by initFullscreenDialogForPlayer and null until then; while it is null the open,
     * close and dismiss methods skip every dialog step.
     */
    private var fullScreenPlayerDialog: Dialog? = null
    /**
     * Holds the PlayerView while it sits in the fullscreen dialog, where findViewById on the
     * fragment view can no longer reach it. closeFullscreenPlayerDialog uses this field to move
     * the view back.
     */
    var player: PlayerView? = null

    /**
     * Both this field and sensorListener are set in setRotationSensorListener.
     */
    private var sensorManager: SensorManager? = null
    private var sensorListener: SensorEventListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?):
        View {
        // The helper is built here so that requestAudioFocus and abandonAudioFocus have something
        // to call. It reads presenter.settings, so the presenter has to be bound by this point.
        initAudioFocusHelper()
        setHasOptionsMenu(true)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        presenter.onFragmentResume()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The pull distance before a refresh fires is set to 400 pixels. Each refresh asks the
        // presenter to reload.
        view?.findViewById<SwipeRefreshLayout>(R.id.video_detail_refresh_layout)?.apply {
            setDistanceToTriggerSync(400)
            setOnRefreshListener {
                presenter.onRefreshSwiped()
            }
        }
    }

    /**
     * Always returns true, after both the base handling and the presenter's own back logic have
     * run.
     */
    override fun onBackPressed(): Boolean {
        super.onBackPressed()
        presenter.onBackPressed()
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Only the SAC build type inflates the item menu, using the activity's inflater; every
        // other build type adds no items here.
        when (BuildConfig.TALSALOR_BUILD_TYPE) {
            TalsalorBuildType.SAC -> {
                activity?.menuInflater?.inflate(R.menu.menu_item_detail, menu)
            }
            else -> Unit
        }
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        return when (menuItem.itemId) {
            R.id.action_share -> {
                presenter.onShareButtonClick()
                true
            }
            else -> super.onOptionsItemSelected(menuItem)
        }
    }

    /**
     * Opens the system share chooser with the URL as plain text. Nothing happens when the fragment
     * is not attached to an activity.
     */
    override fun shareItem(url: String) {
        activity?.let { activityObject ->
            ShareCompat.IntentBuilder(activityObject)
                .setType("text/plain")
                .setText(url)
                .startChooser()
        }
    }

    override fun showRefreshProgress(visible: Boolean) {
        postViewAction {
            view?.findViewById<SwipeRefreshLayout>(R.id.video_detail_refresh_layout)?.setRefreshing(visible)
            // When hiding, the refresh layout also drops its drawing cache and any running
            // animation after the spinner stops.
            if (!visible) {
                view?.findViewById<SwipeRefreshLayout>(R.id.video_detail_refresh_layout)?.destroyDrawingCache()
                view?.findViewById<SwipeRefreshLayout>(R.id.video_detail_refresh_layout)?.clearAnimation()
            }
        }
    }

    override fun initToolbar(itemType: ItemType, itemSubType: ItemSubType) {
        // The title depends only on the subtype: SUMMARY gets the video summary string and every
        // other subtype gets the lecture-card title. itemType is not read.
        val toolbarText = if (itemSubType == ItemSubType.SUMMARY) {
            getString(R.string.item_type_video_summary)
        } else {
            getString(R.string.card_lection_1_top_title)
        }

        postViewAction {
            (activity as? AppCompatActivity)?.apply {
                setSupportActionBar(findViewById(R.id.toolbar))
                supportActionBar?.apply {
                    setDisplayHomeAsUpEnabled(true)
                    title = toolbarText
                }
            }
            context?.let {
                // The collapsed toolbar's scrim uses the theme's colorSurface.
                val surfaceColor = ColorUtil.getAttrColor(it, R.attr.colorSurface)
                view?.findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbarLayout)
                        ?.setContentScrimColor(surfaceColor)
            }
            // The navigation arrow calls presenter.onBackPressed directly and does not go through
            // this fragment's onBackPressed.
            view?.findViewById<Toolbar>(R.id.toolbar)?.setNavigationOnClickListener {
                presenter.onBackPressed()
            }
            setHasOptionsMenu(true)
        }
    }

    /**
     * Fills each section of the page from the model. An optional section is changed only when its
     * data is present: a non-zero duration, size or year, a non-blank publisher, lecturer text or
     * description, or non-empty tags or categories. It then hands the action buttons to the
     * presenter and wires the player controls.
     */
    override fun initScreen(itemModel: ItemViewModel, categories: List<CategoryModel>) {
        this.itemModel = itemModel
        postViewAction {
            // The header image is the widest image of the first category. With no category or no
            // image, the default single space is blank, so the header gets a gray background and
            // nothing is loaded. A failed load also falls back to gray.
            val toolbarImageLink = categories.firstOrNull()?.images?.maxByOrNull { it.width }?.url ?: " "
            if (toolbarImageLink.isBlank()) {
                view?.findViewById<ImageView>(R.id.toolbarImage)?.backgroundColor = Color.GRAY
            } else {
                view?.findViewById<ImageView>(R.id.toolbarImage)?.load(toolbarImageLink) {
                    error { view?.findViewById<ImageView>(R.id.toolbarImage)?.backgroundColor = Color.GRAY }
                }
            }
            view?.findViewById<TextView>(R.id.videoTitle)!!.text = itemModel.name

            if (itemModel.tags.isNotEmpty()) {
                view?.findViewById<HorizontalScrollView>(R.id.tags_chips_scroll_view)?.setVisible(true)
                // Tags are laid out in chip groups of at most five, so 12 tags give groups of 5, 5
                // and 2. Clicking a tag opens a filtered search list that uses the clicked tag as
                // both the query and the category name.
                itemModel.tags.chunked(5).forEach {
                    view?.findViewById<LinearLayout>(R.id.tags_chips_layout)?.addChipGroup(it, {
                        presenter.itemScreenRouter.openListByType(
                            presenter.router,
                            contentType = ContentType.SEARCHED_BY_FILTER,
                            searchQuery = it,
                            categoryName = it
                        )
                    })
                }
            }

            // Duration comes from the video model. When that is missing or zero, it becomes the
            // sum of all file durations: files of 120.5 and 60 seconds give 180.5, which is shown
            // as 180 seconds after toInt.
            var itemDuration = itemModel.video?.duration ?: 0f
            if (itemDuration == 0f) {
                itemModel.files.forEach { file ->
                    itemDuration += file.duration
                }
            }
            if (itemDuration != 0f) {
                view?.findViewById<View>(R.id.itemDurationTitle)!!.setVisible(true)
                view?.findViewById<View>(R.id.itemDuration)!!.setVisible(true)
                view?.findViewById<TextView>(R.id.itemDuration)?.text =
                    itemDuration.toInt().convertSecondsToReadableTimeString(context)
            }

            if (itemModel.getFullItemSize() != 0L) {
                view?.findViewById<View>(R.id.itemSizeTitle)!!.setVisible(true)
                view?.findViewById<View>(R.id.itemSize)!!.setVisible(true)
                view?.findViewById<TextView>(R.id.itemSize)!!.text =
                    bytesToHumanReadableString(itemModel.getFullItemSize(), context)
            }

            if (itemModel.publisher.isNotBlank()) {
                view?.findViewById<View>(R.id.itemPublishingTitle)!!.setVisible(true)
                view?.findViewById<View>(R.id.itemPublishing)!!.setVisible(true)
                view?.findViewById<TextView>(R.id.itemPublishing)!!.text = itemModel.publisher
            }

            // The year is read from the sub-model that matches the item type. A missing sub-model,
            // or any type not listed here, gives 0, and the year rows are then left as laid out.
            val itemYear = when (itemModel.type) {
                ItemType.BOOK -> itemModel.book?.year ?: 0
                ItemType.HYBRID -> itemModel.hybrid?.year ?: 0
                ItemType.DOCUMENT -> itemModel.document?.year ?: 0
                ItemType.AUDIO -> itemModel.audio?.year ?: 0
                ItemType.VIDEO -> itemModel.video?.year ?: 0
                else -> 0
            }
            if (itemYear != 0) {
                view?.findViewById<View>(R.id.itemYearTitle)!!.setVisible(true)
                view?.findViewById<View>(R.id.itemYear)!!.setVisible(true)
                view?.findViewById<TextView>(R.id.itemYear)!!.text = itemYear.toString()
            }

            // Lecturers are the creators whose type is neither "provider" nor "publisher". The
            // plural title is chosen when more than one remains, counted from this filtered list
            // rather than from the joined text.
            val lecturers = itemModel.creators.filter {
                it.type != "provider" && it.type != "publisher"
            }
            val lecturerText = ListConverter.convertCreatorsListToString(lecturers, false)
            if (lecturerText.isNotBlank()) {
                view?.findViewById<TextView>(R.id.itemLecturerTitle)?.setVisible(true)
                if (lecturers.size > 1) {
                    view?.findViewById<TextView>(R.id.itemLecturerTitle)?.text =
                        getString(R.string.card_item_lecturers)
                } else {
                    view?.findViewById<TextView>(R.id.itemLecturerTitle)?.text =
                        getString(R.string.card_item_lecturer)
                }
                view?.findViewById<TextView>(R.id.itemLecturer)?.setVisible(true)
                view?.findViewById<TextView>(R.id.itemLecturer)?.text = lecturerText
            }

            if (itemModel.description.isNotBlank()) {
                view?.findViewById<TextView>(R.id.itemDescription)?.setVisible(true)
                view?.findViewById<TextView>(R.id.itemDescription)?.text = itemModel.description
            }

            if (categories.isNotEmpty()) {
                view?.findViewById<TextView>(R.id.item_category_title)?.setVisible(true)
                view?.findViewById<HorizontalScrollView>(R.id.category_chips_scroll_view)?.setVisible(true)
                // Categories go into chip groups of at most ten. A click maps the chip name back
                // to an id by searching only within its own group: the first category with that
                // name wins, and -1 is passed when none matches.
                categories.chunked(10).forEach {
                    view?.findViewById<LinearLayout>(R.id.category_chips_layout)?.addChipGroup(it.map { it.name }, { categoryName ->
                        presenter.itemScreenRouter.openListByType(
                            presenter.router,
                            categoryId = it.firstOrNull { it.name == categoryName }?.id ?: -1,
                            categoryName = categoryName
                        )
                    })
                }
            }

            if (itemModel.relatedItems.isNotEmpty()) {
                // Related items appear in a horizontal list, and each row shows a label for the
                // item's type together with an icon.
                relatedItemsAdapter = AdapterImpl<RelatedItemModel>(
                    itemModel.relatedItems,
                    R.layout.item_detail_related_item,
                    R.layout.item_detail_related_item_empty,
                    setupItemView = { itemView, relatedItem ->
                        val context = itemView.context
                        var type = ""
                        var icon: Drawable? = null

                        when (relatedItem.type) {
                            // Books, videos and audio use isSummary to pick a summary label, and
                            // only books also switch to a summary icon. Games, tests, collections,
                            // courses and unknown items all reuse the book icon.
                            ItemType.BOOK -> {
                                if (relatedItem.isSummary) {
                                    type = context.getString(R.string.item_type_summary)
                                    icon = ContextCompat.getDrawable(
                                        context, R.drawable.ic_type_related_item_book_summary
                                    )
                                } else {
                                    type = context.getString(R.string.item_type_book)
                                    icon = ContextCompat.getDrawable(
                                        context, R.drawable.ic_type_related_item_book
                                    )
                                }
                            }
                            ItemType.VIDEO -> {
                                if (relatedItem.isSummary) {
                                    type = context.getString(R.string.item_type_video_summary)
                                } else {
                                    type = context.getString(R.string.item_type_video)
                                }
                                icon = ContextCompat.getDrawable(
                                    context, R.drawable.ic_type_related_item_video
                                )
                            }
                            ItemType.AUDIO -> {
                                if (relatedItem.isSummary) {
                                    type = context.getString(R.string.item_type_summary)
                                } else {
                                    type = context.getString(R.string.item_type_audio)
                                }
                                icon = ContextCompat.getDrawable(
                                    context, R.drawable.ic_type_related_item_audio
                                )
                            }
                            ItemType.HYBRID -> {
                                type = context.getString(R.string.item_type_hybrid)
                                icon = ContextCompat.getDrawable(
                                    context, R.drawable.ic_type_related_item_hybrid
                                )
                            }
                            ItemType.DOCUMENT -> {
                                type = context.getString(R.string.item_type_document)
                                icon = ContextCompat.getDrawable(
                                    context, R.drawable.ic_type_related_item_doc
                                )
                            }
                            ItemType.GAME -> {
                                type = context.getString(R.string.item_type_game)
                                icon = ContextCompat.getDrawable(
                                    context, R.drawable.ic_type_related_item_book
                                )
                            }
                            ItemType.TEST -> {
                                type = context.getString(R.string.item_type_test)
                                icon = ContextCompat.getDrawable(
                                    context, R.drawable.ic_type_related_item_book
                                )
                            }
                            ItemType.COLLECTION -> {
                                type = context.getString(R.string.item_type_collection)
                                icon = ContextCompat.getDrawable(
                                    context, R.drawable.ic_type_related_item_book
                                )
                            }
                            ItemType.COURSE -> {
                                type = context.getString(R.string.item_type_course)
                                icon = ContextCompat.getDrawable(
                                    context, R.drawable.ic_type_related_item_book
                                )
                            }
                            ItemType.UNKNOWN -> {
                                // Unknown types show a fixed literal label instead of a string
                                // resource.
                                type = "UNKNOWN"
                                icon = ContextCompat.getDrawable(
                                    context, R.drawable.ic_type_related_item_book
                                )
                            }
                        }

                        itemView.findViewById<AppCompatTextView>(R.id.related_item_text_view).apply {
                            text = type
                            // The icon goes into the bottom compound drawable slot, so it is drawn
                            // below the label.
                            if (icon != null) {
                                setCompoundDrawablesWithIntrinsicBounds(null, null, null, icon)
                            }
                        }
                    },
                    onRelatedItemClick = {
                        presenter.onRelatedItemClick(it)
                    },
                    onRelatedItemMoreClick = {
                    })

                view?.findViewById<RecyclerView>(R.id.related_items_recycler_view)!!.apply {
                    setVisible(true)
                    adapter = relatedItemsAdapter
                    layoutManager = LinearLayoutManager(
                        this@VideoDetailFragment.context, LinearLayoutManager.HORIZONTAL, false
                    )
                    // Spacing is added only while the list has no decoration yet, so calling
                    // initScreen again does not stack extra margins.
                    if (itemDecorationCount == 0) {
                        addItemDecoration(SpacingItemDecoration(
                            this@VideoDetailFragment.context?.resources?.getDimensionPixelOffset(
                                R.dimen.item_related_items_recycler_view_margin
                            ) ?: 0, 0))
                    }
                }
            } else {
                // With no related items the list is hidden, which also hides a list that an
                // earlier call had shown.
                view?.findViewById<RecyclerView>(R.id.related_items_recycler_view)?.setVisible(false)
            }

            // The buttons are passed as weak references, so the presenter's hold on them does not
            // keep these views from being garbage collected.
            presenter.initButtons(
                itemModel = itemModel,
                actionButton = WeakReference(view?.findViewById(R.id.downloadButton)),
                wishlistButton = WeakReference(view?.findViewById(R.id.favoritesButton)),
                downloadControlCard = WeakReference(view?.findViewById(R.id.downloadControlCard))
            )

            // The previous, next and hide-player buttons are hidden on this screen.
            // setOnClickListener replaces any listener already set on the play, pause, rewind,
            // forward and fullscreen buttons, so from here on those clicks go to the presenter.
            view?.findViewById<ImageButton>(R.id.hide_player)?.setVisible(false)
            view?.findViewById<ImageButton>(R.id.previous_video)?.setVisible(false)
            view?.findViewById<ImageButton>(R.id.next_video)?.setVisible(false)

            view?.findViewById<ImageButton>(R.id.exo_play)?.setOnClickListener {
                presenter.onPlayButtonClick()
            }
            view?.findViewById<ImageButton>(R.id.exo_pause)?.setOnClickListener {
                presenter.onPauseButtonClick()
            }
            view?.findViewById<ImageButton>(R.id.exo_rew)?.setOnClickListener {
                presenter.onRewindButtonClick()
            }
            view?.findViewById<ImageButton>(R.id.exo_ffwd)?.setOnClickListener {
                presenter.onForwardButtonClick()
            }
            view?.findViewById<ImageButton>(R.id.exo_fullscreen_button)?.setOnClickListener {
                presenter.onFullscreenButtonClick()
            }
        }
    }

    override fun showInternetNotAvailableScreen(show: Boolean) {
        // Swaps the scrolling content for the no-internet layout and back. Its repeat button
        // triggers the same reload as a swipe.
        postViewAction {
            view?.findViewById<NestedScrollView>(R.id.scrollViewContent)?.setVisible(!show)
            view?.findViewById<LinearLayout>(R.id.no_internet_layout)?.setVisible(show)
            view?.findViewById<MaterialButton>(R.id.no_internet_button_repeat)?.setOnClickListener {
                presenter.onRefreshSwiped()
            }
        }
    }

    /**
     * Copies the player's position and duration, in milliseconds, into the presenter as doubles.
     * Either value becomes null when the view or its player is absent.
     */
    override fun internalUpdateCurrentVideoInfo() {
        presenter.currentVideoPositionInMillis = (
            view?.findViewById<PlayerView>(R.id.playerView)?.player?.currentPosition?.toDouble()
        )
        presenter.currentVideoDurationInMillis = (
            view?.findViewById<PlayerView>(R.id.playerView)?.player?.duration?.toDouble()
        )
    }

    override fun internalUpdatePlayerViewReference() {
        // Gives the presenter a weak reference to the player view; the reference holds null when
        // the fragment has no view.
        presenter.playerViewReference = (
            WeakReference(view?.findViewById(R.id.playerView))
        )
    }

    /**
     * Builds the fullscreen dialog but does not show it. It has to run before
     * openFullscreenPlayerDialog, which adds the player to this dialog. Nothing is built while
     * there is no context.
     */
    override fun initFullscreenDialogForPlayer() {
        context?.let {
            fullScreenPlayerDialog =
                object : Dialog(it, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {

                    // The window is marked not focusable while it is being shown, then made
                    // focusable again straight after, so the visible dialog still receives input.
                    override fun show() {
                        this.window?.setFlags(
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        )
                        this.window?.decorView?.systemUiVisibility =
                            this.window!!.decorView?.systemUiVisibility ?: 0
                        super.show()
                        this.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                    }

                    // When the player is fullscreen, back first returns it to its card, then lets
                    // the dialog run its usual back handling.
                    override fun onBackPressed() {
                        if (presenter.isExoPlayerFullscreen) {
                            closeFullscreenPlayerDialog()
                        }
                        super.onBackPressed()
                    }
                }
        }
    }

    /**
     * Detaches the player from its card, turns it 90 degrees and adds it to the dialog with width
     * and height swapped. On a 1080 by 2340 display the view becomes 2340 wide and 1080 high,
     * which fills the portrait screen once rotated. Without a context the detached view is not
     * re-added anywhere.
     */
    override fun openFullscreenPlayerDialog() {
        view?.findViewById<PlayerView>(R.id.playerView)?.let {
            player = it
            (it.parent as? ViewGroup)?.removeView(it)
            it.rotation = 90f
            context?.let { ctx ->
                val params = FrameLayout.LayoutParams(
                    DisplayUtil.getDisplayHeight(ctx),
                    DisplayUtil.getDisplayWidth(ctx)
                ).apply {
                    gravity = Gravity.CENTER
                }
                fullScreenPlayerDialog?.addContentView(it, params)
            }
        }
        // The button's icon switches to the small-screen one, and the presenter flag is set before
        // the dialog shows.
        view?.findViewById<ImageButton>(R.id.exo_fullscreen_button)?.setImageDrawable(
            ContextCompat.getDrawable(
                requireContext(), R.drawable.video_control_smallscreen_icon
            )
        )
        presenter.isExoPlayerFullscreen = true
        fullScreenPlayerDialog?.show()
    }

    /**
     * Reverses openFullscreenPlayerDialog: the saved player leaves the dialog, loses its rotation
     * and fills the card again, since -1 sizes mean MATCH_PARENT. The view is left alone when the
     * player field is still null.
     */
    override fun closeFullscreenPlayerDialog() {
        player?.let {
            (it.parent as? ViewGroup)?.removeView(it)
            it.rotation = 0f
            it.let { view?.findViewById<MaterialCardView>(R.id.playerViewCard)?.addView(it, ViewGroup.LayoutParams(-1, -1)) }
        }
        presenter.isExoPlayerFullscreen = false
        fullScreenPlayerDialog?.dismiss()
        view?.findViewById<ImageButton>(R.id.exo_fullscreen_button)?.setImageDrawable(
            ContextCompat.getDrawable(requireActivity().applicationContext,
                R.drawable.video_contro_fullscreen_icon))
    }

    /**
     * Only hides the dialog; unlike closeFullscreenPlayerDialog, it neither moves the player nor
     * changes the fullscreen flag.
     */
    override fun dismissFullscreenPlayerDialog() {
        fullScreenPlayerDialog?.dismiss()
    }

    /**
     * Hides the status and navigation bars of the dialog window in sticky immersive mode. The
     * stable layout flags keep the content from jumping when a swipe brings the bars back.
     */
    override fun hideBottomNavigationBar() {
        fullScreenPlayerDialog?.window?.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )
        fullScreenPlayerDialog?.window?.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )
        fullScreenPlayerDialog?.window?.decorView?.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_FULLSCREEN or
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }

    /**
     * Only the Float element of the triple is shown; the Int and the String are not read here. The
     * adapter is swapped at most once, because later calls find the custom adapter already in
     * place.
     */
    override fun updateProgress(progress: Triple<Int, Float, String>) {
        postViewAction {
            val circularCurrentLoader =
                view?.findViewById<CircularProgressIndicator>(R.id.circularAudioLoaderProgress)
            val adapter = circularCurrentLoader?.progressTextAdapter
            // Replace the library's default progress text adapter with the custom one
            if (adapter is DefaultProgressTextAdapter) {
                view?.findViewById<CircularProgressIndicator>(R.id.circularAudioLoaderProgress)?.progressTextAdapter =
                    MyProgressTextAdapter()
            }
            view?.findViewById<CircularProgressIndicator>(R.id.circularAudioLoaderProgress)?.setVisible(true)
            view?.findViewById<FrameLayout>(R.id.audioBackgroundForLoading)?.setVisible(true)
            view?.findViewById<CircularProgressIndicator>(R.id.circularAudioLoaderProgress)?.setCurrentProgress(
                progress.second.toDouble()
            )
        }
    }

    /** Audio Focus Support */

    private var audioManager: AudioManager? = null

    /**
     * Focus changes reported by the helper are mapped to presenter callbacks. Any other change,
     * such as a transient loss that allows ducking, is ignored.
     */
    private fun initAudioFocusHelper() {
        audioManager = activity?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        audioFocusHelper = AudioFocusHelper(audioManager, presenter.settings) { focusChange ->
            when (focusChange) {
                AudioManager.AUDIOFOCUS_LOSS ->
                    presenter.onAudioFocusLoss()
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT ->
                    presenter.onAudioFocusLossTransient()
                AudioManager.AUDIOFOCUS_GAIN ->
                    presenter.onAudioFocusGain()
            }
        }
    }

    override fun setProgressViewVisibility(visible: Boolean) {
        postViewAction {
            // The loader and its background are always shown or hidden together.
            view?.findViewById<CircularProgressIndicator>(R.id.circularAudioLoaderProgress)?.setVisible(visible)
            view?.findViewById<FrameLayout>(R.id.audioBackgroundForLoading)?.setVisible(visible)
        }
    }

    override fun changeMiniPlayerBottomSheetVisibility(visible: Boolean) {
        postViewAction {
            // The mini player sheet is looked up on the activity rather than on this fragment's
            // view.
            activity?.findViewById<View>(R.id.miniPlayerBottomSheet)?.setVisible(visible)
        }
    }

    /**
     * Starts the purchase through the billing interactor with this activity. When the fragment is
     * detached, nothing is started and neither callback is invoked from here.
     */
    override fun buyBook(
        billingInteractor: BillingInteractor,
        googleId: String,
        onCancelled: () -> Unit,
        onSuccess: (Boolean) -> Unit,
        disposableManager: DisposableManager
    ) {
        activity?.let {
            billingInteractor.buyBook(
                activity = it,
                googleId = googleId,
                onCancelled = onCancelled,
                onSuccess = onSuccess,
                disposableManager = disposableManager
            )
        }
    }

    override fun setRotationSensorListener() {
        sensorManager = activity?.getSystemService(Context.SENSOR_SERVICE) as SensorManager

        // Switches fullscreen from the first two sensor values, and only while the system
        // auto-rotate setting is on.
        sensorListener = object : SensorEventListener {
            // The last orientation acted on: -1 means none yet, 0 upright, and 1 or 2 the two
            // sideways positions. It keeps the same action from repeating on every event.
            var orientation = -1
            override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
                return
            }

            override fun onSensorChanged(event: SensorEvent) {
                val axisX = event.values[0]
                val axisY = event.values[1]

                // An unset auto-rotate setting reads as 0, so no switching happens.
                if (Settings.System.getInt(context?.contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
                    when {
                        // Each case needs one axis beyond 5 in magnitude and the other within ±5.
                        // For example, x = -8, y = 1 opens fullscreen once as orientation 1, a
                        // later x = -7, y = 0 changes nothing, and x = 0, y = 9 then closes it as
                        // orientation 0. Readings between the bands, such as x = 4, y = 4, leave
                        // the state as it is.
                        axisX < 5 && axisX > -5 && axisY > 5 && orientation != 0 -> {
                            closeFullscreenPlayerDialog()
                            orientation = 0
                        }
                        axisX < -5 && axisY < 5 && axisY > -5 && orientation != 1 -> {
                            openFullscreenPlayerDialog()
                            orientation = 1
                        }
                        axisX > 5 && axisY < 5 && axisY > -5 && orientation != 2 -> {
                            openFullscreenPlayerDialog()
                            orientation = 2
                        }
                    }
                }
            }
        }
    }

    /**
     * Both focus calls do nothing until initAudioFocusHelper has built the helper.
     */
    override fun requestAudioFocus() {
        audioFocusHelper?.requestAudioFocus()
    }

    override fun abandonAudioFocus() {
        audioFocusHelper?.abandonAudioFocus()
    }
}
