// Stand-in for the ad network's SDK, which is not served: its own banner view, which refreshes by
// itself every refresh seconds.
package com.qq.e.ads.banner2;

import android.content.Context;
import android.widget.FrameLayout;

public class UnifiedBannerView extends FrameLayout {
    private int refresh;

    public UnifiedBannerView(Context context) {
        super(context);
    }

    /**
     * Only stored; this stub never refreshes, unlike the SDK's banner.
     */
    public void setRefresh(int seconds) {
        refresh = seconds;
    }

    public void destroy() {
        refresh = 0;
        removeAllViews();
    }
}
