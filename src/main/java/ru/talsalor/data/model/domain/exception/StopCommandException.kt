/*
 * Bare exception type with no message, cause or added fields.
 */
package ru.talsalor.data.model.domain.exception

class StopCommandException : Exception()
