/*
 * Exercises MainActivity built fresh before each case by AppRule.startMain. Play lists are added,
 * selected, renamed and deleted from the drawer, and each step is checked both in the greenDAO
 * store and in the song pane's adapter. The lyric and song-list fragments are detached and
 * reattached, then checked to still receive EventManager events and keep the chosen tab. The light
 * menu item toggles FLAG_KEEP_SCREEN_ON, and the back key sends the user home. The helpers re-read
 * the store and re-measure the lists each time, so every assertion sees current state.
 */
package com.belnofen.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.belnofen.music.AppRule;
import com.belnofen.music.OneMusicApp;
import com.belnofen.music.R;
import com.belnofen.music.sqlite.MusicInfo;
import com.belnofen.music.sqlite.PlayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;

/** The main screen: the play lists of the drawer with the song list, the screen light and the back key. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public AppRule app = new AppRule();

    /**
     * Replaced before every case by start, so no state carries over between cases.
     */
    private MainActivity main;

    @Before
    public void start() {
        main = app.startMain();
    }

    /**
     * Both panes use the id recyclerView, so the lookup goes through the root view's navigation
     * container to reach the drawer's list, not the song pane's.
     */
    private RecyclerView playLists() {
        return (RecyclerView) main.findViewById(R.id.ibAdd).getRootView().findViewById(R.id.navigation).findViewById(R.id.recyclerView);
    }

    private RecyclerView songs() {
        return main.findViewById(R.id.songListFrameLayout).findViewById(R.id.recyclerView);
    }

    /**
     * The list is laid out at 1000x2000 before each lookup, so the view holder for the position
     * exists even after the data changed.
     */
    private View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Loads from the DAO on every call, so each assertion sees what is stored now, not a cached
     * list.
     */
    private List<PlayList> stored() {
        return OneMusicApp.getDaoSession().getPlayListDao().loadAll();
    }

    /**
     * Renames through the row's overflow popup and the dialog's etName field. Passing
     * BUTTON_POSITIVE saves the name, and BUTTON_NEGATIVE should leave it as it was.
     */
    private void rename(int position, String name, int button) {
        row(playLists(), position).findViewById(R.id.ibOverflow).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.menuRename, 0);
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) rename.findViewById(R.id.etName)).setText(name);
        rename.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void playListsAreMadeSwitchedRenamedAndDeleted() {
        // A fresh start stores exactly one list, named with the new_list string.
        assertEquals(1, stored().size());
        assertEquals(main.getString(R.string.new_list), stored().get(0).getName());
        MusicInfo song = new MusicInfo();
        song.setName("In the first list");
        // The song belongs to the first list only through its table name.
        song.setTableName(stored().get(0).getTableName());
        OneMusicApp.getDaoSession().getMusicInfoDao().insert(song);

        // Adding creates a second list and selects it. Its song table is empty, so the pane shows
        // 0 rows.
        main.findViewById(R.id.ibAdd).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, stored().size());
        assertTrue(stored().get(1).getIsSelected());
        assertEquals(0, songs().getAdapter().getItemCount());

        // Tapping the first list moves the selected flag back to it, and the pane shows its one
        // song.
        row(playLists(), 0).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(stored().get(0).getIsSelected());
        assertFalse(stored().get(1).getIsSelected());
        assertEquals(1, songs().getAdapter().getItemCount());

        // The name is stored exactly as typed, including the leading and trailing spaces.
        rename(1, " Road trip ", DialogInterface.BUTTON_POSITIVE);
        assertEquals(" Road trip ", stored().get(1).getName());
        rename(1, "Other", DialogInterface.BUTTON_NEGATIVE);
        assertEquals(" Road trip ", stored().get(1).getName());

        // Deleting the second list leaves one stored list and one drawer row. Deleting that last
        // one leaves the song pane empty.
        row(playLists(), 1).findViewById(R.id.ibOverflow).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.menuDelete, 0);
        assertEquals(1, stored().size());
        assertEquals(1, playLists().getAdapter().getItemCount());
        row(playLists(), 0).findViewById(R.id.ibOverflow).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.menuDelete, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(0, songs().getAdapter().getItemCount());
    }

    /** The fragment's view is taken down and made again, as when it comes back from the back stack. */
    private void remake(androidx.fragment.app.Fragment fragment) {
        // commitNow runs each transaction at once, so the detach finishes before the attach
        // rebuilds the view.
        main.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void panesMadeAgainKeepTheirEventsAndTheChosenTab() {
        androidx.fragment.app.FragmentManager fragments = main.getSupportFragmentManager();
        // Both fragments are found by their class name used as the tag.
        remake(fragments.findFragmentByTag(com.belnofen.music_v2.fragment.LyricFragment.class.getName()));
        remake(fragments.findFragmentByTag(com.belnofen.music_v2.fragment.SongListFragment.class.getName()));
        MusicInfo song = new MusicInfo();
        song.setName("Song");
        song.setTableName(com.belnofen.music.sqlite.SongDao.getCurrentDBPlayListTableName());
        OneMusicApp.getDaoSession().getMusicInfoDao().insert(song);
        // This event is sent after both remakes. One row appearing shows that the rebuilt song
        // list still receives updates.
        com.belnofen.music_v2.eventbox.EventManager.updateMusicList();
        ShadowLooper.idleMainLooper();
        assertEquals(1, songs().getAdapter().getItemCount());

        // The lyric tab is chosen before the container is remade. The visibilities below show the
        // choice survived the remake.
        com.belnofen.music_v2.eventbox.EventManager.bottomNavigationEvent(com.belnofen.music_v2.eventbox.BottomNavigationEvent.LRC);
        remake(fragments.findFragmentById(R.id.fragment_container));
        assertEquals(View.VISIBLE, main.findViewById(R.id.lyricFrameLayout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.songListFrameLayout).getVisibility());
        // Switches back to the main tab once the checks are done.
        com.belnofen.music_v2.eventbox.EventManager.bottomNavigationEvent(com.belnofen.music_v2.eventbox.BottomNavigationEvent.MAIN);
    }

    @Test
    public void theLightKeepsTheScreenOnAndTheBackKeyGoesHome() {
        // The title is set to action_light_off so the handler turns the light on. After the first
        // select, the title reads action_light_on and the flag is set. The second select clears
        // the flag.
        RoboMenuItem light = new RoboMenuItem(R.id.action_light);
        light.setTitle(main.getString(R.string.action_light_off));
        main.onOptionsItemSelected(light);
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(main.getString(R.string.action_light_on), light.getTitle());
        main.onOptionsItemSelected(light);
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Back starts a HOME intent and leaves MainActivity running, not finishing.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent home = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(main.isFinishing());
    }
}
