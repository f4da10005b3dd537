// Stand-in for the ad network's SDK, which is not served: the events of a video ad.
package com.qq.e.ads.nativ;

import com.qq.e.comm.util.AdError;

public interface MediaListener {
    void onVideoReady(long videoDuration);

    void onVideoStart();

    void onVideoPause();

    void onVideoComplete();

    void onVideoError(AdError adError);

    void onReplayButtonClicked();

    void onFullScreenChanged(boolean inFullScreen);

    void onADButtonClicked();
}
