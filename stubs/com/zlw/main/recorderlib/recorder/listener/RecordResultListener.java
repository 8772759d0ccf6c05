/*
 * Stand-in for the outside recorder library's result callback (see RecordManager).
 */
package com.zlw.main.recorderlib.recorder.listener;

import java.io.File;

public interface RecordResultListener {
    /** Called on the main thread with the finished file. */
    void onResult(File result);
}
