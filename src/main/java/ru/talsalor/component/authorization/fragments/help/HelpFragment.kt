/*
 * Shows the help conversation for the help type stored in its arguments and passes taps, back
 * navigation and the email fallback to HelpPresenter. create writes the type's enum name into the
 * arguments, and providePresenter reads it back to build the presenter from the Koin scope.
 * initScreen rebuilds the whole message list on each call.
 */
package ru.talsalor.component.authorization.fragments.help

import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.parametersOf
import ru.talsalor.R
import ru.talsalor.data.model.presentation.HelpMessagePresentationModel
import ru.talsalor.extension.load
import ru.talsalor.extension.setVisible
import ru.talsalor.presentation.global.BaseFragment
import ru.talsalor.presentation.view.Alerter

/**
 * Help as a short chat: client questions on the right, answers on the left. Tapping a message
 * goes to the presenter, which decides whether it does anything.
 */
class HelpFragment : BaseFragment(), HelpView {

    /**
     * The binder in this package assigns this field directly, so it cannot be private.
     */
    @InjectPresenter
    internal lateinit var presenter: HelpPresenter

    @ProvidePresenter
    fun providePresenter(): HelpPresenter = getDefaultScope().get {
        // A missing argument falls back to HOW_TO_REGISTER; a stored name that matches no HelpType
        // makes valueOf throw IllegalArgumentException.
        parametersOf(HelpPresenter.HelpType.valueOf(arguments?.getString(EXTRA_HELP_TYPE) ?: HelpPresenter.HelpType.HOW_TO_REGISTER.name))
    }

    override val layoutRes: Int = R.layout.fragment_auth_help

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (lifecycleActivity as? AppCompatActivity)?.apply {
            setSupportActionBar(view.findViewById(R.id.help_toolbar))
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setDisplayShowHomeEnabled(true)
        }
        // The toolbar's up arrow goes to the presenter instead of popping directly, the same route
        // as the system back in onBackPressed.
        view.findViewById<Toolbar>(R.id.help_toolbar).setNavigationOnClickListener { presenter.onBackPressed() }
    }

    override fun initScreen(messages: List<HelpMessagePresentationModel>) {
        val container = view?.findViewById<LinearLayout>(R.id.help_messages_layout) ?: return
        // Cleared first so a repeated call replaces the messages rather than appending duplicates.
        container.removeAllViews()
        messages.forEach { message ->
            val item = layoutInflater.inflate(R.layout.item_help_message, container, false) as LinearLayout
            item.gravity = if (message.sender == HelpMessagePresentationModel.Sender.CLIENT) Gravity.END else Gravity.START
            item.findViewById<TextView>(R.id.helpMessageText).text = message.text
            val icon = item.findViewById<ImageView>(R.id.helpMessageIcon)
            when {
                // A drawable id other than -1 wins, else a non-blank URL is loaded, else the icon
                // is hidden. Example: drawableId -1 with a blank URL hides it.
                message.drawableId != -1 -> icon.setImageResource(message.drawableId)
                message.iconUrl.isNotBlank() -> icon.load(message.iconUrl)
                else -> icon.setVisible(false)
            }
            item.setOnClickListener { presenter.onHelpMessageClick(message) }
            container.addView(item)
        }
    }

    override fun sendEmailToSupport(supportEmail: String, messageSubject: String, messageText: String, images: ArrayList<Uri>?) {
        Alerter.sendEmail(requireContext(), supportEmail, messageSubject, messageText, images) {
            presenter.onActivityNotFound()
        }
    }

    override fun onBackPressed(): Boolean {
        presenter.onBackPressed()
        return true
    }

    companion object {
        private const val EXTRA_HELP_TYPE = "extra_help_type"

        /**
         * Only the enum name is stored, so the type survives recreation in the arguments Bundle.
         */
        fun create(helpType: HelpPresenter.HelpType) = HelpFragment().apply {
            arguments = Bundle().apply { putString(EXTRA_HELP_TYPE, helpType.name) }
        }
    }
}
