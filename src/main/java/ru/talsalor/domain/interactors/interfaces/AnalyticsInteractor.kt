/*
 * Declares the contract for reporting user-interface events as analytics: screens shown, button
 * taps, errors, sharing, and test and game activity. Every method other than registerForEvents
 * returns a Completable, so a caller composes or subscribes to each report like any other Rx work.
 * Listeners attached through registerForEvents implement two callbacks: identify with an email,
 * and onLogEvent with an event name and a parameter map. Event methods take plain values such as
 * item, offer and user ids and strings rather than whole models.
 */
package ru.talsalor.domain.interactors.interfaces

import io.reactivex.rxjava3.core.Completable

import java.util.HashMap

import ru.talsalor.domain.common.ContentType
import ru.talsalor.environment.analytics.AnalyticsInteractorImpl
import ru.talsalor.environment.analytics.CategoryClick
import ru.talsalor.environment.analytics.CoursePlayerAction
import ru.talsalor.environment.analytics.CourseStartClick
import ru.talsalor.environment.analytics.SupportClick

/**
 * Several signatures use types from ru.talsalor.environment.analytics, including a type nested in
 * the implementation's companion, so this interface cannot compile without that package.
 */
interface AnalyticsInteractor {

    /**
     * The listener side of the contract takes the user's email through identify and named events
     * with their parameters through onLogEvent.
     */
    interface AnalyticEventListener {

        fun identify(email: String)

        /**
         * When params is omitted, hashMapOf() runs again on each call, so events logged without
         * parameters never share one mutable map. The parameter type is the concrete
         * java.util.HashMap rather than Map, so callers must pass a HashMap.
         */
        fun onLogEvent(eventName: String, params: HashMap<String, Any> = hashMapOf())

    }

    /**
     * Unlike the event methods, it returns nothing to subscribe to, so callers cannot chain it or
     * wait on it.
     */
    fun registerForEvents(listener: AnalyticEventListener)

    fun onAuthSelectLoginMethodScreenShown(): Completable

    fun onAuthEmailConformationScreenShown(): Completable

    fun onAuthByPasswordOffersListScreenShown(): Completable

    fun onAuthByMagicLinkCheckEmailScreenShown(): Completable

    fun onAuthByMagicLinkOffersListScreenShown(): Completable

    fun onAuthEnterPasswordScreenShown(): Completable

    fun onRegistrationByCodeEmailConformationScreenShown(): Completable

    fun onRegistrationByCodeEnterCodeScreenShown(): Completable

    fun onRegistrationByCodeEnterEmailScreenShown(): Completable

    fun onRegistrationByCodeEnterPasswordScreenShown(): Completable

    fun onRegistrationByEmailEmailConformationScreenShown(): Completable

    fun onRegistrationByEmailEnterEmailScreenShown(): Completable

    fun onRegistrationByEmailEnterPasswordScreenShown(): Completable

    fun onRegistrationByEmailOffersListScreenShown(): Completable

    fun onRegistrationSuccessEvent(login: String): Completable

    fun onRegistrationChooseMethodScreenShown(): Completable

    fun onRegistrationChooseMethodHelpScreenShown(): Completable

    fun onRegistrationNoAccountsAvailableHelpScreenShown(): Completable

    fun onRegistrationNoAccountsAvailableHelpSupportClick(): Completable

    fun onRegistrationCodeIncorrectHelpSupportClick(): Completable

    fun onRegistrationCodeIncorrectHelpScreenShown(): Completable

    fun onAuthFirstScreenShown(): Completable

    /**
     * Carries the numeric code and the message together with a category value, so errors of
     * several kinds go through one method and are told apart only by type.
     */
    fun onAuthError(errorCode: Int, errorMessage: String, type: AnalyticsInteractorImpl.Companion.AnalyticErrorType): Completable

    fun onPasswordRecoveryOffersListScreenShown(): Completable

    fun onPasswordRecoveryUserEmailScreenShown(): Completable

    fun onPasswordRecoveryNewPasswordScreenShown(): Completable

    fun onPasswordRecoveryCheckEmailScreenShown(): Completable

    fun onRegistrationButtonTappedAtLoginScreen(): Completable

    fun onRegistrationButtonTappedAtRegistrationScreen(): Completable

    fun onForgotPasswordTapped(): Completable

    fun onResetPasswordTapped(): Completable

    fun onSuccessLogin(): Completable

    fun onChangePasswordTapped(): Completable

    fun onChangePasswordSuccess(): Completable

    fun onShowcaseStarted(): Completable

    fun onStartCourseButtonClicked(from: CourseStartClick): Completable

    /**
     * The listen, read, download and wishlist clicks all take the same id, type and name triple,
     * so an item is described the same way across these four events.
     */
    fun onListenBookButtonClicked(itemId: Int, itemType: String, itemName: String): Completable

    fun onReadBookButtonClicked(itemId: Int, itemType: String, itemName: String): Completable

    fun onDownloadButtonClicked(itemId: Int, itemType: String, itemName: String): Completable

    fun onAddToWishlistButtonClicked(itemId: Int, itemType: String, itemName: String): Completable

    fun onCoursePlayerAction(position: String, action: CoursePlayerAction): Completable

    fun onCategoryClick(from: CategoryClick, id: Int): Completable

    /**
     * rating is nullable yet defaults to -1, so leaving it out and passing null explicitly reach
     * an implementation as two different values.
     */
    fun onSupportClick(from: SupportClick, rating: Int? = -1): Completable

    fun onSendMessageSupportClick(from: SupportClick): Completable

    /**
     * Only offerId and userId are required. itemId, categoryId and contentType default to null, so
     * a share event may leave out any of these three.
     */
    fun onItemShareClicked(
        itemId: Int? = null, offerId: Int, userId: String,
        categoryId: Int? = null, contentType: ContentType? = null
    ): Completable

    fun onTestClickedInShowcaseSlider(testId: Int, offerId: Int, userId: String): Completable

    fun onGameClickedInShowcaseSlider(gameUrl: String, offerId: Int, userId: String): Completable

    fun onItemClickedInTestResultSlider(testId: Int, itemId: Int, offerId: Int, userId: String): Completable

    /**
     * Test events all carry testId, offerId and userId. onUserGetTestResults adds the score, and
     * onItemClickedInTestResultSlider adds the clicked item's id.
     */
    fun onUserViewedTestQuestion(testId: Int, offerId: Int, userId: String): Completable

    fun onUserGetTestResults(testId: Int, offerId: Int, userId: String, score: Int): Completable

    fun onTestStarted(testId: Int, offerId: Int, userId: String): Completable

    /**
     * Item card events add a sub-type string beside the type string, both free-form.
     */
    fun onItemCardShown(itemId: Int, itemType: String, itemSubType: String, offerId: Int, userId: String): Completable
    fun onItemRelatedTypeClicked(
        itemId: Int,
        itemType: String,
        itemSubType: String,
        offerId: Int,
        userId: String
    ): Completable

    /**
     * Game events identify the game by its URL string rather than by a numeric id, unlike the test
     * events.
     */
    fun onGamePageOpened(gameUrl: String, offerId: Int, userId: String): Completable

    fun onCloseGameButtonClicked(gameUrl: String, offerId: Int, userId: String): Completable

    fun onSpendFifteenSecondsInGame(gameUrl: String, offerId: Int, userId: String): Completable

}
