package ru.talsalor.domain.interactors.interfaces

/**
 * Called with no arguments, execute uses UPDATE_ALL, refreshItems false and a null result, so no
 * callback gets the outcome.
 */
interface UpdateAccountInteractor {
    /**
     * filter can be passed in to update a portion of the data, not all
     */
    fun execute(
        updateType: UpdateType = UpdateType.UPDATE_ALL,
        refreshItems: Boolean = false,
        result: ((Boolean) -> Unit)? = null
    )

    /**
     * This enum is used to let the interactor know which data it needs to update.
     */
    enum class UpdateType {
        /**
         * Updates everything.
         */
        UPDATE_ALL,

        UPDATE_INVENTORY_AND_WISHLIST,
        UPDATE_BOOKMARKS_AND_NOTES,
        UPDATE_PROFILE,
    }
}
