/*
 * Supplies an RxJava Scheduler through its single getScheduler method.
 */
package ru.talsalor.domain.common.base

import io.reactivex.rxjava3.core.Scheduler

interface PostExecutionThread {
    fun getScheduler(): Scheduler;
}
