package io.jaldafen.android.domain.use_cases.settings

import io.jaldafen.android.core.main.CarrotInternal
import io.jaldafen.android.domain.entities.SettingsEntity
import io.reactivex.Observable

/**
 * The app's chat settings from the server, once for each upstream item.
 */
fun getSettings(observable: Observable<Boolean>): Observable<SettingsEntity?> {
    return observable.flatMap {
        CarrotInternal.getService().carrotLib.getSettings().map<SettingsEntity?> { settings ->
            val color = settings.get("color")
            SettingsEntity(settings.toString(), if (color == null || color.isJsonNull) "" else color.asString)
        }
    }
}
