// Stand-in for Google Play Billing v5/v6 (com.android.billingclient.api, not served here): the
// BillingClient. It behaves like a billing service where nothing has been bought: no purchase
// exists unless a test sets one with BillingClient.setPurchaseForTest (nothing in the app does).
// Callbacks are posted to the main looper, as the real service delivers them there.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class BillingClient private constructor(
    @Suppress("unused") private val context: Context,
    private val purchasesUpdatedListener: PurchasesUpdatedListener,
) {
    object BillingResponseCode {
        const val SERVICE_DISCONNECTED = -1
        const val OK = 0
        const val USER_CANCELED = 1
        const val ITEM_UNAVAILABLE = 4
        const val ERROR = 6
    }

    object ProductType {
        const val INAPP = "inapp"
        const val SUBS = "subs"
    }

    class Builder internal constructor(private val context: Context) {
        private var listener: PurchasesUpdatedListener? = null
        private var pendingPurchasesEnabled = false

        fun setListener(listener: PurchasesUpdatedListener): Builder = apply { this.listener = listener }

        fun enablePendingPurchases(): Builder = apply { pendingPurchasesEnabled = true }

        fun build(): BillingClient {
            val l = requireNotNull(listener) { "Please provide a valid listener for purchases updates." }
            require(pendingPurchasesEnabled) { "Pending purchases for one-time products must be supported." }
            return BillingClient(context, l)
        }
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    @Volatile private var connected = false
    @Volatile private var ended = false

    /** True between a successful startConnection and endConnection. */
    val isReady: Boolean get() = connected && !ended

    /** Connects; onBillingSetupFinished(OK) follows on the main looper. */
    fun startConnection(listener: BillingClientStateListener) {
        if (ended) {
            mainHandler.post {
                listener.onBillingSetupFinished(
                    BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Client was closed by endConnection().")
                )
            }
            return
        }
        // This stub never calls onBillingServiceDisconnected, which Play Billing calls when the
        // connection drops.
        connected = true
        liveClients.addIfAbsent(this)
        mainHandler.post {
            if (!ended) listener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK, ""))
        }
    }

    /** Closes the client; it cannot be used again. */
    fun endConnection() {
        connected = false
        ended = true
        liveClients.remove(this)
    }

    /**
     * Starts the purchase of the first product in params. The PurchasesUpdatedListener then hears,
     * on the main looper: OK with the purchase a test set for that product, or else USER_CANCELED.
     */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        // The activity is ignored and no purchase screen appears, unlike Play Billing, which shows
        // its purchase flow over that activity.
        if (!isReady) return BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Billing service is not connected.")
        val productId = params.productDetailsParamsList.firstOrNull()?.productDetails?.productId
            ?: return BillingResult(BillingResponseCode.ERROR, "No product details given.")
        val purchase = testPurchases.firstOrNull { productId in it.products }
        mainHandler.post {
            if (purchase != null) {
                purchasesUpdatedListener.onPurchasesUpdated(BillingResult(BillingResponseCode.OK, ""), mutableListOf(purchase))
            } else {
                purchasesUpdatedListener.onPurchasesUpdated(
                    BillingResult(BillingResponseCode.USER_CANCELED, "User canceled the purchase."), null
                )
            }
        }
        return BillingResult(BillingResponseCode.OK, "")
    }

    internal fun productDetailsFor(params: QueryProductDetailsParams): ProductDetailsResult {
        if (!isReady) return ProductDetailsResult(BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Billing service is not connected."), null)
        // Details come back for every requested id, at a test price; Play Billing returns details
        // only for products it knows.
        val details = params.productList.map { product ->
            ProductDetails(
                product.productId,
                product.productType,
                ProductDetails.OneTimePurchaseOfferDetails(testPrices[product.productId] ?: defaultTestPrice),
            )
        }
        return ProductDetailsResult(BillingResult(BillingResponseCode.OK, ""), details)
    }

    internal fun purchasesFor(params: QueryPurchasesParams): PurchasesResult {
        if (!isReady) return PurchasesResult(BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Billing service is not connected."), emptyList())
        val purchases = if (params.productType == ProductType.INAPP) testPurchases.toList() else emptyList()
        return PurchasesResult(BillingResult(BillingResponseCode.OK, ""), purchases)
    }

    companion object {
        @JvmStatic
        fun newBuilder(context: Context): Builder = Builder(context)

        // ---- test hooks: only tests call these; nothing in the app sets a purchase ----

        /** Purchases the service knows of (one-time products); empty unless a test adds some. */
        @JvmStatic
        val testPurchases: MutableList<Purchase> = CopyOnWriteArrayList()

        /** Price shown for a product id; products without an entry cost defaultTestPrice. */
        @JvmStatic
        val testPrices: MutableMap<String, String> = ConcurrentHashMap()

        @JvmStatic
        @Volatile
        var defaultTestPrice: String = "4,99 €"

        /**
         * Makes productId (a tour id) bought in the given state (Purchase.PurchaseState.PURCHASED
         * or PENDING), replacing an earlier purchase of the same product. Returns the purchase.
         */
        @JvmStatic
        @JvmOverloads
        fun setPurchaseForTest(
            productId: String,
            purchaseState: Int = Purchase.PurchaseState.PURCHASED,
            purchaseToken: String = "test-purchase-token-$productId",
        ): Purchase {
            val purchase = Purchase(listOf(productId), purchaseToken, purchaseState)
            testPurchases.removeAll { productId in it.products }
            testPurchases.add(purchase)
            return purchase
        }

        /**
         * Tells every connected client's PurchasesUpdatedListener (on the main looper) that
         * purchase changed, as the service does when a pending purchase completes. The purchase
         * is also kept in testPurchases, replacing one of the same product.
         */
        @JvmStatic
        fun deliverPurchaseUpdateForTest(purchase: Purchase) {
            testPurchases.removeAll { old -> old.products.any { it in purchase.products } }
            testPurchases.add(purchase)
            for (client in liveClients) {
                if (client.isReady) client.mainHandler.post {
                    client.purchasesUpdatedListener.onPurchasesUpdated(
                        BillingResult(BillingResponseCode.OK, ""), mutableListOf(purchase)
                    )
                }
            }
        }

        private val liveClients = CopyOnWriteArrayList<BillingClient>()

        /** Forgets all purchases and prices set by tests, and the connected clients. */
        @JvmStatic
        fun resetForTest() {
            liveClients.clear()
            testPurchases.clear()
            testPrices.clear()
            defaultTestPrice = "4,99 €"
        }
    }
}
