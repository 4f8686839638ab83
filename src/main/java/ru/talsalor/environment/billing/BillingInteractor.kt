/*
 * Declares the billing operations: querying and restoring purchases, and buying a book by its
 * googleId, each reporting back through optional callbacks.
 */
package ru.talsalor.environment.billing

import android.app.Activity
import ru.talsalor.other.rx.DisposableManager

interface BillingInteractor {
    fun queryPurchases(disposableManager: DisposableManager, onSuccess: (() -> Unit)? = null)
    fun restorePurchases(disposableManager: DisposableManager, onSuccess: (() -> Unit)? = null)
    fun buyBook(activity: Activity, googleId: String, onCancelled: (() -> Unit)? = null, onSuccess: ((Boolean) -> Unit)? = null, disposableManager: DisposableManager)
}
