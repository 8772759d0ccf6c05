/*
 * A TextView that runs a repeating one-second callback on the main thread while it is started.
 * start runs the first tick at once, and each tick posts the next one a second later. stop clears
 * the running flag and removes the pending tick. The base time is only stored and returned;
 * ticking never reads it.
 */
package com.cytemex.audiopen.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The recording timer. While started it calls its tick listener at once and then once a second;
 * the listener sets the text.
 */
public class MyChronometer extends TextView {
    public interface OnChronometerTickListener {
        void onChronometerTick(MyChronometer chronometer);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Taken from elapsedRealtime when the view is built; no tick reads it.
     */
    private long base = SystemClock.elapsedRealtime();
    private boolean running;
    private OnChronometerTickListener listener;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // With no listener set, the loop still reposts itself, so ticking goes on silently
            // until stop.
            if (listener != null) {
                listener.onChronometerTick(MyChronometer.this);
            }
            handler.postDelayed(this, 1000);
        }
    };

    public MyChronometer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBase(long base) {
        this.base = base;
    }

    public long getBase() {
        return base;
    }

    public void start() {
        // The flag stops a second start from beginning a second posting loop, which would tick
        // twice a second.
        if (!running) {
            running = true;
            tick.run();
        }
    }

    public void stop() {
        running = false;
        // Removing the queued tick is what ends the loop; clearing running alone would not.
        handler.removeCallbacks(tick);
    }

    public void setOnChronometerTickListener(OnChronometerTickListener listener) {
        this.listener = listener;
    }
}
