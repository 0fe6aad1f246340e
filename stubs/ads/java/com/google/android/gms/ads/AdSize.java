/*
 * Stand-in for the ad network's banner size, in dp; a full-width banner is 50 dp high.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;
    private static final int BANNER_HEIGHT = 50;
    public static final AdSize SMART_BANNER = new AdSize(FULL_WIDTH, AUTO_HEIGHT);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * This stub always gives 50 dp height; the real library computes an adaptive height.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, BANNER_HEIGHT);
    }

    public int getHeightInPixels(Context context) {
        int dp = height == AUTO_HEIGHT ? BANNER_HEIGHT : height;
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
