/*
 * Runs a two-step registration screen where the email field is shown first and the password field
 * second, and the presenter picks the step by calling setEnterEmailScreenState or
 * setEnterPasswordScreenState. initScreen connects the fields, the button, the keyboard Done
 * action and the toolbar arrow to presenter callbacks. Every keystroke is forwarded so the
 * presenter can validate the input and answer through setRegisterButtonState and the field error
 * methods. Koin builds the presenter from the arguments that create stores under the companion
 * keys, and missing arguments fall back to defaults. Presenter-driven view updates go through
 * postViewAction and reach the layout with requireView.
 */
package ru.talsalor.component.authorization.fragments.registration.enteremail

import android.os.Bundle
import android.text.Editable
import android.text.Spanned
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.parametersOf
import ru.talsalor.TalsalorBuildType
import ru.talsalor.BuildConfig
import ru.talsalor.R
import ru.talsalor.component.authorization.fragments.registration.RegisterType
import ru.talsalor.data.model.presentation.OfferPresentationModel
import ru.talsalor.extension.load
import ru.talsalor.extension.setVisible
import ru.talsalor.extension.startInFromLeftAnimation
import ru.talsalor.extension.startInFromRightAnimation
import ru.talsalor.extension.startOutToLeftAnimation
import ru.talsalor.extension.startOutToRightAnimation
import ru.talsalor.extension.toHtmlSpan
import ru.talsalor.presentation.global.BaseFragment

class EnterEmailToRegisterFragment : BaseFragment(), EnterEmailToRegisterView {

    /**
     * Moxy fills this from providePresenter below; the listeners set up in initScreen call it, so
     * they rely on that injection having happened.
     */
    @InjectPresenter
    internal lateinit var presenter: EnterEmailToRegisterPresenter

    override val layoutRes: Int = R.layout.fragment_auth_registration

    /**
     * Read from the live view on every access rather than cached, so it yields an empty string
     * when the view is gone or the field is blank; the click and Done handlers read it at the
     * moment of the action.
     */
    val email: String
        get() = view?.findViewById<TextInputEditText>(R.id.registrationInputEmailEditText)?.text?.toString().orEmpty()
    val password: String
        get() = view?.findViewById<TextInputEditText>(R.id.registrationInputPasswordEditText)?.text?.toString().orEmpty()

    /**
     * Always reports the event as consumed after both the base class and the presenter have
     * reacted, so the caller applies no back handling of its own.
     */
    override fun onBackPressed(): Boolean {
        super.onBackPressed()
        presenter.onBackPressed()
        return true
    }

    @ProvidePresenter
    fun providePresenter(): EnterEmailToRegisterPresenter = getDefaultScope()
        .get<EnterEmailToRegisterPresenter> {
            // A missing register type falls back to BY_EMAIL; a stored string that names no
            // RegisterType constant makes valueOf throw IllegalArgumentException.
            val registerType: RegisterType = RegisterType.valueOf(arguments?.getString(EXTRA_REGISTER_TYPE) ?: REGISTER_TYPE_DEFAULT)
            val offerModel: OfferPresentationModel? = arguments?.getParcelable(EXTRA_OFFER_MODEL)
            val companyCode: String? = arguments?.getString(EXTRA_COMPANY_CODE)
            // An absent offer or company code is handed on as null, matching create, which writes
            // those keys only when they are present.
            parametersOf(registerType, offerModel, companyCode)
        }

    override fun initScreen() {
        (getLifecycleActivity() as? AppCompatActivity)?.apply {
            setSupportActionBar(view?.findViewById(R.id.registration_toolbar))
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setDisplayShowHomeEnabled(true)

            view?.findViewById<Toolbar>(R.id.registration_toolbar)?.setNavigationOnClickListener {
                presenter.onBackPressed()
            }
        }

        // For retail builds the email hint is replaced; the offer check below runs later, so its
        // hint wins when both conditions hold.
        if (BuildConfig.TALSALOR_BUILD_TYPE == TalsalorBuildType.RETAIL) {
            view?.findViewById<TextInputLayout>(R.id.registrationInputEmail)?.hint = getString(R.string.enter_email_hint)
        }

        // Both the offer saved in settings and the offer id from resources are checked, so the
        // special hint and description appear if either one matches.
        val offerId: Int? = presenter.settings.getCurrentOfferModel()?.id
        val offerIdOrig: Int? = context?.resources?.getInteger(R.integer.offer_id)

        // Offer 297 gets the Sber-specific email hint and description
        if (offerId == 297 || offerIdOrig == 297) {
            view?.findViewById<TextInputLayout>(R.id.registrationInputEmail)?.hint = getString(R.string.enter_email_sber_hint)
            view?.findViewById<TextView>(R.id.login_sber_description)?.setVisible(true)
        }

        view?.findViewById<TextInputEditText>(R.id.registrationInputEmailEditText)?.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(editable: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // Sends the whole current text on every edit, deletions included, rather than the
            // changed range, so the presenter can revalidate from scratch.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                presenter.onEmailFieldChanged(s?.toString().orEmpty())
            }
        })

        view?.findViewById<TextInputEditText>(R.id.registrationInputPasswordEditText)?.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(editable: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                presenter.onPasswordFieldChanged(s?.toString().orEmpty())
            }
        })

        view?.findViewById<MaterialButton>(R.id.registrationEnterBtn)?.setOnClickListener {
            presenter.onRegisterButtonClick(email, password)
        }

        view?.findViewById<TextView>(R.id.registration_cannot_register_text)!!.setOnClickListener {
            presenter.onCannotRegisterTextClick()
        }

        // The keyboard Done key submits just like the button and returns true to consume the
        // action; any other action returns false so default IME handling still runs.
        view?.findViewById<TextInputEditText>(R.id.registrationInputPasswordEditText)?.setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_DONE -> {
                    presenter.onRegisterButtonClick(email, password)
                    true
                }
                else -> false
            }
        }
    }

    /**
     * Email step, the mirror of setEnterPasswordScreenState: email slides in from the left,
     * password slides out to the right, the button reads Next and the license text is hidden.
     */
    override fun setEnterEmailScreenState() {
        postViewAction {
            requireView().findViewById<View>(R.id.registrationInputEmail).startInFromLeftAnimation()
            requireView().findViewById<View>(R.id.registrationInputPassword).startOutToRightAnimation()
            requireView().findViewById<TextInputLayout>(R.id.registrationInputEmail).requestFocus()
            requireView().findViewById<MaterialButton>(R.id.registrationEnterBtn).text = getString(R.string.next_button)
            requireView().findViewById<View>(R.id.registration_license_text).setVisible(false)
        }
    }

    override fun setEnterPasswordScreenState(licenseText: String) {
        postViewAction {
            requireView().findViewById<View>(R.id.registrationInputPassword).startInFromRightAnimation()
            requireView().findViewById<View>(R.id.registrationInputEmail).startOutToLeftAnimation()
            requireView().findViewById<TextInputLayout>(R.id.registrationInputPassword).requestFocus()
            requireView().findViewById<MaterialButton>(R.id.registrationEnterBtn).text =
                getString(R.string.registration_email_4_register_button)
            requireView().findViewById<View>(R.id.registration_license_text).setVisible(true)

            // The license arrives as HTML; turning it into spans and setting LinkMovementMethod is
            // what makes its links tappable, which assigning plain text would not.
            val htmlLicenseText: Spanned = licenseText.toHtmlSpan()
            view?.findViewById<TextView>(R.id.registration_license_text)?.apply {
                text = htmlLicenseText
                movementMethod = LinkMovementMethod.getInstance()
            }
        }
    }

    /**
     * A null offer hides the whole offer group; otherwise the offer title and icon URL fill the
     * company name and icon.
     */
    override fun showOfferViewGroup(offerModel: OfferPresentationModel?) {
        postViewAction {
            if (offerModel != null) {
                requireView().findViewById<View>(R.id.offerViewsGroup).setVisible(true)
                requireView().findViewById<TextView>(R.id.companyName).text = offerModel.title
                requireView().findViewById<ImageView>(R.id.companyIcon).load(offerModel.iconUrl)
            } else {
                requireView().findViewById<View>(R.id.offerViewsGroup).setVisible(false)
            }
        }
    }

    /**
     * Passing null clears the error, because TextInputLayout removes its error display when error
     * is set to null.
     */
    override fun showEmailFieldError(message: String?) {
        postViewAction {
            requireView().findViewById<TextInputLayout>(R.id.registrationInputEmail).error = message
        }
    }

    override fun showPasswordFieldError(message: String?) {
        postViewAction {
            requireView().findViewById<TextInputLayout>(R.id.registrationInputPassword).error = message
        }
    }

    /**
     * The Done key handler does not check this state, so the presenter still receives submissions
     * from the keyboard while the button is disabled.
     */
    override fun setRegisterButtonState(enable: Boolean) {
        postViewAction {
            view?.findViewById<MaterialButton>(R.id.registrationEnterBtn)?.isEnabled = enable
        }
    }

    companion object {

        /**
         * The register type is stored by enum name so providePresenter can restore it with
         * valueOf; offer and company code are written only when non-null.
         */
        fun create(
            registerType: RegisterType,
            offerModel: OfferPresentationModel?,
            companyCode: String?
        ): EnterEmailToRegisterFragment {
            val fragment = EnterEmailToRegisterFragment()
            fragment.arguments = Bundle().apply {
                putString(EXTRA_REGISTER_TYPE, registerType.name)
                offerModel?.let { putParcelable(EXTRA_OFFER_MODEL, it) }
                companyCode?.let { putString(EXTRA_COMPANY_CODE, it) }
            }
            return fragment
        }

        /**
         * Bundle keys shared by create and providePresenter; renaming one without the other makes
         * that argument read back as absent.
         */
        const val EXTRA_REGISTER_TYPE: String = "extra_register_type"
        const val EXTRA_OFFER_MODEL: String = "extra_offer_model"
        const val EXTRA_COMPANY_CODE: String = "extra_company_code"

        /**
         * Must equal a RegisterType constant name, because it is passed straight to valueOf when
         * no type was stored.
         */
        private const val REGISTER_TYPE_DEFAULT: String = "BY_EMAIL"
    }
}
