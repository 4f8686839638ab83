/*
 * Shows the "check your mail" step of password recovery for an e-mail address and an optional
 * offer passed in the fragment's arguments. `create` packs both into a Bundle, and
 * `providePresenter` reads them back and gets a RecoveryFinishPresenter from the Koin scope with
 * those values as parameters. `initScreen` is called by the presenter on first attach. It routes
 * the toolbar and resend taps to the presenter and builds an e-mail-client chooser dialog, which
 * `onDestroyView` dismisses and drops. `setTimerState` draws whatever the presenter's countdown
 * sends.
 */
package ru.talsalor.component.authorization.fragments.recovery.finish

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import kotlinx.android.synthetic.main.fragment_auth_recovery_open_mail.*
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.parametersOf
import ru.talsalor.R
import ru.talsalor.data.model.presentation.OfferPresentationModel
import ru.talsalor.extension.getHtmlSpannedString
import ru.talsalor.presentation.global.BaseFragment
import ru.talsalor.presentation.view.Alerter

class RecoveryFinishFragment : BaseFragment(), RecoveryFinishView {

    @InjectPresenter
    internal lateinit var presenter: RecoveryFinishPresenter

    @ProvidePresenter
    fun providePresenter(): RecoveryFinishPresenter {
        // A missing argument becomes an empty e-mail rather than null. The offer may be null,
        // which the presenter passes on as "no offer id".
        val email = arguments?.getString(EXTRA_EMAIL) ?: ""
        val offer = arguments?.getParcelable<OfferPresentationModel>(EXTRA_OFFER_MODEL)
        return getDefaultScope().get<RecoveryFinishPresenter> { parametersOf(email, offer) }
    }

    companion object {
        const val EXTRA_EMAIL = "extra_email"
        const val EXTRA_OFFER_MODEL = "extra_offer_model"

        /**
         * The offer goes into the Bundle only when it is non-null, so its key is absent otherwise
         * and `providePresenter` reads null for it.
         */
        fun create(email: String, offerModel: OfferPresentationModel? = null): RecoveryFinishFragment {
            val fragment = RecoveryFinishFragment()
            val bundle = Bundle().apply { putString(EXTRA_EMAIL, email) }
            offerModel?.let {
                bundle.apply { putParcelable(EXTRA_OFFER_MODEL, it) }
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Built in `initScreen` and released in `onDestroyView`, so the dialog never outlives the view
     * that created it.
     */
    var alert: AlertDialog? = null

    override val layoutRes: Int = R.layout.fragment_auth_recovery_open_mail

    /**
     * Returning true marks the press as handled here; the actual navigation is the presenter
     * calling `router.exit()`.
     */
    override fun onBackPressed(): Boolean {
        presenter.onBackPressed()
        return true
    }

    override fun initScreen() {
        recovery_send_description.text = getHtmlSpannedString(
            R.string.reset_password_4_mail_send_description,
            presenter.email
        )
        (activity as? AppCompatActivity)?.let {
            it.setSupportActionBar(fragment_toolbar)
            it.supportActionBar?.setDisplayHomeAsUpEnabled(true)
            it.supportActionBar?.setDisplayShowHomeEnabled(true)
        }
        fragment_toolbar?.setNavigationOnClickListener { presenter.onBackPressed() }
        // Always clickable, but the presenter ignores taps while its cooldown flag is set.
        recovery_send_countdown_tv?.setOnClickListener { presenter.onRequestPasswordButtonClick() }
        // The callback passed here routes to the presenter's `onActivityNotFound`, which shows an
        // error message.
        alert = Alerter.makeEmailClientChooserDialog(context, presenter.email) {
            presenter.onActivityNotFound()
        }
        recovery_open_email_btn?.setOnClickListener {
            alert?.show()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A dialog that is still showing is dismissed before the reference is cleared.
        alert?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
        alert = null
    }

    /**
     * A non-null string, such as "09:59", shows the countdown text in grey. Null means the
     * cooldown has ended and shows the resend label in orange.
     */
    override fun setTimerState(timeString: String?) {
        postViewAction {
            if (timeString != null) {
                recovery_send_countdown_tv?.text = resources.getString(R.string.mail_send_countdown, timeString)
                recovery_send_countdown_tv?.setTextColor(
                    ResourcesCompat.getColor(
                        resources,
                        R.color.recovery_grey_text,
                        null
                    )
                )
            } else {
                recovery_send_countdown_tv?.text = resources.getString(R.string.resend_mail_text_button)
                recovery_send_countdown_tv?.setTextColor(
                    ResourcesCompat.getColor(
                        resources,
                        R.color.orange,
                        null
                    )
                )
            }
        }
    }
}
