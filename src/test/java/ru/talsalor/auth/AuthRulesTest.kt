/*
 * Checks the validation the authorization screens apply on the device and the refusals they show
 * from the server. The corporate login button stays disabled for a malformed e-mail, and a wrong
 * password brings up the server's refusal. A refused registration code and a password with
 * Cyrillic letters each raise a field error. Recovery reports an unknown address and a bad new
 * password pair. Each test builds an AuthApp over the launched activity, moves to a screen through
 * the router, waits for its fragment, then types, clicks and reads the TextInputLayout errors.
 */
package ru.talsalor.auth

import android.view.View
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.talsalor.AppLauncher
import ru.talsalor.R
import ru.talsalor.Screens
import ru.talsalor.auth.AuthApp.Companion.ANNA
import ru.talsalor.component.authorization.fragments.login.corporate.CorporateLoginFragment
import ru.talsalor.component.authorization.fragments.recovery.enteremail.EnterEmailToRecoverFragment
import ru.talsalor.component.authorization.fragments.recovery.enterpasswords.ChangePasswordFragment
import ru.talsalor.component.authorization.fragments.registration.RegisterType
import ru.talsalor.component.authorization.fragments.registration.entercode.EnterCodeFragment
import ru.talsalor.component.authorization.fragments.registration.enteremail.EnterEmailToRegisterFragment

/** The checks the authorization jobs rest on: e-mail, password and company-code rules, server refusals. */
@RunWith(RobolectricTestRunner::class)
class AuthRulesTest {

    /**
     * Resets AppLauncher after every test, so the next test's AuthApp launches against a reset
     * launcher instead of the last test's screen.
     */
    @After
    fun tearDown() = AppLauncher.reset()

    @Test
    fun corporateLoginNeedsAWellFormedEmailAndShowsTheServerRefusal() {
        val app = AuthApp()
        app.waitFor<CorporateLoginFragment>()
        val enter = app.view<View>(R.id.loginEnterBtn)
        // The domain part here has no dot; with a password already present, this address alone
        // must keep the enter button disabled.
        app.type(R.id.loginEmailEditText, "anna@northwind")
        app.type(R.id.loginPasswordEditText, "reader124")
        assertFalse(enter.isEnabled)
        app.type(R.id.loginEmailEditText, ANNA)
        assertTrue(enter.isEnabled)
        app.click(R.id.loginEnterBtn)
        // The kit's shared PASSWORD is "reader123", so "reader124" is refused for ANNA. The
        // refusal text must appear while the login fragment stays shown.
        app.waitForText("Incorrect e-mail or password")
        assertTrue(app.shown is CorporateLoginFragment)
    }

    @Test
    fun registrationRefusesAnotherCompanysCodeAndANonAsciiPassword() {
        val app = AuthApp()
        app.navigateTo(Screens.RegistrationEnterCode())
        app.waitFor<EnterCodeFragment>()
        app.type(R.id.registrationInputPromoCodeEditText, "374374")
        app.click(R.id.enter_promocode_next_button)
        // The error comes back only after a server round trip, so it is polled for instead of
        // being read right after the click.
        AppLauncher.waitUntil("code error") { app.error(R.id.registrationInputPromoCode) != null }
        assertEquals(app.activity.getString(R.string.registration_code_error_incorrect_pin), app.error(R.id.registrationInputPromoCode))
        assertTrue(app.view<View>(R.id.registration_cannot_register_text).isShown)

        app.navigateTo(Screens.RegistrationEnterEmail(RegisterType.BY_EMAIL))
        app.waitFor<EnterEmailToRegisterFragment>()
        app.type(R.id.registrationInputEmailEditText, AuthApp.newEmail("rule"))
        // The same button is clicked twice: once after the e-mail and once after the password.
        // Each address comes from newEmail, so it is new on every run.
        app.click(R.id.registrationEnterBtn)
        app.type(R.id.registrationInputPasswordEditText, "пароль123")
        app.click(R.id.registrationEnterBtn)
        // The helper text of the password field is the error expected for a password with Cyrillic
        // letters.
        assertEquals(app.activity.getString(R.string.enter_password_helper_text), app.error(R.id.registrationInputPassword))
    }

    @Test
    fun passwordRulesAndUnknownRecoveryAddress() {
        val app = AuthApp()
        app.navigateTo(Screens.RecoveryEnterEmail())
        app.waitFor<EnterEmailToRecoverFragment>()
        app.type(R.id.authRecoveryEnterEmailInputEmailEdit, "nobody@northwind.example")
        app.click(R.id.authRecoveryEnterEmailEnterBtn)
        AppLauncher.waitUntil("recovery error") { app.error(R.id.authRecoveryEnterEmailInputEmail) != null }
        // The recovery refusal shows as the server's text, not as a string resource.
        assertEquals("User not found", app.error(R.id.authRecoveryEnterEmailInputEmail))

        // The change-password screen is opened directly with the token "no-token". The errors
        // below are read right after the click, with no polling.
        app.navigateTo(Screens.RestoreOrChangePassword(false, "no-token"))
        app.waitFor<ChangePasswordFragment>()
        app.type(R.id.authRecoveryChangeNewPasswordEditText, "abc")
        // "abc" must break the rule in the helper text, and "abd" differs from it, so both fields
        // get an error from one click.
        app.type(R.id.authRecoveryChangeConfirmPasswordEditText, "abd")
        app.click(R.id.authRecoveryChangePasswordBtn)
        assertEquals(app.activity.getString(R.string.enter_password_helper_text), app.error(R.id.authRecoveryChangeNewPassword))
        assertEquals(app.activity.getString(R.string.error_password_mismatch), app.error(R.id.authRecoveryChangeConfirmPassword))
    }
}
