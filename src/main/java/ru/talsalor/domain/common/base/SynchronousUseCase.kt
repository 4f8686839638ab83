/*
 * Use case contract that returns its result directly, taking optional nullable parameters.
 */
package ru.talsalor.domain.common.base

interface SynchronousUseCase<Results, Params> {
    fun execute(params: Params? = null): Results
}
