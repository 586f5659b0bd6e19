/*
 * Loads a banner ad into a given AdView and shows it only if both RemoteConfig.isOpenAd and the
 * static isVisible flag are on when loading finishes. Callers set the flag through setVisible.
 * Changing it later leaves an ad already shown or hidden as it is. A failed load hides the view.
 */
package com.belnofen.music.utils;

import android.content.Context;
import android.view.View;

import com.blankj.utilcode.util.LogUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.belnofen.music.object.RemoteConfig;

public class AdUtil {
    /**
     * Read only at the moment an ad finishes loading.
     */
    private static boolean isVisible = false;

    public static boolean isVisible() {
        return isVisible;
    }

    public static void setVisible(boolean visible) {
        isVisible = visible;
    }

    public static void showAdView(Context mContext, AdView mAdView) {
        // Runs SDK initialization on every call; the callback only logs the status of each
        // adapter.
        MobileAds.initialize(mContext, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                LogUtils.d(initializationStatus.getAdapterStatusMap().toString());
            }
        });

        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad in the background.
        mAdView.loadAd(adRequest);

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                LogUtils.d("onAdLoaded");
                // Both switches must be on; otherwise the loaded ad is set GONE and takes no
                // layout space.
                if (RemoteConfig.isOpenAd && isVisible) {
                    mAdView.setVisibility(View.VISIBLE);
                } else {
                    mAdView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                LogUtils.d("onAdFailedToLoad : " + errorCode);
                // GONE rather than INVISIBLE, so an empty banner leaves no gap in the layout.
                mAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdOpened() {
                LogUtils.d("onAdOpened");
            }

            @Override
            public void onAdClicked() {
                LogUtils.d("onAdClicked");
            }

            @Override
            public void onAdLeftApplication() {
                LogUtils.d("onAdLeftApplication");
            }

            @Override
            public void onAdClosed() {
                LogUtils.d("onAdClosed");
            }
        });
    }
}
