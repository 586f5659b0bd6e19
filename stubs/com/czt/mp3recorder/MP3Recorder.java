/* Replacement for com.czt.mp3recorder.MP3Recorder, which is not served: records mono 16-bit PCM from the
 * microphone with android.media.AudioRecord on a thread of its own and writes it to the file as MP3 at the given
 * bit rate, encoded with the served LAME port jump3r. */
package com.czt.mp3recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class MP3Recorder {

    private static final int SAMPLE_RATE = 44100;

    private final File file;
    private final int bitRate;
    private volatile boolean recording;
    private Thread thread;

    public MP3Recorder(File file, int bitRate) {
        this.file = file;
        this.bitRate = bitRate;
    }

    public void start() throws IOException {
        if (recording) {
            return;
        }
        // The file first: one that can't be opened leaves the microphone untouched.
        OutputStream out = new FileOutputStream(file);
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), 4096);
        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            out.close();
            throw new IOException("the microphone can't be opened");
        }
        LameEncoder encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(SAMPLE_RATE, 16, 1, true, false),
                bitRate, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
        audioRecord.startRecording();
        recording = true;
        thread = new Thread(() -> {
            byte[] pcm = new byte[encoder.getPCMBufferSize()];
            byte[] mp3 = new byte[encoder.getMP3BufferSize()];
            try {
                while (recording) {
                    int read = audioRecord.read(pcm, 0, pcm.length);
                    if (read > 0) {
                        out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, read, mp3));
                    }
                }
                out.write(mp3, 0, encoder.encodeFinish(mp3));
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                audioRecord.stop();
                audioRecord.release();
                encoder.close();
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }, "MP3Recorder");
        thread.start();
    }

    /** Returns once the file is complete. */
    public void stop() {
        recording = false;
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            thread = null;
        }
    }
}
