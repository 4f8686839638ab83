/*
 * Shows the screen where a user enters and confirms a new password, either during recovery or as a
 * plain password change, and forwards all input to ChangePasswordPresenter. The presenter is
 * resolved from Koin with the mode flag and recovery token read from the fragment arguments. It
 * then calls initScreen, which wires the toolbar, button, keyboard action and text watchers; every
 * event passes raw field text back to the presenter. The presenter reports validation results
 * through the two show...Error methods. initScreen needs the inflated view, since every lookup
 * goes through it.
 */
package ru.talsalor.component.authorization.fragments.recovery.enterpasswords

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

class ChangePasswordFragment : BaseFragment(), ChangePasswordView {

    companion object {
        const val EXTRA_CHANGE_PASSWORD_SCREEN = "extra_change_password_screen"
        const val EXTRA_PASSWORD_RECOVERY_TOKEN = "extra_password_recovery_token"

        /**
         * Both values go into the arguments Bundle rather than fields, so they are restored if
         * Android recreates the fragment.
         */
        fun create(changePassword: Boolean, passwordRecoveryToken: String) =
            ChangePasswordFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(EXTRA_CHANGE_PASSWORD_SCREEN, changePassword)
                    putString(EXTRA_PASSWORD_RECOVERY_TOKEN, passwordRecoveryToken)
                }
            }
    }

    override val layoutRes: Int
        get() = R.layout.fragment_auth_recovery_change_password

    @InjectPresenter
    internal lateinit var presenter: ChangePasswordPresenter

    @ProvidePresenter
    fun providePresenter() = getDefaultScope().get<ChangePasswordPresenter> {
        // The order matters: the flag comes first and the token second, matching how Koin supplies
        // them to the presenter. Missing arguments fall back to change mode.
        parametersOf(
            arguments?.getBoolean(EXTRA_CHANGE_PASSWORD_SCREEN) ?: true,
            arguments?.getString(EXTRA_PASSWORD_RECOVERY_TOKEN) ?: ""
        )
    }

    /**
     * Reads the current text on each access, so clicks always send the latest input; it is empty
     * once the view is gone.
     */
    private val newPassword: String
        get() = view?.findViewById<TextInputEditText>(R.id.authRecoveryChangeNewPasswordEditText)?.text?.toString() ?: ""
    private val confirmPassword: String
        get() = view?.findViewById<TextInputEditText>(R.id.authRecoveryChangeConfirmPasswordEditText)?.text?.toString() ?: ""

    override fun initScreen(changePassword: Boolean, passwordHint: String) {
        (lifecycleActivity as? AppCompatActivity)?.run {
            setSupportActionBar(view?.findViewById(R.id.authRecoveryChangePasswordToolbar))
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setDisplayShowHomeEnabled(true)
            view?.findViewById<Toolbar>(R.id.authRecoveryChangePasswordToolbar)?.setNavigationOnClickListener {
                presenter.onBackPressed()
            }
        }
        view?.findViewById<MaterialButton>(R.id.authRecoveryChangePasswordBtn)?.setOnClickListener {
            presenter.onChangePasswordButtonClick(newPassword, confirmPassword)
        }
        // The keyboard Done action does the same as the button. Returning true consumes the event,
        // and false lets other actions such as Next keep their default handling.
        view?.findViewById<TextInputEditText>(R.id.authRecoveryChangeConfirmPasswordEditText)
            ?.setOnEditorActionListener { _, actionId, _ ->
                when (actionId) {
                    EditorInfo.IME_ACTION_DONE -> {
                        presenter.onChangePasswordButtonClick(newPassword, confirmPassword)
                        return@setOnEditorActionListener true
                    }
                    else -> {
                        false
                    }
                }
            }

        // Only change mode replaces the title; in recovery mode the layout's own title stays.
        if (changePassword == true) {
            view?.findViewById<TextView>(R.id.authRecoveryChangePasswordTitle)!!.setText(resources.getString(R.string.profile_password_1_top_title))
        }
        // The hint text comes from the presenter and sits under the new-password field as helper
        // text.
        view?.findViewById<TextInputLayout>(R.id.authRecoveryChangeNewPassword)!!.helperText = passwordHint

        // Each keystroke sends the whole field text, not just the change, so the presenter can
        // re-validate as the user types.
        view?.findViewById<TextInputEditText>(R.id.authRecoveryChangeNewPasswordEditText)
            ?.addTextChangedListenerWithCallback { presenter.onNewPasswordFieldChanged(it) }
        view?.findViewById<TextInputEditText>(R.id.authRecoveryChangeConfirmPasswordEditText)
            ?.addTextChangedListenerWithCallback { presenter.onConfirmPasswordFieldChanged(it) }
    }


    override fun onBackPressed(): Boolean {
        super.onBackPressed()
        presenter.onBackPressed()
        return true
    }

    /**
     * The update runs through postViewAction instead of directly. A null message clears the
     * field's error.
     */
    override fun showNewPasswordFieldError(message: String?) {
        postViewAction {
            view?.findViewById<TextInputLayout>(R.id.authRecoveryChangeNewPassword)!!.error = message
        }
    }

    override fun showConfirmPasswordFieldError(message: String?) {
        postViewAction {
            view?.findViewById<TextInputLayout>(R.id.authRecoveryChangeConfirmPassword)!!.error = message
        }
    }

    /**
     * Only onTextChanged is used. A null CharSequence reaches the callback as an empty string.
     */
    private fun TextInputEditText.addTextChangedListenerWithCallback(onTextChanged: (String) -> Unit) {
        addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                onTextChanged.invoke(s?.toString() ?: "")
            }
        })
    }
}
