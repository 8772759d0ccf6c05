/*
 * Application subclass that starts the ad SDK, keeps a static reference to itself for getInstance,
 * and builds a 16 kHz, mono, 16-bit WAV header at startup.
 */
package com.cytemex.audiopen;

import android.app.Application;

import com.qq.e.comm.managers.GDTADManager;
import com.zlw.main.recorderlib.recorder.wav.WavUtils;

public class MyApp extends Application {
    /**
     * Set in onCreate, so getInstance returns null before that runs.
     */
    private static MyApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        GDTADManager.getInstance().initWith(this,"YOUR_GDT_APP_ID");
        instance = this;

        WavUtils.generateWavFileHeader(1024, 16000, 1, 16); // 生成wav文件头部16k采样率
    }

    public static MyApp getInstance() {
        return instance;
    }
}
