/*
 * Finds a purchase by product ID in a list that may be null. A subscription counts as present when
 * a match exists.
 */
package com.belnofen.core.billing

import com.android.billingclient.api.Purchase

fun deviceHasGooglePlaySubscription(
    purchases: List<Purchase>?,
    product: String
): Boolean {
    return purchaseForProduct(purchases, product) != null
}

fun purchaseForProduct(purchases: List<Purchase>?, product: String): Purchase? {
    for (purchase in purchases.orEmpty()) {
        // Only the first product ID of each purchase is compared. The earliest match in list order
        // wins.
        if (purchase.products[0] == product) return purchase
    }
    return null
}
