package ru.talsalor.domain.interactors.interfaces

import io.reactivex.rxjava3.core.Completable

import ru.talsalor.data.model.db.StatBundleDbModel

interface StatisticsInteractor {

	/**
	 * Send statistics on background
	 *
	 * @param interval Collection interval
	 */
	fun startCollecting(getBundle: () -> StatBundleDbModel?, interval: Int = 300): Completable

	/**
	 * Send all collected statistics
	 */
	fun sendAllStatistics(): Completable
}
