/*
 * Exception whose toString always returns a fixed book-structure message.
 */
package ru.talsalor.data.model.domain.exception

class WrongStructureException : Exception() {

    override fun toString(): String {
        return "wrong book structure!!!"
    }
}
