/*
 * Hosts a React Native EPUB reader inside a Moxy MVP activity, whose presenter is built from the
 * book id in the launching intent and drives the screen through the ReadBookView callbacks. When
 * the presenter calls showReactView, the activity builds a ReactInstanceManager with the native
 * packages, records the book as last opened, starts the "EpubReader" component and shows its root
 * view. updateBookmarksAndNotes later replaces that view's properties on the main thread.
 * Lifecycle callbacks detach the view on stop, reattach it on start and tear React down on
 * destroy, and volume keys become page-turn events for JavaScript.
 */
package ru.talsalor.component.reader.react.readBook

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast

import com.RNFetchBlob.RNFetchBlobPackage
import com.facebook.react.ReactInstanceManager
import com.facebook.react.ReactRootView
import com.facebook.react.common.LifecycleState
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.facebook.react.shell.MainReactPackage
import com.facebook.soloader.SoLoader
import com.futurepress.staticserver.FPStaticServerPackage
import com.github.yamill.orientation.OrientationPackage
import com.ninty.system.setting.SystemSettingPackage
import com.oblador.vectoricons.VectorIconsPackage
import com.reactnativecommunity.slider.ReactSliderPackage
import com.reactnativecommunity.webview.RNCWebViewPackage
import com.rnziparchive.RNZipArchivePackage
import com.zoontek.rnlocalize.RNLocalizePackage

import moxy.MvpAppCompatActivity
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter

import org.koin.android.ext.android.getDefaultScope
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

import ru.talsalor.TalsalorApp
import ru.talsalor.R
import ru.talsalor.component.reader.react.reactEvents.EventReactPackage
import ru.talsalor.component.reader.react.reactEvents.EventsCallback
import ru.talsalor.domain.common.ItemType
import ru.talsalor.environment.Settings

class ReadBookActivity: MvpAppCompatActivity(), DefaultHardwareBackBtnHandler, ReadBookView {

    companion object {
        const val EXTRA_BOOK_ID = "EXTRA_BOOK_ID"
        /**
         * Stores the item id under EXTRA_BOOK_ID, which providePresenter reads back when Moxy
         * creates the presenter.
         */
        fun startActivity(from: Context, itemId: Int) {
            val intent = Intent(from, ReadBookActivity::class.java)
            intent.putExtra(EXTRA_BOOK_ID, itemId)

            from.startActivity(intent)
        }
    }

    @InjectPresenter
    internal lateinit var presenter: ReadBookPresenter

    @ProvidePresenter
    fun providePresenter(): ReadBookPresenter {
        // Resolves the presenter from the Koin default scope with the intent's book id as its
        // parameter; an intent without the extra yields parametersOf(-1).
        return getDefaultScope().get(
                ReadBookPresenter::class,
                null) { parametersOf(intent.getIntExtra(EXTRA_BOOK_ID, -1)) }

    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Re-broadcasts each configuration change the activity handles itself as an
        // "onConfigurationChanged" intent carrying the new Configuration, for receivers registered
        // on that action.
        val configChangedIntent = Intent("onConfigurationChanged")
        configChangedIntent.putExtra("newConfig", newConfig)
        sendBroadcast(configChangedIntent)
    }

    private val settings by inject<Settings>()

    /**
     * Both stay null until showReactView runs, so every lifecycle method reaches them only through
     * safe calls.
     */
    private var reactRootView: ReactRootView? = null
    private var reactInstanceManager: ReactInstanceManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Loads the native libraries React Native needs before showReactView can build the
        // instance manager.
        SoLoader.init(this, false)
    }

    override fun onPause() {
        super.onPause()
        presenter.onPause()
        // The screen is kept on only while resumed: the flag is cleared here and added again in
        // onResume.
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Immersive mode is applied again on each resume, since the system bars can come back
        // while the activity is away.
        hideSystemUI()
    }

    override fun onStop() {
        // Removing the root view from its parent on stop lets onStart pass the same view to
        // setContentView again, which would otherwise fail because a view cannot be added while it
        // still has a parent.
        reactRootView?.run {
            (parent as ViewGroup?)?.removeView(reactRootView)
        }
        super.onStop()
    }

    override fun onStart() {
        super.onStart()
        reactRootView?.run {
            setContentView(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the view from the manager, reports the host as destroyed, then unmounts the JS
        // app; all three are skipped if showReactView never ran.
        reactInstanceManager?.detachRootView(reactRootView)
        reactInstanceManager?.onHostDestroy(this)
        reactRootView?.unmountReactApplication()
    }

    override fun showReactView(itemId: Int, bundle: Bundle) {
        hideSystemUI()
        // Each call creates a fresh root view and instance manager, replacing whatever the fields
        // held.
        reactRootView = ReactRootView(this)

        // JS loads from the bundled index.android.bundle asset with developer support off;
        // EventReactPackage receives the presenter cast to EventsCallback, the path by which JS
        // events reach the presenter, so this cast throws ClassCastException unless the presenter
        // implements that interface.
        reactInstanceManager = ReactInstanceManager.builder()
                .setApplication(application)
                .setCurrentActivity(this)
                .setBundleAssetName("index.android.bundle")
                .setJSMainModulePath("/../../index.android")
                .addPackage(MainReactPackage())
                .addPackage(VectorIconsPackage())
                .addPackage(FPStaticServerPackage())
                .addPackage(RNZipArchivePackage())
                .addPackage(SystemSettingPackage())
                .addPackage(RNFetchBlobPackage())
                .addPackage(OrientationPackage())
                .addPackage(RNCWebViewPackage())
                .addPackage(ReactSliderPackage())
                .addPackage(RNLocalizePackage())
                .addPackage(EventReactPackage(presenter as EventsCallback))
                .setUseDeveloperSupport(false)
                .setInitialLifecycleState(LifecycleState.RESUMED)
                .build()

        settings.run {
            // Marks this item as the last opened book and books as the last item type before
            // rendering starts.
            putLastOpenedItemIdForType(ItemType.BOOK, itemId)
            saveLastItemType(ItemType.BOOK)
        }

        reactRootView?.run {
            // Starts the JS component registered as "EpubReader" with bundle as its initial
            // properties, then shows the view.
            startReactApplication(reactInstanceManager, "EpubReader", bundle)
        }

        reactRootView?.run {
            setContentView(this)
        }
    }

    override fun close() {
        // Shows a short error toast, then finishes the activity.
        showTroubleMessage()
        finish()
    }

    override fun startActivityOnTapLink(src: String) {
        // ACTION_VIEW on the parsed link lets the system pick a handler, for example a browser for
        // an http link.
        val intent = Intent(Intent.ACTION_VIEW).apply {

            data = Uri.parse(src)
        }

        // startActivity throws ActivityNotFoundException when no app handles the parsed link;
        // the tap is then ignored.
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
        }
    }

    /**
     * React calls this when JS does not consume the back press, falling back to normal activity
     * back handling.
     */
    override fun invokeDefaultOnBackPressed() {
        super.onBackPressed()
    }

    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        var isEventHandled = false
        // A null event leaves action null, so it goes to the else branch and straight to super.
        val keyCode = event?.keyCode
        val action = event?.action

        // Only key-down of the two volume keys is intercepted; their key-up events and all other
        // keys go to the default dispatch.
        if( action == KeyEvent.ACTION_DOWN ) {
            when( keyCode ) {
                KeyEvent.KEYCODE_VOLUME_UP -> {
                    // Volume up emits "onPreviousPage" and volume down emits "onNextPage" with an
                    // empty payload; if the React context is not ready the emit is skipped, but
                    // the key is still reported as handled.
                    reactInstanceManager?.currentReactContext
                            ?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                            ?.emit("onPreviousPage", "")
                    isEventHandled = true
                }
                KeyEvent.KEYCODE_VOLUME_DOWN -> {
                    reactInstanceManager?.currentReactContext
                            ?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                            ?.emit("onNextPage", "")
                    isEventHandled = true
                }
                else -> isEventHandled = super.dispatchKeyEvent(event)
            }
        } else {
            isEventHandled = super.dispatchKeyEvent(event)
        }

       return isEventHandled
    }

    override fun updateBookmarksAndNotes(id: Int, notesJson: String, bookmarksJson: String, location: Double,
                                         locationCfi: String, bookFilesFolder: String) {
        // Does nothing until showReactView has created the root view.
        reactRootView?.let {
            val params = Bundle().apply {
                putString("path", bookFilesFolder)
                // isTablet is always sent as false.
                putBoolean("isTablet", false)
                when {
                    // A non-empty CFI is sent as a String "location"; otherwise the numeric value
                    // is used, e.g. locationCfi "" with location 0.42 puts the Double 0.42.
                    locationCfi?.isNotEmpty() == true -> putString("location", locationCfi)
                    else -> putDouble("location", location)
                }
                putInt("bookId", id)
                putString("notes", notesJson)
                putString("bookmarks", bookmarksJson)
            }

            // Assigning appProperties replaces the whole property bundle and re-renders the React
            // root, and ReactRootView requires that on the UI thread, so the assignment is posted
            // to the main looper whatever thread calls this.
            Handler(Looper.getMainLooper()).post {
                it.appProperties = params
            }
        }
    }

    private fun showTroubleMessage() {
        Toast.makeText(this, R.string.hybrid_reader_error_opening_book_trouble, Toast.LENGTH_SHORT).show()
    }

    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        // On API 21-25 skip the override when the uiMode already matches the application's
        if (Build.VERSION.SDK_INT in Build.VERSION_CODES.LOLLIPOP..Build.VERSION_CODES.N_MR1
                && resources.configuration.uiMode == TalsalorApp.getInstance().resources.configuration.uiMode) {
            return
        }

        super.applyOverrideConfiguration(overrideConfiguration)
    }

    /**
     * Hides the status and navigation bars and lays the content out under them; onResume and
     * showReactView both call it.
     */
    protected fun hideSystemUI() {
        // Set the IMMERSIVE flag.
        // Set the content to appear under the system bars.
        window?.decorView?.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                or View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                or View.SYSTEM_UI_FLAG_LOW_PROFILE
                or View.SYSTEM_UI_FLAG_IMMERSIVE)
    }
}
