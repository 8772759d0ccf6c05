/*
 * Plain stand-in for the ad SDK's banner callbacks (see GDTADManager).
 */
package com.qq.e.ads.banner2;

import com.qq.e.comm.util.AdError;

public interface UnifiedBannerADListener {
    void onADReceive();

    void onADExposure();

    void onADClosed();

    void onADClicked();

    void onADLeftApplication();

    void onNoAD(AdError error);

    void onADOpenOverlay();

    void onADCloseOverlay();
}
