package com.belnofen.music.youtube;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.belnofen.music.R;
import com.belnofen.music.manager.PlayerManager;

import java.io.InputStream;
import java.util.Scanner;

/**
 * The floating YouTube player: a WebView showing the page res/raw/youtube_player, with the
 * minify, magnify, close and fullscreen buttons. The page reports the playing time and the end of
 * a video through JavaScriptInterface.
 */
public class YoutubeWebView {

    @SuppressLint("SetJavaScriptEnabled")
    public static View initWebView(Context context, ViewGroup root, int width, int height) {
        View layout = LayoutInflater.from(context).inflate(R.layout.youtube_float_view, root, false);
        WebView webView = layout.findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        webView.addJavascriptInterface(new JavaScriptInterface(), "Android");
        try (InputStream in = context.getResources().openRawResource(R.raw.youtube_player);
             Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            webView.loadDataWithBaseURL("https://www.youtube.com", scanner.hasNext() ? scanner.next() : "", "text/html", "UTF-8", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        webView.loadUrl("javascript:setScreenSize(" + width + "," + height + ")");
        return layout;
    }

    /**
     * Called by the page.
     */
    public static class JavaScriptInterface {
        /**
         * The playing time of the video in milliseconds.
         */
        public static int mCurrentPosition;
        /**
         * The video that mCurrentPosition belongs to.
         */
        private static String mVideoId;

        /**
         * The time in milliseconds to load videoId at: where it was for the same video, 0 for
         * another.
         */
        public static int startTime(String videoId) {
            if (!videoId.equals(mVideoId)) {
                mVideoId = videoId;
                mCurrentPosition = 0;
            }
            return mCurrentPosition;
        }

        @JavascriptInterface
        public void updateTime(int milliseconds) {
            mCurrentPosition = milliseconds;
            PlayerManager.updateCurrentTime(milliseconds);
        }

        @JavascriptInterface
        public void ended() {
            mCurrentPosition = 0;
            PlayerManager.completion();
        }
    }
}
