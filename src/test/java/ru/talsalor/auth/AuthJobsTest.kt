/*
 * Runs each authorization job through AuthApp against AppLauncher's server. The jobs are corporate
 * login, choosing a company, registration by email or by company code, password recovery and
 * change, the help screen and logout. Each test checks both the screen reached and what the server
 * or Settings holds afterwards, reading sent letters through server.mails. Settings is read from
 * Koin on every use.
 */
package ru.talsalor.auth

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import java.net.HttpURLConnection
import java.net.URL
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.talsalor.AppLauncher
import ru.talsalor.R
import ru.talsalor.Screens
import ru.talsalor.auth.AuthApp.Companion.ANNA
import ru.talsalor.auth.AuthApp.Companion.BORIS
import ru.talsalor.auth.AuthApp.Companion.PASSWORD
import ru.talsalor.component.authorization.fragments.choosecompany.ChooseCompanyFragment
import ru.talsalor.component.authorization.fragments.choosecompany.ChooseCompanyPresenter
import ru.talsalor.component.authorization.fragments.help.HelpFragment
import ru.talsalor.component.authorization.fragments.login.corporate.CorporateLoginFragment
import ru.talsalor.component.authorization.fragments.recovery.enteremail.EnterEmailToRecoverFragment
import ru.talsalor.component.authorization.fragments.recovery.enterpasswords.ChangePasswordFragment
import ru.talsalor.component.authorization.fragments.recovery.finish.RecoveryFinishFragment
import ru.talsalor.component.authorization.fragments.registration.choosetype.ChooseRegistrationTypeFragment
import ru.talsalor.component.authorization.fragments.registration.entercode.EnterCodeFragment
import ru.talsalor.component.authorization.fragments.registration.enteremail.EnterEmailToRegisterFragment
import ru.talsalor.component.authorization.fragments.registration.finish.RegistrationFinishFragment
import ru.talsalor.component.userprofile.UserProfileFragment
import ru.talsalor.data.model.presentation.OfferPresentationModel
import ru.talsalor.environment.Settings

/** Each authorization job from the app's start against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class AuthJobsTest {

    @After
    fun tearDown() = AppLauncher.reset()

    private val settings get() = GlobalContext.get().get<Settings>()

    @Test
    fun corporateLoginOpensTheMainScreenAndStoresTheAccount() {
        val app = AuthApp()
        app.waitFor<CorporateLoginFragment>()
        app.login(ANNA)
        assertEquals(ANNA, settings.accountUser?.email)
    }

    @Test
    fun userWithSeveralCompaniesChoosesOneThenLogsIn() {
        val app = AuthApp()
        // These are two offers whose names show in the list; the test taps position 0 and expects
        // BORIS to be signed in.
        val offers = listOf(OfferPresentationModel(373, "Northwind Library"), OfferPresentationModel(374, "Harbor Tech Academy"))
        app.navigateTo(Screens.ChooseCompany(offers, ChooseCompanyPresenter.AuthType.LOGIN, BORIS, PASSWORD))
        val list = app.waitFor<ChooseCompanyFragment>().requireView().findViewById<RecyclerView>(R.id.companyRecyclerView)
        // The assertion message prints every text on screen when the second company's name is
        // missing.
        assertTrue(app.texts().toString(), "Harbor Tech Academy" in app.texts())
        // findViewHolderForAdapterPosition is null while the row isn't laid out, and !! fails the
        // test then.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        app.waitFor<ru.talsalor.component.main.MainScreenFragment>()
        assertEquals(BORIS, settings.accountUser?.email)
    }

    @Test
    fun registrationByEmailEndsOnConfirmScreenWhoseResendCountsDown() {
        val app = AuthApp()
        app.click(R.id.loginRegisterText)
        app.waitFor<ChooseRegistrationTypeFragment>()
        app.click(R.id.card_email_cardview)
        app.waitFor<EnterEmailToRegisterFragment>()
        val email = AuthApp.newEmail("reg")
        app.type(R.id.registrationInputEmailEditText, email)
        app.click(R.id.registrationEnterBtn)
        // The same button is clicked twice: first after the email, then after the password.
        app.type(R.id.registrationInputPasswordEditText, PASSWORD)
        app.click(R.id.registrationEnterBtn)
        app.waitFor<RegistrationFinishFragment>()
        // Registering sends exactly one letter, and a tap on the countdown then sends a second.
        assertEquals(1, AppLauncher.server.mails(email).size)

        app.click(R.id.registration_send_countdown)
        // The countdown text must show two digits, a colon and two digits, as in 00:59, before the
        // second letter is counted.
        AppLauncher.waitUntil("countdown") { Regex("\\d\\d:\\d\\d").containsMatchIn(app.text(R.id.registration_send_countdown)) }
        assertEquals(2, AppLauncher.server.mails(email).size)
    }

    @Test
    fun registrationByCompanyCodeGoesOnToEmailAndPassword() {
        val app = AuthApp()
        app.click(R.id.loginRegisterText)
        app.waitFor<ChooseRegistrationTypeFragment>()
        app.click(R.id.card_code_cardview)
        app.waitFor<EnterCodeFragment>()
        // The company code is typed here; the next screen must show the company it belongs to.
        app.type(R.id.registrationInputPromoCodeEditText, "373373")
        app.click(R.id.enter_promocode_next_button)
        app.waitFor<EnterEmailToRegisterFragment>()
        assertEquals("Northwind Library", app.text(R.id.companyName))
        val email = AuthApp.newEmail("code")
        app.type(R.id.registrationInputEmailEditText, email)
        app.click(R.id.registrationEnterBtn)
        app.type(R.id.registrationInputPasswordEditText, PASSWORD)
        app.click(R.id.registrationEnterBtn)
        app.waitFor<RegistrationFinishFragment>()
        // single() also requires that this is the only letter to the new address.
        assertEquals("registration-confirmation", AppLauncher.server.mails(email).single().kind)
    }

    @Test
    fun passwordRecoverySendsTheLetterAndItsTokenSetsTheNewPassword() {
        val app = AuthApp()
        app.click(R.id.loginForgetPassword)
        app.waitFor<EnterEmailToRecoverFragment>()
        app.type(R.id.authRecoveryEnterEmailInputEmailEdit, BORIS)
        app.click(R.id.authRecoveryEnterEmailEnterBtn)
        app.waitFor<RecoveryFinishFragment>()
        val sent = AppLauncher.server.mails(BORIS).count { it.kind == "restore-password" }
        // The check is at least one rather than exactly one; only the presence of a
        // restore-password letter matters here.
        assertTrue(sent >= 1)

        app.click(R.id.recovery_send_countdown_tv)
        AppLauncher.waitUntil("countdown") { Regex("\\d\\d:\\d\\d").containsMatchIn(app.text(R.id.recovery_send_countdown_tv)) }
        // The newest restore-password letter is taken, since the countdown tap above can send
        // another.
        val token = AppLauncher.server.mails(BORIS).last { it.kind == "restore-password" }.token

        // Its token is handed straight to the change-password screen, as the letter's link would
        // hand it.
        app.navigateTo(Screens.RestoreOrChangePassword(false, token))
        app.waitFor<ChangePasswordFragment>()
        app.type(R.id.authRecoveryChangeNewPasswordEditText, PASSWORD)
        app.type(R.id.authRecoveryChangeConfirmPasswordEditText, PASSWORD)
        app.click(R.id.authRecoveryChangePasswordBtn)
        app.waitFor<RecoveryFinishFragment>()
        // Once the password is set, no letter the server holds carries the used token any more.
        assertTrue(AppLauncher.server.mails(BORIS).none { it.token == token })
    }

    @Test
    fun profileOpensTheSameChangePasswordScreen() {
        val app = AuthApp()
        app.login(ANNA)
        app.navigateTo(Screens.UserProfile())
        app.waitFor<UserProfileFragment>()
        app.click(R.id.change_password_layout)
        app.waitFor<ChangePasswordFragment>()
        // Reached from the profile, the screen shows the profile's title string, which tells the
        // two entries apart.
        assertEquals(app.activity.getString(R.string.profile_password_1_top_title), app.text(R.id.authRecoveryChangePasswordTitle))
        app.type(R.id.authRecoveryChangeNewPasswordEditText, PASSWORD)
        app.type(R.id.authRecoveryChangeConfirmPasswordEditText, PASSWORD)
        app.click(R.id.authRecoveryChangePasswordBtn)
        // Success here returns to the profile screen instead of RecoveryFinishFragment.
        app.waitFor<UserProfileFragment>()
    }

    @Test
    fun helpScreenShowsItsScriptAndWritesToSupport() {
        val app = AuthApp()
        app.navigateTo(Screens.RegistrationEnterEmail(ru.talsalor.component.authorization.fragments.registration.RegisterType.BY_EMAIL))
        app.waitFor<EnterEmailToRegisterFragment>()
        app.click(R.id.registration_cannot_register_text)
        val messages = app.waitFor<HelpFragment>().requireView().findViewById<android.widget.LinearLayout>(R.id.help_messages_layout)
        // The help script has several messages; the last one is clicked and must start the support
        // mail.
        assertTrue(messages.childCount > 1)
        messages.getChildAt(messages.childCount - 1).performClick()
        val mail = shadowOf(app.activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals(app.activity.getString(R.string.support_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
    }

    @Test
    fun logoutEndsTheServerSessionWipesTheAccountAndShowsTheLogin() {
        val app = AuthApp()
        app.login(ANNA)
        // The token is kept so the server can be asked directly after logout.
        val token = settings.accountUser!!.token
        app.navigateTo(Screens.UserProfile())
        app.waitFor<UserProfileFragment>()
        app.click(R.id.logout_button)
        app.confirmDialog()
        app.waitFor<CorporateLoginFragment>()
        assertNull(settings.accountUser)
        // A direct request with the old token must now get 401, showing the session ended on the
        // server as well as in Settings.
        val profile = URL(AppLauncher.server.baseUrl + "v2/profile").openConnection() as HttpURLConnection
        profile.setRequestProperty("x-auth-token", token)
        assertEquals(401, profile.responseCode)
    }
}
