/*
 * Shows the last registration step, where the user is told a confirmation mail was sent. The
 * `create` factory stores the register type, email, password and offer id as arguments, and
 * `providePresenter` reads them back. The toolbar back arrow, the resend text and the email-client
 * button all forward to presenter callbacks. The presenter drives the resend label through
 * `setTimerState`. The email chooser dialog is built in `initScreen` and released in
 * `onDestroyView`.
 */
package ru.talsalor.component.authorization.fragments.registration.finish

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import com.google.android.material.button.MaterialButton
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.parametersOf
import ru.talsalor.R
import ru.talsalor.component.authorization.fragments.registration.RegisterType
import ru.talsalor.extension.getHtmlSpannedString
import ru.talsalor.presentation.global.BaseFragment
import ru.talsalor.presentation.view.Alerter

class RegistrationFinishFragment : BaseFragment(), RegistrationFinishView {

    @InjectPresenter
    internal lateinit var presenter: RegistrationFinishPresenter

    override val layoutRes: Int = R.layout.fragment_auth_registration_finish

    var alert: AlertDialog? = null

    /**
     * Resolves the presenter from the Koin default scope with parameters in the order type, email,
     * password, offer id. A missing type falls back to BY_EMAIL, and `valueOf` throws for a name
     * that is not a `RegisterType` constant. An offer id of -1 is used only when `arguments` is
     * null; a bundle without the key makes `getInt` return 0.
     */
    @ProvidePresenter
    fun providePresenter(): RegistrationFinishPresenter = getDefaultScope().get(parameters = {
        parametersOf(
            RegisterType.valueOf(arguments?.getString(EXTRA_REGISTER_TYPE) ?: RegisterType.BY_EMAIL.name),
            arguments?.getString(EXTRA_EMAIL).orEmpty(),
            arguments?.getString(EXTRA_PASSWORD).orEmpty(),
            arguments?.getInt(EXTRA_OFFER_ID) ?: -1
        )
    })

    /**
     * Always returns true, so the back press counts as handled here after the presenter is told.
     */
    override fun onBackPressed() = presenter.onBackPressed().let { true }

    /**
     * The action bar setup runs only when the host is an `AppCompatActivity`, while the text and
     * click bindings below run in every case.
     */
    override fun initScreen() {
        (lifecycleActivity as? AppCompatActivity)?.also { activity ->
            activity.setSupportActionBar(view?.findViewById(R.id.registration_toolbar))
            activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
            activity.supportActionBar?.setDisplayShowHomeEnabled(true)
            setHasOptionsMenu(true)
            // The toolbar arrow reaches the same presenter handler as the system back press.
            view?.findViewById<Toolbar>(R.id.registration_toolbar)?.setNavigationOnClickListener { presenter.onBackPressed() }
        }
        view?.findViewById<TextView>(R.id.registration_send_description)?.text =
            getHtmlSpannedString(R.string.registration_mail_send_description, presenter.email)
        // The countdown text also acts as the resend button, and clicks are forwarded even while
        // the countdown is shown.
        view?.findViewById<TextView>(R.id.registration_send_countdown)?.setOnClickListener {
            presenter.onSendButtonClick()
        }
        // One dialog is built per view, using the email known at that moment, and each button tap
        // shows that same instance.
        alert = Alerter.makeEmailClientChooserDialog(context, presenter.email) { presenter.onActivityNotFound() }
        view?.findViewById<MaterialButton>(R.id.registration_open_email_btn)?.setOnClickListener {
            alert?.show()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A showing dialog is dismissed before the reference is dropped, so it does not outlive
        // the view; the next `initScreen` creates a new one.
        if (alert?.isShowing == true) alert?.dismiss()
        alert = null
    }

    /**
     * A non-null time, for example "00:45", is formatted into the grey countdown text, and null
     * restores the orange resend label. Both updates go through `postViewAction`.
     */
    override fun setTimerState(timeString: String?) = postViewAction {
        if (timeString != null) {
            view?.findViewById<TextView>(R.id.registration_send_countdown)?.text =
                resources.getString(R.string.mail_send_countdown, timeString)
            view?.findViewById<TextView>(R.id.registration_send_countdown)
                ?.setTextColor(ResourcesCompat.getColor(resources, R.color.recovery_grey_text, null))
        } else {
            view?.findViewById<TextView>(R.id.registration_send_countdown)?.text =
                resources.getString(R.string.resend_mail_text_button)
            view?.findViewById<TextView>(R.id.registration_send_countdown)
                ?.setTextColor(ResourcesCompat.getColor(resources, R.color.orange, null))
        }
    }

    companion object {

        /**
         * Only the type key is private; the other keys stay public.
         */
        private const val EXTRA_REGISTER_TYPE = "extra_register_type"
        const val EXTRA_EMAIL = "extra_email"
        const val EXTRA_PASSWORD = "extra_password"
        const val EXTRA_OFFER_ID = "extra_offer_id"

        /**
         * The type is stored by enum name so that `providePresenter` can restore it with
         * `valueOf`.
         */
        fun create(registerType: RegisterType, email: String, password: String, offerId: Int) =
            RegistrationFinishFragment().apply {
                arguments = Bundle().apply {
                    putString(EXTRA_REGISTER_TYPE, registerType.name)
                    putString(EXTRA_EMAIL, email)
                    putString(EXTRA_PASSWORD, password)
                    putInt(EXTRA_OFFER_ID, offerId)
                }
            }
    }
}
