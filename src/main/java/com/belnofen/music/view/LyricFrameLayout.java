/*
 * Shows timed lyrics from an LRC-style text file as a vertical list and keeps the line for the
 * playback time highlighted and in view. read parses the file into entries keyed by start time in
 * milliseconds, then re-keys them by row 0 to n-1, giving each its gap to the next. setLyricPath
 * hands that map to the adapter, and updateTime gets the row from getIndex and scrolls to it.
 */
package com.belnofen.music.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belnofen.music.R;
import com.belnofen.music.lyric.LyricObject;
import com.belnofen.music.utils.LogUtil;
import com.belnofen.music_v2.fragment.adapter.LyricRecyclerViewAdapter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LyricFrameLayout extends LinearLayout {

    private RecyclerView mRecyclerView;
    private String mLyricPath = "";
    private TreeMap<Integer, LyricObject> mLyricObjectMap;
    private LyricRecyclerViewAdapter mLyricRecyclerViewAdapter;

    public LyricFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // In the layout editor the view stops here, leaving the list and the adapter null;
        // setLyricPath checks the adapter for that case.
        if (isInEditMode())
            return;

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View rootView = layoutInflater.inflate(R.layout.lyric_frame_layout, this);

        mRecyclerView = rootView.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // mLyricPath still holds its initial empty string during construction, so the list starts
        // empty until setLyricPath is called.
        if (TextUtils.isEmpty(mLyricPath))
            mLyricObjectMap = new TreeMap<>();
        else
            mLyricObjectMap = read(mLyricPath);

        mLyricRecyclerViewAdapter = new LyricRecyclerViewAdapter(mLyricObjectMap);
        mRecyclerView.setAdapter(mLyricRecyclerViewAdapter);
    }

    public void setLyricPath(String lyricPath){
        mLyricPath = lyricPath;
        if (!TextUtils.isEmpty(lyricPath)) {
            mLyricObjectMap = read(mLyricPath);
            LogUtil.d("getAbsolutePath : " + mLyricPath);
        }
        else
            mLyricObjectMap = new TreeMap<>();

        if (null != mLyricRecyclerViewAdapter)
            mLyricRecyclerViewAdapter.setList(mLyricObjectMap);
    }

    public void updateTime(int time){
        int index = getIndex(mLyricObjectMap, time);
        mLyricRecyclerViewAdapter.setIndex(index);

        LinearLayoutManager layoutManger = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        int first = layoutManger.findFirstVisibleItemPosition();
        int last = layoutManger.findLastVisibleItemPosition();
        // Picks a child about halfway down the visible rows, one above centre; with rows 10 to 20
        // visible, mid is 5, then 4. The current row is then placed at that child's bottom edge,
        // near the middle.
        int mid = (last - first) / 2;
        if (mid > 0)
            mid--;
        View view = layoutManger.getChildAt(mid);

        if (null != view)
            layoutManger.scrollToPositionWithOffset(index, view.getBottom());
    }

    public TreeMap<Integer, LyricObject> read(String path) {
        TreeMap<Integer, LyricObject> sortedMap = new TreeMap<>();
        if (TextUtils.isEmpty(path))
            return sortedMap;

        TreeMap<Integer, LyricObject> tmp = new TreeMap<>();

        FileInputStream in = null;
        try {
            File file = new File(path);
            if (!file.isFile())
                return sortedMap;

            in = new FileInputStream(file);
            BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF8"));

            // Pattern: exactly two digits
            Pattern p = Pattern.compile("\\d{2}");
            String line = null;
            while ((line = br.readLine()) != null) {
                // A line such as [02:13.22]yes, i can becomes 02:13.22@yes, i can and splits into
                // the timestamp and the text; several leading timestamps give several pieces that
                // share that text.
                line = line.replace("[" , "").replace("]" , "@");
                String[] split = line.split("@");
                int offsetTime;
                String lrc;

                // A line ending in a bracket holds only timestamps, since split drops the trailing
                // empty piece, and each of them becomes an entry with empty text.
                if (line.endsWith("@")) {
                    for (String msg : split) {
                        String msg1 = msg.replace(":", ".");
                        msg1 = msg1.replace(".", "@");
                        String[] split1 = msg1.split("@");
                        Matcher matcher = p.matcher(split1[0]);


                        // "[02:13.22]yes, i can"
                        if ((split1.length != 3) || !matcher.matches()) {
                            continue;
                        }
                        // 02:13.22 turns into 02@13@22, so the start is 2*60000 + 13*1000 + 22*10
                        // = 133220 ms. A tag such as ti:Title yields two pieces and is skipped.
                        offsetTime = Integer.parseInt(split1[0]) * 60 * 1000
                                + Integer.parseInt(split1[1]) * 1000
                                + Integer.parseInt(split1[2]) * 10;
                        lrc = "";
                        LyricObject ly = new LyricObject();
                        ly.beginTime = offsetTime;
                        ly.lrc = lrc;
                        tmp.put(offsetTime, ly);


                    }
                }
                else{

                    if (split.length > 0) {
                        lrc = split[split.length -1];
                        for(int i = 0; i < split.length - 1 ; i++){
                            String msg1 = split[i].replace(":", ".");
                            msg1 = msg1.replace(".", "@");
                            String[] split1 = msg1.split("@");
                            Matcher matcher = p.matcher(split1[0]);


                            // "[02:13.22]yes, i can"
                            if ((split1.length != 3) || !matcher.matches()) {
                                continue;
                            }
                            offsetTime = Integer.parseInt(split1[0]) * 60 * 1000
                                    + Integer.parseInt(split1[1]) * 1000
                                    + Integer.parseInt(split1[2]) * 10;
                            LyricObject ly = new LyricObject();
                            ly.beginTime = offsetTime;
                            ly.lrc = lrc;
                            tmp.put(offsetTime, ly);

                        }
                    }
                }
            }
        } catch (Exception e) {
            // A parse failure, such as non-digit seconds making parseInt throw, ends reading at
            // that line; entries parsed before it are kept and still converted below.
            LogUtil.e(e.toString());
            e.printStackTrace();
        } finally {
            try {
                if (in != null) in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // tmp iterates in ascending time, and each entry is stored only once its successor is
        // known, so its timeline is the gap. Starts of 1000, 3500 and 7000 give rows 0 to 2 with
        // timelines of 2500 and 3500, and the last row's timeline is not assigned here.
        Iterator<Integer> it = tmp.keySet().iterator();
        LyricObject last = null;
        int index = 0;
        while (it.hasNext()) {
            Integer key = it.next();
            LyricObject item = tmp.get(key);
            if (last != null) {
                last.timeline = item.beginTime - last.beginTime;
                sortedMap.put(index, last);
                index++;
            }
            if (!it.hasNext()) {
                sortedMap.put(index, item);
            }
            last = item;
        }
        return sortedMap;
    }

    public int getIndex(TreeMap<Integer, LyricObject> treeMap, int time) {
        // Adding 500 ms makes a line current half a second early. The current row is the number of
        // rows starting before that time, minus one: with starts of 1000, 3500 and 7000 and a time
        // of 3100, two rows start before 3600, giving row 1. Before the first line the result
        // clamps to 0.
        time += 500;
        int index = 0;
        for (int i = 0; i < treeMap.size(); i++) {
            LyricObject lrcContent = treeMap.get(i);
            if (lrcContent == null)
                break;

            if (lrcContent.beginTime < time) {
                index++;
            }
        }
        index--;
        return index >= 0 ? index : 0;
    }
}
