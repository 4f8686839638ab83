/*
 * Shows one item's video in a small player and can move the same PlayerView into a full-screen
 * dialog and back. The item id comes from the fragment arguments, and onViewCreated asks the view
 * model for the item. Each item it emits rebuilds the ExoPlayer: a local file under the item's
 * folder is used if it exists, otherwise an HTTP URL with account headers. Playback starts only
 * from the Play button once audio focus is granted. onPause saves the item and position and
 * releases the player, and onResume rebuilds the dialog and player.
 */
package ru.talsalor.component.miniplayer.fragments

import android.app.Dialog
import android.content.Context
import android.content.pm.ActivityInfo
import android.media.AudioManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.FileDataSource
import com.google.android.exoplayer2.util.Util
import com.google.android.material.card.MaterialCardView

import io.reactivex.rxjava3.schedulers.Schedulers

import org.koin.androidx.viewmodel.ext.android.viewModel

import java.io.File

import ru.talsalor.R
import ru.talsalor.extension.addTo
import ru.talsalor.extension.lifecycleActivity
import ru.talsalor.component.itemdetail.common.AudioFocusHelper
import ru.talsalor.component.itemdetail.viewmodel.ItemDetailViewModel
import ru.talsalor.data.model.db.CreatorDbModel
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.domain.common.ItemType
import ru.talsalor.domain.interactors.interfaces.InventoryInteractor
import ru.talsalor.other.ItemFilesUtils
import ru.talsalor.other.util.DebugUtil

class VideoMiniPlayerFragment : Fragment() {

  companion object {
    private const val ITEM_ID_BUNDLE = "item_id_bundle"

    /**
     * Stores the id in the arguments Bundle, so the fragment gets it back through itemId when the
     * system recreates it.
     */
    fun createInstance(itemId: Int): VideoMiniPlayerFragment {

      val bundle = Bundle().apply {
        putInt(ITEM_ID_BUNDLE, itemId)
      }

      return VideoMiniPlayerFragment().apply {
        arguments = bundle
      }
    }
  }

  private var currentVideo: ItemViewModel? = null
  /**
   * Set to true by the Play button and not cleared afterwards. Only while it is true does onPause
   * write the item and position to settings.
   */
  private var isVideoPlayed: Boolean = false
  private var isLocalFileExists: Boolean = false //Был ли видеофайл загружен ранее

  private val itemId: Int by lazy {
    // Yields -1 when there are no arguments or the key is absent. That -1 then goes to
    // getItemById, to settings and into file paths and URLs.
    arguments?.getInt(ITEM_ID_BUNDLE, -1) ?: -1
  }

  // Диалог для показа плеера в полноэкранном режиме
  private var fullScreenPlayerDialog: Dialog? = null

  /**
   * Provided by Koin. Besides settings and data, it holds isExoPlayerFullscreen, which onResume
   * reads to decide whether to reopen the full-screen dialog.
   */
  val itemViewModel: ItemDetailViewModel by viewModel()

  // Поддержка аудиофокуса
  private var audioFocusHelper: AudioFocusHelper? = null
  /**
   * Null when the fragment has no activity yet. It is passed to AudioFocusHelper as it is.
   */
  private var audioManager: AudioManager? = null
  // Флаг, определяющий, нужно ли возобновить воспроизведение после получения аудиофокуса
  private var playOnAudioFocus: Boolean = false

  override fun onCreateView(
          inflater: LayoutInflater, container: ViewGroup?,
          savedInstanceState: Bundle?
  ): View? {

    // This is set up before the view exists. The focus callback therefore looks up the PlayerView
    // at the moment of each change, and does nothing when the view or player is gone. Focus
    // changes not listed in the when block, such as a duck request, are ignored.
    audioManager = lifecycleActivity?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
    audioFocusHelper = AudioFocusHelper(audioManager, itemViewModel.settings) { focusChange ->
      when(focusChange) {
        // The flag is cleared on every gain. A later gain therefore never restarts playback that
        // the user or a permanent loss stopped.
        AudioManager.AUDIOFOCUS_GAIN -> {
          // Если воспроизведение было приостановлено из-за временной потери фокуса — возобновляем его
          if (playOnAudioFocus) {
            view?.findViewById<PlayerView>(R.id.miniVideoView)?.player?.playWhenReady = true
          }
          playOnAudioFocus = false
        }

        AudioManager.AUDIOFOCUS_LOSS -> {
          audioFocusHelper?.abandonAudioFocus() // безвозвратная потеря фокуса
          playOnAudioFocus = false
          view?.findViewById<PlayerView>(R.id.miniVideoView)?.player?.playWhenReady = false
        }

        AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
          playOnAudioFocus = true // потеряли на время: запомним что играли — надо вернуть
          view?.findViewById<PlayerView>(R.id.miniVideoView)?.player?.playWhenReady = false
        }
      }
    }

    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    return inflater.inflate(R.layout.fragment_video_mini_player, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    with (itemViewModel) {
      // Starts loading the item. The result arrives later through liveItemModel, not as a return
      // value.
      getItemById(itemId)

      // Получаем данные о видео
      liveItemModel.observe(viewLifecycleOwner, Observer {
        // Kept even when null, so onResume rebuilds the player only for an item that was actually
        // delivered.
        currentVideo = it
        it?.let { video ->
          initPlayer(video)

          this@VideoMiniPlayerFragment.view?.let { v ->
            val currentAuthor: CreatorDbModel? = video.creators.firstOrNull()
            // Falls back to an empty label when the item has no creators or the first creator has
            // no full name.
            val authorText = currentAuthor?.fullName ?: ""
            v.findViewById<TextView>(R.id.miniVideoPlayerAuthor)?.text = authorText
            //Добавляем название видео
            v.findViewById<TextView>(R.id.miniVideoPlayerTitle)?.text = video.files[0].title
          }
        }
      })
    }

    // The Play and Pause listeners are bound once for each created view. The buttons are found in
    // the fragment's view hierarchy.
    defineExoPlayerPlayButton()
  }

  override fun onResume() {
    super.onResume()

    // The dialog is rebuilt on every resume because onPause dismisses the previous one. It must
    // exist before openFullscreenPlayerDialog below uses it.
    initFullscreenDialogForPlayer()
    // Настраиваем полноэкранный режим
    initFullscreenPlayerButton()
    // Проигрываем видеофайл
    currentVideo?.let {
      // onPause released the previous player, so a new one is prepared here. initPlayer releases
      // any player already attached, so this can overlap safely with the observer's own call.
      initPlayer(it)
    }

    // Если открывали полноэкранный плеер - восстанавливаем его состояние
    if (itemViewModel.isExoPlayerFullscreen)
      // onPause dismisses the dialog without resetting the flag. So a fragment that was paused in
      // full screen comes back in full screen.
      openFullscreenPlayerDialog()
  }

  override fun onPause() {
    super.onPause()
    // The item and position are saved before release, while the player can still report its
    // position.
    view?.findViewById<PlayerView>(R.id.miniVideoView)?.let {
      if (it.player != null) {
        //Сохраняем информацию о проигрываемом файле в settings
        saveLastOpenedItemToSettings()

        view?.findViewById<PlayerView>(R.id.miniVideoView)?.player?.release()
      }
    }
    // Focus is given up on every pause, whether or not a player was attached.
    audioFocusHelper?.abandonAudioFocus()

    // The dismissal bypasses closeFullscreenPlayerDialog, so isExoPlayerFullscreen stays as it was
    // for onResume.
    fullScreenPlayerDialog?.dismiss()
  }

  private fun saveLastOpenedItemToSettings() {
    // For example, if the user pressed Play and paused at 42 s, this stores type VIDEO, the
    // argument item id and 42000 ms.
    if (isVideoPlayed) {
      itemViewModel.settings.saveLastItemType(ItemType.VIDEO)
      itemViewModel.settings.putLastOpenedItemIdForType(
              ItemType.VIDEO, itemId)
      itemViewModel.settings.saveVideoPosition(
              view?.findViewById<PlayerView>(R.id.miniVideoView)?.player?.currentPosition!!)
    }
  }

  /**
   * Creates a title-less full-screen dialog bound to the current context. It does nothing when the
   * fragment is detached.
   */
  private fun initFullscreenDialogForPlayer() {

    context?.let {
      fullScreenPlayerDialog =
              object : Dialog(it, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
        // The window is non-focusable while it is shown and is made focusable again afterwards,
        // with the decor view's system UI flags set before showing. The immersive flags from
        // hideBottomNavigationBar are then in place when the window appears.
        override fun show() {
          window?.setFlags(
                  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
          )
          window?.decorView?.systemUiVisibility = window?.decorView?.systemUiVisibility!!
          super.show()
          window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        }

        // While in full screen, the player is moved back into the fragment and the flag is reset.
        // Then the default handling dismisses the dialog.
        override fun onBackPressed() {
          if (itemViewModel.isExoPlayerFullscreen)
            closeFullscreenPlayerDialog()
          super.onBackPressed()
        }
      }
    }
  }

  /**
   * Steps in order: set the immersive flags, reparent the PlayerView into the dialog's content,
   * switch the icon to shrink, set the flag, and show the dialog.
   */
  private fun openFullscreenPlayerDialog() {
    hideBottomNavigationBar()
    fullScreenPlayerDialog?.addContentView(
            getPlayerViewWithNewLayout(),
            ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT)
    )
    view
            ?.findViewById<ImageButton>(R.id.exo_fullscreen_button)
            ?.setImageDrawable(
                    ContextCompat.getDrawable(
                            lifecycleActivity!!.applicationContext, R.drawable.ic_fullscreen_skrink
                    )
            )
    itemViewModel.isExoPlayerFullscreen = true
    fullScreenPlayerDialog?.show()
  }

  /**
   * Переносим плеер в новую разметку для показа в полноэкранном Dialog
   */
  private fun getPlayerViewWithNewLayout(): RelativeLayout {
    // A View can have only one parent. It must therefore be removed from the fragment's card
    // before it is added to the new card, or addView throws.
    val playerView = view?.findViewById<PlayerView>(R.id.miniVideoView)
    (playerView
            ?.parent as ViewGroup)
            .removeView(playerView)
    // The nesting is a RelativeLayout that centres a full-width ConstraintLayout, which holds a
    // card whose size comes from its constraints and an aspect ratio. The player fills the card.
    val relativeLayoutCoordinator = RelativeLayout(lifecycleActivity!!)
    val constraintLayoutCoordinator = createConstraintLayoutForPlayerView()
    val cardView: MaterialCardView = createCardViewForPlayerView()
    setParamsToPlayerView()
    cardView.addView(playerView, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT))
    constraintLayoutCoordinator.addView(cardView)
    relativeLayoutCoordinator.addView(constraintLayoutCoordinator)
    return relativeLayoutCoordinator
  }

  private fun createCardViewForPlayerView(): MaterialCardView {
    return MaterialCardView(
            lifecycleActivity!!).apply {
      // A size of 0 x 0 means the card takes its size from its constraints. Its width spans start
      // to end, and dimensionRatio derives its height from that width.
      layoutParams = ConstraintLayout.LayoutParams(0, 0).apply {
        bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        startToStart = ConstraintLayout.LayoutParams.PARENT_ID
        endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        dimensionRatio = resources.getString(R.string.video_item_aspect_ratio)
      }
    }
  }

  /**
   * Replaces the params the view had in its old parent with plain MATCH_PARENT ones. The later
   * addView passes the same sizes too.
   */
  private fun setParamsToPlayerView() {
    view?.findViewById<PlayerView>(R.id.miniVideoView)?.let {
      it.layoutParams =
              ViewGroup.LayoutParams(ViewGroup.LayoutParams(
                      ViewGroup.LayoutParams.MATCH_PARENT,
                      ViewGroup.LayoutParams.MATCH_PARENT)
              )
    }
  }

  private fun createConstraintLayoutForPlayerView(): ConstraintLayout {
    return ConstraintLayout(requireContext()).apply {
      val constraintLayoutParams = RelativeLayout.LayoutParams(
              RelativeLayout.LayoutParams.MATCH_PARENT,
              RelativeLayout.LayoutParams.WRAP_CONTENT
      )
      // With a WRAP_CONTENT height and CENTER_IN_PARENT, the card sits vertically centred on the
      // black background.
      constraintLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
      layoutParams = constraintLayoutParams
    }
  }

  /**
   * Sets immersive sticky mode on the dialog window: the navigation and status bars are hidden,
   * and the layout extends under them with stable insets.
   */
  private fun hideBottomNavigationBar() {
    fullScreenPlayerDialog?.window?.setFlags(
      WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
      WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
    )

    fullScreenPlayerDialog?.window?.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
    )
    fullScreenPlayerDialog?.window?.decorView?.systemUiVisibility = (
      View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
      or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
      or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
      or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
      or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
      or View.SYSTEM_UI_FLAG_FULLSCREEN)
  }

  /**
   * Finds the player in the dialog first and falls back to the fragment's view. It throws if
   * neither holds a PlayerView with that id.
   */
  private fun closeFullscreenPlayerDialog() {
    // The player view sits in the dialog now, not in the fragment's view.
    val playerView = fullScreenPlayerDialog?.findViewById<PlayerView>(R.id.miniVideoView)
            ?: view?.findViewById<PlayerView>(R.id.miniVideoView)
    (playerView!!
            .parent as ViewGroup)
            .removeView(playerView)
    // The player goes back into the card from the fragment's own layout, with MATCH_PARENT sizes.
    view?.let {
      it.findViewById<MaterialCardView>(R.id.miniVideoPlayerViewCard)!!
              .addView(playerView,
              ViewGroup.LayoutParams(
              ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.MATCH_PARENT))
    }
    // The flag is cleared before the dismissal, so the next onResume stays in the small layout.
    itemViewModel.isExoPlayerFullscreen = false
    fullScreenPlayerDialog?.dismiss()

    view
            ?.findViewById<ImageButton>(R.id.exo_fullscreen_button)
            ?.setImageDrawable(
                    ContextCompat.getDrawable(
                            lifecycleActivity!!.applicationContext, R.drawable.ic_fullscreen_expand
                    )
            )
  }

  /**
   * Each tap toggles on the view model flag. Opening lets the activity rotate freely, and closing
   * locks it to portrait.
   */
  private fun initFullscreenPlayerButton() {
    view?.let {
      it.findViewById<ImageButton>(R.id.exo_fullscreen_button)?.setOnClickListener {
        if (!itemViewModel.isExoPlayerFullscreen) {
          lifecycleActivity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
          openFullscreenPlayerDialog()
        } else {
          lifecycleActivity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
          closeFullscreenPlayerDialog()
        }
      }
    }
  }

  private fun initPlayer(itemModel: ItemViewModel) {

    // An adaptive track selection factory is wrapped in the default selector used by the new
    // player.
    val trackSelector = AdaptiveTrackSelection.Factory()
    val exoPlayerTrackSelector = DefaultTrackSelector(trackSelector)
    // The old player is released before a new one replaces it, so at most one player holds
    // decoders and sources.
    view?.findViewById<PlayerView>(R.id.miniVideoView)?.player?.release()
    val miniFileAudioPlayer =
            ExoPlayerFactory.newSimpleInstance(context, exoPlayerTrackSelector)

    // The player is attached before prepare because prepare, the listener and playWhenReady below
    // all reach it through the PlayerView.
    view?.findViewById<PlayerView>(R.id.miniVideoView)!!.player = miniFileAudioPlayer

    // Builds the HTTP source factory with a user agent derived from the package name, the
    // library's default timeouts, and redirects allowed between http and https.
    val miniFilePlayerHttpDataSourceFactory = DefaultHttpDataSourceFactory(
            Util.getUserAgent(
                    requireContext(),
                    requireContext().packageName),
            null /* listener */,
            DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS,
            DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS,
            true /* allowCrossProtocolRedirects */
    )
    // Each request carries the account's offer id and token. Both are empty strings when there is
    // no account user or the field is null.
    miniFilePlayerHttpDataSourceFactory.defaultRequestProperties.set(
            "x-ad-offer",
            itemViewModel.settings.accountUser?.offerId?.toString() ?: ""
    )
    miniFilePlayerHttpDataSourceFactory.defaultRequestProperties.set(
            "x-auth-token",
            itemViewModel.settings.accountUser?.token ?: ""
    )

    val playerMediaSource = getPlayerMediaSource(
            itemModel,
            miniFilePlayerHttpDataSourceFactory)

    (view?.findViewById<PlayerView>(R.id.miniVideoView)?.player as ExoPlayer).prepare(playerMediaSource)
    setEventExoPlayerListener()
    // The prepared player does not start by itself. Only the Play button sets playWhenReady to
    // true.
    view?.findViewById<PlayerView>(R.id.miniVideoView)?.player!!.playWhenReady = false
  }

  //Получаем медиаисточник для video
  //Если файл загружен локально, то медиаисточник будет содержать Uri на локальный видеофайл,
  //если нет - на удаленный видеофайл
  private fun getPlayerMediaSource(itemModel: ItemViewModel?,
                                   defaultHttpDataSourceFactory: DefaultHttpDataSourceFactory):
          MediaSource {

    // The path is built from the argument item id and the first file's name. For item 7 with file
    // a.mp4, it is the item folder followed by /a.mp4.
    val currentVideoLocalDirectory = ItemFilesUtils.getItemFilesFolderPath(itemId)
    val videoLocalPath =  //Путь к local видеофайлу
      currentVideoLocalDirectory + "/" + (itemModel?.files?.firstOrNull()?.name ?: "")
    val localVideoFile = File(videoLocalPath)

    return if (localVideoFile.exists()) {
      isLocalFileExists = true
      val dataSpec = DataSpec(Uri.fromFile(localVideoFile))
      val fileDataSource = FileDataSource()
      try {
        // open checks that the file can be read, and close releases it before the player opens it
        // again. If either throws, the exception is only logged.
        fileDataSource.open(dataSpec)
        fileDataSource.close()
      } catch (e: FileDataSource.FileDataSourceException) {
        DebugUtil.printStackTrace(e)
      }

      // The factory hands the player the same FileDataSource instance each time it is asked.
      val factory = DataSource.Factory { fileDataSource }
      val audioSource: MediaSource = ProgressiveMediaSource
              .Factory(factory)
              .createMediaSource(dataSpec.uri)
      audioSource
    } else {
      // Uses the argument item id and the first file's id. For item 7 and file 15, the path after
      // currentUrl is v2/items/7/files/15/content.
      val baseUrl = itemViewModel.settings.currentUrl + "v2/"
      val itemFileId = itemModel?.files?.firstOrNull()?.id ?: ""
      val mediaSourceUrl = "${baseUrl}items/${itemId}/files/$itemFileId/content"

      ProgressiveMediaSource
              .Factory(defaultHttpDataSourceFactory)
              .createMediaSource(Uri.parse(mediaSourceUrl))
    }
  }

  /**
   * Восстановление позиции проигрывания
   */
  private fun setEventExoPlayerListener() {
    (view?.findViewById<PlayerView>(R.id.miniVideoView)?.player as ExoPlayer)
            .addListener(object : Player.EventListener {
      override fun onLoadingChanged(isLoading: Boolean) {

        // The saved position is applied only once loading stops and the value is non-zero. It is
        // also applied only when the delivered item's id matches the last video id in settings. It
        // is then reset to 0, so the seek happens at most once.
        if (!isLoading && itemViewModel.settings.lastVideoPosition != 0L) {
          val currentItemId: Int? = currentVideo?.id
          val lastItemId: Int = itemViewModel.settings.getLastOpenedItemIdForType(ItemType.VIDEO)
          if (currentItemId == lastItemId) {
            val player = view
                    ?.findViewById<PlayerView>(R.id.miniVideoView)
                    ?.player as ExoPlayer?
            player?.seekTo(itemViewModel.settings.lastVideoPosition)
            // Сбрасываем позицию проигрывания
            itemViewModel.settings.saveVideoPosition(0L)
          }
        }
      }

      // The remaining callbacks have empty bodies. Only the loading change is acted on.
      override fun onTimelineChanged(
              timeline: Timeline,
              manifest: Any?,
              reason: Int
      ) {
      }

      override fun onTracksChanged(
              trackGroups: TrackGroupArray,
              trackSelections: TrackSelectionArray
      ) {
      }

      override fun onPlayerStateChanged(
              playWhenReady: Boolean,
              playbackState: Int
      ) {
      }

      override fun onRepeatModeChanged(repeatMode: Int) {}
      override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {}
      override fun onPlayerError(e: ExoPlaybackException) {}
      override fun onPositionDiscontinuity(reason: Int) {}
      override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {}
      override fun onSeekProcessed() {}
    })
  }

  private fun defineExoPlayerPlayButton() {
    // Работаем со встроенной кнопкой "Play"
    view?.findViewById<ImageButton>(R.id.exo_play)?.setOnClickListener {

      // This is marked before the focus request. So even a tap that does not get focus makes
      // onPause save the item.
      isVideoPlayed = true
      // Запрашиваем аудиофокус для воспроизведения.
      val result = audioFocusHelper?.requestAudioFocus()
      //Проигрываем видео
      if (result == true) {
        view?.findViewById<PlayerView>(R.id.miniVideoView)?.player?.playWhenReady = true
        // Runs only after focus is granted. It records the item with PUT_TO_INVENTORY on the IO
        // scheduler, using -1, an empty string or UNKNOWN when no item is loaded. Errors are only
        // logged, and the subscription is added to the view model's disposable manager.
        itemViewModel.inventoryInteractor.execute(currentVideo?.id ?: -1, currentVideo?.inAppId ?: "",
                currentVideo?.type ?: ItemType.UNKNOWN, InventoryInteractor.ActionType.PUT_TO_INVENTORY)
                .subscribeOn(Schedulers.io())
                .subscribe({ }, { DebugUtil.printStackTrace(it) })
                .addTo(itemViewModel.disposableManager)
      }
    }

    // Pausing stops playback and gives up focus. playOnAudioFocus is left as it is.
    view?.findViewById<ImageButton>(R.id.exo_pause)?.setOnClickListener {
      view?.findViewById<PlayerView>(R.id.miniVideoView)?.player?.playWhenReady = false
      audioFocusHelper?.abandonAudioFocus()
    }
  }
}
