package ru.talsalor.presentation.view

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import ru.talsalor.R
import ru.talsalor.component.authorization.fragments.recovery.finish.intent_alert.IntentScreenAdapter

/**
 * Intents to other apps: the support letter, sharing a text and the chooser of mail apps.
 */
object Alerter {

    /**
     * Opens a mail app with the letter filled in; the images, when given, go as attachments.
     * onActivityNotFound runs when no app can send it.
     */
    fun sendEmail(
        context: Context,
        email: String,
        subject: String,
        text: String,
        images: ArrayList<Uri>?,
        onActivityNotFound: () -> Unit
    ) {
        val intent = if (images.isNullOrEmpty()) {
            Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
        } else {
            Intent(Intent.ACTION_SEND_MULTIPLE).setType("message/rfc822")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, images)
        }
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
            .putExtra(Intent.EXTRA_SUBJECT, subject)
            .putExtra(Intent.EXTRA_TEXT, text)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            onActivityNotFound()
        }
    }

    fun shareText(context: Context, text: String) {
        context.startActivity(
            Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text), null)
        )
    }

    /**
     * A dialog listing the installed mail apps; a tap opens the chosen one so the user can read
     * the letter sent to email (the address itself is already on the screen). With no mail app, showing the dialog only calls
     * onActivityNotFound.
     */
    fun makeEmailClientChooserDialog(context: Context?, email: String, onActivityNotFound: () -> Unit): AlertDialog? {
        context ?: return null
        val pm = context.packageManager
        val apps = pm.queryIntentActivities(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_EMAIL), 0)
        val adapter = IntentScreenAdapter(context, pm, apps)
        val dialog = AlertDialog.Builder(context)
            .setTitle(context.getString(R.string.reset_password_intent_title))
            .setAdapter(adapter) { _, which ->
                val launch = apps[which].activityInfo?.packageName?.let { pm.getLaunchIntentForPackage(it) }
                try {
                    if (launch != null) context.startActivity(launch) else onActivityNotFound()
                } catch (e: ActivityNotFoundException) {
                    onActivityNotFound()
                }
            }
            .create()
        if (apps.isEmpty()) {
            dialog.setOnShowListener {
                dialog.dismiss()
                onActivityNotFound()
            }
        }
        return dialog
    }
}
