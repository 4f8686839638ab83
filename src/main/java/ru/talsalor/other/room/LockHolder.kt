/*
 * Exposes one shared object, LOCK, in a companion, and it can be reassigned.
 */
package ru.talsalor.other.room

class LockHolder {

    companion object {
        var LOCK = Any()
    }
}
