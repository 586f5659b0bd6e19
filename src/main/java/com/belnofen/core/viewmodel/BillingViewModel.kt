/*
 * Builds Play Billing launch parameters from the product details held by BillingClientLifecycle
 * and posts them on buyEvent. For subscriptions, buy keeps the offers carrying a tag, picks the
 * offer with the cheapest pricing phase and, when upgrading or downgrading, adds update parameters
 * naming the token of the last listed purchase. For in-app products, buy wraps the details without
 * an offer token. The model keeps the lifecycle's flows and reads their current values only when
 * buy runs, so the outcome depends on what they hold at that moment.
 */
package com.belnofen.core.viewmodel

import android.app.Application
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails
import com.android.billingclient.api.Purchase
import com.belnofen.core.billing.BillingClientLifecycle
import com.belnofen.core.util.SingleLiveEvent

import kotlinx.coroutines.flow.StateFlow

/**
 * Exposes the product details known to [BillingClientLifecycle] and emits the
 * billing flow parameters needed to start a purchase.
 */
class BillingViewModel internal constructor(application: Application, billingClientLifecycle: BillingClientLifecycle) : AndroidViewModel(application) {
    companion object {
        const val TAG = "BillingViewModel"
    }
    /**
     * Read only by the subscription buy, to find the token of the purchase being replaced.
     */
    private val purchases: StateFlow<List<Purchase>>
    /**
     * Looked up with the product string passed to buy; a null value is treated the same as a
     * missing product.
     */
    private val productsWithProductDetails = billingClientLifecycle.productsSubsWithProductDetails
    private val productsInAppWithProductDetails = billingClientLifecycle.productsInAppWithProductDetails


    init {
        purchases = billingClientLifecycle.purchases
    }

    val buyEvent = SingleLiveEvent<BillingFlowParams>()
    /*** Open Playを起動する*/
    val openPlayStoreSubscriptionsEvent = SingleLiveEvent<String>()


    /**
     * Single-product launch params with the chosen offer; the account and profile id fields carry
     * the product id and product type.
     */
    private fun billingFlowParamsBuilder(productDetails: ProductDetails, offerToken: String): BillingFlowParams {
        val productDetailsParamsList = listOf(
            BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .setOfferToken(offerToken)
                .build()
        )

        return BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(productDetailsParamsList)
            .setObfuscatedAccountId(productDetails.productId)
            .setObfuscatedProfileId(productDetails.productType)
            .build()
    }

    /**
     * Scans every pricing phase of every offer and returns the token of the offer owning the
     * lowest single phase price. For example, offer A with phases 0 and 9,990,000 micros beats
     * offer B at 4,990,000, because 0 is the lowest. Ties keep the earlier offer because the
     * comparison is strict, and an empty list yields an empty string.
     */
    private fun leastPricedOfferToken(offerDetails: List<SubscriptionOfferDetails>): String {
        var offerToken = ""
        var leastPricedOffer: SubscriptionOfferDetails
        var lowestPrice = Long.MAX_VALUE

        if (offerDetails.isNotEmpty()) {
            for (offer in offerDetails) {
                for (price in offer.pricingPhases.pricingPhaseList) {
                    if (price.priceAmountMicros < lowestPrice) {
                        lowestPrice = price.priceAmountMicros
                        leastPricedOffer = offer
                        offerToken = leastPricedOffer.offerToken
                    }
                }
            }
        }
        return offerToken
    }

    /**
     * Keeps the offers whose tag list contains tag, in their original order; no match gives an
     * empty list, which leastPricedOfferToken turns into an empty token.
     */
    private fun retrieveEligibleOffers(offerDetails: List<SubscriptionOfferDetails>, tag: String): List<SubscriptionOfferDetails> {
        val eligibleOffers = emptyList<SubscriptionOfferDetails>().toMutableList()
        for (offerDetail in offerDetails) {
            if (offerDetail.offerTags.contains(tag)) {
                eligibleOffers.add(offerDetail)
            }
        }
        return eligibleOffers
    }


    /**
     * Same as billingFlowParamsBuilder, plus update params that name the purchase token being
     * replaced and pass replacement mode 5.
     */
    private fun upDowngradeBillingFlowParamsBuilder(productDetails: ProductDetails, offerToken: String, oldToken: String): BillingFlowParams {
        val productDetailsParamsList = listOf(
            BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .setOfferToken(offerToken)
                .build()
        )

        return BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(productDetailsParamsList)
            .setSubscriptionUpdateParams(
                BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                    .setOldPurchaseToken(oldToken)
                    .setReplaceProrationMode(5)
                    .build()
            )
            .setObfuscatedAccountId(productDetails.productId)
            .setObfuscatedProfileId(productDetails.productType)
            .build()
    }

    /**
     * The product needs subscription offer details: a null offer list makes offerToken null, and
     * the non-null assertions below then throw.
     */
    fun buy(tag: String, product: String, upDowngrade: Boolean) {
        val productDetailsResult = productsWithProductDetails.value

        val productDetails = productDetailsResult?.get(product)

        if (productDetails != null) {
            val offerDetails = productDetails.subscriptionOfferDetails

            val eligibleOffers = offerDetails?.let { retrieveEligibleOffers(offerDetails = it, tag = tag) }
            val offerToken = eligibleOffers?.let { leastPricedOfferToken(it) }

            if (upDowngrade) {
                var oldToken = ""
                // Overwritten on each pass, so the last purchase in the list wins; with no
                // purchases the old token stays an empty string.
                purchases.value.forEach {
                    oldToken = it.purchaseToken
                }

                val upDowngradeBillingFlowParams = upDowngradeBillingFlowParamsBuilder(
                    productDetails,
                    offerToken!!,
                    oldToken
                )
                buyEvent.postValue(upDowngradeBillingFlowParams)
            } else {
                val billingFlowParams = billingFlowParamsBuilder(productDetails, offerToken!!)
                buyEvent.postValue(billingFlowParams)
            }
        } else {
            Log.e(TAG, "Could not find ProductDetails to make purchase.")
        }
    }

    /**
     * Looks the product up only among the in-app details, so a subscription id passed here is not
     * found and only logged.
     */
    fun buy(product: String) {
        val productDetailsResult = productsInAppWithProductDetails.value
        val productDetails = productDetailsResult?.get(product)

        if (productDetails != null) {
            // No offer token is set here, unlike the subscription path.
            val productDetailsParamsList = listOf(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                    .build()
            )
            val billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .setObfuscatedAccountId(productDetails.productId)
                .setObfuscatedProfileId(productDetails.productType)
                .build()
            buyEvent.postValue(billingFlowParams)
        } else {
            Log.e(TAG, "Could not find ProductDetails to make purchase.")
        }
    }

    /**
     * Posts a request to open the Play Store 'Subscriptions' screen for [product].
     */
    private fun openProductPlayStoreSubscriptions(product: String) {
        openPlayStoreSubscriptionsEvent.postValue(product)
    }
}
