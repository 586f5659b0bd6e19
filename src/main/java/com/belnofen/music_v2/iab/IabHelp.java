/*
 * Wraps the Google Play Billing client to buy one product or to settle purchases already owned.
 * pay and queryPurchase only store the request in shared fields (activity, product id, SKU type,
 * callback and mType) and then call initGoogleBilling. That method connects if needed and
 * dispatches on mType: a pay request fetches the product's details and launches the purchase flow,
 * while a query request logs purchase history and consumes owned items. Purchase results come back
 * through mPurchasesUpdatedListener, and handlePurchase checks each signature before consuming.
 * Results reach the caller only through the stored IabCallback, so it must be set before any
 * billing callback fires.
 */
package com.belnofen.music_v2.iab;

import android.app.Activity;

import androidx.annotation.Nullable;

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
import com.belnofen.core.iab.PurchaseInfo;
import com.belnofen.core.iab.Security;
import com.belnofen.music.utils.LogUtil;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 贊助功能
 **/
public class IabHelp {

    /**
     * 公钥，在 Google Play 开发者后台 - 服务和 API - 许可证密钥 位置
     */
    private static final String BASE_64_ENCODED_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAq/SGvcAiK6tzIeolYuilHhzWz3nY2yYW+8MKptfJy+ruQsO770j1kFFnqhoj/yoziv36WEBmnWKlLyKOC3+q5EX9kpkM7044nYr+38a3UG0QJwVN0aliXAF5azEoq0NfbwFA27CLWVS1FBEOJy8StSosCj2BFLhMhCfmv77GyF00X11UwJl7jPuAOYFC8gl04fElOYsrRXwbCkrX7IT1sUFSsRBqxjuNRtfdyjhd8c4AYDza7FHTIOqXT3oE6o3WKbLmcqGfYnWwvdCrg0jRguahFhRQ/dEXHUBrdOQsk2/QMMrmnWoMEIpNTFwo5s3ppZyf3CLq7eYx3C84sRsjlQIDAQAB";
    /**
     * 当前 Activity 上下文
     */
    private Activity mActivity;
    /**
     * 用于判断是否已连接服务
     */
    private boolean mIsServiceConnected = false;
    /**
     * 商品ID，在 Google Play 开发者后台中的商品编号
     */
    private String mProductId;
    /**
     * 商品类型，在 Google Play 开发者后台设置，分为消耗性和非消耗性，非消耗性用 INAPP ，自动续费用 SUBS
     */
    private String mSkuType;
    /**
     * 支付回调通知，详细情况
     */
    private IabCallback mPaymentCallback;
    /**
     * google 商店操作管理控制类
     */
    private BillingClient mBillingClient;
    /**
     * 用于区分是 支付 还是 查询，来自于{@link #pay(Activity, String, String, IabCallback)}、{@link #queryPurchase(Activity, IabCallback)}
     */
    private int mType;
    /**
     * 支付
     */
    private final int TYPE_PAY = 1;
    /**
     * 查询
     */
    private final int TYPE_QUERY = 2;

    /**
     * 初始化支付，每一次支付都要创建 {@link BillingClient}
     *
     * @param activity 当前 Activity 上下文
     */
    public IabHelp(Activity activity) {
        this.mActivity = activity;
        // mPurchasesUpdatedListener is declared further down but is already assigned here, because
        // field initialisers run before the constructor body. The library's builder also requires
        // enablePendingPurchases before build.
        this.mBillingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases()
                .setListener(mPurchasesUpdatedListener)
                .build();
    }

    /**
     * 支付，正式支付时使用该方法
     *
     * @param activity        当前 Activity 上下文
     * @param productId       商品ID，在 Google Play 开发者后台中的商品编号
     * @param skuType         商品类型，在 Google Play 开发者后台设置，分为消耗性和非消耗性，非消耗性用 INAPP ，自动续费用 SUBS
     * @param paymentCallback 支付回调通知，详细情况
     */
    public void pay(Activity activity, String productId, String skuType, IabCallback paymentCallback) {
        // These fields are shared with every asynchronous callback. A second request on the same
        // instance before the first one finishes sends the earlier request's results to the newer
        // callback.
        this.mActivity = activity;
        this.mProductId = productId;
        this.mSkuType = skuType;
        this.mPaymentCallback = paymentCallback;
        mType = TYPE_PAY;
        // mType must be set before this call, because initGoogleBilling branches on it both right
        // away and inside the connection callback.
        initGoogleBilling();
    }

    /**
     * 查询是否买过商品，返回信息中可以拿到历史交易单号
     *
     * @param activity        当前 Activity 上下文
     * @param paymentCallback 支付回调通知，详细情况
     */
    public void queryPurchase(Activity activity, IabCallback paymentCallback) {
        this.mActivity = activity;
        this.mPaymentCallback = paymentCallback;
        // mProductId and mSkuType are left unchanged, since the query path does not read them.
        mType = TYPE_QUERY;
        initGoogleBilling();
    }

    /**
     * 初始化 {@link BillingClient}
     */
    public void initGoogleBilling(BillingClientStateListener listener) {
        // Hands the caller's listener straight to startConnection. mIsServiceConnected is not set
        // here, so a later pay or queryPurchase on this instance still opens its own connection.
        mBillingClient.startConnection(listener);
    }

    /**
     * 初始化 {@link BillingClient} 内部使用
     */
    private void initGoogleBilling() {
        LogUtil.d();
        // Once a connection has succeeded, later requests on this instance skip the setup
        // handshake and dispatch on mType directly.
        if (mIsServiceConnected) {
            if (mType == TYPE_PAY) {
                querySkuDetailsAsync(mProductId);
            } else if (mType == TYPE_QUERY) {
                queryPurchase();
            }
            return;
        }

        // 开启连接，等待Google支付连接，连接结果在{@link BillingClientStateListener}回调
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                //成功
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mIsServiceConnected = true;
                    if (mType == TYPE_PAY) {
                        querySkuDetailsAsync(mProductId);
                    } else if (mType == TYPE_QUERY) {
                        queryPurchase();
                    }
                } else {
                    //错误回调
                    mPaymentCallback.onError();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Clearing the flag makes the next request on this instance reconnect instead of
                // using the lost connection.
                mIsServiceConnected = false;
                mPaymentCallback.onError();
            }
        });
    }

    /**
     * 查询商品详细信息
     */
    private void querySkuDetailsAsync(String id) {
        LogUtil.d();
        List<String> skuIdList = new ArrayList<>();
        // Asks for the details of only the requested id; the response is matched back to it by SKU
        // string.
        skuIdList.add(id);
        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(skuIdList).setType(mSkuType);
        mBillingClient.querySkuDetailsAsync(builder.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(
                            BillingResult billingResult,
                            List<SkuDetails> skuDetailsList) {
                        // Process the result.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                            LogUtil.d("BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED");
                        }
                        // A null or empty list, for example when Play does not know the id for the
                        // given SKU type, ends the request with onError.
                        if (skuDetailsList == null || skuDetailsList.size() == 0) {
                            mPaymentCallback.onError();
                            return;
                        }
                        // Only an entry whose SKU equals the requested id starts the purchase
                        // flow. If no entry matches, nothing more happens for this request.
                        for (SkuDetails skuDetails : skuDetailsList) {
                            String sku = skuDetails.getSku();
                            String originalJson = skuDetails.getOriginalJson();
                            if (id.equals(sku)) {
                                launchBillingFlow(skuDetails);
                            }
                        }
                    }
                });
    }

    /**
     * Public variant that queries any list of SKUs of the given type and passes the raw result to
     * the caller's listener. The client must already be connected, for example through
     * initGoogleBilling(listener).
     */
    public void querySkuDetailsAsync(List<String> skuIdList, SkuDetailsResponseListener listener, String skuType) {
        LogUtil.d();
        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(skuIdList).setType(skuType);
        mBillingClient.querySkuDetailsAsync(builder.build(), listener);
    }

    private void handlePurchase(Purchase purchases) {
        LogUtil.d(purchases.getOriginalJson());
        // The signature check comes first. A purchase that fails it is reported through onError
        // and is neither consumed nor acknowledged.
        if (!verifyValidSignature(purchases.getOriginalJson(), purchases.getSignature())) {
            // Invalid purchase
            LogUtil.i("Got a purchase: " + purchases + "; but signature is bad.");
            mPaymentCallback.onError();
            return;
        }

        // 直接发货 消耗商品
        if (purchases.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // A purchased item is consumed so that it can be bought again, and it is also
            // acknowledged if Play reports it as not yet acknowledged.
            consumeAsync(purchases);
            // Acknowledge purchase.
            if (!purchases.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchases.getPurchaseToken())
                                .build();
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
            }
        } else if (purchases.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            // purchases has pending state
            consumeAsync(purchases);
        } else if (purchases.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
            // purchases has unknown state
            mPaymentCallback.onError();
        }
    }

    AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

        }
    };

    /**
     * Both a signature mismatch and an IOException from Security.verifyPurchase return false, so
     * any failure to verify counts as an invalid purchase.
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

    /**
     * Play delivers the result of every purchase flow started on this client here, and it is
     * handled using whatever values the shared fields hold at that moment.
     */
    private PurchasesUpdatedListener mPurchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult responseCode, @Nullable List<Purchase> purchases) {
            LogUtil.d();
            switch (responseCode.getResponseCode()) {
                // An OK result with a null list does nothing. Each purchase in the list goes
                // through handlePurchase, and its consume step reports onSuccess, so a list of two
                // valid purchases leads to two onSuccess calls.
                case BillingClient.BillingResponseCode.OK:
                    // 支付成功
                    if (purchases != null) {
                        for (Purchase purchase : purchases) {
                            // 处理购买
                            handlePurchase(purchase);
                        }
                    }
                    break;
                case BillingClient.BillingResponseCode.USER_CANCELED:
                    // 取消支付
                    mPaymentCallback.onCancel();
                    break;
                // Reads the cached in-app purchases synchronously and looks for mProductId.
                // Example: the owned purchase has SKU "donate_1", matching mProductId, and a
                // non-empty order id, so its JSON is parsed and, if that product id also matches,
                // it goes through handlePurchase and is consumed. A matching purchase with an
                // empty order id is consumed directly. An empty cache restarts the details query,
                // which leads back into the purchase flow.
                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                    //处理已经购买的情况
                    Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                    if (purchasesResult.getPurchasesList().size() != 0) {
                        for (Purchase purchase : purchasesResult.getPurchasesList()) {
                            if (purchase.getSku().equals(mProductId)) {
                                LogUtil.d("purchase.getPurchaseState() : " + purchase.getPurchaseState());
                                if (!purchase.getOrderId().isEmpty()) {
                                    PurchaseInfo purchaseInfo = getPurchaseInfo(purchase);
                                    if (purchaseInfo.getProductId().equals(mProductId)) {
                                        String orderInfo = purchase.getOriginalJson();
                                        handlePurchase(purchase);
                                    } else {
                                        // 商品ID不符，重新查询商品
                                        querySkuDetailsAsync(mProductId);
                                    }
                                } else {
                                    // 处理未完成订单
                                    consumeAsync(purchase);
                                }
                            }
                        }
                    } else {
                        // 本地查询不到购买记录，重新发起购买
                        querySkuDetailsAsync(mProductId);
                    }
                    break;
                // Any other response code is logged along with its debug message and reported as
                // onError.
                default:
                    // 其他异常
                    LogUtil.e(responseCode.getResponseCode() + " : " + responseCode.getDebugMessage());
                    mPaymentCallback.onError();
            }
        }
    };

    /**
     * 历史查询，查询已购买但未完成的订单
     */
    private void queryPurchase() {
        LogUtil.d();
        // 历史收据
        mBillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult result, List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
                if (purchaseHistoryRecordList == null || purchaseHistoryRecordList.size() == 0) {
                    return;
                }
                for (PurchaseHistoryRecord purchaseHistoryRecord : purchaseHistoryRecordList) {
                    LogUtil.d("originalJson : " + purchaseHistoryRecord.getOriginalJson());
                }
            }
        });

        mBillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult result, List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
                if (purchaseHistoryRecordList == null || purchaseHistoryRecordList.size() == 0) {
                    return;
                }
                for (PurchaseHistoryRecord purchaseHistoryRecord : purchaseHistoryRecordList) {
                    LogUtil.d("originalJson : " + purchaseHistoryRecord.getOriginalJson());
                }
            }
        });

        // 消费掉所有消耗品
        Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (purchasesResult.getPurchasesList() != null && purchasesResult.getPurchasesList().size() != 0) {
            List<Purchase> purchasesList = purchasesResult.getPurchasesList();
            for (Purchase purchases : purchasesList) {
                LogUtil.d("getPurchaseState() : " + purchases.getPurchaseState());
                if (purchases.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    // 处理购买
                    consumeAsync(purchases);
                } else if (purchases.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    // purchases has pending state
                    consumeAsync(purchases);
                }
            }
        } else {
            mPaymentCallback.onSuccess();
        }

        // Subscriptions are read and handled the same way, and they report through the same
        // callback as the in-app pass above.
        Purchase.PurchasesResult purchasesResultSub = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
        if (purchasesResultSub.getPurchasesList() != null && purchasesResultSub.getPurchasesList().size() != 0) {
            List<Purchase> sub = purchasesResultSub.getPurchasesList();
            for (Purchase purchases : sub) {
                LogUtil.d("getPurchaseState() : " + purchases.getPurchaseState());
                if (purchases.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    // 处理购买
                    consumeAsync(purchases);
                } else if (purchases.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    // purchases has pending state
                    consumeAsync(purchases);
                }
            }
        } else {
            mPaymentCallback.onSuccess();
        }
    }

    /**
     * 执行支付
     *
     * @param skuDetails 商品详细信息
     */
    private void launchBillingFlow(SkuDetails skuDetails) {
        LogUtil.d();
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();
        // Shows Play's purchase screen over mActivity. The result returned here is only logged;
        // the outcome of the purchase arrives later in mPurchasesUpdatedListener.
        BillingResult responseCode = mBillingClient.launchBillingFlow(mActivity, flowParams);
        if (responseCode.getDebugMessage() != null) {
            LogUtil.d(responseCode.getDebugMessage());
        }
    }

    /**
     * 消耗化一个购买
     */
    private void consumeAsync(Purchase purchases) {
        LogUtil.d();
        // 如果是消耗品则使用以下代码进行消耗
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchases.getPurchaseToken())
                        .build();
        // Each consume response calls onSuccess; billingResult is not inspected here.
        mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                // 消耗完成
                mPaymentCallback.onSuccess();
            }
        });
    }

    /**
     * 解析后台票据返回信息
     */
    private PurchaseInfo getPurchaseInfo(Purchase purchase) {
        // Parses the purchase's raw JSON into PurchaseInfo with Gson. Because PurchaseInfo is not
        // generic, the TypeToken gives the same Type as PurchaseInfo.class. The ITEM_ALREADY_OWNED
        // branch uses the result to compare the JSON's product id with mProductId.
        Gson gson = new Gson();
        Type type = new TypeToken<PurchaseInfo>() {
        }.getType();
        PurchaseInfo info = gson.fromJson(purchase.getOriginalJson(), type);
        return info;
    }
}
