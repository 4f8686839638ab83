/*
 * Registration modes; the choose-type presenter passes only BY_EMAIL to the email screen.
 */
package ru.talsalor.component.authorization.fragments.registration

enum class RegisterType {
    BY_EMAIL,
    BY_CODE,
    NOT_CONFIRMED_LOGIN
}
