/*
 * Stand-in for the outside recorder library (com.zlw.main.recorderlib), which no registry here
 * serves: a small working replacement written from this app's calls. RecordService does the work.
 */
package com.zlw.main.recorderlib;

import android.app.Application;

import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.RecordService;
import com.zlw.main.recorderlib.recorder.listener.RecordResultListener;

public class RecordManager {
    private static final RecordManager INSTANCE = new RecordManager();

    public static RecordManager getInstance() {
        return INSTANCE;
    }

    /**
     * Does nothing in this stub, unlike the library, whose init keeps the application for later
     * calls.
     */
    public void init(Application application, boolean showLog) {
    }

    public void changeFormat(RecordConfig.RecordFormat format) {
        RecordService.getCurrentConfig().setFormat(format);
    }

    public RecordConfig getRecordConfig() {
        return RecordService.getCurrentConfig();
    }

    public void changeRecordConfig(RecordConfig config) {
        RecordService.setCurrentConfig(config);
    }

    public void changeRecordDir(String dir) {
        RecordService.getCurrentConfig().setRecordDir(dir);
    }

    public void setRecordResultListener(RecordResultListener listener) {
        RecordService.setRecordResultListener(listener);
    }

    public void start(String path) {
        RecordService.startRecording(path);
    }

    public void pause() {
        RecordService.pauseRecording();
    }

    public void resume() {
        RecordService.resumeRecording();
    }

    public void stop() {
        RecordService.stopRecording();
    }
}
