// Stand-in for Google Play Billing v5/v6 (com.android.billingclient.api, not served here): a
// purchase. Only tests create these (see BillingClient.setPurchaseForTest).
package com.android.billingclient.api

class Purchase(
    val products: List<String>,
    val purchaseToken: String,
    val purchaseState: Int,
) {
    object PurchaseState {
        const val UNSPECIFIED_STATE = 0
        const val PURCHASED = 1
        const val PENDING = 2
    }

    override fun toString() = "Purchase(products=$products, purchaseState=$purchaseState, purchaseToken=$purchaseToken)"
}
