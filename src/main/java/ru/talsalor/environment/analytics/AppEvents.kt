/*
 * Lists the analytics events the app can report, each tying a constant to its event text. The
 * constant's own name is used only in code, so renaming a constant leaves the reported text alone,
 * while editing a value string changes the name a caller sends.
 */
package ru.talsalor.environment.analytics

/**
 * Nothing checks that value strings are unique, so two constants given the same string could not
 * be told apart once reported.
 */
enum class AppEvents(val value: String) {
    /**
     * Taps on a support button, one per form; the form name comes after button-clicked-.
     */
    SUPPORT_CLICK_FROM_AUTHORIZATION("support_android__button-clicked-authorization-form"),
    SUPPORT_CLICK_FROM_REGISTRATION("support_android__button-clicked-registration-form"),
    SUPPORT_CLICK_FROM_PASSWORD_RECOVERY("support_android__button-clicked-passwordrecovery-form"),
    SUPPORT_CLICK_FROM_PROFILE("support_android__button-clicked-profile-form"),
    SUPPORT_CLICK_FROM_VOTE("support_android__button-clicked-vote-form"),

    /**
     * These mirror the group above, with send-message-clicked in place of button-clicked. The vote
     * constant ends in _WINDOW, but its value still ends in vote-form.
     */
    SUPPORT_SEND_MESSAGE_FROM_AUTHORIZATION("support_android__send-message-clicked-authorization-form"),
    SUPPORT_SEND_MESSAGE_FROM_REGISTRATION("support_android__send-message-clicked-registration-form"),
    SUPPORT_SEND_MESSAGE_FROM_PASSWORD_RECOVERY("support_android__send-message-clicked-passwordrecovery-form"),
    SUPPORT_SEND_MESSAGE_FROM_PROFILE("support_android__send-message-clicked-profile-form"),
    SUPPORT_SEND_MESSAGE_FROM_VOTE_WINDOW("support_android__send-message-clicked-vote-form"),

    /**
     * Only the first showcase value follows the android__ pattern; the second is plain
     * showcase_started.
     */
    SHOWCASE_AFTER_AUTHORIZATION("showcase_android__started-success-auth"),
    SHOWCASE_STARTED("showcase_started"),

    /**
     * CategoryClick in this package holds separate integer codes named after the same two sources.
     */
    CATEGORY_CLICK_FROM_BANNER("categorybanner_android__clicked-id"),
    CATEGORY_CLICK_FROM_CATALOG("category_android__clicked-id"),

    /**
     * These values use underscores up to the double underscore and hyphens after it.
     */
    REGISTRATION_BUTTON_TAPPED_FROM_LOGIN("registration_android_click__registration-onform-authorization"),
    REGISTRATION_BUTTON_TAPPED_FROM_REGISTRATION("registration_android_click__registration-onform-reg"),
    REGISTER_SUCCESS("registration_android__success-reg"),
    
    RECOVERY_FORGOT_PASSWORD_TAPPED("passwordrecovery_android_click__forgot-pass"),
    RECOVERY_RESET_PASSWORD_TAPPED("passwordrecovery_android_click__reset-pass"),
    RECOVERY_CHANGE_PASSWORD_TAPPED("passwordrecovery_android_click__change-pass"),
    RECOVERY_CHANGE_PASSWORD_SUCCESS("passwordrecovery_android__pass-successfully-changed"),

    /**
     * Item card values mix capitals and underscores, as in Item_Wishlist_Add. String comparison is
     * case sensitive, so each must be kept exactly as written.
     */
    ITEM_ADD_TO_WISHLIST_BUTTON_CLICKED("Item_Wishlist_Add"),
    ITEM_DOWNLOAD_BUTTON_CLICKED("Item_Download"),
    ITEM_READ_BOOK_BUTTON_CLICKED("Read_book"),
    ITEM_LISTEN_BOOK_BUTTON_CLICKED("Listen_book"),
    ITEM_CARD_SHOWN("item-card_shown"),
    ITEM_SHARE_CLICKED("item_share"),
    ITEM_RELATED_TYPE_CLICKED("item-related-type_clicked"),

    /**
     * The player-usage value is one string for every player action.
     */
    COURSE_START_BUTTON_CLICKED("course_started"),
    COURSE_PLAYER_USAGE_ACTION("coursePlayer_usage"),

    GAME_CLICKED_IN_SHOWCASE_SLIDER("game_slider-clicked"),
    GAME_PAGE_OPENED("game_page-opened"),
    GAME_CLOSE_BUTTON_CLICKED("game_close-button-clicked"),
    /**
     * The fifteen seconds appear only in the name and value; no timing is done in this enum.
     */
    GAME_SPEND_FIFTEEN_SECONDS_IN_GAME("game_time_15_sec"),

    /**
     * Test flow values share the test_user_ prefix.
     */
    TEST_CLICKED_IN_SHOWCASE_SLIDER("test_user_click_test_from_showcase"),
    TEST_STARTED("test_user_click_start_test"),
    USER_VIEWED_TEST_QUESTION("test_user_view_content"),
    USER_GET_TEST_RESULTS("test_user_get_results"),
    ITEM_CLICKED_IN_TEST_RESULT_SLIDER("test_user_click_item_from_result"),

    /**
     * Error-shown events, one per flow.
     */
    ERROR_LOGIN("auth_error_shown"),
    ERROR_REGISTRATION("registration_error_shown"),
    ERROR_PASSWORD_RECOVERY("password-recovery_error_shown"),

    /**
     * Authorization screen events; every value here ends in _shown.
     */
    AUTH_FIRST_SCREEN("auth_screen_shown"),
    AUTH_SELECT_LOGIN_METHOD_SCREEN("auth_select-login-method_shown"),
    AUTH_ENTER_PASSWORD_SCREEN("auth-password_enter-password_shown"),
    AUTH_BY_PASS_OFFERS_LIST_SCREEN("auth-password_offers-list_shown"),
    AUTH_BY_MAGIC_OFFERS_LIST_SCREEN("auth-magic-link_offers-list_shown"),
    AUTH_BY_MAGIC_CHECK_EMAIL_SCREEN("auth-magic-link_check-email_shown"),
    AUTH_CONFIRMATION_MESSAGE_SCREEN("auth_email-confirmation-message_shown"),

    /**
     * Registration screens split by email or code method. The two _support-click entries record
     * taps, not screens.
     */
    REGISTRATION_CHOOSE_METHOD_SCREEN("registration_choose-method_shown"),
    REGISTRATION_CHOOSE_METHOD_HELP_SCREEN("registration_choose-method-help_shown"),
    REGISTRATION_NO_ACCOUNTS_HELP_SCREEN("registration_no-accounts-available-help_shown"),
    REGISTRATION_NO_ACCOUNTS_HELP_SUPPORT_CLICKED("registration_no-accounts-available-help_support-click"),
    REGISTRATION_BY_EMAIL_ENTER_EMAIL_SCREEN("registration-email_enter-email_shown"),
    REGISTRATION_BY_EMAIL_ENTER_PASSWORD_SCREEN("registration-email_enter-password_shown"),
    REGISTRATION_BY_EMAIL_OFFERS_LIST_SCREEN("registration-email_offers-list_shown"),
    REGISTRATION_BY_EMAIL_CONFIRMATION_MESSAGE_SCREEN("registration-email_email-confirmation-message_shown"),
    REGISTRATION_BY_CODE_ENTER_CODE_SCREEN("registration-code_enter-code_shown"),
    REGISTRATION_BY_CODE_INCORRECT_CODE_HELP_SCREEN("registration-code_incorrect-code-help_shown"),
    REGISTRATION_BY_CODE_INCORRECT_CODE_HELP_SUPPORT_CLICKED("registration-code_incorrect-code-help_support-click"),
    REGISTRATION_BY_CODE_ENTER_EMAIL_SCREEN("registration-code_enter-email_shown"),
    REGISTRATION_BY_CODE_ENTER_PASSWORD_SCREEN("registration-code_enter-password_shown"),
    REGISTRATION_BY_CODE_CONFIRMATION_MESSAGE_SCREEN("registration-code_email-confirmation-message_shown"),

    PASSWORD_RECOVERY_OFFERS_LIST_SCREEN("password-recovery_offers-list_shown"),
    PASSWORD_RECOVERY_ENTER_EMAIL_SCREEN("password-recovery_user-email_shown"),
    PASSWORD_RECOVERY_ENTER_PASSWORD_SCREEN("password-recovery_new-password_shown"),
    /**
     * As the last constant, this entry takes no trailing comma, because the enum has no body.
     */
    PASSWORD_RECOVERY_CHECK_EMAIL_SCREEN("password-recovery_check-email_shown")
}
