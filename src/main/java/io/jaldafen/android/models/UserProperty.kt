package io.jaldafen.android.models

open class UserProperty(val key: String, val value: String)
