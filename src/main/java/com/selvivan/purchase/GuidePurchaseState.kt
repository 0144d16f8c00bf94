/*
 * Lists the states a guide purchase can be in.
 */
package com.selvivan.purchase

enum class GuidePurchaseState {
    NOT_PURCHASED,
    SUCCESSFUL,
    PENDING,
    FAILED
}
