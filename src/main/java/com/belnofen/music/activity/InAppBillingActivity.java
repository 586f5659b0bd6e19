/*
 * Shows a banner ad above a single-column RecyclerView of donation items, driven by a
 * DonateItemAdapter that starts with an empty list. It also holds five sponsorship product ids and
 * can turn a purchase JSON string into a DonateObject with Gson.
 */
package com.belnofen.music.activity;

import android.os.Bundle;
import android.view.Window;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belnofen.music.OneMusicApp;
import com.belnofen.music.R;
import com.belnofen.music.utils.AdUtil;
import com.belnofen.music.utils.GoogleAnalyticsLog;
import com.belnofen.music.utils.LogUtil;
import com.belnofen.music_v2.iab.DonateItemAdapter;
import com.belnofen.music_v2.iab.DonateObject;

import java.util.ArrayList;
import java.util.List;

public class InAppBillingActivity extends BaseActivity {

    private AdView mAdView;
    private DonateItemAdapter adapter;

    private List<String> mList;

    private InAppBillingActivity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OneMusicApp.addActivity(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
        setContentView(R.layout.activity_in_app_billing);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        mAdView = findViewById(R.id.adView);

        // Ad visibility is switched on before showAdView is given the layout's AdView.
        AdUtil.setVisible(true);
        AdUtil.showAdView(this, mAdView);


        // Product ids for the five sponsorship items, kept in ascending order of their numeric
        // suffix.
        mList = new ArrayList<>();
        mList.add("com.belnofen.music.sponsorship.30");
        mList.add("com.belnofen.music.sponsorship.60");
        mList.add("com.belnofen.music.sponsorship.150");
        mList.add("com.belnofen.music.sponsorship.300");
        mList.add("com.belnofen.music.sponsorship.1000");

        mActivity = this;

        adapter = new DonateItemAdapter(this, new ArrayList<>());

        // A GridLayoutManager with a span count of 1 lays the items out as a single vertical
        // column.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Logs the raw JSON, then maps its fields onto DonateObject; because DonateObject is not
     * generic, the TypeToken here acts the same as passing DonateObject.class.
     */
    private DonateObject getDonateObject(String purchaseJson) {
        LogUtil.i("getPurchaseInfo getOriginalJson : " + purchaseJson);
        Gson gson = new Gson();
        DonateObject p = gson.fromJson(purchaseJson, new TypeToken<DonateObject>() {
        }.getType());
        return p;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        GoogleAnalyticsLog.addGALog();
        LogUtil.i();
    }
}
