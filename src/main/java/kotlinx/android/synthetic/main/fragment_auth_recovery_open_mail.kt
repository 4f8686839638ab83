/*
 * Fragment extensions for the recovery screen's description, toolbar, countdown text and open-mail
 * button. Each read calls requireView(), which throws IllegalStateException when the fragment has
 * no view, for example before onCreateView or after onDestroyView. Each read also repeats the id
 * lookup.
 */
package kotlinx.android.synthetic.main.fragment_auth_recovery_open_mail

import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.google.android.material.button.MaterialButton
import ru.talsalor.R

// Plain stand-in for the views Kotlin Android Extensions generated for this layout.
val Fragment.recovery_send_description: TextView get() = requireView().findViewById<TextView>(R.id.recovery_send_description)
val Fragment.fragment_toolbar: Toolbar get() = requireView().findViewById<Toolbar>(R.id.fragment_toolbar)
val Fragment.recovery_send_countdown_tv: TextView get() = requireView().findViewById<TextView>(R.id.recovery_send_countdown_tv)
val Fragment.recovery_open_email_btn: MaterialButton get() = requireView().findViewById<MaterialButton>(R.id.recovery_open_email_btn)
