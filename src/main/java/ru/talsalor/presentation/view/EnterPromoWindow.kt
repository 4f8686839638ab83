package ru.talsalor.presentation.view

import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import ru.talsalor.R
import ru.talsalor.environment.Settings
import ru.talsalor.environment.receivers.NetworkStateReceiver

/**
 * The promo code window: the code is entered and sent through [onPromoSend]; the caller then
 * shows the answer with setMessageText and updateWindowStatus(STATUS_RESULT).
 */
class EnterPromoWindow(
    context: Context,
    private val networkStateReceiver: NetworkStateReceiver,
    private val onPromoSend: (String) -> Unit,
    settings: Settings,
    accentColor: Int,
) : Dialog(context) {

    private val promoInput: EditText
    private val sendButton: Button
    private val progress: ProgressBar
    private val message: TextView

    init {
        setContentView(R.layout.window_enter_promo)
        promoInput = findViewById(R.id.enter_promo_code)
        sendButton = findViewById(R.id.enter_promo_send_button)
        progress = findViewById(R.id.enter_promo_progress)
        message = findViewById(R.id.enter_promo_message)
        sendButton.backgroundTintList = ColorStateList.valueOf(accentColor)
        sendButton.setOnClickListener { sendPromo() }
        updateWindowStatus(STATUS_INPUT)
    }

    private fun sendPromo() {
        val promo = promoInput.text.toString().trim()
        if (promo.isEmpty()) return
        if (!networkStateReceiver.isInternetAvailable()) {
            setMessageText(context.getString(R.string.error_no_internet_message_title))
            return
        }
        updateWindowStatus(STATUS_SENDING)
        onPromoSend(promo)
    }

    fun setMessageText(text: String) {
        message.text = text
        message.visibility = View.VISIBLE
    }

    /**
     * STATUS_INPUT - the code can be typed and sent, STATUS_SENDING - waiting for the answer,
     * STATUS_RESULT - the answer is shown and the window can be closed.
     */
    fun updateWindowStatus(status: Int) {
        promoInput.isEnabled = status == STATUS_INPUT
        progress.visibility = if (status == STATUS_SENDING) View.VISIBLE else View.GONE
        sendButton.visibility = if (status == STATUS_SENDING) View.GONE else View.VISIBLE
        if (status == STATUS_RESULT) {
            sendButton.setText(R.string.enter_promo_close_button)
            sendButton.setOnClickListener { dismiss() }
        }
    }

    companion object {
        const val STATUS_INPUT = 1
        const val STATUS_SENDING = 2
        const val STATUS_RESULT = 3
    }
}
