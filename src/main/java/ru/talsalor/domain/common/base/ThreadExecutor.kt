package ru.talsalor.domain.common.base

import java.util.concurrent.Executor

/**
 * Executor implementation can be based on different frameworks or techniques of asynchronous
 * execution.
 */
interface ThreadExecutor : Executor
