/*
 * Shows the password step of login for an email passed in through the arguments. Every user action
 * goes to EnterPasswordToLoginPresenter, and the fragment applies the view commands it sends back.
 * create puts the email into the arguments, and providePresenter reads it to build the presenter
 * through Koin. The presenter then calls initScreen to wire up the toolbar, links, button and
 * password field, and answers edits and submits with showMessage and setLoginButtonState.
 */
package ru.talsalor.component.authorization.fragments.login.singleapp.password

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.EditorInfo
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
import ru.talsalor.R
import ru.talsalor.presentation.global.BaseFragment

class EnterPasswordToLoginFragment : BaseFragment(), EnterPasswordToLoginView {

    companion object {

        const val EXTRA_EMAIL = "extra_email"

        fun create(email: String): EnterPasswordToLoginFragment {
            val fragment = EnterPasswordToLoginFragment()
            val bundle = Bundle()
            bundle.putString(EXTRA_EMAIL, email)
            fragment.arguments = bundle
            return fragment
        }

    }

    @InjectPresenter
    internal lateinit var presenter: EnterPasswordToLoginPresenter

    /**
     * Called through the binder's providePresenter. It hands the stored email to Koin as the
     * presenter parameter, or an empty string when the arguments lack it.
     */
    @ProvidePresenter
    fun providePresenter(): EnterPasswordToLoginPresenter = getDefaultScope().get { parametersOf(arguments?.getString(EXTRA_EMAIL) ?: "") }

    override val layoutRes = R.layout.fragment_login_enter_password

    fun getPassword(): String {
        // Reads the field on demand and gives an empty string when the view or its text is gone,
        // so the presenter never receives null.
        return view?.findViewById<TextInputEditText>(R.id.loginPasswordEditText)?.text?.toString() ?: ""
    }

    /**
     * Invoked from the presenter's onFirstViewAttach. The toolbar becomes the action bar only when
     * the host activity is an AppCompatActivity, and its up arrow exits through the presenter.
     */
    override fun initScreen() {
        (lifecycleActivity as AppCompatActivity?)?.also {
            it.setSupportActionBar(view?.findViewById(R.id.fragment_toolbar))
            it.supportActionBar?.setDisplayHomeAsUpEnabled(true)
            it.supportActionBar?.setDisplayShowHomeEnabled(true)
            view?.findViewById<Toolbar>(R.id.fragment_toolbar)?.setNavigationOnClickListener { presenter.onBackPressed() }
        }

        view?.findViewById<TextView>(R.id.loginRegisterText)!!.setOnClickListener {
            presenter.onRegisterButtonClick()
        }

        view?.findViewById<TextView>(R.id.loginForgetPassword)!!.setOnClickListener {
            presenter.onForgetPasswordClick()
        }

        view?.findViewById<MaterialButton>(R.id.loginEnterBtn)?.setOnClickListener {
            presenter.onNextButtonClick(getPassword())
        }

        view?.findViewById<TextInputEditText>(R.id.loginPasswordEditText)?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(text: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                presenter.onPasswordFieldChanged(text?.toString() ?: "")
            }
        })

        view?.findViewById<TextInputEditText>(R.id.loginPasswordEditText)?.setOnEditorActionListener { _, actionId, _ ->
            return@setOnEditorActionListener when (actionId) {
                // Keyboard Done submits exactly like the button and returns true to consume the
                // action. Other actions return false and fall through to default handling.
                EditorInfo.IME_ACTION_DONE -> {
                    presenter.onNextButtonClick(getPassword())
                    true
                }
                else -> false
            }
        }
    }

    /**
     * A null message clears the field's error, which is how onPasswordFieldChanged resets it on
     * each edit.
     */
    override fun showMessage(message: String?) {
        postViewAction {
            view?.findViewById<TextInputLayout>(R.id.loginInputPassword)!!.error = message
        }
    }

    override fun onBackPressed(): Boolean {
        super.onBackPressed()
        presenter.onBackPressed()
        return true
    }

    override fun setLoginButtonState(enable: Boolean) {
        postViewAction {
            view?.findViewById<MaterialButton>(R.id.loginEnterBtn)!!.isEnabled = enable
        }
    }

}
