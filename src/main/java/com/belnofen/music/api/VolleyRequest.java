/*
 * Wraps Volley's StringRequest behind a single-method callback. stringRequest decodes the body as
 * UTF-8 and keeps Volley's cache headers. It passes both a success and a failure to the same
 * callback, the failure as an empty string, so callers cannot tell an empty body from an error.
 * stringRequestWithCache first asks VolleyController for a fresh cached body and falls back to
 * stringRequest.
 */
package com.belnofen.music.api;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.belnofen.music.utils.LogUtil;

import java.nio.charset.StandardCharsets;

public class VolleyRequest {

    public interface VolleyCallback {
        void onResponse(String response);
    }

    /**
     * On a cache hit the callback runs right away on the calling thread, before this method
     * returns; otherwise it runs later, after the network reply.
     */
    public static void stringRequestWithCache(Context context, String url, final VolleyCallback callback, final String TAG){
        VolleyController volleyController =  VolleyController.getInstance(context);
        // Entries older than six hours are dropped here and treated as misses.
        Cache.Entry cacheEntry = volleyController.getCacheEntry(url);
        if(cacheEntry != null){
            callback.onResponse(new String(cacheEntry.data));
        }else {
            stringRequest(context, url, callback, TAG);
        }
    }

    public static void stringRequest(Context context, String url, final VolleyCallback callback, final String TAG){
        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Logs the whole response body.
                LogUtil.d(response);
                callback.onResponse(response);
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.e(error.toString());
                if(error.networkResponse != null){
                    LogUtil.e("statusCode : " + error.networkResponse.statusCode);
                }
                // On failure the callback still fires, with an empty response body.
                callback.onResponse("");
            }
        };

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, responseListener, errorListener){
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    // Decodes as UTF-8 whatever charset the headers name; the parsed cache headers
                    // let Volley store the response for stringRequestWithCache.
                    return Response.success(new String(response.data, StandardCharsets.UTF_8), HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    // A decoding failure goes to errorListener, so the callback receives "".
                    return Response.error(new ParseError(e));
                }
            }
        };
        // Queued through the overload that sets the no-retry policy and falls back to a default
        // tag.
        VolleyController.getInstance(context).addToRequestQueue(stringRequest, TAG);
    }

}
