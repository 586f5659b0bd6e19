/*
 * Shows the details of one video whose id arrives as the "videoId" intent extra. GetVideoInfo
 * fetches it while a progress overlay is visible, and on success the first item's title,
 * description, parsed length, high-quality thumbnail and reformatted publish time fill the views.
 * The overlay is hidden on success, on an empty result and on failure. Two static helpers turn
 * YouTube timestamps into "yyyy-MM-dd HH:mm:ss" text.
 */
package com.belnofen.music.activity;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belnofen.music.OneMusicApp;
import com.belnofen.music.R;
import com.belnofen.music.api.ErrorObject;
import com.belnofen.music.api.request.GetVideoInfo;
import com.belnofen.music.event.TextViewClick;
import com.belnofen.music.media.MediaDuration;
import com.belnofen.music.utils.GoogleAnalyticsLog;
import com.belnofen.music.utils.LogUtil;
import com.belnofen.music.youtube.VideoInfo;
import com.belnofen.music.youtube.YoutubeInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class YoutubeDetailsActivity extends BaseActivity {
    /**
     * The 'T' and 'Z' are quoted literals, so no zone offset is read and a parsed time is taken in
     * the device's default zone.
     */
    static final String ISO8601DATEFORMAT = "yyyy-MM-dd'T'HH:mm:ss.SS'Z'";
    private YoutubeInfo youtubeInfo;
    private ImageView ivThumbnail;
    private TextView tvDescription;
    private TextView tvTitle;
    private TextView tvPublishedAt;
    private RelativeLayout rltProgressBar;
    private TextView tvLen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OneMusicApp.addActivity(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_youtube_details);
        ivThumbnail = findViewById(R.id.ivThumbnail);
        tvDescription = findViewById(R.id.tvDescription);
        tvTitle = findViewById(R.id.tvTitle);
        tvPublishedAt = findViewById(R.id.tvPublishedAt);
        tvLen = findViewById(R.id.tvLen);
        rltProgressBar = findViewById(R.id.rltProgressBar);
        init();
        setListener();
    }


    /**
     * Without an intent or extras it returns before any request, leaving the views blank; a
     * missing videoId becomes an empty id that is still requested.
     */
    private void init() {
        if (getIntent() == null) {
            return;
        }
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return;
        }
        String videoId = bundle.getString("videoId", "");
        youtubeInfo = new YoutubeInfo();
        youtubeInfo.videoId = videoId;
        //request data
        rltProgressBar.setVisibility(View.VISIBLE);
        new GetVideoInfo().call(youtubeInfo.videoId, new GetVideoInfo.CallBack() {
            @Override
            public void onSuccess(VideoInfo videoInfo) {
                // A result with no items only hides the overlay; every later read uses the first
                // item.
                if (videoInfo.getItems().size() == 0) {
                    rltProgressBar.setVisibility(View.GONE);
                    return;
                }
                tvTitle.setText(videoInfo.getItems().get(0).getSnippet().getTitle());
                tvDescription.setText(videoInfo.getItems().get(0).getSnippet().getDescription());
                String len = MediaDuration.parserDuration(videoInfo.getItems().get(0).getContentDetails().getDuration());
                tvLen.setText(len);

                // A screen closed before the answer came takes no image load.
                if (!isDestroyed()) Glide.with(YoutubeDetailsActivity.this)
                        .load(videoInfo.getItems().get(0).getSnippet().getThumbnails().getHigh().getUrl())
                        .into(ivThumbnail);

                // toSimpleDateFormat returns an empty string when the timestamp cannot be parsed,
                // so this field may show nothing.
                String date = toSimpleDateFormat(videoInfo.getItems().get(0).getSnippet().getPublishedAt());
                tvPublishedAt.setText(date);
                rltProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(ErrorObject errorObject) {
                rltProgressBar.setVisibility(View.GONE);
            }
        });
        GoogleAnalyticsLog.addGALog();
    }

    private void setListener() {
        tvDescription.setMovementMethod(ScrollingMovementMethod.getInstance());
        tvTitle.setOnClickListener(new TextViewClick(tvTitle));
        tvPublishedAt.setOnClickListener(new TextViewClick(tvPublishedAt));
        tvLen.setOnClickListener(new TextViewClick(tvLen));
    }

    /**
     * Parses with ISO8601DATEFORMAT in the default locale and zone, applies the hour adjustment
     * below, and prints date and time without a zone; any parse failure prints the stack trace and
     * yields an empty string.
     */
    public static String getCalendarFromISO(String dateStr) {
        //初始化
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
        SimpleDateFormat sdf = new SimpleDateFormat(ISO8601DATEFORMAT, Locale.getDefault());

        //格式化
        try {
            Date date = sdf.parse(dateStr);
            // shift back by one hour
            date.setHours(date.getHours() - 1);
            //ISO8601 -> yyyy-mm-dd hh:mm:ss
            SimpleDateFormat fm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            calendar.setTime(date);
            return fm.format(calendar.getTime());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Rewrites a trailing Z as a +00:00 offset, drops the offset's colon so the Z pattern letter
     * accepts it, parses the time, and prints the instant in the device's default time zone. An
     * offset already written as ±hh:mm goes through the same cut. The colon sits at index 22 only
     * when the seconds carry no fraction; any parse failure prints the stack trace and returns an
     * empty string.
     */
    public static String toSimpleDateFormat(String publishedAt) {
        Calendar calendar = GregorianCalendar.getInstance();
        String simpleRFCtime = publishedAt.replace("Z", "+00:00");

        try {
            //2017-11-30T13:48:44+00:00 => 2017-11-30T13:48:44+0000
            simpleRFCtime = simpleRFCtime.substring(0, 22) + simpleRFCtime.substring(23);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            calendar.setTime(sdf.parse(simpleRFCtime));
            //ISO8601 -> yyyy-mm-dd hh:mm:ss
            SimpleDateFormat fm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return fm.format(calendar.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    protected void onResume() {
        super.onResume();
        GoogleAnalyticsLog.addGALog();
        LogUtil.i();
    }


}
