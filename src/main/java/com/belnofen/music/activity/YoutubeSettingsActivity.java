/*
 * Edits the shared video-search options: result count, sort order and duration, shown as a
 * dialog-sized window. The options live in public static fields, so they outlive this screen and
 * other code can read them. onCreate loads the stored values into the views and sizes the window,
 * init checks the matching radio buttons, and setListener wires the handlers. The radio handlers
 * write order and videoDuration as soon as a button is checked. OK also stores the typed count and
 * rebuilds optionalParameters; Cancel only closes.
 */
package com.belnofen.music.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.belnofen.music.OneMusicApp;
import com.belnofen.music.R;
import com.belnofen.music.utils.GoogleAnalyticsLog;
import com.belnofen.music.utils.LogUtil;

/*
    影片搜尋設定畫面
 */
public class YoutubeSettingsActivity extends BaseActivity {

    private EditText etMaxResults;
    private RadioGroup rgSort, rgVideoDuration;
    private Button btOK, btCancel;

    //Youtube Parameters
    public static String maxResults = "20", videoDuration = "", order = "",  optionalParameters = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OneMusicApp.addActivity(this);
        setContentView(R.layout.activity_youtube_settings);

        etMaxResults = findViewById(R.id.etMaxResults);
        etMaxResults.setSelection(etMaxResults.getText().length());
        btOK = findViewById(R.id.btOK);
        btCancel = findViewById(R.id.btCancel);
        rgSort = findViewById(R.id.rgSort);
        rgVideoDuration = findViewById(R.id.rgVideoDuration);

        // Shows the last saved count and puts the cursor after it, so typing appends to the stored
        // value.
        etMaxResults.setText(maxResults);
        etMaxResults.setSelection(maxResults.length());

        //設定視窗大小佔畫面90%
        int width = getResources().getDisplayMetrics().widthPixels * 9 / 10;
        getWindow().setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);

        // init runs before the listeners are attached, so checking the stored choices does not
        // fire the handlers.
        init();
        setListener();
    }

    /*
        初始化設定，根據passing parameters決定選項
     */
    private void init() {
        //Sort
        switch (order) {
            // An empty or unknown order matches no case, so the group keeps whatever the layout
            // checks by default.
            case "date":
                rgSort.check(R.id.radioDate);
                break;
            case "rating":
                rgSort.check(R.id.radioRating);
                break;
            case "relevance":
                rgSort.check(R.id.radioRelevance);
                break;
            case "title":
                rgSort.check(R.id.radioTitle);
                break;
            case "viewCount":
                rgSort.check(R.id.radioViewCount);
                break;
        }

        //Duration
        switch (videoDuration) {
            // As with order, an empty videoDuration leaves the duration group as the layout
            // defines it.
            case "any":
                rgVideoDuration.check(R.id.radioAny);
                break;
            case "long":
                rgVideoDuration.check(R.id.radioLong);
                break;
            case "short":
                rgVideoDuration.check(R.id.radioShort);
                break;
        }
    }

    /*
        設定View Listener
     */
    private void setListener() {
        // Each check writes the API value for the chosen button into the static field right away.
        // An id with no case, such as the -1 sent when the group is cleared, leaves the field
        // unchanged.
        rgSort.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radioDate:
                        order = "date";
                        break;
                    case R.id.radioRating:
                        order = "rating";
                        break;
                    case R.id.radioRelevance:
                        order = "relevance";
                        break;
                    case R.id.radioTitle:
                        order = "title";
                        break;
                    case R.id.radioViewCount:
                        order = "viewCount";
                        break;
                }
            }
        });

        rgVideoDuration.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radioAny:
                        videoDuration = "any";
                        break;
                    case R.id.radioLong:
                        videoDuration = "long";
                        break;
                    case R.id.radioShort:
                        videoDuration = "short";
                        break;
                }
            }
        });

        // Only this handler reads the text field, so a typed count is kept only when OK is
        // pressed.
        btOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //按OK，將結果設定回傳
                maxResults = etMaxResults.getText().toString();

                // The chosen duration and order as named parameters. "long" and "date" give
                // "&videoDuration=long&order=date"; with nothing chosen the result is "".
                // maxResults is stored as raw text, even if empty.
                optionalParameters = (TextUtils.isEmpty(videoDuration) ? "" : "&videoDuration=" + videoDuration)
                        + (TextUtils.isEmpty(order) ? "" : "&order=" + order);

                // Closing the activity returns to the caller, which reads the static fields
                // directly.
                finish();
            }
        });
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without reading the text field, so maxResults and optionalParameters keep
                // their earlier values; order and videoDuration keep whatever the radio handlers
                // already wrote.
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs a screen view on every resume, including when returning to this screen.
        GoogleAnalyticsLog.addGALog();

        LogUtil.i();
    }

}
