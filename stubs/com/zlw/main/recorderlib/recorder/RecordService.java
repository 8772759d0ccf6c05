/*
 * Stand-in for the outside recorder library's recording service (see RecordManager): a small
 * working recorder. It reads mono PCM from AudioRecord on a background thread into a temporary
 * file; stop() ends that file as WAV (with its header), MP3 (encoded with jump3r) or raw PCM and
 * then reports it on the main thread.
 */
package com.zlw.main.recorderlib.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.zlw.main.recorderlib.recorder.listener.RecordResultListener;
import com.zlw.main.recorderlib.recorder.wav.WavUtils;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * In this stub RecordService is a plain class that records on its own thread, unlike the library,
 * where it is an Android Service that is started through intents.
 */
public class RecordService {
    private static RecordConfig currentConfig = new RecordConfig();
    private static RecordResultListener resultListener;
    private static Recorder recorder;

    public static RecordConfig getCurrentConfig() {
        return currentConfig;
    }

    public static void setCurrentConfig(RecordConfig config) {
        currentConfig = config;
    }

    public static void setRecordResultListener(RecordResultListener listener) {
        resultListener = listener;
    }

    /**
     * The file of the recording in progress, or else a new one in the record dir named from the
     * time, with the current format's suffix.
     */
    public static String getFilePath() {
        if (recorder != null) {
            return recorder.path;
        }
        String name = "record_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return currentConfig.getRecordDir() + name + currentConfig.getFormat().getExtension();
    }

    public static void startRecording(String path) {
        if (recorder == null) {
            recorder = new Recorder(path, currentConfig);
            recorder.start();
        }
    }

    public static void pauseRecording() {
        if (recorder != null) {
            recorder.setPaused(true);
        }
    }

    public static void resumeRecording() {
        if (recorder != null) {
            recorder.setPaused(false);
        }
    }

    /** Ends the recording; the file is complete when this returns. */
    public static void stopRecording() {
        final Recorder r = recorder;
        if (r == null) {
            return;
        }
        recorder = null;
        r.finish();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (resultListener != null) {
                    resultListener.onResult(new File(r.path));
                }
            }
        });
    }

    private static class Recorder extends Thread {
        final String path;
        private final RecordConfig.RecordFormat format;
        private final int sampleRate;
        private final int encoding;
        private final File pcmFile;
        private boolean paused;
        private boolean stopped;

        Recorder(String path, RecordConfig config) {
            this.path = path;
            format = config.getFormat();
            sampleRate = config.getSampleRate();
            encoding = config.getEncodingConfig();
            pcmFile = new File(path + ".tmp");
        }

        synchronized void setPaused(boolean paused) {
            this.paused = paused;
            notifyAll();
        }

        void finish() {
            synchronized (this) {
                stopped = true;
                notifyAll();
            }
            try {
                join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        @Override
        public void run() {
            int bufferSize = Math.max(AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, encoding), 2048);
            AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                    AudioFormat.CHANNEL_IN_MONO, encoding, bufferSize);
            byte[] buffer = new byte[bufferSize];
            try (OutputStream out = new FileOutputStream(pcmFile)) {
                audioRecord.startRecording();
                while (true) {
                    synchronized (this) {
                        if (paused && !stopped) {
                            audioRecord.stop();
                            while (paused && !stopped) {
                                wait();
                            }
                            if (!stopped) {
                                audioRecord.startRecording();
                            }
                        }
                        if (stopped) {
                            break;
                        }
                    }
                    int read = audioRecord.read(buffer, 0, buffer.length);
                    if (read > 0) {
                        out.write(buffer, 0, read);
                    }
                }
            } catch (IOException | InterruptedException e) {
                e.printStackTrace();
            } finally {
                audioRecord.stop();
                audioRecord.release();
            }
            try {
                writeResult();
            } catch (IOException e) {
                e.printStackTrace();
            }
            pcmFile.delete();
        }

        private void writeResult() throws IOException {
            if (format == RecordConfig.RecordFormat.PCM) {
                pcmFile.renameTo(new File(path));
                return;
            }
            try (InputStream in = new FileInputStream(pcmFile); OutputStream out = new FileOutputStream(path)) {
                if (format == RecordConfig.RecordFormat.WAV) {
                    out.write(WavUtils.generateWavFileHeader((int) pcmFile.length(), sampleRate, 1, 16));
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                    return;
                }
                LameEncoder encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(sampleRate, 16, 1, true, false),
                        LameEncoder.BITRATE_AUTO, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
                byte[] pcm = new byte[encoder.getPCMBufferSize()];
                byte[] mp3 = new byte[encoder.getMP3BufferSize()];
                int read;
                while ((read = in.read(pcm)) > 0) {
                    out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, read, mp3));
                }
                out.write(mp3, 0, encoder.encodeFinish(mp3));
                encoder.close();
            }
        }
    }
}
