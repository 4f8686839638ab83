/*
 * Decides whether the audio player may be shown over the current screen. It compares the current
 * fragment's simple class name against a fixed list of login, company choice, registration,
 * password recovery and help screens.
 */
package ru.talsalor.component.audioplayer

import com.facebook.login.LoginFragment

import ru.talsalor.component.authorization.fragments.choosecompany.ChooseCompanyFragment
import ru.talsalor.component.authorization.fragments.help.HelpFragment
import ru.talsalor.component.authorization.fragments.login.corporate.CorporateLoginFragment
import ru.talsalor.component.authorization.fragments.login.retail2.RetailLoginFragment
import ru.talsalor.component.authorization.fragments.login.sberbank.SberbankLoginFragment
import ru.talsalor.component.authorization.fragments.login.singleapp.enteremail.EnterEmailToLoginFragment
import ru.talsalor.component.authorization.fragments.login.singleapp.logintype.ChooseLoginTypeFragment
import ru.talsalor.component.authorization.fragments.login.singleapp.openmail.LoginOpenMailFragment
import ru.talsalor.component.authorization.fragments.login.singleapp.password.EnterPasswordToLoginFragment
import ru.talsalor.component.authorization.fragments.recovery.enteremail.EnterEmailToRecoverFragment
import ru.talsalor.component.authorization.fragments.recovery.enterpasswords.ChangePasswordFragment
import ru.talsalor.component.authorization.fragments.recovery.finish.RecoveryFinishFragment
import ru.talsalor.component.authorization.fragments.registration.choosetype.ChooseRegistrationTypeFragment
import ru.talsalor.component.authorization.fragments.registration.entercode.EnterCodeFragment
import ru.talsalor.component.authorization.fragments.registration.enteremail.EnterEmailToRegisterFragment
import ru.talsalor.component.authorization.fragments.registration.finish.RegistrationFinishFragment

object AudioPlayerVisibilityManager {
    /**
     * The list holds simple names, not fully qualified ones, so a match ignores the package. Some
     * entries use Kotlin's nullable KClass.simpleName and others use Java's Class.simpleName. For
     * these named classes both give the same text, which makes the list a List<String?>.
     */
    private val fragmentsWhereAudioPlayerIsNotVisible = listOf(
        LoginFragment::class.simpleName,
        RetailLoginFragment::class.simpleName,
        SberbankLoginFragment::class.simpleName,
        ChooseCompanyFragment::class.simpleName,
        ChangePasswordFragment::class.simpleName,
        EnterEmailToRecoverFragment::class.simpleName,
        LoginOpenMailFragment::class.simpleName,

        ChooseRegistrationTypeFragment::class.simpleName,
        EnterCodeFragment::class.simpleName,
        EnterEmailToRegisterFragment::class.simpleName,
        RegistrationFinishFragment::class.simpleName,

        HelpFragment::class.java.simpleName,
        CorporateLoginFragment::class.java.simpleName,
        EnterEmailToLoginFragment::class.java.simpleName,
        ChooseLoginTypeFragment::class.java.simpleName,
        EnterPasswordToLoginFragment::class.java.simpleName,
        RecoveryFinishFragment::class.java.simpleName,
    )

    /**
     * Returns false only when the given name exactly and case-sensitively equals a listed entry;
     * any other name returns true, so the player is shown by default. For example, "HelpFragment"
     * gives false, while a fragment not on the list gives true.
     */
    fun isAudioPlayerShouldShow(currentFragmentSimpleName: String): Boolean {
        return !fragmentsWhereAudioPlayerIsNotVisible.contains(currentFragmentSimpleName)
    }
}
