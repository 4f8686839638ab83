/*
 * Drives the login screens of the single-app, retail and bank flavours through AuthApp, pushing
 * each screen as a FragmentScreen, and checks the account and offer that Settings holds
 * afterwards. The outside parties are answered inside the test: a mail app is registered in the
 * package manager shadow, and Google and VK results are handed back to the activity. VK's HTTP
 * goes through an OkHttp interceptor, Facebook's Graph request through the GraphMeStandIn shadow,
 * and the bank's form through direct HTTP calls to AppLauncher's server. Settings comes from Koin
 * on every read, and tearDown puts the night mode back before AppLauncher.reset.
 */
package ru.talsalor.auth

import android.app.Activity
import android.content.ComponentName
import android.content.ContentProvider
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Parcelable
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import com.facebook.AccessToken
import com.facebook.AccessTokenSource
import com.facebook.FacebookActivity
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.GraphRequestAsyncTask
import com.facebook.GraphResponse
import com.github.terrakok.cicerone.androidx.FragmentScreen
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Status
import com.vk.api.sdk.VK
import com.vk.api.sdk.VKApiConfig
import com.vk.api.sdk.VKDefaultValidationHandler
import com.vk.api.sdk.VKOkHttpProvider
import java.net.HttpURLConnection
import java.net.URL
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowDialog
import ru.talsalor.AppLauncher
import ru.talsalor.R
import ru.talsalor.Screens
import ru.talsalor.auth.AuthApp.Companion.ANNA
import ru.talsalor.auth.AuthApp.Companion.PASSWORD
import ru.talsalor.component.authorization.fragments.login.corporate.CorporateLoginFragment
import ru.talsalor.component.authorization.fragments.login.retail2.RetailLoginFragment
import ru.talsalor.component.authorization.fragments.login.sberbank.SberbankLoginFragment
import ru.talsalor.component.authorization.fragments.login.singleapp.enteremail.EnterEmailToLoginFragment
import ru.talsalor.component.authorization.fragments.login.singleapp.logintype.ChooseLoginTypeFragment
import ru.talsalor.component.authorization.fragments.login.singleapp.openmail.LoginOpenMailFragment
import ru.talsalor.component.authorization.fragments.login.singleapp.password.EnterPasswordToLoginFragment
import ru.talsalor.component.main.MainScreenFragment
import ru.talsalor.domain.interactors.interfaces.AuthInteractor
import ru.talsalor.environment.Settings
import ru.talsalor.environment.net.api.TalsalorApiInterface

/**
 * The login screens of the other build flavours (single-app, retail, bank), opened through the
 * app's Router with the factories that Screens.Login uses for those flavours.
 */
@RunWith(RobolectricTestRunner::class)
class AuthFlavoursTest {

    /** Android starts the content providers the manifest declares (here the sign-in SDKs' own start); Robolectric leaves that to the test. */
    @Before
    fun startManifestProviders() {
        val app = RuntimeEnvironment.getApplication()
        // GET_PROVIDERS fills providers from the manifest; each one is created from its class name
        // under its own authority before the test body runs.
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers.forEach {
            // Class.forName returns Class<*>, so the compiler can't check the cast to
            // Class<ContentProvider>.
            @Suppress("UNCHECKED_CAST")
            Robolectric.setupContentProvider(Class.forName(it.name) as Class<ContentProvider>, it.authority)
        }
    }

    @After
    fun tearDown() {
        // The retail test switches the process-wide default night mode; putting it back keeps
        // later tests from starting in night mode.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        AppLauncher.reset()
    }

    /**
     * This is a getter, so every read asks the Koin context of the moment rather than keeping one
     * Settings instance.
     */
    private val settings get() = GlobalContext.get().get<Settings>()

    @Test
    fun singleAppLoginMailsTheMagicLinkWhichSignsInOrGoesOnWithThePassword() {
        val app = AuthApp()
        app.navigateTo(FragmentScreen { EnterEmailToLoginFragment.create(false) })
        app.waitFor<EnterEmailToLoginFragment>()
        app.type(R.id.loginEmailEditText, ANNA)
        app.click(R.id.loginNextBtn)
        app.waitFor<ChooseLoginTypeFragment>()
        app.click(R.id.loginSendLink)
        app.waitFor<LoginOpenMailFragment>()

        // Registers one activity answering MAIN with the email and launcher categories, so the
        // open-mail button has a mail app to offer.
        val mailApp = ComponentName("org.example.mail", "org.example.mail.Inbox")
        shadowOf(app.activity.packageManager).apply {
            addActivityIfNotPresent(mailApp)
            addIntentFilterForActivity(mailApp, IntentFilter(Intent.ACTION_MAIN).apply {
                addCategory(Intent.CATEGORY_APP_EMAIL)
                addCategory(Intent.CATEGORY_LAUNCHER)
            })
        }
        app.click(R.id.login_open_email_btn)
        // The button shows a chooser dialog; the next assertion shows that row 0 is the app
        // registered above.
        val chooser = ShadowDialog.getLatestDialog() as AlertDialog
        chooser.listView.performItemClick(chooser.listView.getChildAt(0), 0, 0)
        assertEquals("org.example.mail", shadowOf(app.activity).nextStartedActivity.component?.packageName)

        // last throws if the server holds no quick-login letter for this address, failing the test
        // here.
        val letter = AppLauncher.server.mails(ANNA).last { it.kind == "quick-login" }
        // Nobody is signed in yet, so the deeplink call must be what creates the account.
        assertNull(settings.accountUser)
        // The letter's ssoToken and offerId go to loginWithDeeplink as the link would send them;
        // blockingGet waits for the result, so the next assertion sees the stored account.
        GlobalContext.get().get<AuthInteractor>()
            .loginWithDeeplink(letter.ssoToken!!, letter.offerId.toString(), "entrance", "").blockingGet()
        assertEquals(ANNA, settings.accountUser?.email)

        // The open-mail screen still offers the password route, which is followed to the main
        // screen as well.
        app.click(R.id.login_enter_password)
        app.waitFor<EnterPasswordToLoginFragment>()
        app.type(R.id.loginPasswordEditText, PASSWORD)
        app.click(R.id.loginEnterBtn)
        app.waitFor<MainScreenFragment>()
    }

    @Test
    fun retailLoginMenuWritesToSupportRestoresPurchasesOpensThePolicyAndSignsInByPassword() {
        val app = AuthApp()
        app.navigateTo(FragmentScreen { RetailLoginFragment.create(false) })
        app.waitFor<RetailLoginFragment>()
        // performIdentifierAction runs a menu item as if it were tapped, without opening the
        // overflow menu.
        val menu = app.activity.findViewById<Toolbar>(R.id.fragment_toolbar).menu
        menu.performIdentifierAction(R.id.action_help, 0)
        // Help starts a SENDTO intent, and single() below requires EXTRA_EMAIL to hold exactly the
        // support address.
        val mail = shadowOf(app.activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals(app.activity.getString(R.string.support_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())

        menu.performIdentifierAction(R.id.action_restore_purchases, 0)
        // Restoring purchases is judged by the success message appearing on screen.
        app.waitForText(app.activity.getString(R.string.purchases_restore_success_message))

        app.click(R.id.retailPrivacy)
        assertEquals("https://ebook.bookstore.example/privacy-policy/android", shadowOf(app.activity).nextStartedActivity.dataString)

        app.type(R.id.loginEmailEditText, ANNA)
        app.type(R.id.loginPasswordEditText, PASSWORD)
        app.click(R.id.loginEnterBtn)
        app.waitFor<MainScreenFragment>()
        assertEquals(ANNA, settings.accountUser?.email)

        // The retail login is opened again after signing in, to reach the toolbar's night-mode
        // item.
        app.navigateTo(FragmentScreen { RetailLoginFragment.create(false) })
        app.waitFor<RetailLoginFragment>()
        app.activity.findViewById<Toolbar>(R.id.fragment_toolbar).menu.performIdentifierAction(R.id.menu_action_night_mode_on, 0)
        AppLauncher.settle(500)
        // Both the mode stored in Settings and AppCompatDelegate's global default must now be
        // MODE_NIGHT_YES.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, settings.getCurrentThemeVariant())
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
    }

    @Test
    fun googleAndVkSignInSendTheChosenAccountToExternalLoginOfTheRetailOffer() {
        val app = AuthApp()
        app.navigateTo(FragmentScreen { RetailLoginFragment.create(false) })
        app.waitFor<RetailLoginFragment>()
        app.click(R.id.loginGooglePlusButton)
        val google = shadowOf(app.activity).nextStartedActivityForResult
        // The Google button's request must carry RC_SIGN_IN; the same request's intent is answered
        // below.
        assertEquals(RetailLoginFragment.RC_SIGN_IN, google.requestCode)
        // expirationTime is in seconds and one hour ahead: at 5,000 ms on the clock it would be 5
        // + 3600 = 3605.
        val account = GoogleSignInAccount.zaa(JSONObject().put("id", "g-1001").put("email", "gina@mail.example")
            .put("displayName", "Gina Green").put("expirationTime", "${System.currentTimeMillis() / 1000 + 3600}")
            .put("grantedScopes", JSONArray().put("email").put("profile")).put("obfuscatedIdentifier", "g-1001").toString())
        // The account and a success status go back as the result of that same request.
        shadowOf(app.activity).receiveResult(google.intent, Activity.RESULT_OK,
            Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS))
        app.waitFor<MainScreenFragment>()
        assertEquals("gina@mail.example", settings.accountUser?.email)
        assertEquals(1, settings.currentOfferModel?.id)

        // The VK API answers users.get for the token with the account the test chose.
        val vkUser = """{"response":[{"id":5001,"first_name":"Vera","last_name":"Volkova","sex":1,"photo_max":"https://vk.example/vera.png"}]}"""
        // The config is set before the VK button is clicked, so the SDK's requests go through this
        // client. The interceptor answers users.get with vkUser and status 200 without reaching
        // the network, and fails the test on any other path.
        VK.setConfig(VKApiConfig(context = app.activity.applicationContext, appId = 1,
            validationHandler = VKDefaultValidationHandler(app.activity), okHttpProvider = object : VKOkHttpProvider() {
                var current = OkHttpClient.Builder().addInterceptor { chain ->
                    assertTrue(chain.request().url.encodedPath.endsWith("/users.get"))
                    Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                        .body(vkUser.toResponseBody("application/json".toMediaType())).build()
                }.build()
                override fun getClient() = current
                // newBuilder copies the current client's interceptors, so any update the SDK
                // applies keeps the users.get answer above.
                override fun updateClient(f: BuilderUpdateFunction) { current = f.update(current.newBuilder()).build() }
            }))
        // The Google login left the main screen showing, so the retail login is opened once more.
        app.navigateTo(FragmentScreen { RetailLoginFragment.create(false) })
        app.waitFor<RetailLoginFragment>()
        app.click(R.id.loginVkButton)
        val vk = shadowOf(app.activity).nextStartedActivityForResult
        shadowOf(app.activity).receiveResult(vk.intent, Activity.RESULT_OK,
            Intent().putExtra("extra-token-data", "access_token=vk-token-5001&user_id=5001&email=vera@mail.example"))
        app.waitFor<MainScreenFragment>()
        // The email is polled rather than asserted at once; the name from vkUser is then checked
        // directly.
        AppLauncher.waitUntil("VK account") { settings.accountUser?.email == "vera@mail.example" }
        assertEquals("Vera Volkova", settings.accountUser?.name)
    }

    /** Its own sandbox (Facebook's classes instrumented for the Graph stand-in) starts its own server: the others' is restored after. */
    @Test
    @Config(instrumentedPackages = ["com.facebook"], shadows = [GraphMeStandIn::class])
    fun facebookSignInSendsTheGraphProfileToExternalLogin() {
        // instrumentedPackages lets Robolectric apply GraphMeStandIn to Facebook's GraphRequest;
        // the base URL property is saved first and put back in finally.
        val otherSandboxesServer = System.getProperty("talsalor.baseUrl")
        try {
            val app = AuthApp()
            app.navigateTo(FragmentScreen { RetailLoginFragment.create(false) })
            app.waitFor<RetailLoginFragment>()
            app.click(R.id.loginFbButton)
            val login = shadowOf(app.activity).nextStartedActivityForResult
            assertEquals(FacebookActivity::class.java.name, login.intent.component?.className)

            // The login dialog's part: hand back a token for the account the test chose.
            val request = login.intent.getBundleExtra("com.facebook.LoginFragment:Request")!!.getParcelable<Parcelable>("request")!!
            // Builds a token for user 7001 with public_profile and email granted; the remaining
            // optional arguments are null.
            val token = AccessToken("fb-token-7001", FacebookSdk.getApplicationId(), "7001", listOf("public_profile", "email"),
                null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null)
            // createTokenResult is reached by reflection with access forced and a null receiver,
            // that is as a static method, and builds the result parcel from the request and token.
            val result = Class.forName("com.facebook.login.LoginClient\$Result")
                .getDeclaredMethod("createTokenResult", request.javaClass, AccessToken::class.java)
                .apply { isAccessible = true }.invoke(null, request, token) as Parcelable
            // The profile is set before the result is delivered, because the Graph me request it
            // answers can run as soon as the activity takes the result.
            GraphMeStandIn.profile = JSONObject().put("id", "7001").put("name", "Fedor Fomin").put("email", "fedor@mail.example").put("gender", "male")
            shadowOf(app.activity).receiveResult(login.intent, Activity.RESULT_OK, Intent().putExtra("com.facebook.LoginFragment:Result", result))

            app.waitFor<MainScreenFragment>()
            assertEquals("fedor@mail.example", settings.accountUser?.email)
            assertEquals(1, settings.currentOfferModel?.id)
        } finally {
            // Runs on success or failure: it stops this sandbox's server and puts back the saved
            // base URL when there was one.
            AppLauncher.server.stop()
            otherSandboxesServer?.let { System.setProperty("talsalor.baseUrl", it) }
        }
    }

    @Test
    fun bankLoginTakesTheTokenFromTheBanksRedirectAndSignsInToTheBankOffer() {
        val app = AuthApp()
        // Set before the fragment is created; the assertion below shows the page then points at
        // the server's bank path.
        System.setProperty("talsalor.bankUrl", AppLauncher.server.baseUrl + "bank")
        app.navigateTo(FragmentScreen { SberbankLoginFragment.create(false) })
        val webView = app.waitFor<SberbankLoginFragment>().requireView().findViewById<WebView>(R.id.login_webview)
        // Robolectric's WebView loads nothing; lastLoadedUrl is only the URL it was asked to load.
        val page = shadowOf(webView).lastLoadedUrl
        assertTrue(page, page.startsWith(AppLauncher.server.baseUrl + "bank/oauth/authorize/"))

        // The WebView's part: show the bank's form, post it, and follow the redirect to the app's URL.
        val form = (URL(page).openConnection() as HttpURLConnection).inputStream.reader().readText()
        assertTrue(form, "name=\"password\"" in form)
        val post = URL(page).openConnection() as HttpURLConnection
        // Redirects are not followed, so the 302 and its Location header can be read.
        post.instanceFollowRedirects = false
        post.doOutput = true
        post.outputStream.write("login=schoolreader&password=reader123&redirect_uri=https%3A%2F%2Flibrary.example%2F".toByteArray())
        assertEquals(302, post.responseCode)
        val redirect = post.getHeaderField("Location")
        // The redirect goes to the fragment's own WebViewClient; true means it took the URL rather
        // than letting the page load it.
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, redirect))

        app.waitFor<MainScreenFragment>()
        assertEquals("schoolreader@sberschool.example", settings.accountUser?.email)
        // Bank sign-in lands on offer 309, not the offer 1 that the Google and Facebook routes end
        // on.
        assertEquals(309, settings.currentOfferModel?.id)
    }

    @Test
    fun aSessionTheServerNoLongerRefreshesEndsOnTheLoginWithThePreLogout() {
        val app = AuthApp()
        app.login(ANNA)
        // The refresh token is replaced with one the server doesn't know, and expireTokens makes
        // the current token fail, so refreshing can't recover the session.
        settings.accountUser = settings.accountUser!!.apply { refreshToken = "no-longer-known" }
        AppLauncher.server.expireTokens()
        app.navigateTo(Screens.UserProfile())
        // the profile screen asks the server nothing, and the main screen's own requests may all
        // have ended before the tokens expired: the app's next request (its profile) meets the 401
        runCatching { GlobalContext.get().get<TalsalorApiInterface>().getProfile().blockingGet() }
        app.waitFor<CorporateLoginFragment>()
        app.waitForText(app.activity.getString(R.string.error_user_deauthorized))
        // This is polled, since the account may be wiped after the login screen and message show.
        AppLauncher.waitUntil("account wiped") { settings.accountUser == null }
    }
}

/** Stands in for the Facebook Graph API, which can't be reached here: a "me" request gets the profile the test chose. */
@Implements(value = GraphRequest::class, isInAndroidSdk = false)
class GraphMeStandIn {
    /**
     * Robolectric fills this with the GraphRequest instance the shadow applies to.
     */
    @field:RealObject
    private lateinit var request: GraphRequest

    /**
     * Replaces the network call: it asserts the path is me, calls the request's callback at once
     * with profile as both raw text and JSON, and returns no task.
     */
    @Implementation
    fun executeAsync(): GraphRequestAsyncTask? {
        assertEquals("me", request.graphPath)
        request.callback.onCompleted(GraphResponse(request, null, profile.toString(), profile))
        return null
    }

    /**
     * This is shared across the sandbox: a test sets profile before the request runs, and it keeps
     * its last value afterwards.
     */
    companion object {
        var profile = JSONObject()
    }
}
