/*
 * Drives the core library's About and Donate activities through AppRule. It seeds a remote config,
 * then starts About with a version code lower than the config's. It clicks the version row and
 * expects a showing dialog. It then starts Donate and expects one list row per product id in the
 * config's pidList. Each binding call checks that the inflated layout fits its generated binding
 * class.
 */
package com.belnofen.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.belnofen.core.databinding.ActivityAboutBinding;
import com.belnofen.core.databinding.ActivityDonateBinding;
import com.belnofen.music.AppRule;
import com.belnofen.music.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


/** core's About and Donate screens, which nothing routes to: they open, bind, and check the remote config. */
@RunWith(RobolectricTestRunner.class)
public class CoreScreensTest {

    @Rule
    public AppRule app = new AppRule();

    @Test
    public void theCoreScreensOpenWithTheirBindingsAndCheckTheRemoteConfig() throws Exception {
        // The config carries version_code 76 and two product ids. About is started below with 75,
        // one lower, and the dialog check depends on that gap.
        app.remoteConfig("pidList={\"id\":[\"donate_lunch\",\"donate_coffee\"]}\nversion_code=76\n");

        com.belnofen.core.activity.AboutActivity about = app.start(com.belnofen.core.activity.AboutActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), com.belnofen.core.activity.AboutActivity.class)
                        .putExtra(com.belnofen.core.activity.AboutActivity.ARG_VERSION_CODE, 75)).get();
        // The first child of the content frame is the inflated layout. bind throws if it lacks the
        // views ActivityAboutBinding expects, so this line checks that the layout and the binding
        // match.
        ActivityAboutBinding.bind(((android.view.ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0));
        about.findViewById(R.id.rltVersion).performClick();
        // The click's work runs on the main looper. Idling it lets the dialog exist before
        // getLatestDialog reads it.
        ShadowLooper.idleMainLooper();
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());

        com.belnofen.core.activity.DonateActivity donate = app.start(com.belnofen.core.activity.DonateActivity.class, null).get();
        ActivityDonateBinding.bind(((android.view.ViewGroup) donate.findViewById(android.R.id.content)).getChildAt(0));
        RecyclerView products = donate.findViewById(R.id.recyclerView);
        // The two ids in pidList, donate_lunch and donate_coffee, give exactly two adapter rows.
        assertEquals(2, products.getAdapter().getItemCount());
    }
}
