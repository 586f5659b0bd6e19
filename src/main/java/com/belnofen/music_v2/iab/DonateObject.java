package com.belnofen.music_v2.iab;

/**
 * A purchase's JSON as the in-app billing screen reads it.
 */
public class DonateObject {
    private String orderId;
    private String productId;
    private String purchaseToken;
}
