/*
 * Shows a progress value as a one-decimal percentage in the default locale, so 42.57 gives 42.6%.
 */
package ru.talsalor.component.itemdetail.common

import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator

class MyProgressTextAdapter : CircularProgressIndicator.ProgressTextAdapter {
    override fun formatText(value: Double): String = "${String.format("%.1f", value)}%"
}
