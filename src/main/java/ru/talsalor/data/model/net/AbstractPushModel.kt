package ru.talsalor.data.model.net

/**
 * Base of the push payload models; the push type tells them apart.
 */
abstract class AbstractPushModel {
    abstract val pushType: String
}
