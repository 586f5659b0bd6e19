/*
 * Hosts a lyric pane and a song-list pane and shows one or both by BottomNavigationEvent code:
 * SONG_LIST hides the lyrics, LRC hides the song list and MAIN shows both. Each new view starts
 * LyricFragment and SongListFragment in its two containers through FragmentUtils and then
 * reapplies the last mode. Navigation events arrive while the fragment exists, from onCreate to
 * onDestroy.
 */
package com.belnofen.music_v2.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.belnofen.music.R;
import com.belnofen.core.util.FragmentUtils;
import com.belnofen.music.utils.LogUtil;
import com.belnofen.music_v2.eventbox.BottomNavigationEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OverviewFragment extends Fragment {

    private View songListFrameLayout;
    private View lyricFrameLayout;
    private AppCompatActivity mActivity;
    /**
     * Static, so the value outlives fragment instances. Each navigation event stores it, and
     * setViewType shows its panes again when the view is made anew.
     */
    private static int mEventType = BottomNavigationEvent.MAIN;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            // An Activity that is not an AppCompatActivity would throw ClassCastException here;
            // onCreateView needs its support fragment manager.
            mActivity = (AppCompatActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subscription is not sticky, so a navigation event posted before this point is never
        // received.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.i();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d();
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.d();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_page, container, false);
        lyricFrameLayout = view.findViewById(R.id.lyricFrameLayout);
        songListFrameLayout = view.findViewById(R.id.songListFrameLayout);
        // Runs on every new view, so both start calls repeat whenever this view is recreated.
        FragmentUtils.startTabFragment(mActivity.getSupportFragmentManager(), LyricFragment.class, R.id.lyricFrameLayout, null, false, 0);
        FragmentUtils.startTabFragment(mActivity.getSupportFragmentManager(), SongListFragment.class, R.id.songListFrameLayout, null, false, 0);
        // Must follow the two findViewById calls, since the handler sets visibility on both panes;
        // restores the mode kept in the static field.
        setViewType(mEventType);
        return view;
    }

    /**
     * Applies a mode by calling the handler directly, without posting, so no other subscriber sees
     * it.
     */
    public void setViewType(int type) {
        mEventType = type;
        BottomNavigationEvent event = new BottomNavigationEvent();
        event.setEvent(type);
        onBottomNavigationEvent(event);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBottomNavigationEvent(BottomNavigationEvent event) {
        LogUtil.d("event.getEvent() : " + event.getEvent());
        // Stored before the switch, so an unknown code is kept too and, as here, later changes no
        // pane.
        mEventType = event.getEvent();
        switch (event.getEvent()) {
            case BottomNavigationEvent.SONG_LIST:
                lyricFrameLayout.setVisibility(View.GONE);
                songListFrameLayout.setVisibility(View.VISIBLE);
                break;
            case BottomNavigationEvent.MAIN:
                lyricFrameLayout.setVisibility(View.VISIBLE);
                songListFrameLayout.setVisibility(View.VISIBLE);
                break;
            case BottomNavigationEvent.LRC:
                lyricFrameLayout.setVisibility(View.VISIBLE);
                songListFrameLayout.setVisibility(View.GONE);
                break;
        }
    }
}
