/*
 * Hosts the login-type screen. It is created with the email in its arguments, and Koin builds the
 * presenter from that email. Its initScreen links the toolbar and two buttons to presenter
 * methods. Both system back and the toolbar arrow lead to presenter.onBackPressed.
 */
package ru.talsalor.component.authorization.fragments.login.singleapp.logintype

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.android.material.button.MaterialButton
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.parametersOf
import ru.talsalor.R
import ru.talsalor.presentation.global.BaseFragment

class ChooseLoginTypeFragment : BaseFragment(), ChooseLoginTypeView {

    companion object {
        const val EXTRA_EMAIL = "extra_email"

        /**
         * The email is stored under EXTRA_EMAIL, and providePresenter reads it back by the same
         * key.
         */
        fun create(email: String) =
                ChooseLoginTypeFragment().apply {
                    arguments = Bundle().apply { putString(EXTRA_EMAIL, email) }
                }
    }

    override val layoutRes: Int = R.layout.fragment_login_choose_type

    @InjectPresenter
    internal lateinit var presenter: ChooseChooseTypePresenter

    @ProvidePresenter
    fun providePresenter() : ChooseChooseTypePresenter =
        getDefaultScope().get<ChooseChooseTypePresenter> {
            // If the arguments or the email are missing, the presenter gets an empty string, so it
            // always receives a non-null email.
            parametersOf(arguments?.getString(EXTRA_EMAIL) ?: "")
        }

    /**
     * Runs when the view state delivers initScreen, and it needs the fragment view to exist: the
     * view!! calls below throw if it is null.
     */
    override fun initScreen() {
        getLifecycleActivity()?.let {
            // The host activity must be an AppCompatActivity; any other host throws
            // ClassCastException here.
            it as AppCompatActivity
            it.setSupportActionBar(view?.findViewById(R.id.fragment_toolbar))
            it.supportActionBar?.setDisplayHomeAsUpEnabled(true)
            it.supportActionBar?.setDisplayShowHomeEnabled(true)
            view
                    ?.findViewById<Toolbar>(R.id.fragment_toolbar)
                    ?.setNavigationOnClickListener {
                        presenter.onBackPressed()
                    }
        }

        view!!.findViewById<MaterialButton>(R.id.loginEnterPassword).setOnClickListener {
            presenter.onChoosePasswordButtonClick()
        }
        view!!.findViewById<MaterialButton>(R.id.loginSendLink).setOnClickListener {
            presenter.onChooseSendLinkButtonClick()
        }
    }

    override fun onBackPressed(): Boolean {
        super.onBackPressed()
        presenter.onBackPressed()
        // Returning true marks back as handled, since the presenter has already exited through the
        // router; the result of super.onBackPressed is ignored.
        return true
    }
}
