/*
 * Inflates each authorization layout with the app's theme and checks that every id a screen looks
 * up is there with the expected view class. check takes a layout and pairs of id and class,
 * inflates the layout under a throwaway FrameLayout and asserts on each pair. The single test
 * calls check once per layout.
 */
package ru.talsalor.auth

import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SearchView
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import ru.talsalor.AppLauncher
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.talsalor.R

/** Every authorization layout inflates with the app's theme and holds the views its screen looks up. */
@RunWith(RobolectricTestRunner::class)
class AuthLayoutsTest {

    /**
     * Wraps the application with R.style.AppTheme, so the theme attributes that the Material and
     * AppCompat views read resolve during inflation.
     */
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)

    @After
    fun tearDown() = AppLauncher.reset()

    /**
     * Fails on the first pair whose id is absent or of another class. isInstance is false for
     * null, so a missing id fails too, and a subclass such as TextInputEditText also passes as a
     * TextView.
     */
    private fun check(layout: Int, vararg views: Pair<Int, Class<out View>>) {
        // The FrameLayout parent supplies layout params for the root's attributes, while
        // attachToRoot false leaves the root unattached.
        val root = LayoutInflater.from(context).inflate(layout, FrameLayout(context), false)
        views.forEach { (id, type) ->
            val view = root.findViewById<View>(id)
            // The message names the id and layout by resource entry name, for example
            // loginEnterBtn in fragment_login_auth_corporate.
            assertTrue("${context.resources.getResourceEntryName(id)} in ${context.resources.getResourceEntryName(layout)}", type.isInstance(view))
        }
    }

    @Test
    fun authLayoutsInflateWithTheirViews() {
        // These are short names for the classes most layouts use.
        val edit = TextInputEditText::class.java
        val input = TextInputLayout::class.java
        val button = MaterialButton::class.java
        val text = TextView::class.java
        val toolbar = Toolbar::class.java
        check(R.layout.fragment_login_auth_corporate, R.id.loginEmailEditText to edit, R.id.loginPasswordEditText to edit,
            R.id.loginInputEmail to input, R.id.loginRegisterText to text, R.id.loginForgetPassword to text,
            R.id.loginEnterBtn to button, R.id.login_layout to LinearLayout::class.java)
        check(R.layout.fragment_choose_company, R.id.companySearchView to SearchView::class.java,
            R.id.companySearchViewCard to MaterialCardView::class.java, R.id.companyRecyclerView to RecyclerView::class.java,
            R.id.companyToolbar to toolbar)
        // This is the row layout of the company list, separate from the screen's own layout.
        check(R.layout.item_authorization_company, R.id.companyTitle to text, R.id.companyIcon to ImageView::class.java)
        check(R.layout.fragment_auth_choose_registration_type, R.id.registration_toolbar to toolbar,
            R.id.card_code_cardview to MaterialCardView::class.java, R.id.card_email_cardview to MaterialCardView::class.java,
            R.id.help_textview to text, R.id.tv_by_company_code to text, R.id.tv_by_email to text, R.id.login_sber_description to text)
        check(R.layout.fragment_auth_enter_company_code, R.id.registrationInputPromoCodeEditText to edit,
            R.id.registration_toolbar to toolbar, R.id.enter_promocode_next_button to button, R.id.registration_go_to_login_text to text,
            R.id.registration_cannot_register_text to text, R.id.registrationInputPromoCode to input,
            R.id.login_sber_description to text, R.id.registration_have_account_text to text)
        // View::class.java accepts any view class, so offerViewsGroup is only checked to exist.
        check(R.layout.fragment_auth_registration, R.id.registrationInputEmailEditText to edit,
            R.id.registrationInputPasswordEditText to edit, R.id.registration_toolbar to toolbar, R.id.registrationInputEmail to input,
            R.id.login_sber_description to text, R.id.registrationEnterBtn to button, R.id.registration_cannot_register_text to text,
            R.id.registrationInputPassword to input, R.id.registration_license_text to text, R.id.offerViewsGroup to View::class.java,
            R.id.companyName to text, R.id.companyIcon to ImageView::class.java)
        // This is the confirmation screen whose registration_send_countdown the job test reads for
        // its countdown text.
        check(R.layout.fragment_auth_registration_finish, R.id.registration_toolbar to toolbar,
            R.id.registration_send_description to text, R.id.registration_send_countdown to text, R.id.registration_open_email_btn to button)
        check(R.layout.fragment_auth_recovery_enter_email, R.id.authRecoveryEnterEmailInputEmailEdit to edit,
            R.id.authRecoveryEnterEmailToolbar to toolbar, R.id.authRecoveryEnterEmailEnterBtn to button,
            R.id.authRecoveryEnterEmailInputEmail to input)
        // The recovery mail screen uses the shared fragment_toolbar id, unlike the recovery
        // enter-email screen's own toolbar id.
        check(R.layout.fragment_auth_recovery_open_mail, R.id.recovery_send_description to text, R.id.fragment_toolbar to toolbar,
            R.id.recovery_send_countdown_tv to text, R.id.recovery_open_email_btn to button)
        check(R.layout.fragment_auth_recovery_change_password, R.id.authRecoveryChangeNewPasswordEditText to edit,
            R.id.authRecoveryChangeConfirmPasswordEditText to edit, R.id.authRecoveryChangePasswordToolbar to toolbar,
            R.id.authRecoveryChangePasswordBtn to button, R.id.authRecoveryChangePasswordTitle to text,
            R.id.authRecoveryChangeNewPassword to input, R.id.authRecoveryChangeConfirmPassword to input)
        // The mail item row requires only a label and an icon.
        check(R.layout.intent_mail_item, R.id.label to text, R.id.icon to ImageView::class.java)
        check(R.layout.fragment_auth_help, R.id.help_toolbar to toolbar, R.id.help_messages_layout to LinearLayout::class.java)
        // This is a help message row; fragment_auth_help above holds help_messages_layout, whose
        // rows the job test counts.
        check(R.layout.item_help_message, R.id.helpMessageText to text, R.id.helpMessageIcon to ImageView::class.java)
        check(R.layout.fragment_login_enter_email, R.id.loginEmailEditText to edit, R.id.loginInputEmail to input,
            R.id.loginRegisterText to text, R.id.login_layout to LinearLayout::class.java, R.id.loginNextBtn to button,
            R.id.login_singleapp_description to text)
        // loginEnterPassword and loginSendLink must both be MaterialButton here.
        check(R.layout.fragment_login_choose_type, R.id.fragment_toolbar to toolbar, R.id.loginEnterPassword to button,
            R.id.loginSendLink to button)
        // Unlike loginEnterPassword above, login_enter_password here is a TextView, which the
        // single-app test clicks.
        check(R.layout.fragment_login_open_mail, R.id.login_send_description to text, R.id.fragment_toolbar to toolbar,
            R.id.login_enter_password to text, R.id.login_open_email_btn to button)
        check(R.layout.fragment_login_enter_password, R.id.loginPasswordEditText to edit, R.id.fragment_toolbar to toolbar,
            R.id.loginRegisterText to text, R.id.loginForgetPassword to text, R.id.loginEnterBtn to button,
            R.id.loginInputPassword to input)
        // The retail layout adds the privacy text and three image buttons for Facebook, VK and
        // Google, which the flavour tests click.
        check(R.layout.fragment_login_auth_retail, R.id.fragment_toolbar to toolbar, R.id.loginEmailEditText to edit,
            R.id.loginPasswordEditText to edit, R.id.loginInputEmail to input, R.id.loginRegisterText to text,
            R.id.loginForgetPassword to text, R.id.loginEnterBtn to button, R.id.retailPrivacy to text, R.id.retailPoa to text,
            R.id.loginFbButton to ImageButton::class.java, R.id.loginVkButton to ImageButton::class.java,
            R.id.loginGooglePlusButton to ImageButton::class.java, R.id.login_layout to LinearLayout::class.java)
        // The bank layout needs only its WebView.
        check(R.layout.fragment_login_sberbank_account, R.id.login_webview to WebView::class.java)
    }
}
