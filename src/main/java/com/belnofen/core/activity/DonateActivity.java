/*
 * Lists purchasable items. It fetches Remote Config, parses the pidList JSON string with Gson into
 * a SkuIdList, connects Google Play Billing through IabHelp, then queries the same id list first
 * as in-app products and then as subscriptions. Each result list is reversed, the subscription
 * list is appended after the in-app one, and the merged list backs a DonateItemAdapter in a
 * single-column grid. Each step starts only from the previous step's callback, so nothing is shown
 * until the config fetch, the billing setup and both queries have finished.
 */
package com.belnofen.core.activity;

import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.belnofen.core.R;
import com.belnofen.core.activity.adapter.DonateItemAdapter;
import com.belnofen.core.firebase.RemoteConfigUtil;
import com.belnofen.core.iab.IabHelp;
import com.belnofen.core.iab.SkuIdList;
import com.belnofen.core.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DonateActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_donate);
        fetchConfig();
    }

    //IAP BillingClientStateListener
    private void initRecyclerView(SkuIdList skuIdList) {
        // These locals are final so the nested billing callbacks can capture them; the
        // RecyclerView gets its layout manager only once the adapter is ready.
        final RecyclerView recyclerView = findViewById(R.id.recyclerView);
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 1);//每排顯示1項
        // Setup must complete before querySkuDetailsAsync is called, which is why the queries live
        // inside onBillingSetupFinished.
        final IabHelp iabHelp = new IabHelp(this);
        iabHelp.initGoogleBilling(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Any non-OK setup result skips both queries, leaving the list empty with no
                // message; a disconnect is likewise ignored.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    // 查询消耗品
                    iabHelp.querySkuDetailsAsync(skuIdList.getId(), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult2, final List<SkuDetails> inappList) {
                            // A failed query gives no list, and nothing is shown.
                            if (inappList == null) return;
                            // 查询消耗品依照順序排列
                            Collections.reverse(inappList);
                            // 查询订阅类商品
                            iabHelp.querySkuDetailsAsync(skuIdList.getId(), new SkuDetailsResponseListener() {
                                // The subscription query starts only from the in-app callback, so
                                // inappList is complete before subscription items are appended to
                                // it.
                                @Override
                                public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> subsList) {
                                    // A missing subscription list counts as empty so the in-app
                                    // items still show. Example: in-app [a,b,c] with no
                                    // subscriptions gives [c,b,a]; adding subscriptions [x,y]
                                    // gives [c,b,a,y,x].
                                    if (subsList == null) subsList = new ArrayList<>();
                                    Collections.reverse(subsList);
                                    inappList.addAll(subsList);
                                    // 購買項目
                                    DonateItemAdapter itemAdapter = new DonateItemAdapter(DonateActivity.this, inappList);
                                    recyclerView.setLayoutManager(layoutManager);
                                    recyclerView.setAdapter(itemAdapter);
                                }
                            }, BillingClient.SkuType.SUBS);
                        }
                    }, BillingClient.SkuType.INAPP);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    private void fetchConfig() {
        RemoteConfigUtil.fetchConfig(this, new RemoteConfigUtil.CallBack() {
            @Override
            public void onComplete(@NonNull Task<Void> task, @NonNull FirebaseRemoteConfig firebaseRemoteConfig) {
                if (task.isSuccessful()) {
                    try {
                        // pidList must hold JSON matching SkuIdList; a malformed string makes Gson
                        // throw, and the catch below only logs it, so the screen stays empty.
                        String pidList = firebaseRemoteConfig.getString("pidList");
                        LogUtil.d("pidList : " + pidList);
                        Gson gson = new Gson();
                        SkuIdList skuIdList = gson.fromJson(pidList, SkuIdList.class);
                        // An empty or unset pidList parses to null: there is nothing to list.
                        if (skuIdList != null) initRecyclerView(skuIdList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A failed fetch shows the no-updates string as its toast, the same resource
                    // AboutActivity uses.
                    LogUtil.e("無法取得 Remote Config");
                    Toast.makeText(DonateActivity.this, getString(R.string.no_updates_available), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}
