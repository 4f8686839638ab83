/*
 * Shows a single-field dialog for naming a note and reports the user's actions to one listener.
 * The starting name and edit mode come from the fragment arguments, while the listener is set
 * directly on the instance. While the dialog is open, each edit is forwarded as the full current
 * text. The positive button reports the typed text and then closes the dialog. Every dismissal,
 * whether confirmed or not, ends with the listener's onDismiss.
 */
package ru.talsalor.component.reader.engine.notes

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import ru.talsalor.R
import ru.talsalor.extension.lifecycleActivity
import ru.talsalor.component.reader.engine.other.FontUtil
import ru.talsalor.extension.setVisible

class NoteNameDialog : DialogFragment() {
    private var onNewNoteDialogEventListener: OnNewNoteDialogEventListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Missing arguments or a missing key give false, so the one-argument newInstance always
        // opens in create mode.
        val editMode = arguments?.getBoolean(EXTRA_EDIT_MODE, false) ?: false

        val builder = AlertDialog.Builder(lifecycleActivity!!)
        val view = lifecycleActivity!!.layoutInflater.inflate(R.layout.dialog_note_name, null)

        val input = view.findViewById<EditText>(R.id.dialog_name)

        // setText runs before the watcher is attached, so the pre-filled name does not reach
        // onTextChanged.
        val defOldName = arguments?.getString(EXTRA_MESSAGE, "") ?: ""
        input.setText(defOldName)
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            // Passes the whole field content on each change, not just the changed range, so the
            // listener can treat each call as the latest value.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                onNewNoteDialogEventListener?.let {
                    it.onTextChanged(s.toString())
                }
            }

            override fun afterTextChanged(s: Editable) {

            }
        })

        setFonts(view)

        builder.setView(view)
        // Edit mode adds a negative button and hides the description view, while create mode shows
        // only the positive button. Negative-button clicks use the builder's default handling and
        // close the dialog.
        if (editMode) {
            builder.setPositiveButton(R.string.hybrid_reader_dialog_note_update, null)
                    .setNegativeButton(R.string.hybrid_reader_dialog_note_cancel, null)
            view.findViewById<TextView>(R.id.dialog_description)?.setVisible(false)
        } else {
            builder.setPositiveButton(R.string.hybrid_reader_dialog_note_update, null)
        }

        // Buttons are passed with no click listeners here because getButton returns them only once
        // the dialog is shown. Their real handler is attached in the show listener.
        val alertDialog = builder.create()
        alertDialog.setOnShowListener { dialog ->
            val positive = (dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE)

            context?.let {
                positive.setTextColor(ContextCompat.getColor(it, R.color.white))
            }

            // Replacing the button's click listener stops the default auto-dismiss, so dismiss()
            // is called explicitly. As a result, the listener gets onConfirmClick first and
            // onDismiss afterwards. The text may be empty.
            positive.setOnClickListener {
                onNewNoteDialogEventListener?.let {
                    it.onConfirmClick(input.text.toString())

                }
                dismiss()
            }
        }

        return alertDialog
    }

    /**
     * Runs for confirm, cancel, back press and outside touches alike, so onDismiss is the
     * listener's single end-of-dialog signal.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onNewNoteDialogEventListener?.let {
            it.onDismiss()
        }
    }

    fun setOnNewNoteDialogEventListener(onNewNoteDialogEventListener: OnNewNoteDialogEventListener) {
        this.onNewNoteDialogEventListener = onNewNoteDialogEventListener
    }

    /**
     * Sets the same typeface on the title, input and description views. Nothing is changed while
     * the fragment has no activity.
     */
    private fun setFonts(dialogView: View) {
        lifecycleActivity?.let {
            dialogView.findViewById<TextView>(R.id.dialog_title).typeface = FontUtil.get(it, FontUtil.CHARTER_ITC)
            dialogView.findViewById<EditText>(R.id.dialog_name).typeface = FontUtil.get(it, FontUtil.CHARTER_ITC)
            dialogView.findViewById<TextView>(R.id.dialog_description).typeface = FontUtil.get(it, FontUtil.CHARTER_ITC)
        }
    }

    companion object {
        const val EXTRA_MESSAGE = "EXTRA_MESSAGE"
        const val EXTRA_EDIT_MODE = "EXTRA_EDIT_MODE"

        /**
         * Gives an empty argument Bundle, which means an empty starting name and create mode.
         */
        fun newInstance(onButtonClickListener: OnNewNoteDialogEventListener): NoteNameDialog {
            val fragment = NoteNameDialog()
            fragment.arguments = Bundle()
            fragment.setOnNewNoteDialogEventListener(onButtonClickListener)
            return fragment
        }

        fun newInstance(onEventListener: OnNewNoteDialogEventListener, oldName: String, editMode: Boolean): NoteNameDialog {
            val fragment = NoteNameDialog()
            val args = Bundle()
            args.putString(EXTRA_MESSAGE, oldName)
            args.putBoolean(EXTRA_EDIT_MODE, editMode)
            fragment.arguments = args
            fragment.setOnNewNoteDialogEventListener(onEventListener)
            return fragment
        }
    }

    interface OnNewNoteDialogEventListener {
        fun onDismiss()

        fun onConfirmClick(text: String)

        fun onTextChanged(text: String)
    }

}
