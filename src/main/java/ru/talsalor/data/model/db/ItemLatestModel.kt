package ru.talsalor.data.model.db

data class ItemLatestModel(
    val itemId: Long,

    val order: Int
) {

    companion object {
        /**
         * A const val is inlined into callers, so changing this value requires recompiling the
         * code that reads it.
         */
        const val TYPE_ID = 1
    }
}
