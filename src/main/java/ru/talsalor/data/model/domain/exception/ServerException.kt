/*
 * Exception carrying a string resource id and a mutable status starting at -1.
 */
package ru.talsalor.data.model.domain.exception

class ServerException(var messageResourceId: Int) : Exception() {
    var status: Int = -1
}
