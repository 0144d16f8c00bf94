/*
 * Runs a one-tour in-app purchase through Play Billing and the app's API, and publishes every step
 * as LiveData for the screen. loadTour fetches the tour and only then connects the billing client.
 * A successful setup queries the product details for the tour's id and publishes them in
 * skuDetails. Purchase results arrive in purchasesUpdatedListener: a completed purchase is
 * confirmed with the server, whose updated tour is cached and recorded as paid, while a pending
 * one is stored in preferences. Failures at any stage set purchaseState to FAILED.
 */
package com.selvivan.purchase.ui

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.queryProductDetails
import com.selvivan.common.Logging
import com.selvivan.common.ui.BaseViewModel
import com.selvivan.common.ui.LoadingInfo
import com.selvivan.http.ApiCallFailure
import com.selvivan.http.ApiCallSuccess
import com.selvivan.purchase.GuidePurchaseState
import com.selvivan.purchase.PaidTours
import com.selvivan.tour.TourId
import com.selvivan.tour.TourWithPoints
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PurchaseActivityViewModel(app: Application) : BaseViewModel(app), Logging {
    val tourWithPoints = MutableLiveData<TourWithPoints>()
    val loading = MutableLiveData(LoadingInfo.notLoading)
    val skuDetails = MutableLiveData<ProductDetails>()
    val purchaseState = MutableLiveData(GuidePurchaseState.NOT_PURCHASED)

    /**
     * Loading is cleared before any branch, so every outcome, a user cancel included, ends the
     * progress state; only the first purchase in the list is looked at.
     */
    private val purchasesUpdatedListener = PurchasesUpdatedListener { billingResult, purchases ->
        loading.value = LoadingInfo.notLoading
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && !purchases.isNullOrEmpty()) {
            val purchase = purchases.first()
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                confirmPayment(purchase.purchaseToken)
            } else if (purchase.purchaseState == Purchase.PurchaseState.PENDING) {
                purchaseState.value = GuidePurchaseState.PENDING
                // The purchase's first product id is taken as the tour id for the pending record.
                preferences.addPendingPurchase(TourId(purchase.products.first()))
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            // cancelled by the user: nothing to report
        } else {
            // Reached for any code other than OK or USER_CANCELED, and also for OK with a null or
            // empty purchase list.
            logError("Purchase failed: ${billingResult.debugMessage}")
            purchaseState.value = GuidePurchaseState.FAILED
        }
    }

    private fun confirmPayment(purchaseToken: String) {
        // With no tour loaded, the token is not sent and neither loading nor purchaseState
        // changes.
        tourWithPoints.value?.let { tour ->
            loading.value = LoadingInfo.loadingNoText
            viewModelScope.launch {
                when (val result = apiAccess.confirmPayment(tour.id, purchaseToken)) {
                    is ApiCallSuccess -> {
                        // The server's returned tour replaces the current one, is cached, and the
                        // tour's id is added to the stored paid tours before SUCCESSFUL is
                        // published.
                        tourWithPoints.value = result.value!!
                        result.value.putIntoCache(app, true)
                        preferences.putPaidTours(PaidTours(preferences.paidTours.ids + tour.id))
                        loading.value = LoadingInfo.notLoading
                        purchaseState.value = GuidePurchaseState.SUCCESSFUL
                    }

                    is ApiCallFailure -> {
                        loading.value = LoadingInfo.error(result.errorAsString)
                        purchaseState.value = GuidePurchaseState.FAILED
                    }
                }
            }
        }
    }

    /**
     * The listener passed here receives the results of purchases made with this client; enabling
     * pending purchases lets PENDING states reach it.
     */
    val billingClient: BillingClient = BillingClient.newBuilder(app)
        .setListener(purchasesUpdatedListener)
        .enablePendingPurchases()
        .build()

    private val billingClientStateListener = object : BillingClientStateListener {
        override fun onBillingSetupFinished(billingResult: BillingResult) {
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                queryBillingDetails()
            } else {
                logError("No connection to billing service: ${billingResult.debugMessage}")
                purchaseState.value = GuidePurchaseState.FAILED
            }
        }

        // A dropped connection is not retried here.
        override fun onBillingServiceDisconnected() {}
    }

    override fun onCleared() {
        super.onCleared()
        // The connection lives only as long as this view model.
        billingClient.endConnection()
    }

    /**
     * Needs tourWithPoints to be set, or the non-null assertion throws; loadTour sets it before it
     * starts the connection that leads here.
     */
    private fun queryBillingDetails() {
        viewModelScope.launch {
            val skuDetailsResult = withContext(Dispatchers.IO) {
                // The tour id string is used directly as the Play product id, queried as a
                // one-time INAPP product.
                val params = QueryProductDetailsParams.newBuilder().setProductList(
                        listOf(QueryProductDetailsParams.Product.newBuilder().setProductId(tourWithPoints.value!!.id.value).setProductType(BillingClient.ProductType.INAPP).build())
                    ).build()
                // The suspending query runs on the IO dispatcher, and its result is handled back
                // in the view model scope.
                billingClient.queryProductDetails(params)
            }
            // Clears the loading state that loadTour set, whether or not the query succeeded.
            loading.value = LoadingInfo.notLoading
            if (skuDetailsResult.billingResult.responseCode != BillingClient.BillingResponseCode.OK || skuDetailsResult.productDetailsList.isNullOrEmpty()) {
                logError("Could not get sku details from billingClient. Debug message: ${skuDetailsResult.billingResult.debugMessage}, response code: ${skuDetailsResult.billingResult.responseCode}, list size: ${skuDetailsResult.productDetailsList?.size}")
                purchaseState.value = GuidePurchaseState.FAILED
            } else {
                // Only the first product is published, matching the single product requested.
                skuDetails.value = skuDetailsResult.productDetailsList!!.first()
            }
        }
    }

    fun loadTour(tourId: TourId, language: String?) {
        viewModelScope.launch {
            loading.value = LoadingInfo.loadingNoText
            // Setting the tour before startConnection is required because the setup callback reads
            // its id.
            when (val result = TourWithPoints.getFromApi(apiAccess, tourId, language)) {
                is ApiCallSuccess -> {
                    tourWithPoints.value = result.value!!
                    billingClient.startConnection(billingClientStateListener)
                }

                is ApiCallFailure -> {
                    // A failed tour load never connects to billing.
                    loading.value = LoadingInfo.notLoading
                    purchaseState.value = GuidePurchaseState.FAILED
                }
            }
        }
    }
}
