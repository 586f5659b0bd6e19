/*
 * Runs IabHelp's pay and queryPurchase against the BillingClient under stubs, after
 * addTestPurchase has made an in-app purchase of donate_coffee. Pay must report exactly one
 * outcome, an error, although launchBillingFlow delivers that purchase. A later queryPurchase must
 * report success and leave no in-app purchase.
 */
package com.belnofen.music_v2.iab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.belnofen.music.AppRule;
import com.belnofen.music.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** A purchase that a test makes in the billing stand-in: its signature check stays in force, and it is consumed. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    @Rule
    public AppRule app = new AppRule();

    /**
     * Each callback appends one word, so the list shows both which outcomes came and how many
     * times each came.
     */
    private static IabCallback record(List<String> outcomes) {
        return new IabCallback() {
            @Override
            public void onSuccess() {
                outcomes.add("success");
            }

            @Override
            public void onCancel() {
                outcomes.add("cancel");
            }

            @Override
            public void onError() {
                outcomes.add("error");
            }
        };
    }

    @Test
    public void anUnsignedPurchaseIsRefusedAndAnOwnedOneIsConsumed() {
        MainActivity main = app.startMain();
        BillingClient.addTestPurchase("donate_coffee");
        List<String> outcomes = new ArrayList<>();
        new IabHelp(main).pay(main, "donate_coffee", BillingClient.SkuType.INAPP, record(outcomes));
        assertEquals(List.of("error"), outcomes);

        outcomes.clear();
        new IabHelp(main).queryPurchase(main, record(outcomes));
        assertTrue(outcomes.contains("success"));
        // Only consumeAsync removes purchases from the static list that queryPurchases copies, so
        // an empty list means the purchase was consumed.
        assertTrue(BillingClient.newBuilder(main).build().queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList().isEmpty());
    }
}
