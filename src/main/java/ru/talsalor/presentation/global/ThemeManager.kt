package ru.talsalor.presentation.global

import android.app.Activity
import ru.talsalor.environment.Settings
import ru.talsalor.extension.toColorHexString

/**
 * Осуществляет смену цветов активити
 * в зависимости от установленной темы.
 */
object ThemeManager {

    /**
     * Устанавливает тему приложения в соответствии с основным цветом текущей конфигурации
     * @param activity Активити для установки темы.
     */
    fun applyTheme(activity: Activity, settings: Settings) {
        // Находим цвет конфигурации для установки темы
        val primaryColorHex = settings.currentOfferModel?.colors?.let { it.primaryColor.toColorHexString() }

        // Устанавливаем тему по идентификатору, соответствующему цвету в виде HEX-строки
        primaryColorHex?.let {
            // The style name is "T_" followed by the hex colour. getIdentifier returns 0 when no
            // style has that name.
            val identifier = activity.resources.getIdentifier(
                "T_$primaryColorHex",
                "style",
                activity.packageName
            )
            // For the theme to affect views, this must run before the activity inflates its
            // content.
            if (identifier != 0) {
                activity.setTheme(identifier)
            }
        }
    }

    /**
     * Пока только запрашивает текущую конфигурацию, цвета не меняет.
     */
    fun applyOfferColors(activity: Activity, settings: Settings) {
        settings.currentOfferModel
    }
}
