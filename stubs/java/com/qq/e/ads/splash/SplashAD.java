// Stand-in for the ad network's SDK, which is not served: a splash ad taken from ADS, the titles
// that a test or an example gave it, each served once. It shows the title over the container,
// counts down DURATION ms a second at a time and is then dismissed, or at once when the skip view
// is clicked; with no ad it answers "no ad".
package com.qq.e.ads.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class SplashAD {
    public static final List<String> ADS = new ArrayList<>();
    public static final long DURATION = 5000;

    private final Activity activity;
    private final View skipContainer;
    private final SplashADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long left = DURATION;

    /**
     * appId and posId are ignored, unlike the SDK, which fetches the ad for them.
     */
    public SplashAD(Activity activity, View skipContainer, String appId, String posId, SplashADListener listener) {
        this.activity = activity;
        this.skipContainer = skipContainer;
        this.listener = listener;
    }

    public void fetchAndShowIn(final ViewGroup container) {
        // Answers within this call here; the SDK fetches over the network and calls back later.
        if (ADS.isEmpty()) {
            listener.onNoAD(new AdError(AdError.NO_AD, "no ad"));
            return;
        }
        final TextView adView = new TextView(activity);
        adView.setText(ADS.remove(0));
        adView.setGravity(Gravity.CENTER);
        adView.setTextColor(Color.WHITE);
        adView.setBackgroundColor(Color.parseColor("#FF3366CC"));
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onADClicked();
            }
        });
        container.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onADPresent();
        if (skipContainer != null) {
            skipContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    skipContainer.setOnClickListener(null);
                    handler.removeCallbacksAndMessages(null);
                    container.removeView(adView);
                    listener.onADDismissed();
                }
            });
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (left > 0) {
                    listener.onADTick(left);
                    left -= 1000;
                    handler.postDelayed(this, 1000);
                } else {
                    if (skipContainer != null) skipContainer.setOnClickListener(null);
                    container.removeView(adView);
                    listener.onADDismissed();
                }
            }
        });
    }
}
