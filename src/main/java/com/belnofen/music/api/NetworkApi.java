/*
 * Queues a GET for a fixed network.json address through VolleyRequest, tagged with that same
 * address so it can be cancelled by it.
 */
package com.belnofen.music.api;

import android.content.Context;

public class NetworkApi {
    public void checkNetwork(Context context){

        VolleyRequest.VolleyCallback volleyCallback  = new VolleyRequest.VolleyCallback() {
            @Override
            public void onResponse(String response) {

            }
        };

        VolleyRequest.stringRequest(context, "https://onemusic.example/network.json", volleyCallback,
                "https://onemusic.example/network.json");
    }
}
