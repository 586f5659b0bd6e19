package com.belnofen.core.iab;

/**
 * The fields of a purchase's JSON that the billing helpers read.
 */
public class PurchaseInfo {
    private String orderId;
    private String productId;
    private String purchaseToken;

    public String getProductId() {
        return productId;
    }
}
