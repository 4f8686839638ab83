/*
 * Drives the profile screen through the real fragment inside a Robolectric activity. Each test
 * signs in, routes to the profile with the Cicerone router, clicks views, then checks the intents
 * the activity starts, the dialogs it shows and the account values in Settings. The click helper
 * settles after every click so the assertions that follow see its effects. Server round trips are
 * awaited with labelled waitUntil conditions, not fixed delays. tearDown puts the night mode back
 * and resets the launcher, so one test's theme and state do not reach the next.
 */
package ru.talsalor.collection

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.FragmentActivity
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import com.github.terrakok.cicerone.Router
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ru.talsalor.AppLauncher
import ru.talsalor.AppLauncher.waitUntil
import ru.talsalor.R
import ru.talsalor.Screens
import ru.talsalor.catalog.CatalogTestSupport
import ru.talsalor.catalog.CatalogTestSupport.activity
import ru.talsalor.catalog.CatalogTestSupport.shown
import ru.talsalor.collection.CollectionTestSupport.clickPopupItem
import ru.talsalor.collection.CollectionTestSupport.serverInventory
import ru.talsalor.component.internalbrowser.InternalBrowserFragment
import ru.talsalor.component.userprofile.UserProfileFragment
import ru.talsalor.environment.Settings
import ru.talsalor.presentation.view.EnterPromoWindow

/** The user profile from the app's start, signed in as Eva, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class UserProfileTest {

    /**
     * Reassigned after a theme switch, because the recreated activity shows a new fragment
     * instance and the old one's view is gone.
     */
    private lateinit var profile: UserProfileFragment
    /**
     * A getter, so Koin is asked on every read instead of capturing one instance when the test
     * class is built.
     */
    private val settings get() = CatalogTestSupport.koin().get<Settings>()

    @Before
    fun openProfile() {
        // Signing in before navigating gives the profile an account to show as soon as it opens.
        CatalogTestSupport.signIn(CollectionTestSupport.EVA)
        CatalogTestSupport.koin().get<Router>().navigateTo(Screens.UserProfile())
        // shown() is generic; the lateinit's type fixes it to the profile fragment.
        profile = shown()
        AppLauncher.settle(500)
    }

    @After
    fun tearDown() {
        // The theme test changes the process-wide default night mode, so follow-system is restored
        // for later tests.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        AppLauncher.reset()
    }

    /**
     * Clicks a view inside the current profile fragment, then settles so click handlers, popups
     * and started activities are in place before the caller asserts.
     */
    private fun click(id: Int) {
        profile.requireView().findViewById<View>(id).performClick()
        AppLauncher.settle(300)
    }

    /**
     * Reads texts from the activity's whole decor view rather than the fragment alone, so messages
     * drawn elsewhere in the window are included.
     */
    private fun shownTexts() = AppLauncher.texts(activity.window.decorView)

    @Test
    fun showsCompanyAndEmailAndUploadsTheAvatarFromGalleryAndCamera() {
        assertEquals(CollectionTestSupport.EVA, profile.requireView().findViewById<TextView>(R.id.user_profile_email).text.toString())
        assertEquals(settings.currentOfferModel!!.applicationTitle, profile.requireView().findViewById<TextView>(R.id.company_name).text.toString())
        // Granted up front so the gallery and camera entries go straight to their picker intents.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        // One 16x16 ARGB bitmap serves as the gallery file's content and as the camera's returned
        // image.
        val photo = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888)

        click(R.id.user_profile_info_layout)
        clickPopupItem(profile.getString(R.string.profile_avatar_2_context_menu_change_avatar_title))
        clickPopupItem(profile.getString(R.string.profile_avatar_2_context_menu_from_gallery_button))
        // Robolectric records activities started for result instead of launching them; the
        // recorded intent is later answered through receiveResult.
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // Saved as a PNG in the cache dir so the pick result can carry a file Uri to the image.
        val file = java.io.File(activity.cacheDir, "gallery.png").apply { outputStream().use { photo.compress(Bitmap.CompressFormat.PNG, 100, it) } }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // The upload finishes later; the wait polls Settings until the account's icon URL holds
        // the uploaded avatar path.
        waitUntil("the gallery avatar on the server") { settings.accountUser?.iconUrl?.contains("avatars/1005") == true }
        // Kept so the camera upload can be told apart, since both uploads share the same path
        // part.
        val fromGallery = settings.accountUser!!.iconUrl

        click(R.id.user_profile_info_layout)
        clickPopupItem(profile.getString(R.string.profile_avatar_2_context_menu_change_avatar_title))
        clickPopupItem(profile.getString(R.string.profile_avatar_2_context_menu_make_photo_button))
        val capture = shadowOf(activity).nextStartedActivityForResult
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        // The image goes in the "data" extra, where ACTION_IMAGE_CAPTURE returns a bitmap when no
        // output Uri was given.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, Intent().putExtra("data", photo))
        // The URL must differ from the gallery one, so the avatar left from the first upload
        // cannot satisfy the wait.
        waitUntil("the camera avatar on the server") { settings.accountUser!!.iconUrl.let { it.contains("avatars/1005") && it != fromGallery } }
    }

    /**
     * Opens the promo dialog, types the code and sends it, then waits until the message is shown
     * and the progress view is hidden. Returns the dialog so the caller can read the answer.
     */
    private fun sendPromo(code: String): EnterPromoWindow {
        click(R.id.enter_promo_layout)
        // Taken as Robolectric's latest dialog, which is the one the click just opened.
        val window = ShadowDialog.getLatestDialog() as EnterPromoWindow
        window.findViewById<EditText>(R.id.enter_promo_code).setText(code)
        window.findViewById<View>(R.id.enter_promo_send_button).performClick()
        waitUntil("the promo answer") { window.findViewById<View>(R.id.enter_promo_message).isShown && !window.findViewById<View>(R.id.enter_promo_progress).isShown }
        return window
    }

    @Test
    fun aWrongPromoCodeShowsItsErrorAndAGoodOneNamesTheGifts() {
        val wrong = sendPromo("NOSUCHCODE")
        assertEquals(profile.getString(R.string.enter_promo_wrong_promo), wrong.findViewById<TextView>(R.id.enter_promo_message).text.toString())
        // After an answer, the same button closes the dialog rather than sending again, as the
        // next assertion shows.
        wrong.findViewById<View>(R.id.enter_promo_send_button).performClick()
        assertFalse(wrong.isShowing)

        val good = sendPromo("welcome")
        // The answer lists the gift titles joined by a comma and a space.
        assertEquals("Habits of Calm Teams: Summary, Leadership in Ten Minutes", good.findViewById<TextView>(R.id.enter_promo_message).text.toString())
        // containsAll rather than equality, because the account may own other items as well.
        assertTrue(serverInventory().keys.containsAll(listOf(102, 402)))
    }

    @Test
    fun policiesSupportLetterFaqRestoreAndTheme() {
        click(R.id.privacy_policy_layout)
        // The expected URL is built from the current offer's suffix plus a fragment anchor and
        // compared with the started intent's data string.
        assertEquals("https://${settings.currentOfferModel!!.suffix}.books.example/#policyB2B", shadowOf(activity).nextStartedActivity.dataString)
        click(R.id.user_agreement_layout)
        assertEquals("https://${settings.currentOfferModel!!.suffix}.books.example/#agreementB2B", shadowOf(activity).nextStartedActivity.dataString)

        click(R.id.support_subtitle_layout)
        // nextStartedActivity consumes the recorded intent, so each check gets the one started by
        // the click just before it.
        val letter = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, letter.action)
        assertEquals(listOf(profile.getString(R.string.support_email)), letter.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        assertEquals(settings.supportLetterTemplate, letter.getStringExtra(Intent.EXTRA_TEXT))

        // restore purchases is a RETAIL entry; the billing stand-in answers unpaid, so nothing joins the collection
        assertFalse(profile.requireView().findViewById<View>(R.id.restore_purchases_layout).isShown)
        // Inventory before the restore, compared afterwards to show that nothing was added.
        val owned = serverInventory()
        click(R.id.restore_purchases_layout)
        waitUntil("the restore message") { profile.getString(R.string.purchases_restore_success_message) in shownTexts() }
        assertEquals(owned, serverInventory())

        // with no mail app the FAQ opens in the app's browser
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        // With checkActivities on, Robolectric starts only intents that resolve to an activity, so
        // the mail intent finds no handler and the app opens its own browser instead.
        click(R.id.support_subtitle_layout)
        val browser = shown<InternalBrowserFragment>()
        val page = browser.requireView().findViewById<WebView>(R.id.internal_browser_web_view)
        // The expected FAQ address is a string resource, compared with the WebView's last loaded
        // URL.
        assertEquals(profile.getString(R.string.support_faq_opened), shadowOf(page).lastLoadedUrl)
        // Going back must lead to the profile again, which shown checks.
        browser.onBackPressed()
        shown<UserProfileFragment>()
    }

    @Test
    fun switchingTheThemeRecreatesTheScreenOnTheProfile() {
        // Dark first, then light, so every step changes the mode and forces a recreation.
        for ((button, mode) in listOf(R.id.dark_theme_subtitle to AppCompatDelegate.MODE_NIGHT_YES, R.id.white_theme_subtitle to AppCompatDelegate.MODE_NIGHT_NO)) {
            // Kept to detect, by identity, when a different activity has resumed.
            val before = activity
            click(button)
            assertEquals(mode, settings.currentThemeVariant)
            // the app's one activity is recreated in that theme and shows the profile again
            waitUntil("the screen recreated") { resumedActivity().let { it != null && it !== before } }
            // The shared activity is reassigned so later helpers and shown() act on the recreated
            // screen.
            activity = resumedActivity()!!
            // Masks uiMode down to its night bits and checks they agree with the chosen mode.
            assertEquals(mode == AppCompatDelegate.MODE_NIGHT_YES, activity.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES)
            profile = shown()
        }
    }

    /**
     * singleOrNull gives null while no activity, or more than one, is resumed, for example during
     * recreation, so the wait above keeps polling.
     */
    private fun resumedActivity() = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).singleOrNull() as FragmentActivity?
}
