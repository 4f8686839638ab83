package ru.talsalor.component.reader.engine.model

import ru.talsalor.environment.Settings

/**
 * Настройки событийного движка.
 */
class EngineSettings(settings: Settings) {
    // последние размеры канвы
    var viewportWidth = 1

    /**
     * Width and height both start at 1 until saveViewportSize stores the canvas size.
     */
    var viewportHeight = 1

    // получаем настройки
    /**
     * Коэффициент увеличения размера шрифта
     */
    var fontSizeModifier = settings.fontSize

    /**
     * Текущая цветовая тема.
     */
    @Volatile
    var colorTheme = settings.colorTheme

    /**
     * Сохранение размеров окна
     */
    fun saveViewportSize(width: Int, height: Int) {
        viewportWidth = width
        viewportHeight = height
    }
}
