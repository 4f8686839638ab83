package io.jaldafen.android.domain.entities

/**
 * The app's chat settings: sourceData is the settings JSON object as the server sent it, appColor
 * the app's colour as hex without '#'.
 */
class SettingsEntity(val sourceData: String, val appColor: String)
