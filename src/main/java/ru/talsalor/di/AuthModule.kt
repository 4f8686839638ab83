/*
 * Registers a factory for each authorization presenter, so every resolution builds a new
 * presenter. Each presenter gets the values its fragment passes plus shared dependencies that Koin
 * finds by type. Parameters in parentheses are destructured by position, so the call site must
 * pass the same number of values, in the same order and with the same types, as the lambda
 * declares. A mismatch fails only when the presenter is actually resolved, not at compile time.
 */
package ru.talsalor.di

import org.koin.dsl.module
import ru.talsalor.component.authorization.fragments.choosecompany.ChooseCompanyPresenter
import ru.talsalor.component.authorization.fragments.help.HelpPresenter
import ru.talsalor.component.authorization.fragments.login.corporate.CorporateLoginPresenter
import ru.talsalor.component.authorization.fragments.login.retail2.RetailLoginPresenter
import ru.talsalor.component.authorization.fragments.login.sberbank.SberbankLoginPresenter
import ru.talsalor.component.authorization.fragments.login.singleapp.enteremail.EnterEmailToLoginPresenter
import ru.talsalor.component.authorization.fragments.login.singleapp.logintype.ChooseChooseTypePresenter
import ru.talsalor.component.authorization.fragments.login.singleapp.openmail.LoginOpenMailPresenter
import ru.talsalor.component.authorization.fragments.login.singleapp.password.EnterPasswordToLoginPresenter
import ru.talsalor.component.authorization.fragments.recovery.enteremail.EnterEmailToRecoverPresenter
import ru.talsalor.component.authorization.fragments.recovery.enterpasswords.ChangePasswordPresenter
import ru.talsalor.component.authorization.fragments.recovery.finish.RecoveryFinishPresenter
import ru.talsalor.component.authorization.fragments.registration.RegisterType
import ru.talsalor.component.authorization.fragments.registration.choosetype.ChooseRegistrationTypePresenter
import ru.talsalor.component.authorization.fragments.registration.entercode.EnterCodePresenter
import ru.talsalor.component.authorization.fragments.registration.enteremail.EnterEmailToRegisterPresenter
import ru.talsalor.component.authorization.fragments.registration.finish.RegistrationFinishPresenter
import ru.talsalor.data.model.presentation.OfferPresentationModel

/**
 * Presenters of the authorization screens. The parameters come from each fragment's
 * parametersOf(...), in the order written there; the rest (Router, AuthInteractor, Settings, ...)
 * from the other modules.
 */
val authModule = module {
    // login
    factory { (withPreLogout: Boolean) -> CorporateLoginPresenter(withPreLogout, get(), get(), get(), get(), get(), get()) }
    factory { (withPreLogout: Boolean) -> RetailLoginPresenter(withPreLogout, get(), get(), get(), get(), get(), get(), get()) }
    factory { (withPreLogout: Boolean) -> SberbankLoginPresenter(withPreLogout, get(), get(), get(), get(), get(), get()) }
    // This factory takes two parameters. The fragment must pass both, in this order, even when it
    // has no action to give, since the second slot may hold null but cannot be missing.
    factory { (withPreLogout: Boolean, additionalAction: (() -> Unit)?) ->
        EnterEmailToLoginPresenter(withPreLogout, additionalAction, get(), get(), get(), get(), get(), get())
    }
    // These three presenters each take a single String parameter named email, placed first in the
    // constructor and ahead of five injected dependencies.
    factory { (email: String) -> ChooseChooseTypePresenter(email, get(), get(), get(), get(), get()) }
    factory { (email: String) -> LoginOpenMailPresenter(email, get(), get(), get(), get(), get()) }
    factory { (email: String) -> EnterPasswordToLoginPresenter(email, get(), get(), get(), get(), get()) }
    // This factory takes five positional parameters. password and companyCode are both String?
    // slots next to each other, so swapping them at the call site compiles and is only noticed at
    // run time.
    factory { (offers: List<OfferPresentationModel>, authType: ChooseCompanyPresenter.AuthType, email: String, password: String?, companyCode: String?) ->
        ChooseCompanyPresenter(offers, authType, email, password, companyCode, get(), get(), get(), get(), get())
    }
    // registration
    factory { ChooseRegistrationTypePresenter(get(), get(), get(), get()) }
    // This one has no parameters, unlike the registration screens after it, so everything it
    // receives is injected by type.
    factory { EnterCodePresenter(get(), get(), get(), get(), get()) }
    // Here the parameters do not come first in the constructor. Two injected values come first,
    // then registerType, offerModel and companyCode, then four more injected values.
    factory { (registerType: RegisterType, offerModel: OfferPresentationModel?, companyCode: String?) ->
        EnterEmailToRegisterPresenter(get(), get(), registerType, offerModel, companyCode, get(), get(), get(), get())
    }
    // Same layout as the previous factory: one injected value, then the four parameters, with
    // offerId a non-null Int. A null or boxed value of another type fails at resolution.
    factory { (registerType: RegisterType, email: String, password: String, offerId: Int) ->
        RegistrationFinishPresenter(get(), registerType, email, password, offerId, get(), get(), get(), get())
    }
    // HelpType is the presenter's own nested type, and the fragment passes it as the only
    // parameter.
    factory { (helpType: HelpPresenter.HelpType) -> HelpPresenter(helpType, get(), get(), get(), get(), get()) }
    // password recovery and change
    factory { (email: String) -> EnterEmailToRecoverPresenter(email, get(), get(), get(), get(), get()) }
    // offerModel may be null, but email may not. Both must be passed, in this order.
    factory { (email: String, offerModel: OfferPresentationModel?) -> RecoveryFinishPresenter(email, offerModel, get(), get(), get(), get(), get()) }
    // Both parameters are non-null, so a String token has to be passed even when
    // requireOldPassword is true.
    factory { (requireOldPassword: Boolean, passwordRecoveryToken: String) ->
        ChangePasswordPresenter(requireOldPassword, passwordRecoveryToken, get(), get(), get(), get(), get())
    }
}
