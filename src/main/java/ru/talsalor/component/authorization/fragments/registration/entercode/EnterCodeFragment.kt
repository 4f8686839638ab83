/*
 * Shows the registration step where the user enters a company code. initScreen connects the
 * toolbar, the Next button, the Done key, the login and help links, and the text watcher to
 * presenter callbacks. The code is read from the input field at the moment of each action. The
 * presenter comes from Koin's default scope and replies through the EnterCodeView methods. Those
 * methods use postViewAction to set the field error, enable or disable Next, and swap the subtext
 * under the form. Alternate hint text appears for one offer id.
 */
package ru.talsalor.component.authorization.fragments.registration.entercode

import android.text.Editable
import android.text.TextWatcher
import android.view.View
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

import ru.talsalor.TalsalorBuildType
import ru.talsalor.BuildConfig
import ru.talsalor.R
import ru.talsalor.extension.setVisible
import ru.talsalor.presentation.global.BaseFragment

/**
 * Экран ввода кода компании
 */
class EnterCodeFragment : BaseFragment(), EnterCodeView {
	@InjectPresenter
	internal lateinit var presenter: EnterCodePresenter

	override val layoutRes: Int = R.layout.fragment_auth_enter_company_code

	@ProvidePresenter
	fun providePresenter(): EnterCodePresenter =
		getDefaultScope().get()

	/**
	 * Returns an empty string when the view is gone or the field has no text, so the presenter
	 * never gets null.
	 */
	private fun getCompanyCode(): String {
		return view?.findViewById<TextInputEditText>(R.id.registrationInputPromoCodeEditText)?.text?.toString() ?: ""
	}

	override fun initScreen() {
		(getLifecycleActivity() as? AppCompatActivity)?.run {
			// Активим тулбар
			setSupportActionBar(view?.findViewById(R.id.registration_toolbar))
			// The toolbar setup and its navigation listener run only when the lifecycle activity
			// is an AppCompatActivity. With any other activity the Home button has no handler.
			supportActionBar?.setDisplayHomeAsUpEnabled(true)
			supportActionBar?.setDisplayShowHomeEnabled(true)
			// Добавляем листенер при нажатии на кн. Home в тулбаре
			view?.findViewById<Toolbar>(R.id.registration_toolbar)?.setNavigationOnClickListener {
				presenter.onBackPressed()
			}
		}
		// Кнопка "Далее"
		view?.findViewById<MaterialButton>(R.id.enter_promocode_next_button)!!.setOnClickListener {
			// The text is read again on each click, so the presenter always gets what the field
			// shows at that moment.
			presenter.onNextButtonClick(getCompanyCode())
		}
		// Ссылка "Уже есть аккаунт - войти"
		view?.findViewById<TextView>(R.id.registration_go_to_login_text)!!.setOnClickListener {
			presenter.onGoToLoginTextClick()
		}
		// Ссылка "Не могу зарегистрироваться"
		view?.findViewById<TextView>(R.id.registration_cannot_register_text)!!.setOnClickListener {
			presenter.onCannotRegisterTextClick()
		}

		val currentOffer = presenter.settings.getCurrentOfferModel()
		val offerId = context?.resources?.getInteger(R.integer.offer_id)

		// Either source is enough: if there is no current offer but the offer_id resource equals
		// 297, the hint and description still change.
		if (currentOffer?.id == 297 || offerId == 297) {
			view?.findViewById<TextInputLayout>(R.id.registrationInputPromoCode)?.setHint(getString(R.string.registration_code_2_enter_code_sber_hint))
			view?.findViewById<TextView>(R.id.login_sber_description)?.setVisible(true)
		}

		// Клик на кн. Done на клаве, остальные действия не обрабатываем
		view?.findViewById<TextInputEditText>(R.id.registrationInputPromoCodeEditText)?.setOnEditorActionListener { _, actionId, _ ->
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				// Done acts the same as Next, and returning true consumes the action. Any other
				// IME action returns false and gets its default handling.
				presenter.onNextButtonClick(getCompanyCode())
				true
			} else {
				false
			}
		}
		// Листенер на изменение текста в поле ввода кода
		view?.findViewById<TextInputEditText>(R.id.registrationInputPromoCodeEditText)!!.addTextChangedListener(object :
			TextWatcher {
			override fun afterTextChanged(s: Editable?) {
			}

			override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
			}

			override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
				// Every edit sends the whole current text, not only the changed part, and null
				// text becomes "".
				presenter.onPromoCodeChanged(s?.toString() ?: "")
			}
		})
	}

	override fun onBackPressed(): Boolean {
		// Back is always passed to the presenter and reported as handled.
		presenter.onBackPressed()
		return true
	}

	override fun showMessage(message: String?) = postViewAction {
		// The message appears as the input layout's error, and a null message clears that error.
		view?.findViewById<TextInputLayout>(R.id.registrationInputPromoCode)!!.error = message
	}

	override fun setEnterCompanyCodeButtonEnabled(enable: Boolean) = postViewAction {
		view?.findViewById<MaterialButton>(R.id.enter_promocode_next_button)!!.isEnabled = enable
	}

	override fun switchSubtextToCannotRegister() = postViewAction {
		view?.findViewById<View>(R.id.registration_have_account_text)!!.setVisible(false)
		view?.findViewById<View>(R.id.registration_go_to_login_text)!!.setVisible(false)
		// The login prompt and link are hidden in every build, but the cannot-register link is
		// shown only when the build type is not RETAIL.
		if (BuildConfig.TALSALOR_BUILD_TYPE != TalsalorBuildType.RETAIL) {
			view?.findViewById<View>(R.id.registration_cannot_register_text)!!.setVisible(true)
		}
	}
}
