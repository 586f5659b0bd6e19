/*
 * Checks the app's store page for a newer version. checkVersion queues a GET for appUrl through
 * VolleyRequest; its callback hands the page text to parser, which pulls out the store version,
 * compares it with the installed one label by label and reports through CheckVersionCallback.
 * update then shows a yes/no dialog for the caller's listeners. checkVersion2 is a separate
 * blocking fetch of the same page; CheckVersionTask runs it in the background and only logs the
 * text.
 */
package com.belnofen.music.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.belnofen.music.R;
import com.belnofen.music.utils.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CheckVersionApi {
    /**
     * Read once at class load; the onemusic.storeUrl system property replaces the default store
     * page.
     */
    public static String appUrl = System.getProperty("onemusic.storeUrl", "https://play.google.com/store/apps/details?id=com.belnofen.music");

    /**
     * shouldUpdate is true only when the store version is higher at the first label where the two
     * versions differ.
     */
    public interface CheckVersionCallback{
        void update(Activity activity, boolean shouldUpdate);
    }

    /**
     * Blocks until the whole page is read, so CheckVersionTask calls it off the main thread. It
     * returns every line followed by a newline, or an empty string if any IOException occurs,
     * since result is only set after the full read.
     */
    public static String checkVersion2(){
        long start = System.currentTimeMillis();
        String result = "";

        try {


            HttpURLConnection httpConn = (HttpURLConnection) (new URL(appUrl)).openConnection();
            httpConn.setReadTimeout(2000);//读数据超时为2000毫秒
            httpConn.setConnectTimeout(5000);//连接超时为5000毫秒
            System.setProperty("sun.net.client.defaultConnectTimeout", "3000");
            System.setProperty("sun.net.client.defaultReadTimeout", "3000");

            BufferedInputStream in = new BufferedInputStream(httpConn.getInputStream());

            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder builder = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
                builder.append('\n');
            }
            result = builder.toString();
            httpConn.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.e(e.toString());
        }
        // Logs the elapsed time in milliseconds.
        LogUtil.d("end:" + (System.currentTimeMillis() - start));
        return result;
    }

    /**
     * Last store version found by parser; being static, it keeps its value between calls, so a
     * page without a match leaves the earlier value in place.
     */
    private static String currentVersion;
    private static void parser(Activity activity, String version, String response, CheckVersionCallback callback){

        BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(
                response.getBytes())));
        String str = null;
        // Matches "softwareVersion", then any run of non-word characters such as quotes, colons or
        // spaces, and captures the digits and dots after them; for "softwareVersion": "2.3.1"
        // group 1 is 2.3.1.
        String pattern = "\"softwareVersion\"\\W*([\\d\\.]+)";
        Pattern pVer = Pattern.compile(pattern);

        try {
            // Every line is scanned, so the last match on the page wins.
            while((str = reader.readLine()) != null){
                Matcher m = pVer.matcher(str);
                if(m.find()){
                    LogUtil.d("ver: "+ m.group(1));
                    currentVersion = m.group(1);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

            boolean shouldUpdate = false;
            String[] currentVer = null;
            String[] oldVer = null;
        // The loop runs over the store version's labels only. For store 2.4.0 against installed
        // 2.3.9, label 0 is equal, label 1 has 4 > 3, so shouldUpdate becomes true. For store 2.3
        // against installed 2.3.1, both labels are equal, the loop ends and the installed
        // version's extra label is never looked at.
        if(currentVersion != null){
            currentVer = currentVersion.split("\\.");
            oldVer = version.split("\\.");
            // compare label by label; the first differing label decides
            for(int i = 0; i < currentVer.length; i++){
                // A label the installed version lacks counts as 0, so 1.2.0.1 is newer than 1.2.
                int old = i < oldVer.length ? Integer.valueOf(oldVer[i]) : 0;
                if(Integer.valueOf(currentVer[i]).equals(old)){
                    continue;
                }else if(Integer.valueOf(currentVer[i]) >= old){
                    if(Integer.valueOf(currentVer[i]) > old){
                        shouldUpdate = true;
                    }
                }
                // Reached at the first differing label; a lower store label also stops here, with
                // shouldUpdate left false.
                break;
            }
            callback.update(activity,shouldUpdate);
        }else{
            // No version was found on the page, for example after a failed request, so no update
            // is reported.
            callback.update(activity,false);
        }
    }

    /**
     *
     * @param version the current version in app
     */
    public static void checkVersion(Activity activity, String version, CheckVersionCallback callback){

        // A failed request also reaches parser, with an empty page.
        VolleyRequest.VolleyCallback volleyCallback  = new VolleyRequest.VolleyCallback() {
            @Override
            public void onResponse(String response) {
                parser(activity, version, response, callback);
            }
        };

        // appUrl also serves as the request tag, so pending checks can be cancelled with
        // VolleyController.cancelPendingRequests(appUrl).
        VolleyRequest.stringRequest(activity, appUrl, volleyCallback, appUrl);

    }

    /**
     * Does not call parser or any callback; the fetched page is only written to the log.
     */
    public static class CheckVersionTask extends AsyncTask<Object, Void, String> {
        @Override
        protected String doInBackground(Object[] params) {
            return checkVersion2();
        }

        @Override
        protected void onPostExecute(String result) {
            LogUtil.d(result);
        }
    }

    public static void update(Activity activity, DialogInterface.OnClickListener positiveListener,
                              DialogInterface.OnClickListener negativeListener){
        // Showing a dialog on an activity that is gone or finishing can fail, so the dialog is
        // skipped in that case.
        if(activity != null && !activity.isFinishing()){
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
            alertDialog.setTitle(activity.getString(R.string.update_notice));
            alertDialog.setMessage(activity.getString(R.string.update_tips));
            alertDialog.setPositiveButton(activity.getString(R.string.yes), positiveListener);
            alertDialog.setNegativeButton(activity.getString(R.string.no), negativeListener);
            alertDialog.show();
        }
    }
}
