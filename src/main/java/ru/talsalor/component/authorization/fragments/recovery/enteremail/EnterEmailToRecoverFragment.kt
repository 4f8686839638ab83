/*
 * Shows the password-recovery step where the user types an email, and forwards each edit, the Done
 * key and the enter button to EnterEmailToRecoverPresenter. create stores a starting email in the
 * arguments, and providePresenter passes that email to the presenter taken from Koin's default
 * scope; Moxy then injects the presenter into the presenter field. initScreen wires the toolbar,
 * the button, the editor action and the text watcher, then fills the field when it is given a
 * non-empty email. showMessage and setRecoveryButtonEnabled update the input's error and the
 * button through postViewAction.
 */
package ru.talsalor.component.authorization.fragments.recovery.enteremail

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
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

class EnterEmailToRecoverFragment : BaseFragment(), EnterEmailToRecoverView {

    companion object {
        const val EXTRA_EMAIL = "extra_email"

        /**
         * Puts the email under EXTRA_EMAIL; a fragment created without it gives the presenter an
         * empty string instead.
         */
        fun create(email: String): EnterEmailToRecoverFragment {
            return EnterEmailToRecoverFragment().apply {
                arguments = Bundle().also {
                    it.putString(EXTRA_EMAIL, email)
                }
            }
        }
    }

    @InjectPresenter
    internal lateinit var presenter: EnterEmailToRecoverPresenter

    @ProvidePresenter
    fun providePresenter(): EnterEmailToRecoverPresenter {
        // The email is passed as a Koin parameter, so each created presenter receives the value
        // from this fragment's arguments.
        return getDefaultScope().get<EnterEmailToRecoverPresenter> {
            parametersOf(arguments?.getString(EXTRA_EMAIL) ?: "")
        }
    }

    override val layoutRes: Int
        get() = R.layout.fragment_auth_recovery_enter_email

    /**
     * Reads the field's current text and returns an empty string when the view, the field or its
     * text is absent.
     */
    fun getEmail(): String {
        return view?.findViewById<TextInputEditText>(R.id.authRecoveryEnterEmailInputEmailEdit)?.text?.toString() ?: ""
    }

    /**
     * Registers all listeners before filling the field, so the populated text also passes through
     * the text watcher.
     */
    override fun initScreen(emailToPopulate: String) {
        (lifecycleActivity as? AppCompatActivity)?.let { activity ->
            activity.setSupportActionBar(view?.findViewById<Toolbar>(R.id.authRecoveryEnterEmailToolbar))
            // The up arrow is enabled only when the host is an AppCompatActivity, after its
            // toolbar was made the support action bar just above.
            activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
            activity.supportActionBar?.setDisplayShowHomeEnabled(true)
            // Up-arrow taps go to the same presenter method as the system back press.
            view?.findViewById<Toolbar>(R.id.authRecoveryEnterEmailToolbar)?.setNavigationOnClickListener {
                presenter.onBackPressed()
            }
        }
        // The button and the Done key both submit the text read at tap time through getEmail.
        view?.findViewById<MaterialButton>(R.id.authRecoveryEnterEmailEnterBtn)
            ?.setOnClickListener {
                presenter.onEnterEmailButtonClick(getEmail())
            }

        view?.findViewById<TextInputEditText>(R.id.authRecoveryEnterEmailInputEmailEdit)
            ?.setOnEditorActionListener { _, actionId, _ ->
                // 6 is EditorInfo.IME_ACTION_DONE
                if (actionId == 6) {
                    presenter.onEnterEmailButtonClick(getEmail())
                    return@setOnEditorActionListener true
                }

                return@setOnEditorActionListener false
            }

        view?.findViewById<TextInputEditText>(R.id.authRecoveryEnterEmailInputEmailEdit)
            ?.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(p0: Editable?) {

                }

                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                }

                // Every edit sends the whole current text to the presenter, or an empty string for
                // null.
                override fun onTextChanged(s: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    presenter.onEmailChanged(s?.toString() ?: "")
                }
            })

        // An empty email leaves the field untouched and sends no extra change.
        if (emailToPopulate.isNotEmpty()) {
            view?.findViewById<TextInputEditText>(R.id.authRecoveryEnterEmailInputEmailEdit)!!
                .setText(emailToPopulate, TextView.BufferType.EDITABLE)
            presenter.onEmailChanged(getEmail())
        }
    }

    override fun showMessage(message: String?) {
        // A null message clears the input layout's error text.
        postViewAction {
            view?.findViewById<TextInputLayout>(R.id.authRecoveryEnterEmailInputEmail)!!.error = message
        }
    }

    override fun setRecoveryButtonEnabled(enable: Boolean) {
        postViewAction {
            view?.findViewById<MaterialButton>(R.id.authRecoveryEnterEmailEnterBtn)!!.isEnabled = enable
        }
    }

    /**
     * Always returns true after handing the press to the presenter.
     */
    override fun onBackPressed(): Boolean {
        presenter.onBackPressed()
        return true
    }
}
