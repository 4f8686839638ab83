/*
 * Shows the corporate login form, reads the email and password fields and enables the login button
 * only while the credentials pass the local check. Clicks, keyboard Done and link taps are
 * forwarded to the presenter, which does the login and navigation. The presenter is built through
 * Koin with the pre-logout flag that create stores in the fragment arguments. Text listeners are
 * attached in onViewCreated, once the fragment's view exists, because every field is looked up
 * through that view.
 */
package ru.talsalor.component.authorization.fragments.login.corporate

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import org.koin.android.ext.android.get
import org.koin.core.parameter.parametersOf
import ru.talsalor.R
import ru.talsalor.extension.validAsEmail
import ru.talsalor.presentation.global.BaseFragment

class CorporateLoginFragment: BaseFragment(), CorporateLoginView
{

    @InjectPresenter
    internal lateinit var presenter: CorporateLoginPresenter

    @ProvidePresenter
    fun providePresenter(): CorporateLoginPresenter = get { parametersOf(arguments?.getBoolean(EXTRA_WITH_PRELOGOUT) ?: false) }

    override val layoutRes = R.layout.fragment_login_auth_corporate

    // Read fresh from the field on each access, and empty when the view is gone, so an empty form
    // never passes validCredentials.
    val email get() = view?.findViewById<TextInputEditText>(R.id.loginEmailEditText)?.text?.toString() ?: ""
    val password get() = view?.findViewById<TextInputEditText>(R.id.loginPasswordEditText)?.text?.toString() ?: ""
    val validCredentials get() = email.validAsEmail() && password.length >= 6

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        defineEmailTextListener()
        definePasswordTextListener()

        view.findViewById<TextView>(R.id.loginRegisterText).setOnClickListener { presenter.goToRegistrationChooseTypeScreen() }
        view.findViewById<TextView>(R.id.loginForgetPassword).setOnClickListener { presenter.goToAuthorizationRecoveryEnterEmailScreen() }
        // The click does not re-check the credentials itself and relies on the button being
        // disabled while they are invalid.
        view.findViewById<MaterialButton>(R.id.loginEnterBtn)?.setOnClickListener { presenter.loginUser(email, password) }
        view.findViewById<TextInputEditText>(R.id.loginPasswordEditText)?.setOnEditorActionListener { _, actionId, _ ->
            when (actionId)
            {
                EditorInfo.IME_ACTION_DONE -> {
                    // Logs in only when the credentials are valid, but returns true in both cases,
                    // so the Done action is always consumed and the default Done handling never
                    // runs.
                    if (validCredentials)
                        presenter.loginUser(email, password)
                    true
                }
                else -> false
            }
        }

        presenter.debugUtil.initDebugContextMenu(requireContext(),view.findViewById(R.id.loginRegisterText),view.findViewById<ViewGroup>(R.id.login_layout))
    }

    override fun onBackPressed(): Boolean
    {

        // Back closes the hosting activity instead of returning to an earlier screen, and true
        // marks the press as handled.
        lifecycleActivity?.finish()
        return true
    }


    private fun defineEmailTextListener() {
        // Starts with the button disabled, so it stays off until the first edit makes the
        // credentials valid.
        setLoginButtonOnClickListener(false)
        view?.findViewById<TextInputEditText>(R.id.loginEmailEditText)?.addTextChangedListener(object: TextWatcher
        {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) = Unit

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int)
            {
                // Any edit clears the shown email error and re-evaluates the button state against
                // both fields.
                view!!.findViewById<TextInputLayout>(R.id.loginInputEmail).error = null
                setLoginButtonOnClickListener(validCredentials)
            }

            override fun afterTextChanged(p0: Editable?) = Unit

        })
    }

    private fun definePasswordTextListener() {
        view?.findViewById<TextInputEditText>(R.id.loginPasswordEditText)?.addTextChangedListener(object: TextWatcher
         {
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) = Unit

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    view!!.findViewById<TextInputLayout>(R.id.loginInputEmail).error = null
                    setLoginButtonOnClickListener(validCredentials)
                }

                override fun afterTextChanged(p0: Editable?) = Unit
         })
    }

    private fun setLoginButtonOnClickListener(enable: Boolean)
    {
        // Requires the fragment's view to exist, since it is dereferenced with !!.
        view!!.findViewById<MaterialButton>(R.id.loginEnterBtn).isEnabled = enable
    }

    companion object
    {
        // Keeps the flag in arguments, which Android restores when it recreates the fragment, so
        // the presenter still receives it.
        fun create(withPreLogout: Boolean): CorporateLoginFragment
        {
            val fragment = CorporateLoginFragment()
            fragment.arguments = Bundle().also {it.putBoolean(EXTRA_WITH_PRELOGOUT, withPreLogout)}
            return fragment
        }

        const val EXTRA_WITH_PRELOGOUT = "extra_with_prelogout"
    }
}
