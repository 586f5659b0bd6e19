/*
 * Declares one Retrofit GET whose request path is built from the query argument.
 */
package com.belnofen.music.api.service;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface LyricService {

    @GET("{query}.html?t3")
    Call<String> getLyricBySongName(@Path("query") String query);

}
