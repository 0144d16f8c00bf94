/*
 * Keeps a billing connection open only while stored pending purchases exist, so that purchases
 * which complete later can be confirmed with the server. The init block observes the stored
 * pending-purchase set: an empty set ends the connection, and a non-empty one starts it after
 * dropping entries that are too old. When the billing listener reports a purchased item, its token
 * and first product id go to confirmPayment. That method calls the API on the main dispatcher,
 * caches the result, removes the pending entry and marks the tour as paid. A lost connection is
 * retried after five seconds.
 */
package com.selvivan.purchase

import android.app.Application
import androidx.lifecycle.LifecycleObserver
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.google.android.material.snackbar.Snackbar
import com.selvivan.R
import com.selvivan.common.Logging
import com.selvivan.common.PreferencesStore
import com.selvivan.common.ui.BaseActivity
import com.selvivan.http.ApiCallFailure
import com.selvivan.http.ApiCallSuccess
import com.selvivan.tour.TourId
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class PendingPurchasesHandler(val application: Application) : LifecycleObserver,
	Logging {

	private val preferences = PreferencesStore.getInstance(application)

	private var billingClient: BillingClient? = null

	/**
	 * Only the first purchase in the update is handled, and only when it is already PURCHASED. Its
	 * first product id is used as the tour id.
	 */
	private val purchasesUpdatedListener = PurchasesUpdatedListener { responseCode, purchases ->
		if (responseCode.responseCode == BillingResponseCode.OK &&
			!purchases.isNullOrEmpty() &&
			purchases.first().purchaseState == Purchase.PurchaseState.PURCHASED) {
			val purchaseToken = purchases.first().purchaseToken
			val tourId =
				purchases.first().products.first()
			confirmPayment(purchaseToken, tourId)
		}
	}

	private val billingStateListener = object : BillingClientStateListener {
		override fun onBillingServiceDisconnected() {
			GlobalScope.launch(Dispatchers.Main) {
				logInfo("Lost connection to billing service, try reconnecting after 5 seconds...")
				// The retry reads the stored set as it is after the wait, so purchases resolved in
				// the meantime are not reconnected for.
				delay(5000)
				startConnection(preferences.pendingPurchases)
			}
		}

		override fun onBillingSetupFinished(billingResult: BillingResult) {
			//We don't care...
		}
	}

	init {
		preferences.pendingPurchasesLiveData.observeForever {
			if (it.isEmpty()) {
				endConnection()
			} else {
				startConnection(it)
			}
		}
	}

	private fun endConnection() {
		logInfo("No longer have any pending purchases, disconnecting BillingClient.")
		billingClient?.endConnection()
		billingClient = null
	}

	internal fun startConnection(pendingPurchases: Set<PendingPurchase>) {
		// Stale entries are written back to storage, so they are dropped for good rather than just
		// skipped on this call.
		val nonOldPendingPurchases = pendingPurchases.filter { !it.isTooOld() }
		if (nonOldPendingPurchases.size != pendingPurchases.size) {
			//There are pending purchases that are too old -> remove them from storage:
			preferences.putPendingPurchases(nonOldPendingPurchases.toSet())
		}
		if (nonOldPendingPurchases.isEmpty()) {
			endConnection()
		} else {
			logInfo("Starting BillingClient for being notified of pending purchases ${pendingPurchases.joinToString()}...")
			// The client is reused across calls and reconnected only when not ready. A set growing
			// from {A} to {A, B} therefore keeps the existing connection.
			if (billingClient == null) {
				billingClient = createBillingClient()
			}
			if (billingClient?.isReady != true) {
				billingClient?.startConnection(billingStateListener)
			}
		}
	}

	private fun createBillingClient() = BillingClient.newBuilder(application)
		.setListener(purchasesUpdatedListener)
		.enablePendingPurchases()
		.build()

	private fun confirmPayment(purchaseToken: String, tourId: String) {
		val id = TourId(tourId)
		GlobalScope.launch(Dispatchers.Main) {
			val api = preferences.apiAccess
			val result = api.confirmPayment(id, purchaseToken)
			when (result) {
				is ApiCallSuccess -> {
					logInfo("Confirmed previously pending payment for tourId $tourId successfully.")
					result.value.putIntoCache(application, true)
					preferences.removePendingPurchase(id)
					// The new paid set is the old ids plus this one. A repeated id leaves it
					// unchanged.
					preferences.putPaidTours(PaidTours(preferences.paidTours.ids + setOf(id)))
					BaseActivity.currentActivity?.mainView?.let {
						val snackbar = Snackbar.make(it, R.string.purchase_payment_successful, Snackbar.LENGTH_LONG)
						snackbar.show()
					}
				}
				is ApiCallFailure -> {
					// On failure the pending entry stays stored, so it is retried on later
					// connections until it becomes too old.
					logError("Confirming pending payment for tourId $tourId failed: ${result.errorAsString}")
					BaseActivity.currentActivity?.alert(application.getString(R.string.purchase_failed))
				}
			}
		}
	}
}
