/*
 * Android login screen that offers an email and password form plus Facebook, VK and Google
 * sign-in, and passes every user action to a Moxy presenter. Form input is read from the view on
 * demand, and text watchers keep the enter button enabled only while validCredentials holds. Each
 * third-party flow is started from a button set up in onViewCreated. Its result arrives through
 * onActivityResult, which hands the data to the VK, Google and Facebook handlers in turn. Those
 * handlers end in a presenter success method or hide the progress indicator. The options menu
 * persists and applies the chosen night mode through presenter.settings.
 */
package ru.talsalor.component.authorization.fragments.login.retail2

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.vk.api.sdk.VK
import com.vk.api.sdk.auth.VKAccessToken
import com.vk.api.sdk.auth.VKAuthCallback
import com.vk.api.sdk.auth.VKScope
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.parametersOf
import ru.talsalor.R
import ru.talsalor.extension.validAsEmail
import ru.talsalor.other.util.ThemeHelper
import ru.talsalor.presentation.global.BaseFragment
import ru.talsalor.presentation.view.Alerter

class RetailLoginFragment : BaseFragment(),
    RetailLoginView {

    /**
     * Created in initLoginFacebookButton during onViewCreated; until then the safe call in
     * onActivityResult skips Facebook handling.
     */
    private var callbackManager: CallbackManager? = null
    private var fbButtonClicked: Boolean = false

    @InjectPresenter
    internal lateinit var presenter: RetailLoginPresenter

    /**
     * Moxy calls this through the binder to build the presenter; Koin resolves it from the default
     * scope with the pre-logout flag from arguments, falling back to false when there are no
     * arguments.
     */
    @ProvidePresenter
    fun providePresenter(): RetailLoginPresenter =
        getDefaultScope().get(parameters = {
            parametersOf(
                arguments?.getBoolean(
                    EXTRA_WITH_PRELOGOUT
                ) ?: false
            )
        })

    override val layoutRes: Int = R.layout.fragment_login_auth_retail


    /**
     * Read from the live view on each access, so it is an empty string before the view exists or
     * after it is gone.
     */
    val email: String
        get() = view?.findViewById<TextInputEditText>(R.id.loginEmailEditText)?.text?.toString() ?: ""

    val password: String
        get() = view?.findViewById<TextInputEditText>(R.id.loginPasswordEditText)?.text?.toString() ?: ""

    /**
     * For example, a valid email with password "12345" gives false (length 5), while "123456"
     * gives true; the minimum length is 6.
     */
    val validCredentials: Boolean
        get() = email.validAsEmail() && password.length >= 6

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        lifecycleActivity?.menuInflater?.inflate(R.menu.menu_retail_login_toolbar, menu)
    }

    /**
     * Checks the item matching the stored variant; both MODE_NIGHT_FOLLOW_SYSTEM and
     * MODE_NIGHT_AUTO_BATTERY map to the default item, and any other value leaves all items
     * unchecked.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        when (presenter.settings.getCurrentThemeVariant()) {
            AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM -> menu.findItem(R.id.menu_action_night_mode_default).isChecked = true
            AppCompatDelegate.MODE_NIGHT_NO -> menu.findItem(R.id.menu_action_night_mode_off).isChecked = true
            AppCompatDelegate.MODE_NIGHT_YES -> menu.findItem(R.id.menu_action_night_mode_on).isChecked = true
            AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY -> menu.findItem(R.id.menu_action_night_mode_default).isChecked = true
        }

        super.onPrepareOptionsMenu(menu)
    }

    /**
     * Handled items return true; unknown ids fall through to the superclass result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> presenter.onBackPressed()
            R.id.action_help -> presenter.onHelpButtonClicked()
            R.id.action_restore_purchases -> presenter.restorePurchases()
            // Each night-mode branch acts only when its item is not yet checked: it marks the
            // item, saves the mode in settings, then applies it app-wide, so choosing the current
            // mode again does nothing.
            R.id.menu_action_night_mode_default -> {
                if (!item.isChecked) {
                    item.isChecked = true
                    // The default option stores the mode reported by ThemeHelper, not a fixed
                    // constant; this needs an attached context, or the !! throws.
                    val currentMode  = ThemeHelper.getDefaultSystemNightMode(context?.applicationContext!!)
                    presenter.settings.setCurrentThemeVariant(currentMode)

                    AppCompatDelegate.setDefaultNightMode(currentMode)
                }
            }
            R.id.menu_action_night_mode_off -> {
                if (!item.isChecked) {
                    item.isChecked = true

                    presenter.settings.setCurrentThemeVariant(AppCompatDelegate.MODE_NIGHT_NO)
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                }
            }
            R.id.menu_action_night_mode_on -> {
                if (!item.isChecked) {
                    item.isChecked = true

                    presenter.settings.setCurrentThemeVariant(AppCompatDelegate.MODE_NIGHT_YES)
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
                }
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (lifecycleActivity as? AppCompatActivity)?.apply {
            setSupportActionBar(findViewById(R.id.fragment_toolbar))
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setDisplayShowHomeEnabled(true)
            supportActionBar?.title = ""
        }

        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not called
        // for the toolbar set as action bar above.
        setHasOptionsMenu(true)
        view?.findViewById<Toolbar>(R.id.fragment_toolbar)?.setNavigationOnClickListener {
            presenter.onBackPressed()
        }

        // Also disables the enter button first, so it starts disabled until both fields pass
        // validCredentials.
        defineEmailTextListener()

        definePasswordTextListener()

        view?.findViewById<TextView>(R.id.loginRegisterText)?.setOnClickListener {
            presenter.goToRegistrationScreen()
        }

        view?.findViewById<TextView>(R.id.loginForgetPassword)?.setOnClickListener {
            presenter.goToAuthorizationRecoveryEnterEmailScreen()
        }

        // The Done action is always consumed, but login runs only when the credentials are valid;
        // other IME actions return false and keep their default handling.
        view?.findViewById<TextInputEditText>(R.id.loginPasswordEditText)?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (validCredentials) {
                    presenter.loginUser(email, password)
                }

                true
            } else {
                false
            }
        }

        // No validity check here, since the text watchers keep the button disabled while the
        // credentials are invalid.
        view?.findViewById<MaterialButton>(R.id.loginEnterBtn)?.setOnClickListener {
            presenter.loginUser(email, password)
        }

        view?.findViewById<TextView>(R.id.retailPrivacy)?.setOnClickListener { presenter.onPrivacyLinkClick() }
        view?.findViewById<TextView>(R.id.retailPoa)?.setOnClickListener { presenter.onPoaLinkClick() }

        // requireView is used because each init method needs a non-null button; the Facebook call
        // also creates callbackManager, which onActivityResult depends on.
        initLoginFacebookButton(requireView().findViewById(R.id.loginFbButton))
        initLoginVkButton(requireView().findViewById(R.id.loginVkButton))
        initLoginGooglePlusButton(requireView().findViewById(R.id.loginGooglePlusButton))

        presenter.debugUtil.initDebugContextMenu(
            requireContext(),
            view?.findViewById(R.id.loginRegisterText),
            view?.findViewById(R.id.login_layout)
        )
    }

    /**
     * One result is offered to all three SDKs in turn. The superclass gets it only when data is
     * null or VK reports it unhandled. The Google branch is selected by RC_SIGN_IN, and Facebook's
     * manager always sees it last.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (data == null || !VK.onActivityResult(requestCode, resultCode, data, vkCallback)) {
            super.onActivityResult(requestCode, resultCode, data)
        }

        // getResult throws ApiException when sign-in failed, which hides the progress; on success
        // the account fields go to the presenter under the "google" label, with null in the two
        // slots Google does not fill here.
        if (requestCode == RC_SIGN_IN) {
            val signedInAccountFromIntent = GoogleSignIn.getSignedInAccountFromIntent(data)
            try {
                val account = signedInAccountFromIntent.getResult(ApiException::class.java)
                presenter.onGoogleLoginSuccess(
                    "google",
                    account?.id,
                    account?.displayName,
                    account?.email,
                    null,
                    account?.photoUrl?.toString(),
                    null
                )
            } catch (e: ApiException) {
                showProgress(false)
            }
        }

        callbackManager?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Always reports the press as handled, after both the superclass and the presenter have been
     * told.
     */
    override fun onBackPressed(): Boolean {
        super.onBackPressed()
        presenter.onBackPressed()
        return true
    }

    override fun sendEmailToSupport(
        supportEmail: String,
        messageSubject: String,
        messageText: String,
        images: ArrayList<Uri>?
    ) {
        // The trailing lambda forwards to presenter.onActivityNotFound.
        Alerter.sendEmail(requireContext(), supportEmail, messageSubject, messageText, images) {
            presenter.onActivityNotFound()
        }
    }

    /**
     * Each text change clears the email field error and recomputes whether the enter button is
     * enabled.
     */
    private fun defineEmailTextListener() {
        setLoginButtonOnClickListener(false)

        view?.findViewById<TextInputEditText>(R.id.loginEmailEditText)?.addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                view?.findViewById<TextInputLayout>(R.id.loginInputEmail)?.error = null
                setLoginButtonOnClickListener(validCredentials)
            }

        })
    }

    /**
     * Mirrors the email watcher, so an edit to either field re-evaluates validCredentials.
     */
    private fun definePasswordTextListener() {
        view?.findViewById<TextInputEditText>(R.id.loginPasswordEditText)?.addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                view?.findViewById<TextInputLayout>(R.id.loginInputEmail)?.error = null
                setLoginButtonOnClickListener(validCredentials)
            }
        })
    }

    private fun setLoginButtonOnClickListener(enable: Boolean) {
        view?.findViewById<MaterialButton>(R.id.loginEnterBtn)?.isEnabled = enable
    }

    /**
     * Built with the fragment and passed to VK.onActivityResult: a token goes to the presenter, a
     * failure only hides progress.
     */
    private val vkCallback = object : VKAuthCallback {
        override fun onLogin(token: VKAccessToken) {
            presenter.onVkLoginSuccess(token)
        }

        override fun onLoginFailed(errorCode: Int) {
            showProgress(false)
        }
    }

    /**
     * The callback must be registered on this manager before the login starts, because results
     * reach it only through callbackManager.onActivityResult.
     */
    private fun initLoginFacebookButton(loginFacebookBtn: ImageButton) {

        callbackManager = CallbackManager.Factory.create()

        LoginManager.getInstance().registerCallback(callbackManager!!, object :
            FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {

                // The tracker runs only while the Graph request is pending and is stopped in the
                // request callback, though it may also stop itself on the first profile change.
                val profileTracker = FacebookProfileTracker()
                profileTracker.startTracking()

                val accessToken = loginResult.accessToken

                val request = GraphRequest.newMeRequest(accessToken) { jsonObject, _ ->
                    profileTracker.stopTracking()

                    // The value called token is the user id from the Graph response; if jsonObject
                    // is null, both it and the id inside the picture URL become null.
                    val token = jsonObject?.optString("id")
                    val profilePictureUrl = "https://graph.facebook.com/$token/picture?type=large"

                    presenter.onFacebookLoginSuccess(jsonObject, token, profilePictureUrl)
                }

                // For example, an icon size of 96 px asks for fields ending in
                // picture.width(96).height(96); this needs an attached activity, or the !! throws.
                val iconSize = lifecycleActivity!!.resources.getDimensionPixelSize(R.dimen.user_icon_size)

                val parameters = Bundle()
                parameters.putString("fields", "id,name,email,gender,picture.width($iconSize).height($iconSize)")
                request.parameters = parameters
                request.executeAsync()
            }

            override fun onCancel() {
                showProgress(false)
            }

            override fun onError(exception: FacebookException) {
                showProgress(false)
            }
        })

        loginFacebookBtn.setOnClickListener {
            fbButtonClicked = true
            startLoginWithFacebook()
        }
    }

    private fun initLoginVkButton(loginVkButton: ImageButton) {
        loginVkButton.setOnClickListener {
            // Requests offline access and email; nothing happens if the fragment has no activity.
            val fingerprints = listOf<VKScope>(VKScope.OFFLINE, VKScope.EMAIL)
            lifecycleActivity?.let { VK.login(it, fingerprints) }
        }
    }

    /**
     * The Google client is built once per view creation; the cast requires an AppCompatActivity
     * host and throws otherwise.
     */
    private fun initLoginGooglePlusButton(googlePlusButton: ImageButton) {
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .requestProfile()
            .build()

        val client =
            GoogleSignIn.getClient(lifecycleActivity as AppCompatActivity, gso)


        googlePlusButton.setOnClickListener {
            val signInIntent = client.signInIntent
            // Started from the activity with RC_SIGN_IN, which is the code onActivityResult checks
            // for.
            lifecycleActivity?.startActivityForResult(signInIntent, RC_SIGN_IN)
        }
    }

    /**
     * Asks Facebook only for read permissions public_profile and email; the outcome arrives in the
     * callback registered in initLoginFacebookButton.
     */
    private fun startLoginWithFacebook() {
        LoginManager.getInstance().logInWithReadPermissions(
            lifecycleActivity,
            listOf("public_profile", "email")
        )
    }

    companion object {
        /**
         * Must match between startActivityForResult and the onActivityResult check, or the Google
         * result is ignored.
         */
        const val RC_SIGN_IN = 123
        const val EXTRA_WITH_PRELOGOUT = "extra_with_prelogout"
        const val USER_NOT_ACTIVE = "USER_NOT_ACTIVE"
        const val VK_EXTRA_TOKEN_DATA = "extra-token-data"

        /**
         * The flag stored here is what providePresenter reads to build the presenter.
         */
        fun create(withPreLogout: Boolean) : RetailLoginFragment {
            val fragment = RetailLoginFragment()

            fragment.arguments = Bundle().apply {
                putBoolean(EXTRA_WITH_PRELOGOUT, withPreLogout)
            }

            return fragment
        }
    }
}
