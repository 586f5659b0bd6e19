/*
 * Covers the donation flow from two sides. With billing opened and three product ids in the remote
 * config, the settings popup shows the sponsorship entry. The Donate screen then lists the
 * products in its own order, and a tap on one ends in the cancellation toast. Without any remote
 * config, the entry is hidden and the Donate screen only shows the no-updates message. The
 * sponsorshipShown helper opens the popup and reads the latest one, so each call reflects the menu
 * state at that moment.
 */
package com.belnofen.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belnofen.music.AppRule;
import com.belnofen.music.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;


/** Donations: the products of the remote config's pidList from the billing stand-in, and the sponsorship entry. */
@RunWith(RobolectricTestRunner.class)
public class DonateTest {

    @Rule
    public AppRule app = new AppRule();

    /**
     * Selecting the settings item is what builds the popup, so getLatestPopupMenu must come after
     * it. Otherwise it would read a stale popup or none.
     */
    private boolean sponsorshipShown(MainActivity main) {
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        return ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.menuSponsorship).isVisible();
    }

    @Test
    public void theProductsAreListedByPriceAndATapEndsUnpaid() throws Exception {
        // The ids are listed dinner, coffee, lunch. The rows below are expected as coffee, lunch,
        // dinner, so the screen reorders them rather than keeping the config's order.
        app.remoteConfig("isOpenBilling=true\npidList={\"id\":[\"donate_dinner\",\"donate_coffee\",\"donate_lunch\"]}\n");
        MainActivity main = app.startMain();
        assertTrue(sponsorshipShown(main));
        DonateActivity donate = app.start(DonateActivity.class, null).get();
        RecyclerView products = donate.findViewById(R.id.recyclerView);
        // Without a measure and a 1000x2000 layout, the RecyclerView creates no view holders, and
        // findViewHolderForAdapterPosition would return null for positions 0 to 2.
        products.measure(0, 0);
        products.layout(0, 0, 1000, 2000);
        assertEquals(3, products.getAdapter().getItemCount());
        String[] titles = {"A cup of coffee", "A lunch", "A dinner"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) products.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tvTitle)).getText().toString());
        }
        // Tapping the first row, coffee, starts a purchase. Idling the looper delivers its
        // outcome, which here is unpaid and surfaces as the cancellation toast checked next.
        products.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("取消贊助!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutARemoteConfigThereIsNoSponsorship() throws Exception {
        // No remoteConfig call is made here, so billing is never opened. The entry stays hidden,
        // and opening Donate anyway only toasts no_updates_available.
        MainActivity main = app.startMain();
        assertFalse(sponsorshipShown(main));
        app.start(DonateActivity.class, null);
        assertEquals(main.getString(R.string.no_updates_available), ShadowToast.getTextOfLatestToast());
    }
}
