/*
 * Holds one Volley RequestQueue per process behind a synchronized lazy singleton. Requests are
 * queued with a tag, and the two-argument overload also sets a retry policy. getCacheEntry reads
 * the queue's cache and removes entries that isInvalidate judges too old, so VolleyRequest can
 * choose between a cached body and the network.
 */
package com.belnofen.music.api;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;

public class VolleyController {
    private static final String TAG = "VolleyController";

    private static final int SOCKET_TIMEOUT_MS = DefaultRetryPolicy.DEFAULT_TIMEOUT_MS;
    /**
     * A negative count leaves no retry after the first attempt fails.
     */
    private static final int DEFAULT_RETRIES = -1;

    private RequestQueue mRequestQueue;
    private Context mCtx;
    private static VolleyController sInstance;

    private VolleyController(Context context) {
        mCtx = context;
        mRequestQueue = getRequestQueue();
    }

    /**
     * The first caller's context builds the instance; later calls ignore their argument.
     */
    public static synchronized VolleyController getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new VolleyController(context);
        }
        return sInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // Built from the application context, not the caller's.
            mRequestQueue = Volley.newRequestQueue(mCtx.getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setRetryPolicy(new DefaultRetryPolicy(
                SOCKET_TIMEOUT_MS, DEFAULT_RETRIES, 0));
        // A null or empty tag falls back to TAG.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    public Cache.Entry getCacheEntry(String url) {
        Cache cache = getRequestQueue().getCache();
        Cache.Entry entry = cache.get(url);
        // A stale entry is removed, so the next lookup misses and the caller goes to the network.
        if (entry != null && isInvalidate(entry)) {
            cache.remove(url);
            entry = null;
        }
        return entry;
    }

    /**
     * 6 * 60 = 360 minutes, six hours.
     */
    private static final long EXPIRED_MINUTE_TIME = 6 * 60;

    /**
     * Age is measured from the response's server date. An entry served 400 minutes ago gives 400
     * >= 360, stale; one served 359 minutes ago is still fresh.
     */
    public static boolean isInvalidate(Cache.Entry entry) {

        long diff = System.currentTimeMillis() - entry.serverDate;
        // in unit of minute
        long diffMinutes = diff / 60000L;

        VolleyLog.d("diffMinutes = " + diffMinutes);

        return diffMinutes >= EXPIRED_MINUTE_TIME;
    }
}
