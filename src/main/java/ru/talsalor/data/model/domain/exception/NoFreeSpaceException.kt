package ru.talsalor.data.model.domain.exception

import ru.talsalor.TalsalorApp
import ru.talsalor.R

class NoFreeSpaceException : Exception() {

    /**
     * Rebuilt from app resources on each access, so TalsalorApp.instance must already be set.
     */
    override val message: String?

        get() = {
            TalsalorApp.instance.resources.getString(R.string.alert_no_free_space_title) + "\n" +
                    TalsalorApp.instance.resources.getString(R.string.alert_no_free_space_message)
        }.invoke()
}
