package ru.talsalor.presentation

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Scheduler
import ru.talsalor.domain.common.base.PostExecutionThread

/**
 * UI-поток, на котором производится работа с интерфейсом
 */
class UIThread : PostExecutionThread {
    /**
     * Results are delivered on the Android main thread.
     */
    override fun getScheduler(): Scheduler = AndroidSchedulers.mainThread()
}
