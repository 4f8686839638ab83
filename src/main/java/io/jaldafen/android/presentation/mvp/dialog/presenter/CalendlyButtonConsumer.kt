/*
 * Opens CalendlyWidgetActivity from the given context, passing the join URL, the utm string and an
 * app color taken from the settings when they are present.
 */
package io.jaldafen.android.presentation.mvp.dialog.presenter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import io.jaldafen.android.domain.entities.SettingsEntity
import io.jaldafen.android.presentation.mvp.calendly.view.CalendlyWidgetActivity
import io.reactivex.functions.Consumer

class CalendlyButtonConsumer(
    private val context: Context,
    private val joinUrl: String,
    private val utm: String
) :
    Consumer<SettingsEntity?> {
    override fun accept(settingsEntity: SettingsEntity?) {
        val intent = Intent(
            context,
            CalendlyWidgetActivity::class.java
        )?.apply {
            putExtra("join_url_arg", joinUrl)
            putExtra("utm_arg", utm)
            // appColor is expected as hex digits without the leading '#', so "FF5500" becomes
            // "#FF5500". A malformed value makes Color.parseColor throw IllegalArgumentException
            // before the activity starts.
            if (settingsEntity != null) {
                putExtra(
                    "app_color",
                    Color.parseColor("#" + settingsEntity.appColor)
                );
            } else {
                // With no settings the color falls back to black.
                putExtra("app_color", Color.parseColor("#000000"));
            }
        }
        context.startActivity(intent)
    }
}
