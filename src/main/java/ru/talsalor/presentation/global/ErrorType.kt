package ru.talsalor.presentation.global

/**
 * Возможные типы ошибок для отображения.
 */
enum class ErrorType(val code: String) {
    // Отсутствует интернет соединение
    INTERNET_NOT_AVAILABLE("100"),
    // Отсутствует интернет соединение + кнопка "повторить"
    INTERNET_NOT_AVAILABLE_WITH_ACTION("101"),
    // Недостаточно места на устройстве
    NO_FREE_SPACE("102"),

    NO_ERROR("200"),

    // Неизвестная ошибка
    UNKNOWN("500");

    /**
     * This is shared by every use of the constant, since each enum constant is a single instance.
     */
    var additionalValue: Long = 0

    companion object {

        /**
         * An unmatched or null code maps to UNKNOWN. For example, "404" gives UNKNOWN.
         */
        fun getEnumFromString(text: String?): ErrorType {
            return ErrorType.values().find {
                it.code == text
            } ?: UNKNOWN
        }
    }
}
