/*
 * Checks MediaDuration's text forms of playing times, on Robolectric with a plain Application in
 * place of the app's own.
 */
package com.belnofen.music.media;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaDurationTest {

    @Test
    public void millisecondsBecomeMinutesAndHours() {
        // 215000 ms is 3 min 35 s; 3723000 ms is 1 h 2 min 3 s, zero-padded, while formatTime
        // leaves the hour unpadded.
        assertEquals("03:35", MediaDuration.getMp3Time(215000L));
        assertEquals("01:02:03", MediaDuration.getMp3Time(3723000L));
        assertEquals("1:01:01", MediaDuration.formatTime(3661000));
    }

    @Test
    public void isoDurationsBecomeText() {
        // ISO 8601 durations only; null and free text give an empty string.
        assertEquals("04:13", MediaDuration.parserDuration("PT4M13S"));
        assertEquals("00:09", MediaDuration.parserDuration("PT9S"));
        assertEquals("", MediaDuration.parserDuration(null));
        assertEquals("", MediaDuration.parserDuration("4 minutes"));
    }
}
