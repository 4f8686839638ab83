/*
 * Switches the app's launcher icon by toggling activity aliases through PackageManager inside a
 * deferred Completable, so nothing runs until it is subscribed. The stored icon id is read from
 * Settings and both alias names are built from the ids. The switch happens only when the target
 * differs from the stored id and has a matching mipmap resource, and the new id is then written
 * back to Settings.
 */
package ru.talsalor.domain.usecases.appicon

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import io.reactivex.rxjava3.core.Completable
import ru.talsalor.domain.usecases.appicon.interfaces.ChangeAppIconUseCase
import ru.talsalor.environment.Settings

class ChangeAppIconUseCaseImpl(
    private val applicationContext: Context,
    private val settings: Settings
): ChangeAppIconUseCase {

    override fun execute(appIconIdToEnable: Int): Completable {
        return Completable.fromCallable {
            val pm = applicationContext.packageManager
            val ctx = applicationContext.packageName
            val resources = applicationContext.resources

            val currentAppIconId: Int = settings.currentApplicationIconId
            val newIconAlias: String

            // -1 (not set yet) and 373 both mean the default launcher alias
            val currentIconAlias = if (currentAppIconId == -1 || currentAppIconId == 373) {
                    "ru.talsalor.component.authorization.activity.AuthorizationActivity"
            } else {
                    "ru.talsalor.component.authorization.activity.AuthorizationActivity" + currentAppIconId
            }
            newIconAlias = if (appIconIdToEnable == 373) {
                    "ru.talsalor.component.authorization.activity.AuthorizationActivity"
                } else {
                    "ru.talsalor.component.authorization.activity.AuthorizationActivity" + appIconIdToEnable
                }

            // getIdentifier returns 0 when no resource is found, so an id with no ic_launcher_<id>
            // mipmap, such as 7 without ic_launcher_7, leaves every component untouched while the
            // Completable still completes normally.
            val isCurrentIconExists: Boolean = resources.getIdentifier(
                "ic_launcher_$appIconIdToEnable",
                "mipmap",
                ctx
            ) != 0

            // Trace: stored -1 and target 5 give current alias AuthorizationActivity and new alias
            // AuthorizationActivity5, so the Default component is enabled, the plain alias is
            // disabled, the 5 alias is enabled and 5 is stored.
            if (appIconIdToEnable != currentAppIconId && isCurrentIconExists) {
                if (appIconIdToEnable == 373) {
                    // when changing icon to default, disable 'AuthorizationActivityDefault';
                    // enable it back when not in default icon
                    pm.setComponentEnabledSetting(ComponentName(ctx, "ru.talsalor.component.authorization.activity.AuthorizationActivityDefault"),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP
                    )
                } else {
                    pm.setComponentEnabledSetting(ComponentName(ctx, "ru.talsalor.component.authorization.activity.AuthorizationActivityDefault"),
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP
                    )
                }
                // Disable runs before enable so that when both names are the same, as with stored
                // -1 and target 373, the alias still ends up enabled.
                pm.setComponentEnabledSetting(ComponentName(ctx, currentIconAlias), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP)
                pm.setComponentEnabledSetting(ComponentName(ctx, newIconAlias), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP)
                // Only a switched alias becomes the stored id, so the next switch disables it.
                settings.currentApplicationIconId = appIconIdToEnable
            }
        }
    }
}
