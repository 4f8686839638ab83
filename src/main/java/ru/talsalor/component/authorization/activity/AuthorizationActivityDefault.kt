/*
 * Concrete subclass that adds nothing to the authorization activity.
 */
package ru.talsalor.component.authorization.activity

class AuthorizationActivityDefault : AuthorizationActivity()
