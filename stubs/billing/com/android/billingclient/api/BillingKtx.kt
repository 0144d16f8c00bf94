// Stand-in for Google Play Billing KTX (billing-ktx, not served here): the suspend extension
// functions on BillingClient and their result classes.
package com.android.billingclient.api

data class PurchasesResult(val billingResult: BillingResult, val purchasesList: List<Purchase>)

data class ProductDetailsResult(val billingResult: BillingResult, val productDetailsList: List<ProductDetails>?)

/** The test-set purchases of the given product type (none unless a test set one). */
suspend fun BillingClient.queryPurchasesAsync(params: QueryPurchasesParams): PurchasesResult = purchasesFor(params)

/** One ProductDetails per requested product id, priced from BillingClient.testPrices or the default. */
suspend fun BillingClient.queryProductDetails(params: QueryProductDetailsParams): ProductDetailsResult = productDetailsFor(params)
