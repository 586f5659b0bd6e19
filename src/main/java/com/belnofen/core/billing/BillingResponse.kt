/*
 * Wraps a Play Billing response code and sorts it into groups by checking membership in fixed
 * lists of BillingClient response-code constants. Each group has its own property. OK and
 * ITEM_ALREADY_OWNED are in none of the lists and have their own checks.
 */
package com.belnofen.core.billing

import com.android.billingclient.api.BillingClient

@JvmInline
value class BillingResponse(val code: Int) {

    /**
     * Each getter builds its list again on every read. A code found in no list makes this property
     * false.
     */
    val isNonrecoverableError: Boolean
        get() = code in listOf(
            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE,
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE,
            BillingClient.BillingResponseCode.DEVELOPER_ERROR
        )

    val isRecoverableError: Boolean
        get() = code in listOf(
            BillingClient.BillingResponseCode.ERROR,
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED
        )

    val isTerribleFailure: Boolean
        get() = code in listOf(
            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE,
            BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED,
            BillingClient.BillingResponseCode.ITEM_NOT_OWNED,
            BillingClient.BillingResponseCode.USER_CANCELED
        )

    /**
     * The item is already owned
     */
    val canFailGracefully: Boolean
        get() = code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED

    val isOk: Boolean
        get() = code == BillingClient.BillingResponseCode.OK
}
