// Stand-in for the ad network's SDK, which is not served: a native ad that may hold a video. The
// video is played on the main thread's clock: it starts, pauses and completes after its duration;
// a video ad made with a duration of 0 cannot be played and reports an error. As a real player's,
// its events reach the listener on the main thread after the call that caused them.
package com.qq.e.ads.nativ;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.qq.e.comm.constants.AdPatternType;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class NativeMediaADData extends AdData {
    private final long videoDuration;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaListener listener;
    private MediaView mediaView;
    private boolean loaded;
    private boolean ready;
    private boolean playing;
    private boolean volumeOn;
    private long position;
    private long startedAt;
    private final Runnable complete = new Runnable() {
        @Override
        public void run() {
            playing = false;
            position = 0;
            if (listener != null) listener.onVideoComplete();
        }
    };

    public NativeMediaADData(int patternType, String title, String desc, String iconUrl, String imgUrl, List<String> imgList, long videoDuration) {
        super(patternType, title, desc, iconUrl, imgUrl, imgList);
        this.videoDuration = videoDuration;
    }

    public boolean isVideoAD() {
        return getAdPatternType() == AdPatternType.NATIVE_VIDEO;
    }

    public boolean isVideoLoaded() {
        return loaded;
    }

    public void preLoadVideo() {
        loaded = isVideoAD();
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Milliseconds played. */
    public long getCurrentPosition() {
        return playing ? position + SystemClock.uptimeMillis() - startedAt : position;
    }

    /** The video plays in the view; with autoPlay it starts at once. */
    public void bindView(MediaView view, boolean autoPlay) {
        mediaView = view;
        if (autoPlay) play();
    }

    public void setMediaListener(MediaListener listener) {
        this.listener = listener;
    }

    /**
     * Only stored; no sound plays in this stub, unlike the SDK, where it turns video sound on or
     * off.
     */
    public void setVolumeOn(boolean on) {
        volumeOn = on;
    }

    public void play() {
        if (!isVideoAD() || playing) return;
        if (videoDuration <= 0) {
            tell(() -> listener.onVideoError(new AdError(6000, "video can not be played")));
            return;
        }
        loaded = true;
        if (!ready) {
            ready = true;
            tell(() -> listener.onVideoReady(videoDuration));
        }
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        tell(() -> listener.onVideoStart());
        handler.postDelayed(complete, videoDuration - position);
    }

    public void stop() {
        if (!playing) return;
        position += SystemClock.uptimeMillis() - startedAt;
        playing = false;
        handler.removeCallbacks(complete);
        tell(() -> listener.onVideoPause());
    }

    private void tell(Runnable event) {
        handler.post(() -> {
            if (listener != null) event.run();
        });
    }

    /** The list scrolled with this ad on screen: a bound video starts playing. */
    public void onScroll(int position, View view) {
        if (mediaView != null) play();
    }

    public void destroy() {
        stop();
        listener = null;
        mediaView = null;
    }
}
