/* Stand-in for Google Play Billing: the purchase token that the request is for. */
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {

    private String purchaseToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public static class Builder {
        private final AcknowledgePurchaseParams params = new AcknowledgePurchaseParams();

        public Builder setPurchaseToken(String purchaseToken) {
            params.purchaseToken = purchaseToken;
            return this;
        }

        /**
         * A token that is never set stays null here, while the library's build throws
         * IllegalArgumentException.
         */
        public AcknowledgePurchaseParams build() {
            return params;
        }
    }
}
