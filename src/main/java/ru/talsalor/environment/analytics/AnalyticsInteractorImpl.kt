/*
 * Fans app analytics out to a list of listeners. Each public method maps a user action or screen
 * to an AppEvents value, builds a parameter map, and passes both to logEvent, which returns a
 * Completable. Nothing reaches the listeners until a caller subscribes. Then each listener is
 * called in list order on an io scheduler thread, and any error becomes plain completion, so the
 * returned Completable completes instead of failing. The init block fills the listener list with
 * two built-in listeners. Three methods also call Carrot directly, and that call runs as soon as
 * the method is invoked, not on subscription.
 */
package ru.talsalor.environment.analytics

import android.content.Context
import io.jaldafen.android.Carrot
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.kotlin.toObservable
import io.reactivex.rxjava3.schedulers.Schedulers
import ru.talsalor.domain.common.ContentType
import ru.talsalor.domain.interactors.interfaces.AnalyticsInteractor
import ru.talsalor.domain.interactors.interfaces.AnalyticsInteractor.AnalyticEventListener
import ru.talsalor.environment.Settings
import ru.talsalor.environment.offer.interfaces.SingleCorporateOfferDetails

/**
 * context and singleCorporateOfferDetails are not kept as properties. They are only passed to the
 * two listeners built in init, while settings stays available for the identity read in
 * onShowcaseStarted.
 */
class AnalyticsInteractorImpl(
    context: Context,
    val settings: Settings,
    singleCorporateOfferDetails: SingleCorporateOfferDetails
) : AnalyticsInteractor {
    /**
     * This list is shared by logEvent and identify, and its order is the order in which listeners
     * are called. Each returned Completable iterates this same list object when subscribed, so a
     * listener added before subscription is included.
     */
    @Volatile
    private var listeners: ArrayList<AnalyticEventListener>
    override fun registerForEvents(listener: AnalyticEventListener) {
        // The check uses equals on the listener, so registering the same listener twice adds
        // nothing and the listener still gets each event once.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    //----------------------Authentication events----------------------//
    override fun onRegistrationSuccessEvent(login: String): Completable {
        // Events without parameters use logEvent's default, a fresh empty HashMap built for every
        // call.
        return logEvent(AppEvents.REGISTER_SUCCESS)
    }

    override fun onRegistrationButtonTappedAtLoginScreen(): Completable {
        return logEvent(AppEvents.REGISTRATION_BUTTON_TAPPED_FROM_LOGIN)
    }

    override fun onRegistrationButtonTappedAtRegistrationScreen(): Completable {
        return logEvent(AppEvents.REGISTRATION_BUTTON_TAPPED_FROM_REGISTRATION)
    }

    override fun onForgotPasswordTapped(): Completable {
        return logEvent(AppEvents.RECOVERY_FORGOT_PASSWORD_TAPPED)
    }

    override fun onResetPasswordTapped(): Completable {
        return logEvent(AppEvents.RECOVERY_RESET_PASSWORD_TAPPED)
    }

    override fun onChangePasswordTapped(): Completable {
        return logEvent(AppEvents.RECOVERY_CHANGE_PASSWORD_TAPPED)
    }

    override fun onChangePasswordSuccess(): Completable {
        return logEvent(AppEvents.RECOVERY_CHANGE_PASSWORD_SUCCESS)
    }

    //----------------------Authentication events----------------------//
    override fun onShowcaseStarted(): Completable {
        // The Carrot call is guarded by isInit and runs immediately when this method is invoked,
        // even if the returned Completable is never subscribed.
        if (Carrot.isInit()) {
            Carrot.trackEvent("location", "{ \"location\" : \"showcase\"}")
        }
        // The email is read from settings when the method is called, not at subscription. andThen
        // starts the showcase event only after identify has completed for every listener. Because
        // identify turns errors into completion, the event is still logged when a listener fails
        // to identify.
        return identify(settings.accountUser?.email)
            .andThen(logEvent(AppEvents.SHOWCASE_STARTED))
    }

    //----------------------Item actions events----------------------//
    override fun onAddToWishlistButtonClicked(
        itemId: Int, itemType: String, itemName: String
    ): Completable {
       // The Carrot payload is built by string interpolation. For example, itemId 42 produces {
       // "itemID" : 42}, with the number left unquoted.
       if (Carrot.isInit()) {
           Carrot.trackEvent(
               AppEvents.ITEM_ADD_TO_WISHLIST_BUTTON_CLICKED.value,
               "{ \"itemID\" : ${itemId}}"
           )
       }
        // The listener map carries three keys: itemID as an Int and itemType and itemName as
        // Strings. The download, read and listen events below use the same shape but make no
        // Carrot call.
        return logEvent(
            eventName = AppEvents.ITEM_ADD_TO_WISHLIST_BUTTON_CLICKED, params = hashMapOf(
                "itemID" to itemId, "itemType" to itemType, "itemName" to itemName
            )
        )
    }

    override fun onDownloadButtonClicked(
        itemId: Int, itemType: String, itemName: String
    ): Completable {
        return logEvent(
            eventName = AppEvents.ITEM_DOWNLOAD_BUTTON_CLICKED, params = hashMapOf(
                "itemID" to itemId, "itemType" to itemType, "itemName" to itemName
            )
        )
    }

    override fun onReadBookButtonClicked(
        itemId: Int, itemType: String, itemName: String
    ): Completable {
        return logEvent(
            eventName = AppEvents.ITEM_READ_BOOK_BUTTON_CLICKED, params = hashMapOf(
                "itemID" to itemId, "itemType" to itemType, "itemName" to itemName
            )
        )
    }

    override fun onListenBookButtonClicked(
        itemId: Int, itemType: String, itemName: String
    ): Completable {
        return logEvent(
            eventName = AppEvents.ITEM_LISTEN_BOOK_BUTTON_CLICKED, params = hashMapOf(
                "itemID" to itemId, "itemType" to itemType, "itemName" to itemName
            )
        )
    }

    override fun onStartCourseButtonClicked(from: CourseStartClick): Completable {
        // The when expression yields a single Pair, so the map has exactly one "from" key. For
        // example, FIRST_TIME gives {"from" to "startLearning"} and CONTINUE gives {"from" to
        // "continueLearning"}.
        return logEvent(eventName = AppEvents.COURSE_START_BUTTON_CLICKED, params = hashMapOf(
            when (from) {
                CourseStartClick.FROM_VIDEO -> "from" to "videoList"
                CourseStartClick.FIRST_TIME -> "from" to "startLearning"
                CourseStartClick.CONTINUE -> "from" to "continueLearning"
            }
        )
        )
    }

    override fun onCoursePlayerAction(
        position: String,
        action: CoursePlayerAction
    ): Completable {
        // The explicit <String, Any> type is needed. Both values are Strings, so inference would
        // give HashMap<String, String>, and since HashMap is invariant that could not be passed to
        // logEvent's HashMap<String, Any> parameter.
        val params = hashMapOf<String, Any>(
            "videoPosition" to position, when (action) {
                CoursePlayerAction.PLAY -> "action" to "play"
                CoursePlayerAction.PAUSE -> "action" to "pause"
                CoursePlayerAction.EXIT -> "action" to "exit"
                CoursePlayerAction.AUTOPLAY -> "action" to "autoplay"
            }
        )

        // The action text is read back from params, so the Carrot payload always agrees with the
        // listener map. For example, PAUSE produces { "action" : "pause" }. videoPosition goes
        // only to the listeners.
        if (Carrot.isInit()) {
            Carrot.trackEvent(
                AppEvents.COURSE_PLAYER_USAGE_ACTION.value,
                "{ \"action\" : \"${params["action"]}\" }"
            )
        }

        return logEvent(eventName = AppEvents.COURSE_PLAYER_USAGE_ACTION, params = params)
    }

    //----------------------Support messages----------------------//
    override fun onSupportClick(from: SupportClick, rating: Int?): Completable {
        // Only the FROM_VOTE branch attaches a parameter. The rating is sent as text, for example
        // 4 becomes "4", and a null rating becomes an empty string. The else branch returns an
        // already completed Completable and logs nothing.
        return when (from) {
            SupportClick.FROM_AUTHORIZATION -> logEvent(AppEvents.SUPPORT_CLICK_FROM_AUTHORIZATION)
            SupportClick.FROM_REGISTRATION -> logEvent(AppEvents.SUPPORT_CLICK_FROM_REGISTRATION)
            SupportClick.FROM_PASSWORD_RECOVERY -> logEvent(AppEvents.SUPPORT_CLICK_FROM_PASSWORD_RECOVERY)
            SupportClick.FROM_PROFILE -> logEvent(AppEvents.SUPPORT_CLICK_FROM_PROFILE)
            SupportClick.FROM_VOTE -> logEvent(
                eventName = AppEvents.SUPPORT_CLICK_FROM_VOTE,
                params = hashMapOf("rating" to (rating?.toString() ?: ""))
            )
            else -> Completable.complete()
        }
    }

    override fun onSendMessageSupportClick(from: SupportClick): Completable {
        // This when has no else branch. Because it is used as an expression, adding a SupportClick
        // value will not compile until it gets a matching event here.
        return when (from) {
            SupportClick.FROM_AUTHORIZATION -> logEvent(AppEvents.SUPPORT_SEND_MESSAGE_FROM_AUTHORIZATION)
            SupportClick.FROM_REGISTRATION -> logEvent(AppEvents.SUPPORT_SEND_MESSAGE_FROM_REGISTRATION)
            SupportClick.FROM_PASSWORD_RECOVERY -> logEvent(AppEvents.SUPPORT_SEND_MESSAGE_FROM_PASSWORD_RECOVERY)
            SupportClick.FROM_PROFILE -> logEvent(AppEvents.SUPPORT_SEND_MESSAGE_FROM_PROFILE)
            SupportClick.FROM_VOTE -> logEvent(AppEvents.SUPPORT_SEND_MESSAGE_FROM_VOTE_WINDOW)
        }
    }

    override fun onSuccessLogin(): Completable {
        return logEvent(AppEvents.SHOWCASE_AFTER_AUTHORIZATION)
    }

    //----------------------Categories events----------------------//
    override fun onCategoryClick(
        from: CategoryClick,
        id: Int
    ): Completable {
        // Both branches share one map holding the Int category_id. Only the event name depends on
        // where the click came from, for example FROM_BANNER with id 7 sends category_id 7 under
        // the banner event.
        val params = hashMapOf<String, Any>("category_id" to id)
        return when (from) {
            CategoryClick.FROM_BANNER -> logEvent(
                eventName = AppEvents.CATEGORY_CLICK_FROM_BANNER, params
            )
            CategoryClick.FROM_CATALOG -> logEvent(
                eventName = AppEvents.CATEGORY_CLICK_FROM_CATALOG, params
            )
        }
    }

    //----------------------Games events----------------------//
    override fun onGameClickedInShowcaseSlider(
        gameUrl: String, offerId: Int, userId: String
    ): Completable {
        // Every game event carries the same three keys: itemURL, offerID as an Int, and userID.
        // Only the AppEvents value differs between the four game methods.
        return logEvent(
            eventName = AppEvents.GAME_CLICKED_IN_SHOWCASE_SLIDER, params = hashMapOf(
                "itemURL" to gameUrl, "offerID" to offerId, "userID" to userId
            )
        )
    }

    override fun onGamePageOpened(
        gameUrl: String, offerId: Int, userId: String
    ): Completable {
        return logEvent(
            eventName = AppEvents.GAME_PAGE_OPENED, params = hashMapOf(
                "itemURL" to gameUrl, "offerID" to offerId, "userID" to userId
            )
        )
    }

    override fun onCloseGameButtonClicked(
        gameUrl: String, offerId: Int, userId: String
    ): Completable {
        return logEvent(
            eventName = AppEvents.GAME_CLOSE_BUTTON_CLICKED, params = hashMapOf(
                "itemURL" to gameUrl, "offerID" to offerId, "userID" to userId
            )
        )
    }

    override fun onSpendFifteenSecondsInGame(
        gameUrl: String, offerId: Int, userId: String
    ): Completable {
        return logEvent(
            eventName = AppEvents.GAME_SPEND_FIFTEEN_SECONDS_IN_GAME, params = hashMapOf(
                "itemURL" to gameUrl, "offerID" to offerId, "userID" to userId
            )
        )
    }
    //----------------------Games events----------------------//

    //----------------------Test events----------------------//
    override fun onTestClickedInShowcaseSlider(
        testId: Int, offerId: Int, userId: String
    ): Completable {
        // The test events share the keys testID, offerID and userID. onUserGetTestResults adds an
        // Int score, and onItemClickedInTestResultSlider adds itemID.
        return logEvent(
            eventName = AppEvents.TEST_CLICKED_IN_SHOWCASE_SLIDER, params = hashMapOf(
                "testID" to testId, "offerID" to offerId, "userID" to userId
            )
        )
    }

    override fun onTestStarted(
        testId: Int, offerId: Int, userId: String
    ): Completable {
        return logEvent(
            eventName = AppEvents.TEST_STARTED, params = hashMapOf(
                "testID" to testId, "offerID" to offerId, "userID" to userId
            )
        )
    }

    override fun onUserViewedTestQuestion(
        testId: Int, offerId: Int, userId: String
    ): Completable {
        return logEvent(
            eventName = AppEvents.USER_VIEWED_TEST_QUESTION, params = hashMapOf(
                "testID" to testId, "offerID" to offerId, "userID" to userId
            )
        )
    }

    override fun onUserGetTestResults(
        testId: Int, offerId: Int, userId: String, score: Int
    ): Completable {
        return logEvent(
            eventName = AppEvents.USER_GET_TEST_RESULTS, params = hashMapOf(
                "testID" to testId, "offerID" to offerId, "userID" to userId, "score" to score
            )
        )
    }

    override fun onItemClickedInTestResultSlider(
        testId: Int, itemId: Int, offerId: Int, userId: String
    ): Completable {
        return logEvent(
            eventName = AppEvents.ITEM_CLICKED_IN_TEST_RESULT_SLIDER, params = hashMapOf(
                "testID" to testId, "itemID" to itemId, "offerID" to offerId, "userID" to userId
            )
        )
    }
    //----------------------Test events----------------------//

    //----------------------Auth errors events----------------------//
    override fun onAuthError(
        errorCode: Int,
        errorMessage: String,
        type: AnalyticErrorType
    ): Completable {
        // One map holds the error code and message and is reused by every branch. The error type
        // only selects which of the three error events is logged.
        val params = hashMapOf<String, Any>("http\u0421ode" to errorCode, "message" to errorMessage)
        return when (type) {
            AnalyticErrorType.LOGIN -> logEvent(AppEvents.ERROR_LOGIN, params)
            AnalyticErrorType.REGISTRATION -> logEvent(AppEvents.ERROR_REGISTRATION, params)
            AnalyticErrorType.PASSWORD_RECOVERY -> logEvent(
                eventName = AppEvents.ERROR_PASSWORD_RECOVERY, params
            )
        }
    }
    //----------------------Auth errors events----------------------//

    //----------------------Auth page shown events----------------------//
    override fun onAuthFirstScreenShown(): Completable {
        // The auth, registration and password recovery screen events below each map one screen to
        // one AppEvents value and send no parameters.
        return logEvent(AppEvents.AUTH_FIRST_SCREEN)
    }

    override fun onAuthSelectLoginMethodScreenShown(): Completable {
        return logEvent(AppEvents.AUTH_SELECT_LOGIN_METHOD_SCREEN)
    }

    override fun onAuthEnterPasswordScreenShown(): Completable {
        return logEvent(AppEvents.AUTH_ENTER_PASSWORD_SCREEN)
    }

    override fun onAuthByPasswordOffersListScreenShown(): Completable {
        return logEvent(AppEvents.AUTH_BY_PASS_OFFERS_LIST_SCREEN)
    }

    override fun onAuthByMagicLinkOffersListScreenShown(): Completable {
        return logEvent(AppEvents.AUTH_BY_MAGIC_OFFERS_LIST_SCREEN)
    }

    override fun onAuthByMagicLinkCheckEmailScreenShown(): Completable {
        return logEvent(AppEvents.AUTH_BY_MAGIC_CHECK_EMAIL_SCREEN)
    }

    override fun onAuthEmailConformationScreenShown(): Completable {
        return logEvent(AppEvents.AUTH_CONFIRMATION_MESSAGE_SCREEN)
    }

    //----------------------Registration page shown events----------------------//
    override fun onRegistrationChooseMethodScreenShown(): Completable {
        return logEvent(AppEvents.REGISTRATION_CHOOSE_METHOD_SCREEN)
    }

    override fun onRegistrationChooseMethodHelpScreenShown(): Completable {
        return logEvent(AppEvents.REGISTRATION_CHOOSE_METHOD_HELP_SCREEN)
    }

    override fun onRegistrationNoAccountsAvailableHelpScreenShown(): Completable {
        return logEvent(AppEvents.REGISTRATION_NO_ACCOUNTS_HELP_SCREEN)
    }

    override fun onRegistrationNoAccountsAvailableHelpSupportClick(): Completable {
        return logEvent(AppEvents.REGISTRATION_NO_ACCOUNTS_HELP_SUPPORT_CLICKED)
    }

    override fun onRegistrationCodeIncorrectHelpScreenShown(): Completable {
        return logEvent(AppEvents.REGISTRATION_BY_CODE_INCORRECT_CODE_HELP_SCREEN)
    }

    override fun onRegistrationCodeIncorrectHelpSupportClick(): Completable {
        return logEvent(AppEvents.REGISTRATION_BY_CODE_INCORRECT_CODE_HELP_SUPPORT_CLICKED)
    }

    override fun onRegistrationByEmailEnterEmailScreenShown(): Completable {
        return logEvent(AppEvents.REGISTRATION_BY_EMAIL_ENTER_EMAIL_SCREEN)
    }

    override fun onRegistrationByEmailEnterPasswordScreenShown(): Completable {
        return logEvent(AppEvents.REGISTRATION_BY_EMAIL_ENTER_PASSWORD_SCREEN)
    }

    override fun onRegistrationByEmailOffersListScreenShown(): Completable {
        return logEvent(AppEvents.REGISTRATION_BY_EMAIL_OFFERS_LIST_SCREEN)
    }

    override fun onRegistrationByEmailEmailConformationScreenShown(): Completable {
        return logEvent(AppEvents.REGISTRATION_BY_EMAIL_CONFIRMATION_MESSAGE_SCREEN)
    }

    override fun onRegistrationByCodeEnterCodeScreenShown(): Completable {
        return logEvent(AppEvents.REGISTRATION_BY_CODE_ENTER_CODE_SCREEN)
    }

    override fun onRegistrationByCodeEnterEmailScreenShown(): Completable {
        return logEvent(AppEvents.REGISTRATION_BY_CODE_ENTER_EMAIL_SCREEN)
    }

    override fun onRegistrationByCodeEnterPasswordScreenShown(): Completable {
        return logEvent(AppEvents.REGISTRATION_BY_CODE_ENTER_PASSWORD_SCREEN)
    }

    override fun onRegistrationByCodeEmailConformationScreenShown(): Completable {
        return logEvent(AppEvents.REGISTRATION_BY_CODE_CONFIRMATION_MESSAGE_SCREEN)
    }

    //----------------------Password recovery page shown events----------------------//
    override fun onPasswordRecoveryOffersListScreenShown(): Completable {
        return logEvent(AppEvents.PASSWORD_RECOVERY_OFFERS_LIST_SCREEN)
    }

    override fun onPasswordRecoveryUserEmailScreenShown(): Completable {
        return logEvent(AppEvents.PASSWORD_RECOVERY_ENTER_EMAIL_SCREEN)
    }

    override fun onPasswordRecoveryNewPasswordScreenShown(): Completable {
        return logEvent(AppEvents.PASSWORD_RECOVERY_ENTER_PASSWORD_SCREEN)
    }

    override fun onPasswordRecoveryCheckEmailScreenShown(): Completable {
        return logEvent(AppEvents.PASSWORD_RECOVERY_CHECK_EMAIL_SCREEN)
    }

    //----------------------Item card shown event----------------------//
    override fun onItemCardShown(
        itemId: Int,
        itemType: String,
        itemSubType: String,
        offerId: Int,
        userId: String
    ): Completable {
        // Five keys describe the shown item. onItemRelatedTypeClicked sends the same five keys
        // under its own event.
        return logEvent(
            eventName = AppEvents.ITEM_CARD_SHOWN, params = hashMapOf(
                "userID" to userId,
                "offerID" to offerId,
                "itemID" to itemId,
                "itemType" to itemType,
                "itemSubType" to itemSubType
            )
        )
    }

    override fun onItemShareClicked(
        itemId: Int?, offerId: Int, userId: String, categoryId: Int?, contentType: ContentType?
    ): Completable {
        // The map is typed <String, Any> up front because Int values are added conditionally
        // below. It starts with only the two keys that are always present.
        val params = hashMapOf<String, Any>(
            "userID" to userId, "offerID" to offerId
        )

        // itemID is added only when the caller gives one. A null itemId leaves the key out instead
        // of sending a null value.
        itemId?.let { params["itemID"] = it }

        // Only two content types add a section key: NEW_BOOKS maps to "latest" and
        // MOST_READABLE_BOOKS maps to "popular". Any other type, or null, adds nothing. For
        // example, itemId null, categoryId 7 and NEW_BOOKS give userID, offerID, section "latest"
        // and category_id 7.
        when (contentType) {
            ContentType.NEW_BOOKS -> params["section"] = "latest"
            ContentType.MOST_READABLE_BOOKS -> params["section"] = "popular"
            else -> {}
        }

        categoryId?.let { params["category_id"] = it }
        return logEvent(eventName = AppEvents.ITEM_SHARE_CLICKED, params = params)
    }

    override fun onItemRelatedTypeClicked(
        itemId: Int,
        itemType: String,
        itemSubType: String,
        offerId: Int,
        userId: String
    ): Completable {
        return logEvent(
            eventName = AppEvents.ITEM_RELATED_TYPE_CLICKED, params = hashMapOf(
                "userID" to userId,
                "offerID" to offerId,
                "itemID" to itemId,
                "itemType" to itemType,
                "itemSubType" to itemSubType
            )
        )
    }

    //----------------------Private section----------------------//

    private fun rot13(input: String?): String {
        val builder = StringBuilder()
        for (i in input!!.indices) {
            var c = input[i].code
            if (c in 97..109 || c in 65..77) {
                c += 13
            } else if (c in 110..122 || c in 78..90) {
                c -= 13
            }
            builder.append(c.toChar())
        }
        return builder.toString()
    }

    // Sends the event to every listener; a failing listener is ignored
    private fun logEvent(
        eventName: AppEvents, params: HashMap<String, Any> = HashMap()
    ): Completable {
        // Building the chain only captures the list. Iteration starts on an io thread once a
        // caller subscribes. flatMapCompletable calls each listener's fromCallable synchronously
        // as it is emitted, so listeners run one after another in list order. The inner
        // onErrorComplete lets the other listeners still run when one throws.
        return listeners.toObservable()
            .subscribeOn(Schedulers.io())
            .flatMapCompletable { listener: AnalyticEventListener ->
                Completable.fromCallable {
                    // Every listener gets the same params map instance rather than its own copy,
                    // so a change one listener makes to the map is seen by the listeners called
                    // after it.
                    listener.onLogEvent(
                        eventName.value, params
                    )
                }
                    .onErrorComplete()
            }
            .onErrorComplete()
    }


    /**
     * identify uses the same delivery as logEvent: it is lazy until subscribed, runs on an io
     * thread, calls listeners in list order, and turns each listener's error into completion. It
     * calls identify on each listener instead of onLogEvent.
     */
    private fun identify(
        identity: String?
    ): Completable {
        return listeners.toObservable()
            .subscribeOn(Schedulers.io())
            .flatMapCompletable { listener: AnalyticEventListener ->
                Completable.fromCallable {
                    // A null identity, such as a missing account email in onShowcaseStarted, is
                    // sent as an empty string, so listeners always receive a non-null value.
                    listener.identify(identity ?: "")
                }
                    .onErrorComplete()
            }
            .onErrorComplete()
    }

    companion object {
        /**
         * These are the three error kinds onAuthError branches on, each paired with its own error
         * event.
         */
        enum class AnalyticErrorType {
            REGISTRATION, LOGIN, PASSWORD_RECOVERY
        }
    }

    /**
     * listeners has no initializer, so this block must assign it. Property initializers and init
     * blocks run in source order, and this block is the only assignment, which happens before any
     * other method can run.
     */
    init {
        // The list starts empty so the calls below go through the duplicate check in
        // registerForEvents.
        listeners = ArrayList()

        // The YandexUtils listener is registered first, so it is called before the FirebaseUtils
        // listener for every event and identity.
        registerForEvents(YandexUtils(context, settings, singleCorporateOfferDetails))
        registerForEvents(FirebaseUtils(context, settings, singleCorporateOfferDetails))
    }
}
