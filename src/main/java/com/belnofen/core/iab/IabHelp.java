/*
 * Wraps the Play Billing client for two requests: buying one product and checking owned purchases.
 * pay and queryPurchase store the caller's Activity, callback and request kind in fields, then
 * initGoogleBilling connects and dispatches on mType. A purchase goes to querySkuDetailsAsync,
 * which looks up the product and opens the purchase screen, and a check goes to queryPurchase.
 * Purchase results come back through mPurchasesUpdatedListener, and handlePurchase verifies the
 * signature and then consumes and acknowledges the purchase. The request state is held in shared
 * fields, so a second call made before the first finishes replaces the callback and product that
 * the earlier listeners will use.
 */
package com.belnofen.core.iab;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belnofen.core.util.LogUtil;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class IabHelp {

    /**
     * Set by each pay or queryPurchase call and read by every asynchronous listener below, so it
     * must be set before initGoogleBilling runs.
     */
    private IabCallback mPaymentCallback;
    private Activity mActivity;
    private BillingClient mBillingClient;
    private String mProductId;
    private String mSkuType;
    /**
     * Set to true after a successful setup and back to false on disconnect; while true, later
     * requests skip startConnection.
     */
    private boolean mIsServiceConnected = false;
    /**
     * Tells initGoogleBilling what to do once connected: TYPE_PAY looks up and buys mProductId,
     * and TYPE_QUERY checks existing purchases.
     */
    private int mType;

    private final int TYPE_PAY   = 1;
    private final int TYPE_QUERY = 2;

    /**
     * Passed to Security.verifyPurchase as the key used to check purchase signatures.
     */
    private static final String BASE_64_ENCODED_PUBLIC_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";


    public IabHelp(Activity activity) {
        mActivity = activity;
        // mPurchasesUpdatedListener is declared further down, but as a field initializer it is
        // assigned before this constructor body runs, so the listener registered here is not null.
        mBillingClient = BillingClient.newBuilder(activity).
                enablePendingPurchases().
                setListener(mPurchasesUpdatedListener).build();
    }

    /**
     * productId must exactly match a SKU returned by the lookup for sku_type, otherwise no
     * purchase screen opens.
     */
    public void pay(Activity activity, String productId, String sku_type, IabCallback callback) {
        this.mActivity = activity;
        this.mProductId = productId;
        this.mSkuType = sku_type;
        this.mPaymentCallback = callback;
        mType = TYPE_PAY;
        initGoogleBilling();
    }

    public void queryPurchase(Activity activity, IabCallback callback) {
        this.mActivity = activity;
        this.mPaymentCallback = callback;
        mType = TYPE_QUERY;
        initGoogleBilling();
    }

    /**
     * Only starts the connection with the caller's listener and never sets mIsServiceConnected, so
     * a later pay or queryPurchase still runs its own startConnection.
     */
    public void initGoogleBilling(BillingClientStateListener billingClientStateListener) {
        mBillingClient.startConnection(billingClientStateListener);
    }

    private void initGoogleBilling() {
        LogUtil.d();
        // A request on an IabHelp that is already connected is dispatched at once, without a new
        // setup round.
        if (mIsServiceConnected) {
            if (mType == TYPE_PAY) {
                querySkuDetailsAsync(mProductId);
            } else if (mType == TYPE_QUERY) {
                queryPurchase();
            }
            return;
        }

        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is setup successfully.
                    mIsServiceConnected = true;
                    if (mType == TYPE_PAY) {
                        querySkuDetailsAsync(mProductId);
                    } else if (mType == TYPE_QUERY) {
                        queryPurchase();
                    }
                } else {
                    // A setup code other than OK ends the request with onError and leaves
                    // mIsServiceConnected false, so the next request tries to connect again.
                    mPaymentCallback.onError();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Try to restart the connection on the next request to
                // Google Play by calling the startConnection() method.
                mIsServiceConnected = false;
                // The disconnect is reported to whatever callback is current, even if no request
                // is pending.
                mPaymentCallback.onError();
            }
        });
    }

    private void querySkuDetailsAsync(String id) {
        LogUtil.d();
        List<String> skuList = new ArrayList<>();
        // A one-element list, and the lookup is limited to mSkuType.
        skuList.add(id);

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(mSkuType);
        mBillingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {

                        // This code is only logged, and processing goes on with the returned list.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)
                            LogUtil.d("BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED");

                        // An empty result reports onError, and the loop below then does nothing.
                        if (skuDetailsList.size() == 0) {
                            mPaymentCallback.onError();
                        }
                        for (SkuDetails skuDetails : skuDetailsList) {
                            String sku = skuDetails.getSku();
                            skuDetails.getOriginalJson();
                            // Only the entry whose SKU equals id opens the purchase screen. The
                            // purchase result then arrives in mPurchasesUpdatedListener, not here.
                            if (id.equals(sku)) {
                                launchBillingFlow(skuDetails);
                            }
                        }
                    }
                });
    }

    /**
     * Looks up several SKUs of one type and hands the raw result to the caller's listener. No
     * IabCallback is involved.
     */
    public void querySkuDetailsAsync(List<String> skuList, SkuDetailsResponseListener listener, String type) {
        LogUtil.d();
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(type);
        mBillingClient.querySkuDetailsAsync(params.build(), listener);
    }

    /**
     * The history queries for both types only log their records. The cached purchases are then
     * checked for INAPP and then SUBS: a type with none reports onSuccess directly, and each
     * purchased or pending purchase is consumed, with onSuccess sent from each consume response.
     * For example, when nothing is owned, onSuccess is called twice, once for each type.
     */
    private void queryPurchase() {
        LogUtil.d();
        PurchaseHistoryResponseListener purchaseHistoryResponseListener = new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchasesList) {
                if (purchasesList != null && purchasesList.size() != 0) {
                    for (PurchaseHistoryRecord purchaseHistoryRecord : purchasesList) {
                        LogUtil.d("originalJson : " + purchaseHistoryRecord.getOriginalJson());
                    }
                }
            }
        };
        // Both history requests share one listener and run asynchronously, so their records reach
        // only the log and never the callback.
        mBillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, purchaseHistoryResponseListener);
        mBillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, purchaseHistoryResponseListener);

        // queryPurchases returns synchronously, so this runs right after the history requests are
        // sent, not after they finish.
        Purchase.PurchasesResult queryPurchaseResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);

        if (queryPurchaseResult.getPurchasesList() == null || queryPurchaseResult.getPurchasesList().size() == 0) {
            mPaymentCallback.onSuccess();
        } else {
            List<Purchase> purchases = queryPurchaseResult.getPurchasesList();
            for (Purchase purchase : purchases) {
                LogUtil.d("getPurchaseState() : " + purchase.getPurchaseState());
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    consumeAsync(purchase);
                } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    consumeAsync(purchase);
                }
            }
        }

        queryPurchaseResult = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);

        if (queryPurchaseResult.getPurchasesList() == null || queryPurchaseResult.getPurchasesList().size() == 0) {
            mPaymentCallback.onSuccess();
        } else {
            List<Purchase> purchases = queryPurchaseResult.getPurchasesList();
            for (Purchase purchase : purchases) {
                LogUtil.d("getPurchaseState() : " + purchase.getPurchaseState());
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    consumeAsync(purchase);
                } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    consumeAsync(purchase);
                }
            }
        }
    }

    private void launchBillingFlow(SkuDetails skuDetails) {
        LogUtil.d();
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();
        // This result only says whether the screen could be launched. Only its debug message is
        // logged, and nothing here calls the callback.
        BillingResult billingResult = mBillingClient.launchBillingFlow(mActivity, billingFlowParams);

        if (billingResult.getDebugMessage() != null) {
            LogUtil.d(billingResult.getDebugMessage());
        }
    }

    /**
     * Consumes by purchase token. The response listener calls onSuccess for every consume
     * response, whatever its code.
     */
    private void consumeAsync(Purchase purchase) {
        LogUtil.d();
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                mPaymentCallback.onSuccess();
            }
        };

        mBillingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * Receives the results of billing flows on this client. OK sends each purchase to
     * handlePurchase, USER_CANCELED sends onCancel, ITEM_ALREADY_OWNED is handled below, and any
     * other code is logged and sends onError.
     */
    private PurchasesUpdatedListener mPurchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            LogUtil.d();
            switch (billingResult.getResponseCode()) {
                case BillingClient.BillingResponseCode.OK:
                    // When the code is OK but the purchase list is null, no callback is made.
                    if (purchases != null)
                        for (Purchase purchase : purchases) {
                            handlePurchase(purchase);
                        }
                    break;
                case BillingClient.BillingResponseCode.USER_CANCELED:
                    // Handle an error caused by a user cancelling the purchase flow.
                    mPaymentCallback.onCancel();
                    break;
                // Looks for the cached in-app purchase of mProductId. With no in-app purchases at
                // all, the lookup and purchase screen start again. A matching purchase with an
                // order id goes to handlePurchase if its parsed productId equals mProductId, and
                // to the lookup again otherwise. A matching purchase with an empty order id is
                // consumed directly.
                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                    // querying purchases
                    Purchase.PurchasesResult purPurchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                    if (purPurchasesResult.getPurchasesList().size() == 0) {
                        querySkuDetailsAsync(mProductId);
                    } else {
                        List<Purchase> purList = purPurchasesResult.getPurchasesList();
                        for (Purchase purchase : purList) {
                            if (purchase.getSku().equals(mProductId)) {
                                LogUtil.d("purchase.getPurchaseState() : " + purchase.getPurchaseState());
                                if (!purchase.getOrderId().isEmpty()) {
                                    PurchaseInfo purchaseInfo = getPurchaseInfo(purchase);
                                    String s = purchase.getOriginalJson();
                                    if (purchaseInfo.getProductId().equals(mProductId)) {
                                        handlePurchase(purchase);
                                    } else {
                                        querySkuDetailsAsync(mProductId);
                                    }
                                } else {
                                    consumeAsync(purchase);
                                }
                            }
                        }
                    }
                    break;
                default:
                    // Handle any other error codes.
                    LogUtil.e(billingResult.getResponseCode() + " : " + billingResult.getDebugMessage());
                    mPaymentCallback.onError();
                    break;
            }
        }
    };

    /**
     * Parses the purchase's original JSON into a PurchaseInfo with Gson. ITEM_ALREADY_OWNED uses
     * it to compare the product id.
     */
    private PurchaseInfo getPurchaseInfo(Purchase purchase) {
        Gson gson = new Gson();
        Type type = new TypeToken<PurchaseInfo>() {
        }.getType();
        PurchaseInfo orders = gson.fromJson(purchase.getOriginalJson(), type);
        return orders;
    }

    /**
     * The signature is checked first, so a purchase with a bad signature is never consumed or
     * acknowledged and ends in onError.
     */
    private void handlePurchase(Purchase purchase) {

        LogUtil.d(purchase.getOriginalJson());

        if (!verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
            // Invalid purchase
            LogUtil.i("Got a purchase: " + purchase + "; but signature is bad.");
            mPaymentCallback.onError();
            return;
        }

        // A purchased item is consumed and, if not yet acknowledged, also acknowledged, and the
        // consume response sends onSuccess. A pending purchase is consumed too, and
        // UNSPECIFIED_STATE sends onError.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            consumeAsync(purchase);
            // Acknowledge the purchase if it hasn't already been acknowledged.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
            }
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            consumeAsync(purchase);
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
            mPaymentCallback.onError();
        }
    }

    /**
     * The body is empty, so the acknowledge result is ignored and success is reported only through
     * the consume path.
     */
    AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

        }
    };

    /**
     * Returns the result of Security.verifyPurchase. An IOException counts as an invalid signature
     * and gives false, which handlePurchase turns into onError.
     */
    private boolean verifyValidSignature(String signedData, String signature) {
        LogUtil.i(signedData + " : " + signature);
        try {
            return Security.verifyPurchase(BASE_64_ENCODED_PUBLIC_KEY, signedData, signature);
        } catch (IOException e) {
            LogUtil.e("Got an exception trying to validate a purchase: " + e);
            return false;
        }
    }

}
