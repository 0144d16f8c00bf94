/*
 * Reconciles the store's in-app purchases with the app's record of paid tours. synchronize runs
 * only when a network is available and at most once per 30 minutes across all instances; it builds
 * a BillingClient and starts its connection. A successful setup callback triggers syncPurchases,
 * which queries in-app purchases off the main thread and passes each purchase not yet marked paid
 * to apiAccess.confirmPayment. Tours handled in the mapSuspend block are collected, then merged
 * into the stored paid-tour set.
 */
package com.selvivan.purchase

import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.queryPurchasesAsync
import com.selvivan.common.Logging
import com.selvivan.common.ui.BaseContextOrView
import com.selvivan.tour.TourId
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PurchasesSynchronizer(
    val context: Context
) : Logging, BaseContextOrView {

    companion object {
        private const val CHECK_INTERVAL = 1000L * 60 * 30 // 30min
        /**
         * The throttle lives in the companion, so every instance in the process shares it; the
         * starting value of 0 lets the first call through.
         */
        private var lastSync: Long = 0
    }

    internal var billingClient: BillingClient? = null

    private val billingStateListener = object : BillingClientStateListener {

        override fun onBillingServiceDisconnected() {
        }

        override fun onBillingSetupFinished(result: BillingResult) {
            when (result.responseCode) {
                BillingClient.BillingResponseCode.OK -> {
                    // Everything is good
                    syncPurchases()
                }
            }
        }
    }

    private val purchasesUpdatedListener = PurchasesUpdatedListener { _, _ -> }

    override fun baseContext(): Context = context

    fun synchronize() {
        // With lastSync at 1,000,000 ms, a new sync starts only once the clock passes 2,800,000
        // ms. The timestamp is set before connecting, so a failed setup still blocks retries for
        // the whole interval.
        if (isNetworkAvailable() && System.currentTimeMillis() - CHECK_INTERVAL > lastSync) {
            lastSync = System.currentTimeMillis()
            logInfo("Synchronizing purchases...")
            billingClient = BillingClient
                .newBuilder(context)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build()
                .also { billingClient = it; it.startConnection(billingStateListener) }
        }
    }

    private fun syncPurchases() {
        // This runs in GlobalScope, so the work is not cancelled along with any caller's
        // lifecycle.
        GlobalScope.launch(Dispatchers.Main) {
            val purchaseRequestResult = withContext(Dispatchers.IO) {
                billingClient
                    ?.queryPurchasesAsync(
                        QueryPurchasesParams
                            .newBuilder()
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build()
                    )
            }

            val productsOk = purchaseRequestResult?.billingResult?.responseCode == BillingClient.BillingResponseCode.OK
            if (!productsOk) return@launch

            val purchases = purchaseRequestResult?.purchasesList ?: return@launch
            val paidTours = preferences.paidToursLiveData.value ?: PaidTours.empty
            val addedPurchases = mutableListOf<TourId>()
            coroutineScope {
                purchases.forEach { purchase ->
                    val tourId = TourId(purchase.products.first())
                    if (tourId !in paidTours.ids) {
                        apiAccess
                            .confirmPayment(tourId, purchase.purchaseToken)
                            .mapSuspend {
                                // Put points into cache
                                it.putIntoCache(context, false)
                                logInfo("Marked purchased tour as paid: ${it.tour.titleAndIdForLogging}")
                                addedPurchases.add(tourId)
                            }
                    }
                }
            }

            if (addedPurchases.isNotEmpty()) {
                logInfo("Marked purchased tours as paid: ${addedPurchases.joinToString()}")
                // This merges with the currently stored ids, not the snapshot read earlier: stored
                // a plus added b gives a and b.
                preferences.putPaidTours(PaidTours(preferences.paidTours.ids + addedPurchases))
            }
        }
    }
}
