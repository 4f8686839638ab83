package io.jaldafen.android.models

/**
 * A property the chat service knows by itself; its key carries a leading '$' so that it never
 * clashes with the app's own keys.
 */
class CarrotUserProperty(property: Property, value: String) : UserProperty(property.key, value) {
    enum class Property(val key: String) {
        EMAIL("\$email")
    }
}
