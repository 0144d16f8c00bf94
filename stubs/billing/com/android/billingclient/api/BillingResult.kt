// Stand-in for Google Play Billing v5/v6 (com.android.billingclient.api, not served here):
// the result of a billing call.
package com.android.billingclient.api

class BillingResult(
    val responseCode: Int,
    val debugMessage: String = "",
) {
    override fun toString() = "BillingResult(responseCode=$responseCode, debugMessage=$debugMessage)"
}
