// Stand-in for Google Play Billing v5/v6 (com.android.billingclient.api, not served here): the
// details of a product (here: a tour, whose id is the product id) with its one-time price.
package com.android.billingclient.api

class ProductDetails(
    val productId: String,
    val productType: String,
    val oneTimePurchaseOfferDetails: OneTimePurchaseOfferDetails?,
) {
    class OneTimePurchaseOfferDetails(val formattedPrice: String)

    override fun toString() = "ProductDetails(productId=$productId, productType=$productType)"
}
