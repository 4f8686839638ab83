/*
 * Typed getters that look up views of the email login screen by id in a fragment's root view. Each
 * goes through requireView(), so it throws IllegalStateException when used before onCreateView
 * returns or after the view is destroyed, and every access repeats the findViewById search.
 */
package kotlinx.android.synthetic.main.fragment_login_enter_email

import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import ru.talsalor.R

// Plain stand-in for the views Kotlin Android Extensions generated for this layout.
val Fragment.loginEmailEditText: TextInputEditText get() = requireView().findViewById<TextInputEditText>(R.id.loginEmailEditText)
val Fragment.loginInputEmail: TextInputLayout get() = requireView().findViewById<TextInputLayout>(R.id.loginInputEmail)
val Fragment.loginRegisterText: TextView get() = requireView().findViewById<TextView>(R.id.loginRegisterText)
/**
 * Typed only as ViewGroup, so callers get no layout-specific API from it.
 */
val Fragment.login_layout: ViewGroup get() = requireView().findViewById<ViewGroup>(R.id.login_layout)
val Fragment.loginNextBtn: MaterialButton get() = requireView().findViewById<MaterialButton>(R.id.loginNextBtn)
val Fragment.login_singleapp_description: TextView get() = requireView().findViewById<TextView>(R.id.login_singleapp_description)
