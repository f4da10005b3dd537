// Stand-in for the ad network's SDK, which is not served: loads unified native ads from ADS, the
// ads that a test or an example gave it, each served once; with none left it answers "no ad".
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class NativeUnifiedAD {
    public static final List<NativeUnifiedADData> ADS = new ArrayList<>();

    private final NativeADUnifiedListener listener;

    /**
     * Context, appId and posId are ignored here; the SDK uses them to request ads.
     */
    public NativeUnifiedAD(Context context, String appId, String posId, NativeADUnifiedListener listener) {
        this.listener = listener;
    }

    /** Answers on the main thread, as the network does. */
    public void loadData(final int count) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<NativeUnifiedADData> ads = new ArrayList<>();
                while (ads.size() < count && !ADS.isEmpty()) {
                    ads.add(ADS.remove(0));
                }
                if (ads.isEmpty()) {
                    listener.onNoAD(new AdError(AdError.NO_AD, "no ad"));
                } else {
                    listener.onADLoaded(ads);
                }
            }
        });
    }
}
