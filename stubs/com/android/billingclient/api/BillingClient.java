/* Stand-in for Google Play Billing (the Play Store's billing service can't be reached here). Setup answers OK;
 * product details come from the small product list below, for the ids asked; the user never pays, so a purchase
 * flow ends user-cancelled and there is no purchase, unless a test's own call to addTestPurchase made one.
 * Listeners are called at once, on the caller's thread. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    /** id, title, price, price in micros: the in-app products that the stand-in store sells. */
    private static final String[][] PRODUCTS = {
            {"donate_dinner", "A dinner", "US$4.99", "4990000"},
            {"donate_coffee", "A cup of coffee", "US$0.99", "990000"},
            {"donate_lunch", "A lunch", "US$2.99", "2990000"},
    };

    /** The purchases that tests made, each held until it is consumed. */
    private static final List<Purchase> purchases = new ArrayList<>();

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here, while the library's builder keeps it, and its build throws
     * IllegalArgumentException without one.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** For tests only: the user bought this in-app product; the purchase is neither acknowledged nor consumed. */
    public static synchronized Purchase addTestPurchase(String sku) {
        try {
            JSONObject json = new JSONObject().put("orderId", "GPA.test-" + purchases.size()).put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("purchaseToken", "purchase-token-" + sku + "-" + purchases.size()).put("acknowledged", false);
            Purchase purchase = new Purchase(json.toString(), "");
            purchases.add(purchase);
            return purchase;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, code == BillingResponseCode.OK ? "" : "stand-in response " + code);
    }

    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        if (SkuType.INAPP.equals(params.getSkuType())) {
            for (String[] product : PRODUCTS) {
                if (params.getSkusList().contains(product[0])) {
                    try {
                        details.add(new SkuDetails(new JSONObject().put("productId", product[0]).put("type", SkuType.INAPP)
                                .put("title", product[1]).put("price", product[2])
                                .put("price_amount_micros", Long.parseLong(product[3])).toString()));
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK), details);
    }

    /** A test's purchase of the product is delivered; otherwise the user cancels. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        for (Purchase purchase : queryPurchases(SkuType.INAPP).getPurchasesList()) {
            if (purchase.getSku().equals(params.getSkuDetails().getSku())) {
                List<Purchase> bought = new ArrayList<>();
                bought.add(purchase);
                listener.onPurchasesUpdated(result(BillingResponseCode.OK), bought);
                return result(BillingResponseCode.OK);
            }
        }
        listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
        return result(BillingResponseCode.OK);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        synchronized (BillingClient.class) {
            return new Purchase.PurchasesResult(result(BillingResponseCode.OK),
                    SkuType.INAPP.equals(skuType) ? new ArrayList<>(purchases) : new ArrayList<>());
        }
    }

    /**
     * Only purchases not yet consumed are listed here, whereas the library's history also returns
     * consumed purchases.
     */
    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener responseListener) {
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        for (Purchase purchase : queryPurchases(skuType).getPurchasesList()) {
            records.add(new PurchaseHistoryRecord(purchase.getOriginalJson(), purchase.getSignature()));
        }
        responseListener.onPurchaseHistoryResponse(result(BillingResponseCode.OK), records);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        synchronized (BillingClient.class) {
            for (int i = 0; i < purchases.size(); i++) {
                if (purchases.get(i).getPurchaseToken().equals(params.getPurchaseToken())) {
                    try {
                        JSONObject json = new JSONObject(purchases.get(i).getOriginalJson()).put("acknowledged", true);
                        purchases.set(i, new Purchase(json.toString(), purchases.get(i).getSignature()));
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                    responseListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK));
                    return;
                }
            }
        }
        responseListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.ITEM_NOT_OWNED));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        boolean consumed;
        synchronized (BillingClient.class) {
            consumed = purchases.removeIf(p -> p.getPurchaseToken().equals(params.getPurchaseToken()));
        }
        responseListener.onConsumeResponse(result(consumed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED),
                params.getPurchaseToken());
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        /**
         * This does nothing here; the library's build throws IllegalArgumentException unless it
         * was called.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * A null listener is accepted here, while the library's build throws
         * IllegalArgumentException for it.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }
}
