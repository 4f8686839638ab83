package ru.talsalor.component.reader.engine.model

import android.view.View
import java.io.Serializable

/**
 * Состояние окна чтения.
 *
 * @param audioViewVisibility видимость плеера
 * @param toolbarsVisibility видимость верхнего бара и нижнего бара
 * @param textSettingsVisibility видимость окна с настройками текста
 */
class ReadBookActivityState(
    var audioViewVisibility: Int = View.GONE,
    var toolbarsVisibility: Boolean = false,
    var textSettingsVisibility: Boolean = false,
) : Serializable
