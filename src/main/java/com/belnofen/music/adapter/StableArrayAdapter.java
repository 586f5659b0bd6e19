package com.belnofen.music.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * Ids come from each string's index when the adapter is built. Strings added afterwards have no
 * entry in the map and get INVALID_ID.
 */
public class StableArrayAdapter extends ArrayAdapter<String> {

    final int INVALID_ID = -1;
    HashMap<String, Integer> mIdMap = new HashMap<>();

    public StableArrayAdapter(Context context, int textViewResourceId, List<String> objects) {
        super(context, textViewResourceId, objects);
        for (int i = 0; i < objects.size(); ++i) {
            // Equal strings share one key, so the last occurrence's index wins and the map can be
            // smaller than the list.
            mIdMap.put(objects.get(i), i);
        }
    }

    @Override
    public long getItemId(int position) {
        if (position < 0 || position >= getCount()) {
            return INVALID_ID;
        }
        String item = getItem(position);
        Integer id = mIdMap.get(item);
        return id == null ? INVALID_ID : id;
    }

    @Override
    public boolean hasStableIds() {
        // Stable only while each string has an id of its own.
        return mIdMap.size() == getCount();
    }

}
