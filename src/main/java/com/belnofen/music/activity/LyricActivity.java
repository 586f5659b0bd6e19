/*
 * Lets the user edit a lyric text for an audio file, stamp lines with the player's current time,
 * and save the result as that file's lyric file. The text arrives in the "lyric" extra and the
 * audio path in "filePath". The add and remove buttons split the editor text into layout lines
 * with getLines, change the line at the cursor, join the pieces back, reset the text and move the
 * cursor one line down. Saving writes the editor text through FileIO, passes the file to
 * EventManager when it belongs to the current song, and closes the activity.
 */
package com.belnofen.music.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.Layout;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.belnofen.music.OneMusicApp;
import com.belnofen.music.R;
import com.belnofen.music.adapter.MusicListAdapter;
import com.belnofen.music.service.MediaPlayerService;
import com.belnofen.music.sqlite.SongDao;
import com.belnofen.music.utils.FileIO;
import com.belnofen.music.utils.GoogleAnalyticsLog;
import com.belnofen.music.utils.LogUtil;
import com.belnofen.music_v2.eventbox.EventManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LyricActivity extends BaseActivity {

    private EditText etLyric;
    private String lyric;
    /**
     * Layout line index last computed by the add or remove handler.
     */
    private int position;
    /**
     * Layout lines of the editor text, each keeping its own trailing newline if it has one, so
     * joining them with "" rebuilds the text exactly.
     */
    private List<String> lyricList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OneMusicApp.addActivity(this);
        setContentView(R.layout.activity_lyric);

        lyric = getIntent().getStringExtra("lyric");
        final String filePath = getIntent().getStringExtra("filePath");
        etLyric = findViewById(R.id.etLyric);
        ImageButton btSave = findViewById(R.id.ibSave);
        ImageButton btRemove = findViewById(R.id.ibRemove);
        ImageButton btAdd = findViewById(R.id.ibAdd);


        etLyric.setText(lyric);
        etLyric.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps lyricList in step with every edit, including the setText calls made by the
                // add and remove handlers.
                lyricList = getLines(etLyric);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        if (btSave != null) {
            btSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GoogleAnalyticsLog.addGALog("ibSave");
                    File file = new File(filePath);
                    // The lyric file is named from the audio file's parent folder name and its own
                    // file name, and holds the editor text as it is now.
                    File lyricFile = FileIO.writeLyricFile(file.getParentFile().getName(), file.getName(), etLyric.getText().toString());

                    // The file is passed on only when the current song index equals the list item
                    // last clicked, or the current song's path is this audio file.
                    if (SongDao.getCurrentSongPos() == MusicListAdapter.ItemButtonClick.position || SongDao.getCurrentMusicInfo().getPath().equals(filePath)) {
                        EventManager.setLyricFile(lyricFile);
                    }

                    Toast.makeText(LyricActivity.this, getString(R.string.saved_successfully), Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        }

        if (btAdd != null) {
            btAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GoogleAnalyticsLog.addGALog("ibAdd");
                    // Line indexes here are layout lines. A wrapped lyric line is stamped at the
                    // start of its first wrapped piece, whichever piece holds the cursor.
                    position = getCurrentCursorLine(etLyric);
                    lyricList = getLines(etLyric);
                    while (position > 0 && !lyricList.get(position - 1).endsWith("\n")) position--;
                    String s = lyricList.get(position);

                    if (MediaPlayerService.mediaPlayer != null) {
                        // Playback position in milliseconds.
                        int currentPosition = MediaPlayerService.mediaPlayer.getCurrentPosition();
                        String currentTime = durationToTime(currentPosition);

                        // For example, at 83456 ms the line "Hello\n" becomes "[01:23.45]Hello\n".
                        lyricList.set(position, "[" + currentTime + "]" + s);
                        lyric = TextUtils.join("", lyricList);

                        // Counts are taken before and after setText so the cursor can skip rows
                        // added when the longer stamped line wraps once more. For example, 10 rows
                        // before and 11 after give lines = 2.
                        int lineCount1 = etLyric.getLayout().getLineCount();
                        etLyric.setText(lyric);
                        int lineCount2 = etLyric.getLayout().getLineCount();

                        int lines = 1;
                        if (lineCount2 > lineCount1) {
                            // 通过判斷行數變化，修正光标選取的位置
                            lines = 1 + (lineCount2 - lineCount1);
                        }

                        try {
                            if (position + lines < lineCount2) {//如果是最后一行,無法獲取下一行的First Character Offset,所以此處需要判斷一下
                                // Horizontal 0 gives the offset of the line's first character, so
                                // the next press stamps the following line.
                                int startOff = etLyric.getLayout().getOffsetForHorizontal(position + lines, 0);
                                etLyric.setSelection(startOff);
                            }
                        } catch (Exception e) {
                            LogUtil.e(e.toString());
                        }
                    }
                }
            });
        }

        if (btRemove != null) {
            btRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GoogleAnalyticsLog.addGALog("ibRemove");
                    // Unlike add, remove works on the layout line that holds the cursor and does
                    // not step back to the first piece of a wrapped line.
                    position = getCurrentCursorLine(etLyric);
                    lyricList = getLines(etLyric);

                    // Any exception, such as a cursor line of -1, is logged and leaves the text
                    // unchanged.
                    try {
                        String s = lyricList.get(position);
                        // Only the text from the first "[" to the first "]" is removed. For
                        // example, "[01:23.45]Hello\n" gives head "" and tail "Hello\n".
                        int start = s.indexOf("[", 0);
                        int end = s.indexOf("]", 0);
                        if (start >= 0 && end >= 0) {
                            String head = s.substring(0, start);
                            String tail = s.substring(end + 1, s.length());

                            lyricList.set(position, head + tail);
                            lyric = TextUtils.join("", lyricList);
                            etLyric.setText(lyric);

                            if (position + 1 < etLyric.getLayout().getLineCount()) {//如果是最后一行,無法獲取下一行的First Character Offset,所以此處需要判斷一下
                                int startOff = etLyric.getLayout().getOffsetForHorizontal(position + 1, 0);
                                etLyric.setSelection(startOff);
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.e(e.toString());
                    }
                }
            });
        }


    }


    /**
     * Cuts the layout's text at each line end, so the pieces follow each other with no gap.
     * Returns an empty list while the view has no layout yet.
     */
    public static List<String> getLines(EditText editText) {

        List<String> lines = new ArrayList<>();
        Layout layout = editText.getLayout();

        if (layout != null) {
            int lineCount = layout.getLineCount();
            CharSequence text = layout.getText();
            for (int i = 0, startOffset = 0; i < lineCount; i++) {
                int endOffset = layout.getLineEnd(i);
                String line = text.subSequence(startOffset, endOffset).toString();
                lines.add(line);
                startOffset = endOffset;
            }
        }
        return lines;
    }

    /**
     * Returns the layout line that holds the selection start, or -1 when the text has no
     * selection.
     */
    public int getCurrentCursorLine(EditText editText) {
        int selection = Selection.getSelectionStart(editText.getText());
        Layout layout = editText.getLayout();

        if (selection != -1) {
            return layout.getLineForOffset(selection);
        }
        return -1;
    }

    @Override
    protected void onResume() {
        super.onResume();
        GoogleAnalyticsLog.addGALog();
        LogUtil.i();
    }

    /**
     * Formats milliseconds as mm:ss.xx with hundredths; minutes wrap every hour. For example,
     * 3723456 gives d = 3456, ms "45", s "03" and m "02", so the result is "02:03.45".
     */
    public static String durationToTime(int duration) {
        int d = duration % 60000;
        String ms = String.valueOf(d % 1000 / 10);
        if (ms.length() == 1) ms = "0" + ms;

        String s = String.valueOf(d / 1000);
        String m = String.valueOf(duration % 3600000 / 60000);
        if (s.length() == 1) s = "0" + s;
        if (m.length() == 1) m = "0" + m;

        return m + ":" + s + "." + ms;
    }
}
