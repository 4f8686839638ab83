package ru.talsalor.environment.net.api

/**
 * Numeric error codes, compared by value; changing a number changes which error it matches.
 */
object ApiErrorCodes {
    /**
     * Ошибка когда пользователь не активировал регистрацию
     */
    val USER_NOT_ACTIVATED = 1

    /**
     * Ошибка когда закончилась акция на подписку
     */
    val OFFER_ENSPIRED = 4
}
