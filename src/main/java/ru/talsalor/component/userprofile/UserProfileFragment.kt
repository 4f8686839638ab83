/*
 * Shows the user profile screen as a Moxy view: the presenter calls the view methods to fill the
 * screen, open dialogs and show the avatar, and every click on the screen is passed back to the
 * presenter. Changing the avatar goes through four steps: a popup menu, a runtime permission
 * check, an external gallery or camera activity, and onActivityResult, which hands the bitmap and
 * the target icon file to the presenter. The theme buttons read presenter.settings to mark the
 * selected option. The promo window and the email dialog are kept in fields so that onDestroyView
 * can dismiss them.
 */
package ru.talsalor.component.userprofile

import android.Manifest
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.material.button.MaterialButton
import com.google.android.material.imageview.ShapeableImageView
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import org.koin.android.ext.android.getDefaultScope
import ru.talsalor.TalsalorBuildType
import ru.talsalor.BuildConfig
import ru.talsalor.R
import ru.talsalor.data.model.domain.AccountUser
import ru.talsalor.environment.Settings
import ru.talsalor.environment.receivers.NetworkStateReceiver
import ru.talsalor.extension.getTintDrawableWithIntColor
import ru.talsalor.extension.getUserIconFile
import ru.talsalor.extension.load
import ru.talsalor.extension.setVisible
import ru.talsalor.other.drawing.AvatarUtils
import ru.talsalor.other.util.ColorUtil
import ru.talsalor.other.util.ThemeHelper
import ru.talsalor.presentation.global.BaseFragment
import ru.talsalor.presentation.view.Alerter
import ru.talsalor.presentation.view.EnterPromoWindow

class UserProfileFragment: BaseFragment(), UserProfileView {

    /**
     * Gives the fragment an empty arguments Bundle, so arguments is never null.
     */
    companion object {
        fun create(): UserProfileFragment {
            return UserProfileFragment().apply {
                arguments = Bundle()
            }
        }

        /**
         * Permission request codes, matched in onRequestPermissionsResult.
         */
        const val REQUEST_CAMERA = 10
        const val REQUEST_GALLERY = 20

        /**
         * Activity request codes, matched in onActivityResult; the popup menu uses the literal ids
         * 1 and 2 for the same two choices.
         */
        const val IMAGE_FROM_GALLERY = 1
        const val IMAGE_FROM_CAMERA = 2
    }

    /**
     * Moxy fills this through the binder class, which gets the instance from providePresenter; it
     * must not be read before that binding.
     */
    @InjectPresenter internal lateinit var presenter: UserProfilePresenter

    /**
     * Resolves the presenter from the Koin default scope and is called by the binder's
     * providePresenter.
     */
    @ProvidePresenter
    fun providePresenter() = getDefaultScope().get<UserProfilePresenter>()

    /**
     * Assigned only in initScreen, for RETAIL builds with presenter.socialGoogleEnabled set;
     * reading it otherwise throws UninitializedPropertyAccessException.
     */
    internal lateinit var googleSignInClient: GoogleSignInClient

    private var isAvatarEnabled: Boolean = true

    override val layoutRes: Int
        get() = R.layout.fragment_user_profile_new

    /**
     * Always returns true, reporting the press as handled here; what follows is left to
     * presenter.onBackPressed.
     */
    override fun onBackPressed(): Boolean {
        super.onBackPressed()
        presenter.onBackPressed()
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result without an Intent is dropped before resultCode is checked, so a pick or capture
        // that returns no data does nothing.
        if(data == null) return
        if(resultCode == RESULT_OK) {
            when(requestCode) {
                IMAGE_FROM_GALLERY -> {
                    data.data?.let {
                        // The gallery returns a content Uri, decoded through the activity's
                        // ContentResolver; if no Uri comes back, nothing is loaded.
                        val image = AvatarUtils.getBitmapFromUri(lifecycleActivity!!.contentResolver, it)
                        // The bitmap is passed on only when a context exists to supply the target
                        // icon file, so a detached fragment drops it.
                        context?.getUserIconFile()?.let {
                            presenter.onAvatarBitmapLoaded(image, it)
                        }
                    }
                }

                IMAGE_FROM_CAMERA -> {
                    // Without an EXTRA_OUTPUT Uri, ACTION_IMAGE_CAPTURE returns only a small
                    // thumbnail Bitmap in the "data" extra.
                    val image = data.extras!!.get("data") as Bitmap
                    context?.getUserIconFile()?.let {
                        presenter.onAvatarBitmapLoaded(image, it)
                    }
                }
            }
        }
    }

    /**
     * A grant for the one requested permission reruns the same start method, which now passes its
     * permission check; a denial or an empty result (request cancelled) shows the matching
     * message.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when(requestCode) {
            REQUEST_CAMERA -> {
                if(grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startCameraForPicture()
                } else {
                    showMessage(R.string.profile_avatar_9_camera_access_declined_message)
                }
            }
        }
        when(requestCode) {
            REQUEST_GALLERY -> {
                if(grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startGalleryForPicture()
                } else {
                    showMessage(R.string.profile_avatar_9_gallery_access_declined_message)
                }
            }
        }
    }

    /**
     * Dismisses open dialogs once the view is gone and nulls the fields, so later presenter calls
     * such as showPromoSuccess find nothing to update.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        enterPromoAlert?.let { if(it.isShowing) it.dismiss() }
        enterPromoAlert = null
        chooseEmailAlert?.let { if(it.isShowing) it.dismiss() }
        chooseEmailAlert = null
    }

    /**
     * Runs inside postViewAction and looks the toolbar up in this fragment's view, then installs
     * it as the activity's support action bar with an up arrow; the up arrow goes to the presenter
     * like the back key.
     */
    override fun initToolbar(title: String) {
        postViewAction {
            val activity = lifecycleActivity as? AppCompatActivity
            activity?.apply {
                setSupportActionBar(view?.findViewById(R.id.user_profile_toolbar) as Toolbar?)
                supportActionBar?.setDisplayHomeAsUpEnabled(true)
                supportActionBar?.setDisplayShowHomeEnabled(true)
                (view?.findViewById(R.id.user_profile_toolbar) as Toolbar).title = title ?: ""

                (view?.findViewById(R.id.user_profile_toolbar) as? Toolbar)?.setNavigationOnClickListener {
                    presenter.onBackPressed()
                }
            }
        }
    }

    /**
     * Fills the profile texts and binds every row and button to a presenter call in one pass; for
     * RETAIL builds it also sets row visibility from authType and may create the Google sign-in
     * client.
     */
    override fun initScreen(companyName: String?, companyIconUrl: String?, name: String?, email: String?, primaryColor: Int,
        accentColor: Int, authType: Int?, showGamesButton: Boolean, appTitle: String) {

        postViewAction {
            // A null company name or icon URL leaves whatever the layout already shows.
            companyName?.let { view?.findViewById<TextView>(R.id.company_name)?.text = it }
            companyIconUrl?.let { view?.findViewById<ImageView>(R.id.company_icon)?.load(it) }

            view?.findViewById<TextView>(R.id.user_profile_email)?.text = email

            (view?.findViewById(R.id.user_profile_info_layout) as? ConstraintLayout)?.let {
                it.setOnClickListener {
                    // Builds a fresh popup anchored to the info row on each click, with a "change
                    // avatar" submenu holding the gallery and camera items.
                    PopupMenu(requireContext(), requireView().findViewById<View>(R.id.user_profile_info_layout)).run {
                        setOnMenuItemClickListener {
                            when(it.itemId) {
                                // These ids match the ones given to submenu.add below (1 for
                                // gallery, 2 for camera).
                                1 -> startGalleryForPicture()
                                2 -> startCameraForPicture()
                            }
                            // Returns true for any item, the submenu header included, marking the
                            // click as handled.
                            true
                        }
                        val submenu = menu.addSubMenu(0, 0, 0, R.string.profile_avatar_2_context_menu_change_avatar_title)
                        submenu.add(0, 1, 1, R.string.profile_avatar_2_context_menu_from_gallery_button)
                        submenu.add(0, 2, 2, R.string.profile_avatar_2_context_menu_make_photo_button)
                        show()
                    }
                }
            }

            (view?.findViewById(R.id.change_password_layout) as? ConstraintLayout)?.setOnClickListener {
                presenter.onChangePasswordButtonClick()
            }

            (view?.findViewById(R.id.restore_purchases_layout) as? ConstraintLayout)?.setOnClickListener {
                presenter.restorePurchases()
            }

            (view?.findViewById(R.id.enter_promo_layout) as? ConstraintLayout)?.setOnClickListener {
                presenter.onPromoButtonClick()
            }

            // Sets the initial check marks before any theme button is clicked.
            setButtonIcons()

            (view?.findViewById(R.id.white_theme_subtitle) as? Button)?.setOnClickListener {
                presenter.onThemeClick(AppCompatDelegate.MODE_NIGHT_NO)
                // setButtonIcons reads presenter.settings.currentThemeVariant, so the marks show
                // whatever value onThemeClick has stored there.
                setButtonIcons()
            }
            (view?.findViewById(R.id.dark_theme_subtitle) as? Button)?.setOnClickListener {
                presenter.onThemeClick(AppCompatDelegate.MODE_NIGHT_YES)
                setButtonIcons()
            }
            (view?.findViewById(R.id.default_theme_subtitle) as? Button)?.setOnClickListener {
                // The "default" choice sends the mode ThemeHelper reports for the system, not a
                // fixed constant.
                val defaultTheme = ThemeHelper.getDefaultSystemNightMode(context?.applicationContext!!)
                presenter.onThemeClick(defaultTheme)
                setButtonIcons()
            }

            (view?.findViewById(R.id.support_subtitle_layout) as? ConstraintLayout)?.setOnClickListener {
                presenter.onHelpButtonClick()
            }

            (view?.findViewById(R.id.faq_subtitle_layout) as? ConstraintLayout)?.setOnClickListener {
                presenter.onFaqButtonClick()
            }

            (view?.findViewById(R.id.user_agreement_layout) as? ConstraintLayout)?.setOnClickListener {
                presenter.onUserAgreementButtonClick()
            }

            (view?.findViewById(R.id.privacy_policy_layout) as? ConstraintLayout)?.setOnClickListener {
                presenter.onPrivacyButtonClick()
            }

            (view?.findViewById(R.id.support_layout) as? ConstraintLayout)?.setOnClickListener {
                presenter.onSupportEmailClick()
            }

            (view?.findViewById(R.id.logout_button) as? MaterialButton)?.setOnClickListener {
                presenter.onLogoutButtonClick()
            }

            /*
            Для RETAIL редакции показывать разные меню в зависимости от типа авторизации
             */
            if(BuildConfig.TALSALOR_BUILD_TYPE == TalsalorBuildType.RETAIL) {
                // Password change is hidden for auth types 1, 4 and 3
                val changePasswordVisible = (authType != 1 &&
                        authType != 4 &&
                        authType != 3)
                (view?.findViewById(R.id.change_password_layout) as? ConstraintLayout)?.setVisible(changePasswordVisible)
                (view?.findViewById(R.id.grey_line2) as? FrameLayout)?.setVisible(changePasswordVisible)
                (view?.findViewById(R.id.restore_purchases_layout) as? ConstraintLayout)?.setVisible(true)
                (view?.findViewById(R.id.grey_line71) as? FrameLayout)?.setVisible(changePasswordVisible)
                (view?.findViewById(R.id.enter_promo_layout) as? ConstraintLayout)?.setVisible(true)
                (view?.findViewById(R.id.grey_line72) as? FrameLayout)?.setVisible(changePasswordVisible)

                // Only the client is built here; the buttons in this fragment do not start a
                // sign-in.
                if (presenter.socialGoogleEnabled) {
                    val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .requestProfile()
                        .build()
                    googleSignInClient = GoogleSignIn.getClient(lifecycleActivity as AppCompatActivity, options)
                }
            }

            view?.findViewById<TextView>(R.id.app_version_title)?.text = appTitle
        }
    }

    /**
     * Builds a checked icon tinted with the theme's colorSecondary and an unchecked one, then
     * gives the checked icon to exactly one of the three theme buttons. A variant value not listed
     * below leaves the icons unchanged.
     */
    internal fun setButtonIcons() {
        val checkableIcon = ColorUtil.getAttrColor(requireContext(), R.attr.colorSecondary).let {
            context?.getTintDrawableWithIntColor(R.drawable.ic_button_checkbox, it)
        }
        val unCheckableIcon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_button_checkbox_unchecked)

        when (presenter.settings.currentThemeVariant) {
            AppCompatDelegate.MODE_NIGHT_YES -> {
                setButtonChecked(view?.findViewById<Button>(R.id.white_theme_subtitle), unCheckableIcon)
                setButtonChecked(view?.findViewById<Button>(R.id.dark_theme_subtitle), checkableIcon)
                setButtonChecked(view?.findViewById<Button>(R.id.default_theme_subtitle), unCheckableIcon)
            }
            AppCompatDelegate.MODE_NIGHT_NO -> {
                setButtonChecked(view?.findViewById<Button>(R.id.white_theme_subtitle), checkableIcon)
                setButtonChecked(view?.findViewById<Button>(R.id.dark_theme_subtitle), unCheckableIcon)
                setButtonChecked(view?.findViewById<Button>(R.id.default_theme_subtitle), unCheckableIcon)
            }
            // Both follow-system and auto-battery mark the "default" button.
            AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY -> {
                setButtonChecked(view?.findViewById<Button>(R.id.white_theme_subtitle), unCheckableIcon)
                setButtonChecked(view?.findViewById<Button>(R.id.dark_theme_subtitle), unCheckableIcon)
                setButtonChecked(view?.findViewById<Button>(R.id.default_theme_subtitle), checkableIcon)
            }
        }
    }

    /**
     * Puts the icon in the end (right) position and clears the other three compound drawables.
     */
    private fun setButtonChecked(button: Button?, icon: Drawable?) {
        button?.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null)
    }

    /**
     * A non-blank URL is loaded without cache and falls back to the placeholder on error. A blank
     * URL uses the locally saved icon file if it exists and the placeholder if it does not.
     */
    override fun showUserIcon(iconUrl: String) {
        iconUrl.isNotBlank().apply {
            if(this) view?.findViewById<ShapeableImageView>(R.id.user_profile_icon)?.load(iconUrl) {
                withoutCache()
                error {
                    view?.findViewById<ShapeableImageView>(R.id.user_profile_icon)?.setImageResource(R.drawable.ic_profile_placeholder)
                }
            } else {
                val file = AccountUser.getUserIconFile()
                if(file.exists()) {
                    // Drawable.createFromPath returns null if the file cannot be decoded, and the
                    // image view is then cleared.
                    val bitmap = Drawable.createFromPath(file.path)
                    view?.findViewById<ShapeableImageView>(R.id.user_profile_icon)?.setImageDrawable(bitmap)
                } else view?.findViewById<ShapeableImageView>(R.id.user_profile_icon)?.setImageResource(R.drawable.ic_profile_placeholder)
            }
        }
    }

    /**
     * Set by showEnterPromoWindow and cleared in onDestroyView; while it is null, the promo result
     * calls change nothing.
     */
    private var enterPromoAlert: EnterPromoWindow? = null

    override fun showPromoSuccess(message: String) {
        enterPromoAlert?.setMessageText(message)
        // The success message is set first, and the window status is then updated with the same
        // value used by showPromoError.
        enterPromoAlert?.updateWindowStatus(3)
    }

    /**
     * The error text comes from resources and is set only if a window is open.
     */
    override fun showPromoError() {
        enterPromoAlert?.let {
            val message = resources.getString(R.string.enter_promo_wrong_promo)
            it.setMessageText(message)
        }
        enterPromoAlert?.updateWindowStatus(3)
    }

    /**
     * Builds a new EnterPromoWindow from the presenter-supplied receiver, callback, settings and
     * accent color and stores it for the result calls; nothing is shown without a context.
     */
    override fun showEnterPromoWindow(
        networkStateReceiver: NetworkStateReceiver,
        onPromoSend: (promo: String) -> Unit,
        settings: Settings,
        accentColor: Int,
    ) {
        context?.let {
            val promoWindow = EnterPromoWindow(
                context = it,
                networkStateReceiver,
                onPromoSend = onPromoSend,
                settings = settings,
                accentColor,
            )
            enterPromoAlert = promoWindow
            promoWindow.show()
        }
    }

    override fun sendEmailToSupport(supportEmail: String, messageSubject: String, messageText: String,
                                    images: ArrayList<Uri>?) {
        // The trailing lambda forwards to presenter.onActivityNotFound.
        Alerter.sendEmail(requireContext(), supportEmail, messageSubject, messageText, images) {
            presenter.onActivityNotFound()
        }
    }

    /**
     * Logout is confirmed only through the positive button; cancel or an outside tap just
     * dismisses the dialog.
     */
    override fun showConfirmLogoutDialog(accentColor: Int) {
        context?.let {
            val dialog = with(AlertDialog.Builder(it)) {
                setMessage(R.string.profile_out_message_title)
                setCancelable(true)
                setNegativeButton(getString(R.string.cancel_button)) { di, _ -> di.dismiss() }
                setPositiveButton(getString(R.string.logout_button)) { di, _ ->
                    presenter.onConfirmLogoutButtonClick()
                    di.dismiss()
                }
                // show() must run before getButton, because AlertDialog buttons exist only after
                // the dialog is shown.
                create().apply { show() }
            }
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(accentColor)
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(accentColor)
        }
    }

    override fun shareText(text: String) {
        Alerter.shareText(requireContext(), text)
    }

    /**
     * Requests READ_EXTERNAL_STORAGE through the fragment when it is missing, so the answer comes
     * back to this fragment's onRequestPermissionsResult. Once it is granted, the method opens an
     * image picker.
     */
    internal fun startGalleryForPicture() {
        if (ActivityCompat.checkSelfPermission(requireContext(),
                        Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (lifecycleActivity != null)
                requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                        REQUEST_GALLERY)
        } else {
            val intent = Intent(Intent.ACTION_PICK)
            intent.type = "image/*"
            // Started from the activity with the IMAGE_FROM_GALLERY code; no picker opens when
            // there is no activity.
            lifecycleActivity?.startActivityForResult(intent, IMAGE_FROM_GALLERY)
        }
    }

    /**
     * Follows the same two-step permission flow for CAMERA; once it is granted, the method starts
     * an image capture intent with the IMAGE_FROM_CAMERA code.
     */
    internal fun startCameraForPicture() {
        if (ActivityCompat.checkSelfPermission(requireContext(),
                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (lifecycleActivity != null)
                requestPermissions(arrayOf(Manifest.permission.CAMERA),
                        REQUEST_CAMERA)
        } else {
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            if (lifecycleActivity?.packageManager != null) {
                lifecycleActivity?.startActivityForResult(intent, IMAGE_FROM_CAMERA)
            }
        }
    }

    /**
     * Public and nullable; onDestroyView dismisses it if it is showing and resets it to null.
     */
    var chooseEmailAlert: androidx.appcompat.app.AlertDialog? = null
}
