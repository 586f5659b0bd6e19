/*
 * Parses lyrics into parallel lists of texts and millisecond stamps, one entry per stamp, keeping
 * the timed entries in ascending order. setLyrics reads line by line, finds stamps with
 * timeStampPattern, converts them with timeStamp2Time and hands them to addTextLine, which inserts
 * each entry at its sorted position. Lines without a stamp are stored with a null time. getLyrics
 * rebuilds the text through time2TimeStamp, and the lookup methods scan the sorted stamps backward
 * to find the line current at a given time.
 */
package org.ralmeza.mp3taglibrary.text;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.regex.Pattern;

/**
 * 可儲存單個或多個文字以進行輸出，若帶有時間戳記，則會進行由小到大的排序。此為SYLT及USLT用的Lyrics。本類別只能儲存Real Lyrics，
 * 不能儲存進階格式的Lyrics（例如附帶圖片的歌詞格式）。
 */
public class LyricsText {

    /**
     * Matches one bracketed stamp such as [01:23.45]: minutes, one or two second digits and an
     * optional fraction of up to three digits, each part optionally signed.
     */
    private static final Pattern timeStampPattern = Pattern.compile("\\[\\-{0,1}\\d{1,}:\\-{0,1}\\d{1,2}(\\.\\-{0,1}\\d{1,3}){0,1}\\]");
    private static final DecimalFormat timeStampFormat = new DecimalFormat("00");

    /**
     * Parallel lists: index i of text belongs to index i of timeStamp, and every insert adds to
     * both at the same index. Timed entries stay ascending, and null marks an untimed line.
     */
    private ArrayList<String> text = new ArrayList<>();
    private ArrayList<Long> timeStamp = new ArrayList<>();

    /**
     * 建構式。
     *
     * @param lyrics
     *            歌詞以及時間戳記(必須在歌詞前方)
     */
    public LyricsText(String lyrics) {
        this.setLyrics(lyrics);
    }

    /**
     * 設定歌詞內容
     *
     * @param lyrics
     *            歌詞以及時間戳記
     */
    public void setLyrics(String lyrics) {
        if (lyrics == null) {
            lyrics = "";
        }
        // Lines are added to those already stored, since the lists are not cleared first. hasNext
        // stops once only whitespace remains, so trailing blank lines are skipped, while blank
        // lines in between become untimed empty entries.
        Scanner linescanner = new Scanner(lyrics);
        while (linescanner.hasNext()) {
            String line = linescanner.nextLine().trim();

            // A space after each closing bracket makes every stamp its own whitespace-separated
            // token for the scanner below, so "[00:01][00:05]hi" becomes "[00:01] [00:05] hi".
            String copyLine = line.replaceAll("\\]", "] ");

            String texts[] = timeStampPattern.split(copyLine);
            // More than one piece means at least one stamp matched; exactly one piece means none
            // did.
            if (texts.length > 1) {
                // Every stamp on the line gets the text after the last stamp, as the line writes
                // it; text before a stamp is dropped.
                String[] lineTexts = timeStampPattern.split(line, -1);
                String text = lineTexts[lineTexts.length - 1].trim();
                Scanner wordscanner = new Scanner(copyLine);
                while (wordscanner.hasNext()) {
                    // Only tokens that are wholly a stamp are added, so "[00:01.00][00:05.00]hi"
                    // yields entries at 1000 and 5000 ms, both with the text hi.
                    if (wordscanner.hasNext(timeStampPattern)) {
                        this.addTextLine(wordscanner.next(timeStampPattern), text);
                    } else {
                        wordscanner.next();
                    }
                }
            } else if (texts.length == 1) {
                this.addTextLine(line); // 嘗試尋找Line-base格式
            } else {
                this.addTextLine(line, "");
            }

        }
    }

    /**
     * 新增一筆歌詞
     *
     * @param time 時間戳記
     * @param line 文字
     */
    private void addTextLine(Long time, String line) {
        // Untimed lines are appended at the end. A timed line goes right after the last stamp not
        // later than it, so equal stamps keep their input order; with stamps [1000, null, 5000],
        // adding 3000 inserts at index 1.
        int index = timeStamp.size();
        if (time != null) {
            // 往前略過無時間戳記或時間較晚的項目，插入在第一個不晚於此時間的項目之後
            for (; index > 0; index--) {
                Long last = timeStamp.get(index - 1);
                if (last == null || last > time) {
                    continue;
                }
                break;
            }
        }
        timeStamp.add(index, time);
        text.add(index, line);
    }

    /**
     * 新增一筆歌詞
     *
     * @param stamp 時間戳記
     * @param line 文字
     */
    private void addTextLine(String stamp, String line) {
        // A stamp that fails to parse is stored as -1 ms.
        this.addTextLine(Long.valueOf(timeStamp2Time(stamp)), line);
    }

    private void addTextLine(String line) {
        this.addTextLine((Long) null, line);
    }

    /**
     * 將轉換long值為TimeStamp格式(xx:xx.xx)，本功能擁有防呆功能
     *
     * @param time 時間(毫秒)
     * @return
     */
    private String time2TimeStamp(long time) {
        int min = 0;
        int sec = 0;
        int ms = 0;
        StringBuilder stamp = new StringBuilder("[");
        // A negative time is written with a minus right after the bracket and formatted from its
        // absolute value.
        if (time < 0) {
            stamp.append("-");
            time = -time;
        }
        // Whole minutes and seconds are removed by repeated subtraction and the rest is cut to
        // hundredths, so 83456 gives [01:23.45] and the last millisecond digit is dropped.
        while (time >= 60000) {
            time -= 60000;
            min++;
        }

        while (time >= 1000) {
            time -= 1000;
            sec++;
        }
        ms = (int) time / 10;

        return stamp.append(timeStampFormat.format(min)).append(":").append(timeStampFormat.format(sec)).append(".").append(timeStampFormat.format(ms)).append("]").toString();
    }

    /**
     * 將轉換TimeStamp格式(xx:xx.xx)為long值，本功能擁有防呆功能
     *
     * @param stampText 時間戳記
     * @return 若無法轉換或格式錯誤則回傳-1
     */
    private long timeStamp2Time(String stampText) {

        try {
            // Brackets are removed and separators turned into spaces, so the scanner reads
            // minutes, seconds and fraction as separate tokens.
            stampText = stampText.replaceAll("\\[", "").replaceAll("\\]", "").replaceAll(":", " ").replaceAll("\\.", " ");

            // A minus sign anywhere in the stamp makes the whole result negative.
            boolean neg = !(stampText.equals(stampText = stampText.replaceAll("\\-", "")));
            Scanner cutStamp = new Scanner(stampText);
            long stamp = cutStamp.nextInt() * 60000 + 0L + cutStamp.nextInt() * 1000;
            if (cutStamp.hasNext()) {
                stampText = cutStamp.next();
                // The fraction is scaled by its digit count: 45 means 450 ms, 5 means 500 ms and
                // 456 stays 456. So [01:23.45] gives 60000 + 23000 + 450 = 83450.
                stamp += Integer.parseInt(stampText) * (int) Math.pow(10, 3 - stampText.length());
            }
            return neg ? -stamp : stamp;
        } catch (Exception ex) {
            // A null stamp, a missing seconds part or a non-numeric token ends up here.
            return -1;
        }
    }

    /**
     * 回傳時間戳記陣列。若該句無時間戳記，則該句放置的值為null
     *
     * @return
     */
    public Long[] getTimeStamps() {
        // Entries line up by index with getTexts, and null marks an untimed line.
        Long[] stamps = new Long[timeStamp.size()];
        int i = 0;
        for (Long ts : timeStamp) {
            stamps[i] = ts;
            i++;
        }
        return stamps;
    }

    /**
     * 回傳文字陣列
     *
     * @return
     */
    public String[] getTexts() {
        String[] texts = new String[text.size()];
        int i = 0;
        for (String s : text) {
            texts[i] = s;
            i++;
        }

        return texts;
    }

    /**
     * 回傳文字以及時間戳記
     *
     * @return
     */
    public String getLyrics() {
        StringBuilder sb = new StringBuilder();
        // With no entries the count is -1 and the result is empty. Lines are joined by newlines
        // with none at the end, and each timed line gets one regenerated stamp in hundredths.
        int lyricsCount = timeStamp.size() - 1;

        for (int i = 0; i <= lyricsCount; i++) {
            if (timeStamp.get(i) != null) {
                sb.append(time2TimeStamp(timeStamp.get(i)));
            }
            sb.append(text.get(i));
            if (i != lyricsCount) {
                sb.append('\n');
            }
        }
        return sb.toString();
    }

    /**
     * 配合時間戳記尋找該時間的歌詞位置index
     *
     * @param time 時間戳記
     * @return 找不到則回傳-1
     */
    public int getTextIndex(long time) {
        // Because timed stamps are ascending, the first timed entry from the back that is not
        // later than the time is the line in effect: with [1000, 3000, null, 5000], time 4000
        // gives 1 and time 500 gives -1.
        for (int i = timeStamp.size() - 1; i >= 0; i--) {
            Long ts = timeStamp.get(i);
            if (ts != null) {
                if (time >= ts) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * 配合時間戳記尋找該時間的歌詞位置index
     *
     * @param stamp 時間戳記
     * @return 找不到則回傳-1
     */
    public int getTextIndex(String stamp) {
        // An unparseable stamp becomes -1 ms, which matches only entries stamped at or below -1.
        return this.getTextIndex(timeStamp2Time(stamp));
    }

    /**
     * 配合時間戳記尋找該時間的歌詞文字
     *
     * @param time 時間戳記
     * @return 找不到則回傳null
     */
    public String getText(long time) {
        int i = getTextIndex(time);
        if (i >= 0) {
            return text.get(i);
        }
        return null;
    }

    /**
     * 配合時間戳記尋找該時間的歌詞文字
     *
     * @param stamp 時間戳記
     * @return 找不到則回傳null
     */
    public String getText(String stamp) {
        return this.getText(timeStamp2Time(stamp));
    }

    @Override
    public String toString() {
        return getLyrics();
    }
}
