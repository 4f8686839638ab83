/*
 * Screen where the user enters an email to log in. Typing, the Next button and the keyboard Done
 * action go to the presenter, which reports back through showMessage, setLoginButtonEnabled and
 * initScreen. The presenter comes from the Koin default scope, built from the pre-logout flag in
 * the arguments and the action held in the companion. Because of this, create must set both before
 * the presenter is provided.
 */
package ru.talsalor.component.authorization.fragments.login.singleapp.enteremail

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.inputmethod.EditorInfo
import kotlinx.android.synthetic.main.fragment_login_enter_email.*
import kotlinx.android.synthetic.main.fragment_login_enter_email.view.*
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.parametersOf
import ru.talsalor.R
import ru.talsalor.extension.setVisible
import ru.talsalor.extension.toHtmlSpan
import ru.talsalor.presentation.global.BaseFragment

class EnterEmailToLoginFragment : BaseFragment(), EnterEmailToLoginView {

    companion object {
        /**
         * A lambda cannot go into a Bundle, so the action is kept in the companion and shared by
         * every instance. Each creation replaces it, with null when no action is given.
         */
        fun create(
            withPreLogout: Boolean,
            additionalAction: (() -> Unit)? = null,
        ): EnterEmailToLoginFragment =
            EnterEmailToLoginFragment().apply {
                // The Bundle carries only the flag; the action travels through the companion.
                val arguments = Bundle().apply {
                    putBoolean(EXTRA_WITH_PRELOGOUT, withPreLogout)
                }
                this@Companion.additionalAction = additionalAction
                this.arguments = arguments
            }

        const val EXTRA_WITH_PRELOGOUT = "extra_with_prelogout"

        private var additionalAction: (() -> Unit)? = null
    }

    override val layoutRes = R.layout.fragment_login_enter_email

    @InjectPresenter
    internal lateinit var presenter: EnterEmailToLoginPresenter

    /**
     * Parameters are passed in order: the flag first, false when there are no arguments, then the
     * shared action, which may be null.
     */
    @ProvidePresenter
    fun providePresenter(): EnterEmailToLoginPresenter =
        getDefaultScope().get(
            parameters = {
                parametersOf(
                    arguments?.getBoolean(EXTRA_WITH_PRELOGOUT) ?: false,
                    additionalAction
                )
            }
        )

    /**
     * Gives an empty string when the view is not created or the field has no text.
     */
    fun getEmail() = view?.loginEmailEditText?.text?.toString() ?: ""

    /**
     * Always returns true, so the back press is consumed here after the presenter is told.
     */
    override fun onBackPressed(): Boolean {
        super.onBackPressed()
        presenter.onBackPressed()
        return true
    }

    override fun showMessage(message: String?) {
        postViewAction {
            loginInputEmail.error = message
        }
    }

    override fun initScreen(isSingleapp: Boolean) {
        // Hides the host activity's view with this id, if the activity and the view exist.
        getLifecycleActivity()?.findViewById<View>(ru.talsalor.sberbankvip.R.id.mini_player_layout)?.visibility = View.GONE

        presenter.debugUtil.initDebugContextMenu(
            requireContext(),
            loginRegisterText,
            login_layout
        )

        loginRegisterText.setOnClickListener {
            presenter.onRegisterButtonClick()
        }

        loginNextBtn?.setOnClickListener {
            presenter.onNextButtonClick(getEmail())
        }

        loginEmailEditText?.apply {
            // Done submits the email just like the Next button and consumes the event. Other
            // actions return false and keep their default handling.
            this.setOnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    presenter.onNextButtonClick(getEmail())
                    true
                } else {
                    false
                }
            }

            this.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(sequence: Editable?) { }

                override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {

                }

                // Every change sends the whole current text, so the presenter can re-check it and
                // update the button through setLoginButtonEnabled.
                override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
                    presenter.onEmailChanged(sequence?.toString() ?: "")
                }
            })
        }

        // The description text is rendered from HTML, and LinkMovementMethod makes its links
        // clickable.
        if (isSingleapp) {
            login_singleapp_description.setVisible(true)
            val text = getString(R.string.login_2_bottom_singleapp_description)
            val htmlText = text.toHtmlSpan()
            login_singleapp_description?.text = htmlText
            login_singleapp_description?.movementMethod = LinkMovementMethod.getInstance()
        }
    }

    override fun setLoginButtonEnabled(enable: Boolean) {
        postViewAction {
            loginNextBtn.isEnabled = enable
        }
    }
}
