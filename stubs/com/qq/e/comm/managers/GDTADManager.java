/*
 * Plain stand-in for the ad SDK (com.qq.e), which is not rebuilt here: it serves no ads.
 */
package com.qq.e.comm.managers;

import android.content.Context;

public class GDTADManager {
    private static final GDTADManager INSTANCE = new GDTADManager();

    public static GDTADManager getInstance() {
        return INSTANCE;
    }

    public boolean initWith(Context context, String appId) {
        // Always returns true without any setup, unlike the ad SDK, which initializes itself here.
        return true;
    }
}
