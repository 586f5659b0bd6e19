/*
 * Shows a banner ad and a list of donation products. fetchConfig reads a pidList JSON value from
 * Firebase Remote Config and parses it into SkuIdList; initRecyclerView then connects to Google
 * Play Billing, queries the ids first as in-app products and then as subscriptions, and shows both
 * results in one list sorted by price. Each step starts only from the previous step's callback, so
 * the list appears only after the config fetch, billing setup and both queries have finished.
 */
package com.belnofen.music.activity;

import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.belnofen.music.R;
import com.belnofen.core.iab.SkuIdList;
import com.belnofen.music.utils.AdUtil;
import com.belnofen.music.utils.LogUtil;
import com.belnofen.music.utils.RemoteConfigUtil;
import com.belnofen.music_v2.iab.DonateItemAdapter;
import com.belnofen.music_v2.iab.IabHelp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DonateActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, since window features cannot be requested once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_donate);
        AdView adView = findViewById(R.id.adView);

        // Ads are switched on before the banner is loaded into adView.
        AdUtil.setVisible(true);
        AdUtil.showAdView(this, adView);
        fetchConfig();
    }

    private void initRecyclerView(SkuIdList skuIdList) {
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        RecyclerView.LayoutManager manager = new GridLayoutManager(this, 1);
        IabHelp iabHelp = new IabHelp(this);
        // Nothing is queried until setup reports back, and any response code other than OK leaves
        // the list empty.
        iabHelp.initGoogleBilling(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    iabHelp.querySkuDetailsAsync(skuIdList.getId(), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult inAppResult, List<SkuDetails> inAppSkuDetailsList) {
                            // A failed query gives no list, and nothing is shown.
                            if (inAppSkuDetailsList == null) return;
                            // Reversing before the stable price sort below decides the order of
                            // items with equal prices.
                            Collections.reverse(inAppSkuDetailsList);

                            // The subscription query is nested in the in-app callback, so both
                            // lists exist when they are merged.
                            iabHelp.querySkuDetailsAsync(skuIdList.getId(), new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(BillingResult subsResult, List<SkuDetails> subsSkuDetailsList) {
                                    // A missing subscription list is treated as empty, so the
                                    // in-app products are still shown.
                                    if (subsSkuDetailsList == null) subsSkuDetailsList = new ArrayList<>();
                                    Collections.reverse(subsSkuDetailsList);
                                    inAppSkuDetailsList.addAll(subsSkuDetailsList);
                                    // Sorts ascending by price in micros: items priced at 2990000,
                                    // 990000 and 1990000 micros come out as 990000, 1990000,
                                    // 2990000, which is 0.99, 1.99 and 2.99 in the store currency.
                                    Collections.sort(inAppSkuDetailsList, new Comparator<SkuDetails>() {
                                        @Override
                                        public int compare(SkuDetails skuDetails, SkuDetails t1) {
                                            return Long.compare(skuDetails.getPriceAmountMicros(), t1.getPriceAmountMicros());
                                        }
                                    });
                                    DonateItemAdapter adapter = new DonateItemAdapter(DonateActivity.this, inAppSkuDetailsList);
                                    recyclerView.setLayoutManager(manager);
                                    recyclerView.setAdapter(adapter);
                                }
                            }, BillingClient.SkuType.SUBS);
                        }
                    }, BillingClient.SkuType.INAPP);
                }
            }

            // A lost billing connection is not retried here.
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    private void fetchConfig() {
        RemoteConfigUtil.fetchConfig(this, new RemoteConfigUtil.CallBack() {
            @Override
            public void onComplete(Task<Void> task, FirebaseRemoteConfig mFirebaseRemoteConfig) {
                // Only a successful fetch is parsed; a failure logs an error and shows a toast
                // instead.
                if (task.isSuccessful()) {
                    try {
                        String json = mFirebaseRemoteConfig.getString("pidList");
                        LogUtil.d("pidList : " + json);
                        SkuIdList skuIdList = new Gson().fromJson(json, SkuIdList.class);
                        // An empty or unset pidList parses to null: there is nothing to list.
                        if (skuIdList != null) initRecyclerView(skuIdList);
                    } catch (Exception e) {
                        // Any parse or setup error is printed and leaves the screen without a
                        // list.
                        e.printStackTrace();
                    }
                } else {
                    LogUtil.e("無法取得 Remote Config");
                    Toast.makeText(DonateActivity.this, getString(R.string.no_updates_available), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
