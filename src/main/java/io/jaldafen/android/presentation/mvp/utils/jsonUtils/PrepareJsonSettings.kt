package io.jaldafen.android.presentation.mvp.utils.jsonUtils

import com.google.gson.JsonObject

/**
 * The settings for the chat web view: a copy of the server's settings, so what the presenter adds
 * (provider_name) does not change the stored ones.
 */
fun prepareJsonSettings(settings: JsonObject): JsonObject = settings.deepCopy()
