/*
 * Shows a screen saying that mail was sent to an address, and passes the screen's taps to
 * LoginOpenMailPresenter. create puts the address in the arguments, and providePresenter reads it
 * back for the presenter. The presenter then calls initScreen and openMailClientChooserScreen
 * through its view state. The chooser dialog is kept in alert so that onDestroyView can close it.
 */
package ru.talsalor.component.authorization.fragments.login.singleapp.openmail

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.android.material.button.MaterialButton
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import org.koin.android.ext.android.get
import org.koin.core.parameter.parametersOf
import ru.talsalor.R
import ru.talsalor.extension.getHtmlSpannedString
import ru.talsalor.presentation.global.BaseFragment
import ru.talsalor.presentation.view.Alerter

class LoginOpenMailFragment : BaseFragment(), LoginOpenMailView {

    override val layoutRes = R.layout.fragment_login_open_mail

    companion object {
        const val EXTRA_EMAIL = "extra_email"

        /**
         * Stores the address under EXTRA_EMAIL, the key providePresenter reads; a fragment built
         * without create has no arguments.
         */
        fun create(email: String): LoginOpenMailFragment {
            val fragment = LoginOpenMailFragment()
            val bundle = Bundle()
            bundle.putString(EXTRA_EMAIL, email)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Holds the open chooser dialog, or null when no dialog is open.
     */
    var alert: AlertDialog? = null

    @InjectPresenter
    internal lateinit var presenter: LoginOpenMailPresenter

    // The presenter gets the e-mail from the fragment arguments, or an empty string
    @ProvidePresenter
    fun providePresenter(): LoginOpenMailPresenter {
        // Koin resolves the presenter and passes the address to it as the injected parameter.
        return get { parametersOf(arguments?.getString(EXTRA_EMAIL) ?: "") }
    }

    /**
     * Returning true marks the back press as handled here; the presenter then leaves the screen
     * through router.exit.
     */
    override fun onBackPressed(): Boolean {
        super.onBackPressed()
        presenter.onBackPressed()
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The dialog is dismissed before the reference is dropped, so a showing dialog does not
        // outlive the view it was opened over.
        if (alert?.isShowing == true) {
            alert?.dismiss()
        }
        alert = null
    }

    override fun initScreen(email: String) {
        // requireView throws when there is no view, while the lines below use view? and skip
        // silently; the text is an HTML string formatted with the address.
        requireView().findViewById<TextView>(R.id.login_send_description).text = getHtmlSpannedString(R.string.login_15_mail_send_description, email)

        (lifecycleActivity as? AppCompatActivity)?.apply {
            setSupportActionBar(findViewById(R.id.fragment_toolbar))
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setDisplayShowHomeEnabled(true)
        }
        // The toolbar's up arrow takes the same presenter exit as the system back press.
        view?.findViewById<Toolbar>(R.id.fragment_toolbar)?.setNavigationOnClickListener { presenter.onBackPressed() }
        view?.findViewById<TextView>(R.id.login_enter_password)?.setOnClickListener { presenter.onEnterPasswordFieldClick() }
        view?.findViewById<MaterialButton>(R.id.login_open_email_btn)?.setOnClickListener { presenter.onOpenMailButtonClick() }
    }

    override fun openMailClientChooserScreen(email: String) {
        // The callback forwards to presenter.onActivityNotFound, which shows the apps-not-found
        // message.
        alert = Alerter.makeEmailClientChooserDialog(context, email) { presenter.onActivityNotFound() }
        alert?.show()
    }
}
