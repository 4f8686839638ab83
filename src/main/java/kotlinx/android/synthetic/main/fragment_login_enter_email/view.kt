package kotlinx.android.synthetic.main.fragment_login_enter_email.view

import android.view.View
import com.google.android.material.textfield.TextInputEditText
import ru.talsalor.R

// Plain stand-in for the views Kotlin Android Extensions generated for this layout (View form).
val View.loginEmailEditText: TextInputEditText get() = findViewById<TextInputEditText>(R.id.loginEmailEditText)
