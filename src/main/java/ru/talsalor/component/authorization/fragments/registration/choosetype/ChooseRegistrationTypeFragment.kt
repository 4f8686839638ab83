/*
 * Shows the screen where a new user picks how to register, by company code or by email, and passes
 * each tap to the presenter, which does the navigation. The presenter comes from the Koin default
 * scope and Moxy injects it into the presenter field. onViewCreated wires the toolbar back arrow,
 * the two method cards and the help link, then swaps in other titles for one offer.
 */
package ru.talsalor.component.authorization.fragments.registration.choosetype

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.google.android.material.card.MaterialCardView

import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter

import org.koin.android.ext.android.getDefaultScope

import ru.talsalor.R
import ru.talsalor.extension.setVisible
import ru.talsalor.presentation.global.BaseFragment

class ChooseRegistrationTypeFragment : BaseFragment(), ChooseRegistrationTypeView {

    override val layoutRes: Int = R.layout.fragment_auth_choose_registration_type

    @ProvidePresenter
    fun providePresenter(): ChooseRegistrationTypePresenter {
        return getDefaultScope().get()
    }

    @InjectPresenter
    internal lateinit var presenter: ChooseRegistrationTypePresenter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (lifecycleActivity as? AppCompatActivity)?.apply {
            setSupportActionBar(getView()?.findViewById(R.id.registration_toolbar))

            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setDisplayShowHomeEnabled(true)

            getView()?.findViewById<Toolbar>(R.id.registration_toolbar)?.setNavigationOnClickListener {
                presenter.onBackPressed()
            }
        }

        getView()?.findViewById<MaterialCardView>(R.id.card_code_cardview)!!.setOnClickListener {
            presenter.onEnterCodeViewClick()
        }

        getView()?.findViewById<MaterialCardView>(R.id.card_email_cardview)!!.setOnClickListener {
            presenter.onEnterEmailViewClick()
        }

        getView()?.findViewById<TextView>(R.id.help_textview)!!.setOnClickListener {
            presenter.onHelpViewClick()
        }

        // Offer 297 shows Sber-specific method titles and description
        if (presenter.settings.currentOfferModel?.id == 297 ||
            context?.resources?.getInteger(R.integer.offer_id) == 297
        ) {
            // Either source is enough: an offer id of 297 from settings, or 297 in the offer_id
            // resource while the settings model is null, switches both titles and shows the
            // description.
            getView()?.findViewById<TextView>(R.id.tv_by_company_code)?.text =
                getString(R.string.registration_1_pin_code_method_title_sber)
            getView()?.findViewById<TextView>(R.id.tv_by_email)?.text =
                getString(R.string.registration_1_email_method_title_sber)
            getView()?.findViewById<TextView>(R.id.login_sber_description)?.setVisible(true)
        }
    }

    /**
     * Returning true reports the press as handled here, and the presenter's router.exit() does the
     * leaving.
     */
    override fun onBackPressed(): Boolean {
        super.onBackPressed()
        presenter.onBackPressed()
        return true
    }
}
