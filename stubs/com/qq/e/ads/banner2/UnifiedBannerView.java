/*
 * Plain stand-in for the ad SDK's banner (see GDTADManager): an empty view that never gets an ad.
 */
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

public class UnifiedBannerView extends FrameLayout {
    private final UnifiedBannerADListener listener;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.listener = listener;
    }

    public void loadAD() {
        // Calls onNoAD at once on the caller's thread, unlike the ad SDK, which answers only after
        // a network request.
        listener.onNoAD(new AdError());
    }
}
