/*
 * Wraps the app's default SharedPreferences in typed getters and setters, with property forms for
 * most of them, so the rest of the app reads and writes account, offer, playback, update and
 * display state through one object. Structured values go through JSON: Moshi handles the offer
 * model and the feature toggle list, and the account user uses its own serialize and deSerialize.
 * The device ID lives in a second preferences file and an in-memory cache, so clear() does not
 * touch it. Remote Config supplies the admin lists. The build flavor and a stored URL type choose
 * the backend address. Most setters use apply(), so those writes reach disk asynchronously.
 */
package ru.talsalor.environment

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.provider.Settings.Secure
import androidx.preference.PreferenceManager
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.Locale
import java.util.UUID
import org.json.JSONException
import ru.talsalor.TalsalorApp
import ru.talsalor.BuildConfig
import ru.talsalor.data.model.domain.AccountUser
import ru.talsalor.data.model.domain.FeatureToggleList
import ru.talsalor.data.model.domain.FullOfferModel
import ru.talsalor.data.model.domain.getStringForAuthType
import ru.talsalor.domain.common.ItemType
import ru.talsalor.other.util.DebugUtil
import ru.talsalor.other.util.ThemeHelper

/**
 * Needs a Context only to open the two preference files. Several methods also reach through
 * TalsalorApp.instance, so the application object must already be set up before they run.
 */
class Settings(context: Context) {

    /**
     * Default preferences hold almost every key in this class, and clear() wipes all of them.
     */
    private val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
    /**
     * Separate private file that holds only the device ID under SP_KEY_AID. Because clear() works
     * only on the default preferences, the ID survives a clear.
     */
    private val backupSharedPreferences: SharedPreferences = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE)
    /**
     * Shared Remote Config singleton, read only by isAdmin(). Whatever values it has fetched and
     * activated at call time are what the check uses.
     */
    private val firebaseRemoteConfig: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
    /**
     * In-memory cache of the device ID. getDeviceId() fills it once, and setDeviceId() overwrites
     * it. clear() leaves it as it is.
     */
    private var uniqueId: String? = null

    // Property forms of the accessors above, as most callers use them; the JVM names keep clear of the functions.
    var accountUser: AccountUser? @JvmName("accountUserProperty") get() = getAccountUser() @JvmName("setAccountUserProperty") set(value) = setAccountUser(value)
    var currentOfferModel: FullOfferModel? @JvmName("currentOfferModelProperty") get() = getCurrentOfferModel() @JvmName("setCurrentOfferModelProperty") set(value) = setCurrentOfferModel(value)
    var currentFeatureToggleList: FeatureToggleList? @JvmName("currentFeatureToggleListProperty") get() = getCurrentFeatureToggleList() @JvmName("setCurrentFeatureToggleListProperty") set(value) = setCurrentFeatureToggleList(value)
    var currentThemeVariant: Int @JvmName("currentThemeVariantProperty") get() = getCurrentThemeVariant() @JvmName("setCurrentThemeVariantProperty") set(value) = setCurrentThemeVariant(value)
    var currentApplicationIconId: Int @JvmName("currentApplicationIconIdProperty") get() = getCurrentApplicationIconId() @JvmName("setCurrentApplicationIconIdProperty") set(value) = setCurrentApplicationIconId(value)
    var newApplicationIconId: Int @JvmName("newApplicationIconIdProperty") get() = getNewApplicationIconId() @JvmName("setNewApplicationIconIdProperty") set(value) = setNewApplicationIconId(value)
    var temporaryOfferId: String? @JvmName("temporaryOfferIdProperty") get() = getTemporaryOfferId() @JvmName("setTemporaryOfferIdProperty") set(value) = setTemporaryOfferId(value)
    var isAllowToShowVoteWindow: Boolean @JvmName("isAllowToShowVoteWindowProperty") get() = isAllowToShowVoteWindow() @JvmName("setIsAllowToShowVoteWindowProperty") set(value) = setAllowToShowVoteWindow(value)
    var firstLaunch: Boolean @JvmName("firstLaunchProperty") get() = getFirstLaunch() @JvmName("setFirstLaunchProperty") set(value) = setFirstLaunch(value)
    var registrationEmailSendTimerActive: Boolean @JvmName("registrationEmailSendTimerActiveProperty") get() = getRegistrationEmailSendTimerActive() @JvmName("setRegistrationEmailSendTimerActiveProperty") set(value) = setRegistrationEmailSendTimerActive(value)
    var registrationEmailTimerEndTime: Long @JvmName("registrationEmailTimerEndTimeProperty") get() = getRegistrationEmailTimerEndTime() @JvmName("setRegistrationEmailTimerEndTimeProperty") set(value) = setRegistrationEmailTimerEndTime(value)
    var clearDbOnStart: Boolean @JvmName("clearDbOnStartProperty") get() = getClearDbOnStart() @JvmName("setClearDbOnStartProperty") set(value) = setClearDbOnStart(value)
    val fontSize: Int @JvmName("fontSizeProperty") get() = getFontSize()
    val colorTheme: Int @JvmName("colorThemeProperty") get() = getColorTheme()
    val brightness: Int @JvmName("brightnessProperty") get() = getBrightness()
    var deviceId: String @JvmName("deviceIdProperty") get() = getDeviceId() @JvmName("setDeviceIdProperty") set(value) = setDeviceId(value)
    var lastChangedItemId: Int @JvmName("lastChangedItemIdProperty") get() = getLastChangedItemId() @JvmName("setLastChangedItemIdProperty") set(value) = setLastChangedItemId(value)
    var firebaseRegistrationId: String @JvmName("firebaseRegistrationIdProperty") get() = getFirebaseRegistrationId() @JvmName("setFirebaseRegistrationIdProperty") set(value) = setFirebaseRegistrationId(value)
    var tokenRefreshed: Boolean @JvmName("tokenRefreshedProperty") get() = isTokenRefreshed() @JvmName("setTokenRefreshedProperty") set(value) = setTokenRefreshed(value)
    /**
     * Same key and default as tokenRefreshed above, so both properties always read and write the
     * same stored flag.
     */
    var isTokenRefreshed: Boolean @JvmName("isTokenRefreshedProperty") get() = isTokenRefreshed() @JvmName("setIsTokenRefreshedProperty") set(value) = setTokenRefreshed(value)
    val lastItemId: Int @JvmName("lastItemIdProperty") get() = getLastItemId()
    val previousItemId: Int @JvmName("previousItemIdProperty") get() = getPreviousItemId()
    val lastItemType: ItemType @JvmName("lastItemTypeProperty") get() = getLastItemType()
    val lastVideoPosition: Long @JvmName("lastVideoPositionProperty") get() = getLastVideoPosition()
    val isUserCloseMiniPlayer: Boolean @JvmName("isUserCloseMiniPlayerProperty") get() = isUserCloseMiniPlayer()
    var audioPlayerPositionSynced: Boolean @JvmName("audioPlayerPositionSyncedProperty") get() = isAudioPlayerPositionSynced() @JvmName("setAudioPlayerPositionSyncedProperty") set(value) = setAudioPlayerPositionSynced(value)
    /**
     * Same key as audioPlayerPositionSynced, so both properties always read and write the same
     * stored flag.
     */
    var isAudioPlayerPositionSynced: Boolean @JvmName("isAudioPlayerPositionSyncedProperty") get() = isAudioPlayerPositionSynced() @JvmName("setIsAudioPlayerPositionSyncedProperty") set(value) = setAudioPlayerPositionSynced(value)
    var currentUrlType: String @JvmName("currentUrlTypeProperty") get() = getCurrentUrlType() @JvmName("setCurrentUrlTypeProperty") set(value) = setCurrentUrlType(value)
    val isTestBuild: Boolean @JvmName("isTestBuildProperty") get() = isTestBuild()
    val isAdmin: Boolean @JvmName("isAdminProperty") get() = isAdmin()
    val currentUrl: String @JvmName("currentUrlProperty") get() = getCurrentUrl()
    val supportLetterTemplate: String @JvmName("supportLetterTemplateProperty") get() = getSupportLetterTemplate()

    /**
     * Removes every key in the default preferences, including the account user, offer model and
     * URL type. The device ID in the backup file and its cached copy are kept.
     */
    fun clear() {
        preferences.edit().clear().apply()
    }

    /**
     * Returns true if any of three tests passes: the stored user's non-blank email appears in the
     * remote email list, the current device ID appears in the remote device list, or the user's
     * email ends with the staff domain. Both remote values are parsed as JSON string arrays. An
     * exception from either parse makes the whole result false, including the domain test.
     */
    fun isAdmin(): Boolean {
        val moshi = Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build()
        return try {
            val stringListAdapter = moshi.adapter<List<String>>(
                Types.newParameterizedType(List::class.java, String::class.java)
            )
            val emails = stringListAdapter.fromJson(firebaseRemoteConfig.getString(REMOTE_ADMIN_LIST_EMAIL)) ?: emptyList()
            val devices = stringListAdapter.fromJson(firebaseRemoteConfig.getString(REMOTE_ADMIN_LIST_DEVICE_ID)) ?: emptyList()

            val user = getAccountUser()
            // The user != null and non-blank guards keep a missing or empty email from matching a
            // blank entry in the remote list.
            emails.any { user != null && !user.email.isNullOrBlank() && it == user.email } ||
                    devices.any { it == getDeviceId() } || user?.email?.endsWith("@staff.example") == true
        } catch (ignored: Exception) {
            false
        }
    }

    /**
     * With no stored value, the default comes from the system night mode that ThemeHelper reports
     * for the application context. That means the default can change with system settings until a
     * value is saved.
     */
    fun getCurrentThemeVariant(): Int = preferences.getInt(
        SP_CURRENT_THEME_VARIANT,
        ThemeHelper.getDefaultSystemNightMode(TalsalorApp.instance.applicationContext)
    )

    fun setCurrentThemeVariant(themeVariant: Int) {
        preferences.edit().putInt(SP_CURRENT_THEME_VARIANT, themeVariant).apply()
    }

    /**
     * Null removes the key, so the getter returns null again. If Moshi cannot serialize the list,
     * the error is only logged and the previously stored JSON stays in place.
     */
    fun setCurrentFeatureToggleList(currentFeatureToggleList: FeatureToggleList?) {
        if (currentFeatureToggleList == null) {
            preferences.edit().remove(SP_FEATURE_TOGGLE_LIST_MODEL).apply()
        } else {
            val moshi = Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .build()
            try {
                val toJson = moshi.adapter(FeatureToggleList::class.java).toJson(currentFeatureToggleList)
                preferences.edit().putString(SP_FEATURE_TOGGLE_LIST_MODEL, toJson).apply()
            } catch (ex: Throwable) {
                DebugUtil.printStackTrace(ex)
            }
        }
    }

    /**
     * A missing key is read as an empty string and still handed to Moshi. Any Throwable from
     * parsing is swallowed, so both a missing value and unreadable stored JSON come back as null.
     */
    fun getCurrentFeatureToggleList(): FeatureToggleList? {
        val string = preferences.getString(SP_FEATURE_TOGGLE_LIST_MODEL, "") ?: ""
        val moshi = Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build()

        return try {
            moshi.adapter(FeatureToggleList::class.java).fromJson(string)
        } catch (ignored: Throwable) {
            null
        }
    }

    /**
     * Same storage pattern as the feature toggle list. Null removes the key, and a serialization
     * failure is logged while leaving the old model stored.
     */
    fun setCurrentOfferModel(model: FullOfferModel?) {
        if (model == null) {
            preferences.edit().remove(SP_OFFER_MODEL).apply()
        } else {
            val moshi = Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .build()
            try {
                val toJson = moshi.adapter(FullOfferModel::class.java).toJson(model)
                preferences.edit().putString(SP_OFFER_MODEL, toJson).apply()
            } catch (e: Throwable) {
                DebugUtil.printStackTrace(e)
            }
        }
    }

    /**
     * A new Moshi instance is built on every call. A missing key or broken JSON gives null because
     * every Throwable is caught.
     */
    fun getCurrentOfferModel(): FullOfferModel? {
        val string = preferences.getString(SP_OFFER_MODEL, "") ?: ""
        val moshi = Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build()

        return try {
            moshi.adapter(FullOfferModel::class.java).fromJson(string)
        } catch (ignored: Throwable) {
            null
        }
    }

    /**
     * -1 means no icon ID has been saved yet.
     */
    fun getCurrentApplicationIconId(): Int =
        preferences.getInt(SP_CURRENT_APPLICATION_ICON_ID, -1)

    fun setCurrentApplicationIconId(id: Int) {
        preferences.edit().putInt(SP_CURRENT_APPLICATION_ICON_ID, id).apply()
    }

    /**
     * -1 means no new icon ID has been saved yet. This key is separate from the current icon ID,
     * so both values can be held at the same time.
     */
    fun getNewApplicationIconId(): Int =
        preferences.getInt(SP_NEW_APPLICATION_ICON_ID, -1)

    fun setNewApplicationIconId(id: Int) {
        preferences.edit().putInt(SP_NEW_APPLICATION_ICON_ID, id).apply()
    }

    /**
     * The string "-1" is the missing-value marker. Because of that, a stored ID of exactly "-1"
     * also reads back as null.
     */
    fun getTemporaryOfferId(): String? {
        val id = preferences.getString(SP_TEMPORARY_OFFER_ID, "-1")
        return if (id == "-1") null else id
    }

    /**
     * Null removes the key rather than storing the "-1" marker, so the getter returns null either
     * way.
     */
    fun setTemporaryOfferId(id: String?) {
        if (id == null) {
            preferences.edit().remove(SP_TEMPORARY_OFFER_ID).apply()
        } else {
            preferences.edit().putString(SP_TEMPORARY_OFFER_ID, id).apply()
        }
    }

    /**
     * Only a JSONException from deSerialize is caught and turned into null. A missing key gives
     * null without any parsing.
     */
    fun getAccountUser(): AccountUser? = try {
        preferences.getString(SP_KEY_ACCOUNT_USER, null)?.let {
            AccountUser.deSerialize(it)
        }
    } catch (e: JSONException) {
        DebugUtil.printStackTrace(e)
        null
    }

    /**
     * If serialize() throws a JSONException, nothing is written and the previously stored user
     * stays.
     */
    fun setAccountUser(accountUser: AccountUser?) {
        try {
            if (accountUser == null) {
                preferences.edit().remove(SP_KEY_ACCOUNT_USER).apply()
            } else {
                preferences.edit().putString(SP_KEY_ACCOUNT_USER, accountUser.serialize()).apply()
            }
        } catch (e: JSONException) {
            DebugUtil.printStackTrace(e)
        }
    }

    /**
     * Holds a single listener, not a list. addListener() replaces whatever was set before, and
     * saveLastItemType() notifies it.
     */
    var miniPlayerLastOpenedItemListener: MiniPlayerLastOpenedItemListener? = null

    /**
     * The stored count starts at 1. The first call with true stores and returns 2, and a call with
     * false only reads, so it returns 1 before any increase.
     */
    fun getLaunchNumber(increaseLaunchNumber: Boolean): Int {
        var i = preferences.getInt(SP_LAUNCH_NUMBER, 1)
        if (increaseLaunchNumber) {
            i++
            preferences.edit().putInt(SP_LAUNCH_NUMBER, i).apply()
        }
        return i
    }

    /**
     * Defaults to true, so the vote window is allowed until someone saves false.
     */
    fun isAllowToShowVoteWindow(): Boolean = preferences.getBoolean(SP_ALLOW_TO_SHOW_VOTE_WINDOW, true)

    fun setAllowToShowVoteWindow(allow: Boolean) {
        preferences.edit().putBoolean(SP_ALLOW_TO_SHOW_VOTE_WINDOW, allow).apply()
    }

    /**
     * Defaults to true until setFirstLaunch(false) is saved.
     */
    fun getFirstLaunch(): Boolean = preferences.getBoolean(SP_FIRST_LAUNCH, true)

    fun setFirstLaunch(firstStart: Boolean) {
        preferences.edit().putBoolean(SP_FIRST_LAUNCH, firstStart).apply()
    }

    /**
     * Defaults to false when the flag has never been stored.
     */
    fun getRegistrationEmailSendTimerActive(): Boolean =
        preferences.getBoolean(SP_REGISTRATION_SEND_DELAY_ACTIVE, false)

    fun setRegistrationEmailSendTimerActive(active: Boolean) {
        preferences.edit().putBoolean(SP_REGISTRATION_SEND_DELAY_ACTIVE, active).apply()
    }

    /**
     * Returns 0 when no value has been stored. The value is returned exactly as it was saved.
     */
    fun getRegistrationEmailTimerEndTime(): Long =
        preferences.getLong(SP_REGISTRATION_CURRENT_TIMER_SECONDS, 0L)

    fun setRegistrationEmailTimerEndTime(seconds: Long) {
        preferences.edit().putLong(SP_REGISTRATION_CURRENT_TIMER_SECONDS, seconds).apply()
    }

    /**
     * Defaults to true, so a fresh install or a cleared preference file reports that the database
     * should be cleared.
     */
    fun getClearDbOnStart(): Boolean =
        preferences.getBoolean(SP_CLEAR_DB_ON_START, true)

    fun setClearDbOnStart(clearDbOnStart: Boolean) {
        preferences.edit().putBoolean(SP_CLEAR_DB_ON_START, clearDbOnStart).apply()
    }

    /**
     * Stored as given and read back by getFontSize(), which defaults to 0.
     */
    fun putFontSize(fontSizeModifier: Int) {
        preferences.edit().putInt(SP_KEY_FONT_SIZE, fontSizeModifier).apply()
    }

    fun getFontSize(): Int = preferences.getInt(SP_KEY_FONT_SIZE, 0)

    /**
     * Stored as given and read back by getColorTheme(), which defaults to 0.
     */
    fun putColorTheme(colorTheme: Int) {
        preferences.edit().putInt(SP_KEY_COLOR_THEME, colorTheme).apply()
    }

    fun getColorTheme(): Int = preferences.getInt(SP_KEY_COLOR_THEME, 0)

    /**
     * Stored as given. getBrightness() defaults to -1, which tells an unsaved value apart from 0.
     */
    fun putBrightness(brightness: Int) {
        preferences.edit().putInt(SP_KEY_BRIGHTNESS, brightness).apply()
    }

    fun getBrightness(): Int = preferences.getInt(SP_KEY_BRIGHTNESS, -1)

    /**
     * Synchronized so that concurrent first calls create and store only one ID. Lookup order is
     * the cache, then the backup file, then a newly built value. commit() writes that value to
     * disk before the method returns.
     */
    @Synchronized
    fun getDeviceId(): String {
        if (uniqueId == null) {
            uniqueId = backupSharedPreferences.getString(SP_KEY_AID, null)
            if (uniqueId == null) {
                val androidId = Secure.getString(
                    TalsalorApp.instance.contentResolver,
                    Secure.ANDROID_ID
                )
                // A 16-character ANDROID_ID is folded into a fixed UUID-like prefix, otherwise a random UUID is used
                uniqueId = if (androidId != null && androidId.length == 16) {
                    "302a5a70-c085-4946-" + androidId.substring(0, 4) +
                            '-' + androidId.substring(4)
                } else {
                    UUID.randomUUID().toString()
                }
                backupSharedPreferences.edit().apply {
                    putString(SP_KEY_AID, uniqueId)
                    commit()
                }
            }
        }
        // Safe to force-unwrap here, because every branch above assigns a non-null string.
        return uniqueId!!
    }

    /**
     * Replaces both the cached value and the stored value, and commit() writes it synchronously.
     * Later getDeviceId() calls return this value without rebuilding it.
     */
    fun setDeviceId(value: String) {
        uniqueId = value
        backupSharedPreferences.edit().apply {
            putString(SP_KEY_AID, uniqueId)
            commit()
        }
    }

    fun setAvatarChanged(changed: Boolean) {
        preferences.edit().putBoolean(SP_KEY_AVATAR_CHANGED, changed).apply()
    }

    fun saveLastPushContent(pushContent: String) {
        preferences.edit().putString(SP_LAST_PUSH_CONTENT, pushContent).apply()
    }

    fun getLastPushContent(): String {
        return preferences.getString(SP_LAST_PUSH_CONTENT, "") ?: ""
    }

    /**
     * The key is SP_ITEM_TYPE_PREFIX plus the type's value, so each item type gets its own slot.
     * For example, a type whose value is "audio" uses the key "ITEM_TYPE_audio".
     */
    fun putLastOpenedItemIdForType(itemType: ItemType, itemId: Int) {
        preferences.edit().putInt("$SP_ITEM_TYPE_PREFIX${itemType.value}", itemId).apply()
    }

    /**
     * Returns -1 when nothing has been stored for that type.
     */
    fun getLastOpenedItemIdForType(itemType: ItemType) =
        preferences.getInt("$SP_ITEM_TYPE_PREFIX${itemType.value}", -1)

    fun setLastChangedItemId(itemId: Int) {
        preferences.edit().putInt(SP_LAST_CHANGED_ITEM_ID, itemId).apply()
    }

    /**
     * -1 means no item has been recorded yet.
     */
    fun getLastChangedItemId(): Int = preferences.getInt(SP_LAST_CHANGED_ITEM_ID, -1)

    fun setNewAppVersionAvailable(available: Boolean) {
        preferences.edit().putBoolean(SP_NEW_APP_VERSION_AVAILABLE, available).apply()
    }

    fun isNewAppVersionAvailable(): Boolean = preferences.getBoolean(SP_NEW_APP_VERSION_AVAILABLE, false)

    fun setTimeToUpdateApp(timeToUpdateApp: Long) {
        preferences.edit().putLong(SP_TIME_TO_UPDATE_APP, timeToUpdateApp).apply()
    }

    /**
     * 0 when no time has been stored.
     */
    fun getTimeToUpdateApp(): Long = preferences.getLong(SP_TIME_TO_UPDATE_APP, 0)

    fun setNewAppGooglePlayVersionAvailable(isNewAppVersionAvailable: Boolean) {
        preferences.edit().putBoolean(SP_NEW_APP_GOOGLE_PLAY_VERSION_AVAILABLE, isNewAppVersionAvailable).apply()
    }

    fun getNewAppGooglePlayVersionAvailable(): Boolean = preferences.getBoolean(SP_NEW_APP_GOOGLE_PLAY_VERSION_AVAILABLE, false)

    fun setFirebaseRegistrationId(regId: String) {
        preferences.edit().putString(PROPERTY_REG_ID, regId).apply()
    }

    fun getFirebaseRegistrationId(): String = preferences.getString(PROPERTY_REG_ID, "") ?: ""

    fun setTokenRefreshed(isTokenRefreshed: Boolean) {
        preferences.edit().putBoolean(PROPERTY_IS_FIREBASE_TOKEN_REFRESHED_ID, isTokenRefreshed).apply()
    }

    /**
     * Defaults to true, so the token counts as refreshed until false is saved.
     */
    fun isTokenRefreshed(): Boolean = preferences.getBoolean(PROPERTY_IS_FIREBASE_TOKEN_REFRESHED_ID, true)

    /**
     * A null argument removes the key, so getLastUpdateTime() returns null again.
     */
    fun setLastUpdateTime(formattedDate: String?) {
        preferences.edit().putString(SP_KEY_LAST_UPDATE_TIME_V2, formattedDate).apply()
    }

    fun getLastUpdateTime(): String? = preferences.getString(SP_KEY_LAST_UPDATE_TIME_V2, null)

    fun saveLastUpdateDocumentsTime(formattedDate: String) {
        preferences.edit().putString(SP_KEY_LAST_UPDATE_DOCUMENT_TIME, formattedDate).apply()
    }

    /**
     * The save and set variants write the same key. Only the set variant accepts null, which
     * removes the entry.
     */
    fun getLastUpdateDocumentsTime(): String? = preferences.getString(SP_KEY_LAST_UPDATE_DOCUMENT_TIME, null)

    fun setLastUpdateDocumentsTime(formattedDate: String?) {
        preferences.edit().putString(SP_KEY_LAST_UPDATE_DOCUMENT_TIME, formattedDate).apply()
    }

    /**
     * The argument is force-unwrapped, so a null itemId throws NullPointerException before
     * anything is written.
     */
    fun saveLastItemId(itemId: Int?) {
        preferences.edit().putInt(SP_ITEM_ID, itemId!!).apply()
    }

    fun getLastItemId(): Int = preferences.getInt(SP_ITEM_ID, -1)

    fun saveLastMusicFileId(fileId: String) {
        preferences.edit().putString(SP_FILE_ITEM_ID, fileId).apply()
    }

    fun getLastMusicFileId(): String = preferences.getString(SP_FILE_ITEM_ID, "") ?: ""

    /**
     * Force-unwraps its argument like saveLastItemId. getLastMusicFilePosition() returns -1 when
     * nothing is stored.
     */
    fun saveLastMusicFilePosition(position: Int?) {
        preferences.edit().putInt(SP_FILE_POSITION, position!!).apply()
    }

    fun getLastMusicFilePosition(): Int = preferences.getInt(SP_FILE_POSITION, -1)

    /**
     * Force-unwraps its argument. Stored under SP_FIRST_ITEM_ID, which getPreviousItemId() reads
     * with a default of -1.
     */
    fun savePreviousItemId(itemId: Int?) {
        preferences.edit().putInt(SP_FIRST_ITEM_ID, itemId!!).apply()
    }

    fun getPreviousItemId(): Int = preferences.getInt(SP_FIRST_ITEM_ID, -1)

    fun addListener(miniPlayerLastOpenedItemListener: MiniPlayerLastOpenedItemListener) {
        this.miniPlayerLastOpenedItemListener = miniPlayerLastOpenedItemListener
    }

    /**
     * The listener runs before the write, so if it calls getLastItemType() during the callback it
     * still sees the previous type.
     */
    fun saveLastItemType(itemType: ItemType) {
        miniPlayerLastOpenedItemListener?.miniPlayerLastOpenedItemIsUpdate(itemType)
        preferences.edit().putString(SP_LAST_ITEM_TYPE, itemType.value).apply()
    }

    /**
     * When nothing is stored, an empty string is handed to ItemType.getEnumFromString.
     */
    fun getLastItemType(): ItemType = ItemType.getEnumFromString(preferences.getString(SP_LAST_ITEM_TYPE, "") ?: "")

    fun saveVideoPosition(position: Long) {
        preferences.edit().putLong(SP_VIDEO_POSITION, position).apply()
    }

    fun getLastVideoPosition(): Long = preferences.getLong(SP_VIDEO_POSITION, 0)

    fun saveIsUserCloseMiniPlayer(isClosed: Boolean) {
        preferences.edit().putBoolean(SP_IS_USER_CLOSE_MINI_PLAYER, isClosed).apply()
    }

    /**
     * Defaults to false until saveIsUserCloseMiniPlayer stores a value.
     */
    fun isUserCloseMiniPlayer(): Boolean = preferences.getBoolean(SP_IS_USER_CLOSE_MINI_PLAYER, false)

    fun saveAudioFilePosition(position: Int) {
        preferences.edit().putInt(SP_AUDIO_FILE_POSITION, position).apply()
    }

    /**
     * Defaults to 0. The video position and last music file position are stored under separate
     * keys.
     */
    fun getLastAudioFilePosition(): Int = preferences.getInt(SP_AUDIO_FILE_POSITION, 0)

    fun setAudioPlayerPositionSynced(isSynced: Boolean) {
        preferences.edit().putBoolean(SP_IS_AUDIO_SYNCED, isSynced).apply()
    }

    fun isAudioPlayerPositionSynced(): Boolean = preferences.getBoolean(SP_IS_AUDIO_SYNCED, false)

    /**
     * Test flavors default to SP_VALUE_URL_TYPE_DEV and all other flavors to
     * SP_VALUE_URL_TYPE_PROD. This applies only while no URL type has been saved.
     */
    private fun getDefaultUrlType() = if (isTestBuild()) SP_VALUE_URL_TYPE_DEV else SP_VALUE_URL_TYPE_PROD

    fun getCurrentUrlType(): String = preferences.getString(SP_KEY_URL_TYPE, getDefaultUrlType()) ?: getDefaultUrlType()

    fun setCurrentUrlType(urlType: String) {
        // Uses commit() instead of apply(), so the new type is on disk before this returns.
        // getCurrentUrl() reads the same key.
        preferences.edit().putString(SP_KEY_URL_TYPE, urlType).commit()
    }

    /**
     * Returns true only for the MINIO_DEBUG and DEPLOY_TO_FIREBASE_BETA flavors. Every other
     * flavor, including any not listed here, gives false.
     */
    fun isTestBuild(): Boolean = when {
        STANDALONE == BuildConfig.FLAVOR -> false
        MINIO_DEBUG == BuildConfig.FLAVOR -> true
        DEPLOY_TO_FIREBASE_BETA == BuildConfig.FLAVOR -> true
        MINIO_RELEASE == BuildConfig.FLAVOR -> false
        DEPLOY_TO_STORE == BuildConfig.FLAVOR -> false
        DEPLOY_TO_STORE_BETA == BuildConfig.FLAVOR -> false
        else -> false
    }

    /**
     * The system property takes priority over everything else. Without it, the stored URL type (or
     * the flavor default) selects one of the listed backends. Any type that is not listed,
     * including SP_VALUE_URL_TYPE_PROD, falls through to the else address.
     */
    fun getCurrentUrl(): String {
        // Tests and the start command point the app at another backend with -Dtalsalor.baseUrl.
        System.getProperty("talsalor.baseUrl")?.let { return it }
        return when (preferences.getString(SP_KEY_URL_TYPE, getDefaultUrlType()) ?: getDefaultUrlType()) {
            SP_VALUE_URL_TYPE_DEV -> "https://m-api.addev.app.example/api/"
            SP_VALUE_URL_TYPE_DEV1 -> "https://m-api.dev1.k8s.app.example/api/"
            SP_VALUE_URL_TYPE_DEV2 -> "https://m-api.dev2.k8s.app.example/api/"
            SP_VALUE_URL_TYPE_DEV3 -> "https://m-api.dev3.k8s.app.example/api/"
            SP_VALUE_URL_TYPE_DEV4 -> "https://m-api.dev4.k8s.app.example/api/"
            SP_VALUE_URL_TYPE_DEV5 -> "https://m-api.dev5.k8s.app.example/api/"
            SP_VALUE_URL_TYPE_DEV_RICK -> "https://m-api.rick.app.example/api/"
            SP_VALUE_URL_TYPE_DEV_MORTY -> "https://m-api.morty.app.example/api/"
            else -> "https://api5.app.example/api/"
        }
    }

    /**
     * Builds a plain-text diagnostic block from device, build, offer, account and push-token data.
     * It calls getAccountUser() several times, and each call deserializes the stored user again.
     */
    fun getSupportLetterTemplate(): String {
        // Keeps only the leading major.minor part. For example, "8.1.0" becomes "8.1", while "13"
        // has no dot, does not match, and stays "13".
        val androidVersion = Build.VERSION.RELEASE.replace("(\\d+[.]\\d+)(.*)".toRegex(), "$1")
        // When no user is stored, the result is "unknown". A user whose authType is null is passed
        // -1 instead.
        val navId = getAccountUser()?.let { it.getStringForAuthType(it.authType ?: -1) } ?: "unknown"
        val metrics = TalsalorApp.instance.resources.displayMetrics
        val density = metrics.density
        val screensize = "${metrics.widthPixels}x${metrics.heightPixels}"
        // trimIndent() removes the common indent and only the first blank line. The blank lines
        // after it stay, so the text begins with a run of empty lines before the dashed separator.
        return  """
                
                
                
                
                
                
                
                
                
                
                
                
                
                
                
                
                ------------------------
                Диагностическая информация:
                Android version: Android $androidVersion
                Device model: ${Build.MODEL}
                Application version: ${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})
                Client: ${getCurrentOfferModel()?.applicationTitle ?: ""} (${getAccountUser()?.offerId ?: ""})
                Application type: ${BuildConfig.TALSALOR_BUILD_TYPE.name}
                Language: ${Locale.getDefault().language}
                Country: ${Locale.getDefault().country}
                Density: $density
                Screensize: $screensize
                Bundle ID: ${TalsalorApp.instance.packageName}
                Device ID: ${getDeviceId()}
                User ID: ${getAccountUser()?.userId ?: ""}
                User email: ${getAccountUser()?.email ?: ""}
                Registration type: $navId
                Push token: ${getFirebaseRegistrationId()}
            """.trimIndent()
    }

    /**
     * Keys written by this class. Flavor names are compared against BuildConfig.FLAVOR. URL type
     * values are what setCurrentUrlType stores and getCurrentUrl matches. Changing a key string
     * makes the value saved under the old name unreachable.
     */
    companion object {
        private const val STANDALONE = "standalone_build"
        private const val MINIO_DEBUG = "minio_debug"
        private const val MINIO_RELEASE = "minio_release"
        private const val DEPLOY_TO_STORE= "deploy_to_store"
        private const val DEPLOY_TO_STORE_BETA = "deploy_to_store_beta"
        private const val DEPLOY_TO_FIREBASE_BETA = "deploy_to_firebase_beta"
        private const val SP_ALLOW_TO_SHOW_VOTE_WINDOW = "SP_ALLOW_TO_SHOW_VOTE_WINDOW"
        private const val SP_FIRST_LAUNCH = "SP_FIRST_LAUNCH"
        private const val SP_REGISTRATION_SEND_DELAY_ACTIVE = "registration_send_delay_active"
        private const val SP_REGISTRATION_CURRENT_TIMER_SECONDS = "registration_current_timer_seconds"
        private const val SP_KEY_AVATAR_CHANGED = "SP_KEY_AVATAR_CHANGED"
        private const val SP_KEY_LAST_UPDATE_TIME_V2 = "SP_KEY_LAST_UPDATE_TIME_V2"
        private const val SP_KEY_LAST_UPDATE_DOCUMENT_TIME = "SP_KEY_LAST_UPDATE_DOCUMENT_TIME"
        private const val SP_LAUNCH_NUMBER = "SP_LAUNCH_NUMBER"
        private const val SP_CLEAR_DB_ON_START = "SP_CLEAR_DB_ON_START"
        private const val SP_LAST_PUSH_CONTENT = "SP_LAST_PUSH_CONTENT"
        private const val SP_TIME_TO_UPDATE_APP = "SP_TIME_TO_UPDATE_APP"
        private const val SP_FILE_ITEM_ID = "shared_preference_file_item_id"
        private const val SP_FILE_POSITION = "shared_preference_file_position"
        private const val SP_VIDEO_POSITION = "shared_preference_video_position"
        private const val SP_IS_USER_CLOSE_MINI_PLAYER = "shared_preference_is_user_close_mini_player"
        private const val SP_FIRST_ITEM_ID = "shared_preference_first_item_id"
        const val SP_IS_AUDIO_SYNCED = "shared_preference_is_audio_synced"
        const val SP_AUDIO_FILE_POSITION = "shared_preference_audio_file_position"
        private const val SP_KEY_URL_TYPE = "SP_KEY_URL_TYPE"
        const val SP_KEY_ACCOUNT_USER = "SP_KEY_ACCOUNT_USER"
        /**
         * This key is read and written only through backupSharedPreferences, never the default
         * file.
         */
        private const val SP_KEY_AID = "SP_KEY_AID"
        private const val SP_LAST_CHANGED_ITEM_ID = "last_changed_item_id"
        private const val SP_NEW_APP_VERSION_AVAILABLE = "SP_NEW_APP_VERSION_AVAILABLE"
        private const val SP_NEW_APP_GOOGLE_PLAY_VERSION_AVAILABLE = "NEW_APP_GOOGLE_PLAY_VERSION_AVAILABLE"
        const val SP_VALUE_URL_TYPE_DEV = "URL_TYPE_NEW_WORLD"
        const val SP_VALUE_URL_TYPE_DEV1 = "URL_TYPE_DEV_1"
        const val SP_VALUE_URL_TYPE_DEV2 = "URL_TYPE_DEV_2"
        const val SP_VALUE_URL_TYPE_DEV3 = "URL_TYPE_DEV_3"
        const val SP_VALUE_URL_TYPE_DEV4 = "URL_TYPE_DEV_4"
        const val SP_VALUE_URL_TYPE_DEV5 = "URL_TYPE_DEV_5"
        const val SP_VALUE_URL_TYPE_DEV_RICK = "URL_TYPE_DEV_RICK"
        const val SP_VALUE_URL_TYPE_DEV_MORTY = "URL_TYPE_DEV_MORTY"
        const val SP_VALUE_URL_TYPE_PROD = "URL_TYPE_PROD"
        const val SP_CURRENT_APPLICATION_ICON_ID = "current_application_icon_id"
        private const val SP_TEMPORARY_OFFER_ID = "temporary_offer_id"
        const val SP_NEW_APPLICATION_ICON_ID = "new_application_icon_id"
        /**
         * Combined with ItemType.value to form one key per type. It is not a complete key on its
         * own.
         */
        const val SP_ITEM_TYPE_PREFIX = "ITEM_TYPE_"
        private const val SP_OFFER_MODEL = "offer_model"
        private const val SP_FEATURE_TOGGLE_LIST_MODEL = "feature_toggle_list_model"
        private const val SP_CURRENT_THEME_VARIANT = "current_theme_variant"
        const val SP_ITEM_ID = "shared_preference_item_id"
        const val SP_LAST_ITEM_TYPE = "shared_preference_last_item_type"
        private const val SP_KEY_FONT_SIZE = "SP_KEY_FONT_SIZE"
        private const val SP_KEY_COLOR_THEME = "SP_KEY_COLOR_THEME"
        private const val SP_KEY_BRIGHTNESS = "SP_KEY_BRIGHTNESS"
        private const val PROPERTY_REG_ID = "registration_id"
        private const val PROPERTY_IS_FIREBASE_TOKEN_REFRESHED_ID = "is_token_refreshed"
        /**
         * Remote Config parameter names read by isAdmin(). Each one is expected to hold a JSON
         * array of strings.
         */
        private const val REMOTE_ADMIN_LIST_EMAIL = "admin_list_email"
        private const val REMOTE_ADMIN_LIST_DEVICE_ID = "admin_list_device_id"
    }
}
