/*
 * Shows the current lyric file as a list and scrolls it to the line for the playback time. A
 * sticky LyricEvent drives the content: SET_FILE parses the file with read into a TreeMap keyed by
 * line index 0..n-1 in time order and hands it to the adapter, while LOADING swaps the list for a
 * progress layout. A sticky PlayerEvent with UPDATE_LYRIC passes the time to FloatService and to
 * update, which picks the line with getIndex, gives its index to the adapter and scrolls to it.
 * The parsed path is kept in a static field so a later view reparses it, and the floating button
 * opens LyricActivity with the text of a matching .lrc file under App.appLyricPath.
 */
package com.belnofen.music_v2.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.belnofen.music.App;
import com.belnofen.music.R;
import com.belnofen.music.activity.LyricActivity;
import com.belnofen.music.adapter.MusicListAdapter;
import com.belnofen.music.event.PlayerEvent;
import com.belnofen.music.lyric.LyricObject;
import com.belnofen.music.media.Mp3Metadata;
import com.belnofen.music.service.FloatService;
import com.belnofen.music.sqlite.SongDao;
import com.belnofen.music.utils.LogUtil;
import com.belnofen.music_v2.eventbox.LyricEvent;
import com.belnofen.music_v2.fragment.adapter.LyricRecyclerViewAdapter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.ralmeza.mp3taglibrary.MP3Metadata;

/**
 * A fragment showing the lines of the current lyric file.
 */
public class LyricFragment extends Fragment {

    private static final String ARG_COLUMN_COUNT = "column-count";
    private int mColumnCount = 1;
    private RecyclerView mRecyclerView;
    /**
     * Keys are contiguous line indexes from 0, in time order, as built by read; getIndex walks
     * them by index, not by time.
     */
    private TreeMap<Integer, LyricObject> mLyricObjectMap;
    private LyricRecyclerViewAdapter mLyricRecyclerViewAdapter;
    private Activity mActivity;
    private RelativeLayout rltProgressBar;
    /**
     * Static, so the path outlives this fragment and a new instance's onCreateView parses the same
     * file; empty means no lyric file.
     */
    private static String mLyricPath;
    /**
     * File from the last SET_FILE event; null until one arrives or when it carried none, and the
     * button then does nothing.
     */
    private File lyricFile;
    private AdView mAdView;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public LyricFragment() {
    }

    @SuppressWarnings("unused")
    public static LyricFragment newInstance() {
        LyricFragment fragment = new LyricFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i();


        if (getArguments() != null) {
            // newInstance puts no column count, so getInt returns its default 0 and the
            // single-column layout below is used.
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.i();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lyric_list, container, false);
        mAdView = view.findViewById(R.id.adView);

        // Set the adapter
        mRecyclerView = view.findViewById(R.id.recyclerView);
        // update casts this manager to LinearLayoutManager, which holds for both branches since
        // GridLayoutManager extends it.
        if (mColumnCount <= 1) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false));
        } else {
            mRecyclerView.setLayoutManager(new GridLayoutManager(mActivity, mColumnCount));
        }
        // Before any file is known the list starts empty; a sticky SET_FILE delivered at register
        // below then fills it.
        if (TextUtils.isEmpty(mLyricPath)) {
            mLyricObjectMap = new TreeMap<>();
        } else {
            mLyricObjectMap = read(mLyricPath);
        }
        mLyricRecyclerViewAdapter = new LyricRecyclerViewAdapter(mLyricObjectMap);
        mRecyclerView.setAdapter(mLyricRecyclerViewAdapter);

        FloatingActionButton floatingActionButton = view.findViewById(R.id.floatingActionButton);
        rltProgressBar = view.findViewById(com.belnofen.core.R.id.rltProgressBar);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (lyricFile == null) {
                    return;
                }
                try {
                    // The name of the lyric file's parent folder becomes the subfolder under
                    // App.appLyricPath where the editable .lrc lives.
                    final String currentFolderName = new File(lyricFile.getAbsolutePath()).getParentFile().getName();
                    MP3Metadata file = Mp3Metadata.getMp3Metadata(lyricFile.getAbsolutePath());
                    if (file == null || file.getMP3File() == null) {
                        return;
                    }
                    // String.replace swaps every ".mp3", so a file name like song.mp3 becomes
                    // song.lrc.
                    final String fileName = file.getMP3File().getFileName().replace(".mp3", ".lrc");
                    final String filePath = App.appLyricPath + currentFolderName + File.separator;
                    File folderFile = new File(filePath);
                    // mkdirs returns false when the folder already exists, so only a folder that
                    // is still missing afterwards stops here.
                    if (!folderFile.mkdirs() && !folderFile.exists()) {
                        return;
                    }
                    File myFile = new File(filePath, fileName);
                    // An empty file is created when none exists, so the reader below can open it
                    // and a new lyric starts as empty text.
                    if (!myFile.exists()) {
                        boolean b = myFile.createNewFile();
                        LogUtil.d("isCreate:" + b);
                    }
                    FileReader fileReader = new FileReader(myFile);
                    BufferedReader bufferReader = new BufferedReader(fileReader);
                    String line;
                    StringBuilder stringBuilder = new StringBuilder();
                    while ((line = bufferReader.readLine()) != null) {
                        stringBuilder.append(line).append("\n");
                    }
                    // The editor gets the text read above, with a newline after each line, plus
                    // the lyric file's path.
                    Intent intent = new Intent(getActivity(), LyricActivity.class);
                    intent.putExtra("lyric", stringBuilder.toString());
                    intent.putExtra("filePath", lyricFile.getAbsolutePath());
                    // This screen shows the playing song, so its row is the one being edited.
                    MusicListAdapter.ItemButtonClick.position = SongDao.getCurrentSongPos();
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Registered last because sticky events are delivered during register(), and their
        // handlers use the views and adapter set above. A view made again for the same fragment
        // keeps the registration it has until onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        return view;
    }

    /**
     * Builds a one-line map at index 0 with begin time 0 holding the given string, used as the
     * placeholder when no timed lines exist.
     */
    private TreeMap<Integer, LyricObject> getLyricObjectMap(int resId) {
        TreeMap<Integer, LyricObject> map = new TreeMap<>();
        LyricObject lyricObject1 = new LyricObject();
        lyricObject1.beginTime = 0;
        lyricObject1.lrc = getString(resId);
        map.put(0, lyricObject1);
        return map;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mActivity stays null for a non-Activity context; the layout managers and onPlayerEvent's
        // startService use it.
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onPlayerEvent(PlayerEvent playerEvent) {
        // Only UPDATE_LYRIC is acted on; being sticky, the last PlayerEvent posted before
        // registration arrives once at register, whatever its code.
        if (playerEvent.getEvent() == PlayerEvent.UPDATE_LYRIC) {
            int currentTimeMillis = playerEvent.getCurrentTimeMillis();
            Intent intent = new Intent(mActivity, FloatService.class);
            intent.putExtra("operation", 102);
            intent.putExtra("time", currentTimeMillis);
            mActivity.startService(intent);
            update(currentTimeMillis);
        }
    }

    private void update(int time) {
        int pos = getIndex(mLyricObjectMap, time);
        // The adapter receives the line index; the code below only repositions the list.
        mLyricRecyclerViewAdapter.setIndex(pos);
        LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        int firstItemPosition = layoutManager.findFirstVisibleItemPosition();
        int lastItemPosition = layoutManager.findLastVisibleItemPosition();
        // Picks a visible child near the middle: with rows 3 to 11 visible, (11 - 3) / 2 = 4,
        // reduced to 3, so the fourth attached child view is used; getChildAt counts attached
        // views, not adapter positions.
        int center = (lastItemPosition - firstItemPosition) / 2;
        if (center > 0) {
            center--;
        }
        int finalCenter = center;
        View centerView = layoutManager.getChildAt(finalCenter);
        // With no attached children, as when the list is empty or not laid out yet, only the
        // adapter index changes.
        if (centerView != null) {
            // The chosen child's bottom edge, in pixels, becomes the offset, so line pos is placed
            // that far below the list's top, near the middle.
            int top = centerView.getBottom();
            layoutManager.scrollToPositionWithOffset(pos, top);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onLyricEvent(LyricEvent lyricEvent) {
        switch (lyricEvent.getEvent()) {
            case LyricEvent.SET_FILE:
                lyricFile = lyricEvent.getLyricFile();
                if (lyricFile != null) {
                    // Stored in the static field so a fragment created later reparses the same
                    // file in onCreateView.
                    mLyricPath = lyricFile.getAbsolutePath();
                    mLyricObjectMap = read(mLyricPath);
                    LogUtil.d("getAbsolutePath : " + lyricFile.getAbsolutePath());
                } else {
                    // An empty path makes a later onCreateView start from an empty map, while this
                    // view shows the no-lyric placeholder.
                    mLyricPath = "";
                    mLyricObjectMap = getLyricObjectMap(R.string.search_no_lyric);
                }
                if (mLyricRecyclerViewAdapter != null) {
                    mLyricRecyclerViewAdapter.setList(mLyricObjectMap);
                }
                // These views are non-null here because registration happens only after
                // onCreateView has set them.
                rltProgressBar.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
                break;
            case LyricEvent.LOADING:
                rltProgressBar.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Treats its argument as a file path and parses that UTF-8 file into lines keyed by index in
     * time order. An empty path or one that is not a regular file gives an empty map; a file that
     * yields no timed lines gives the no-lyric placeholder.
     */
    public TreeMap<Integer, LyricObject> read(String lrcText) {
        TreeMap<Integer, LyricObject> lyricObjectMap = new TreeMap<Integer, LyricObject>();
        if (TextUtils.isEmpty(lrcText))
            return lyricObjectMap;

        // Keyed by begin time in milliseconds, so the TreeMap sorts lines by time and a repeated
        // time keeps the line put last.
        TreeMap<Integer, LyricObject> retMap = new TreeMap<Integer, LyricObject>();

        try {
            File file = new File(lrcText);
            if (!file.isFile()) {
                return lyricObjectMap;
            }
            InputStream inputStream = new FileInputStream(file);
            BufferedReader bufferedReader;
            String lineStr = null;
            bufferedReader = new BufferedReader(new InputStreamReader(
                    inputStream, "UTF8"));
            // matches() needs the whole field to be exactly two digits, so only the minutes field
            // is checked; a tag like [ar:Name] fails here.
            Pattern pattern_isStart = Pattern.compile("\\d{2}");
            while ((lineStr = bufferedReader.readLine()) != null) {
                // Brackets become separators: "[00:10.00][00:20.00]Hi" turns into
                // "00:10.00@00:20.00@Hi" and splits into two tags plus the text.
                lineStr = lineStr.replace("[", "");
                lineStr = lineStr.replace("]", "@");
                String[] splitLyricLine;
                splitLyricLine = lineStr.split("@");
                // A trailing @ means the line ended with ], so there is no text; split drops the
                // trailing empty string and every part is a tag.
                if (lineStr.endsWith("@")) {
                    // Time tags without text
                    for (String onesLyricLine : splitLyricLine) {
                        // "01:02.50" becomes "01.02.50", then "01@02@50", splitting into minutes,
                        // seconds and hundredths.
                        onesLyricLine = onesLyricLine.replace(":", ".");
                        onesLyricLine = onesLyricLine.replace(".", "@");
                        String[] temp_lineList = onesLyricLine.split("@");
                        Matcher isStartLine = pattern_isStart.matcher(temp_lineList[0]);
                        if (temp_lineList.length == 3 && isStartLine.matches()) {
                            // Worked: 01, 02, 50 gives (1 * 60 + 2) * 1000 + 50 * 10 = 62500 ms. A
                            // non-numeric seconds or fraction field throws, and the catch below
                            // then ends the read with the lines parsed so far.
                            int beginTime = ((Integer.parseInt(temp_lineList[0]) * 60 +
                                    Integer.parseInt(temp_lineList[1]))) * 1000
                                    + (Integer.parseInt(temp_lineList[2])) * 10;
                            LyricObject lyricLineObj = new LyricObject();
                            lyricLineObj.beginTime = beginTime;
                            lyricLineObj.lrc = "";
                            retMap.put(beginTime, lyricLineObj);

                        }
                    }
                } else if (splitLyricLine.length > 0) {
                    // The last part is the text shared by all preceding time tags
                    String lineStr2 = splitLyricLine[splitLyricLine.length - 1];
                    // An empty line splits into one empty part, so this loop runs zero times and
                    // adds nothing.
                    for (int i = 0; i < splitLyricLine.length - 1; i++) {
                        String onesLyricLine = splitLyricLine[i];
                        onesLyricLine = onesLyricLine.replace(":", ".");
                        onesLyricLine = onesLyricLine.replace(".", "@");
                        String[] temp_lineList = onesLyricLine.split("@");
                        Matcher isStartLine = pattern_isStart.matcher(temp_lineList[0]);



                        if (temp_lineList.length == 3 && isStartLine.matches()) {
                            int beginTime = ((Integer.parseInt(temp_lineList[0]) * 60 +
                                    Integer.parseInt(temp_lineList[1]))) * 1000
                                    + (Integer.parseInt(temp_lineList[2])) * 10;
                            LyricObject lyricLineObj = new LyricObject();
                            lyricLineObj.beginTime = beginTime;
                            lyricLineObj.lrc = lineStr2;
                            retMap.put(beginTime, lyricLineObj);
                        } else if (temp_lineList.length == 2 && isStartLine.matches()) {
                            int beginTime = ((Integer.parseInt(temp_lineList[0]) * 60 +
                                    Integer.parseInt(temp_lineList[1]))) * 1000;
                            LyricObject lyricLineObj = new LyricObject();
                            lyricLineObj.beginTime = beginTime;
                            lyricLineObj.lrc = lineStr2;
                            retMap.put(beginTime, lyricLineObj);
                        }
                    }
                }
            }

            inputStream.close();
        } catch (Exception e) {
            LogUtil.e(e.toString());
            e.printStackTrace();
        }
        LyricObject previousObj = null;


        // Re-index the lines in time order and compute each line's duration
        Iterator it = retMap.keySet().iterator();
        int ref = 0;
        while (it.hasNext()) {
            LyricObject followObj = retMap.get(it.next());


            if (previousObj != null) {


                // Each line's timeline is the gap to the next line's start: begin times 0, 62500
                // and 70000 give 62500 and 7500, while the last line gets no timeline set.
                previousObj.timeline = followObj.beginTime
                        - previousObj.beginTime;

                lyricObjectMap.put(ref, previousObj);
                ref++;
            }
            // The last entry is put on its own, since no later line triggers the put above; with a
            // single line it lands at index 0.
            if (!it.hasNext()) {
                lyricObjectMap.put(ref, followObj);
            }
            previousObj = followObj;
        }

        if (lyricObjectMap.size() == 0) {
            lyricObjectMap = getLyricObjectMap(R.string.search_no_lyric);
        }
        return lyricObjectMap;
    }

    public int getIndex(TreeMap<Integer, LyricObject> mLyricTreeMap, int time) {
        int pos = 0;
        // Adding 500 ms counts a line as started half a second early, so update moves to it
        // slightly before its begin time.
        int bias = 500;
        time += bias;
        if (mLyricTreeMap != null) {
            for (int i = 0; i < mLyricTreeMap.size(); i++) {
                LyricObject lyricLineObj = mLyricTreeMap.get(i);
                // Stops counting at the first missing index; maps from read and getLyricObjectMap
                // have none.
                if (lyricLineObj == null) break;
                int beginTime = lyricLineObj.beginTime;
                // Worked: begin times 0, 62500, 70000 and time 62100 give 62600; two lines start
                // before it, so pos is 2 and becomes index 1 below.
                if (beginTime < time) {
                    pos++;
                }
            }
        }
        pos--;
        if (pos < 0) {
            pos = 0;
        }
        return pos;
    }
}
