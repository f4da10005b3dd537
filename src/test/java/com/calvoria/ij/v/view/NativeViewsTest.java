/*
 * Tests the native ad views AdNative2I2T and AdNative1Image2Text on their own. It covers binding
 * through bindAd with a listener that records playback callbacks in events, the text and logo
 * setters, image loading through AQuery, video stop and resume, and the delayed close button. ad
 * builds NativeMediaADData from a pattern type and a video duration in milliseconds. idle moves
 * the main looper clock by milliseconds so countdowns and delays can be stepped exactly.
 */
package com.calvoria.ij.v.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.calvoria.ij.R;
import com.calvoria.ij.h.ADError;
import com.calvoria.ij.h.ADNativeMediaPasterListener;
import com.qq.e.ads.nativ.NativeMediaADData;
import com.qq.e.comm.constants.AdPatternType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NativeViewsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final StringBuilder events = new StringBuilder();
    private final ADNativeMediaPasterListener listener = new ADNativeMediaPasterListener() {
        public void onPlayStart() { events.append("start,"); }
        public void onPlayStop() { events.append("stop,"); }
        public void onPlayComplete() { events.append("complete,"); }
        // Errors are recorded with their code, e.g. "error 6000,".
        public void onPlayError(ADError e) { events.append("error " + e.code + ","); }
    };

    private static NativeMediaADData ad(int type, long duration) {
        // duration is in milliseconds; 0 makes a video the view cannot play.
        return new NativeMediaADData(type, "t", "d", "", "", null, duration);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void pasterAdPlaysItsVideoWithCountdownAndReportsStartAndComplete() {
        AdNative2I2T view = new AdNative2I2T(activity);
        activity.setContentView(view);
        NativeMediaADData video = ad(AdPatternType.NATIVE_VIDEO, 3000);
        view.bindAd(video, listener);
        // Binding a video hides the image, shows the media view and starts playback; the badge
        // shows the seconds left, 3 for a 3000 ms video.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, view.imageView.getVisibility());
        assertEquals(View.VISIBLE, view.mediaView.getVisibility());
        assertTrue(video.isPlaying());
        TextView badge = view.findViewById(R.id.n2_t2_desc);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString());
        idle(1000);
        // After 1 s the badge reads 2; after the full 3 s the listener has seen start and complete
        // and the badge is hidden.
        assertEquals("2", badge.getText().toString());
        idle(2000);
        assertEquals("start,complete,", events.toString());
        assertEquals(View.GONE, badge.getVisibility());

        // Mode 1 makes the media view wrap its content; mode 2 makes both the media and image
        // views fill the parent.
        view.setMediaViewLayoutParams(1);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, view.mediaView.getLayoutParams().height);
        view.setMediaViewLayoutParams(2);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, view.mediaView.getLayoutParams().height);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, view.imageView.getLayoutParams().height);
    }

    @Test
    public void textViewShowsTitleTextAndLogo() {
        AdNative1Image2Text view = new AdNative1Image2Text(activity);
        view.setTitle("Title");
        view.setText("Desc");
        // The logo stays INVISIBLE until setLogoImage is called, even with an empty URL.
        assertEquals(View.INVISIBLE, view.logoView.getVisibility());
        view.setLogoImage("");
        assertEquals("Title", ((TextView) view.findViewById(R.id.n1_t2_title)).getText().toString());
        assertEquals("Desc", ((TextView) view.findViewById(R.id.n1_t2_desc)).getText().toString());
        assertEquals(View.VISIBLE, view.logoView.getVisibility());
    }

    @Test
    public void imageSettersLoadIntoTheirImageViews() {
        String url = "http://127.0.0.1:1/a.png";
        AdNative1Image2Text text = new AdNative1Image2Text(activity);
        text.setBigImage(url);
        // AQuery tags each target ImageView with its URL under TAG_URL, which shows which view got
        // the image; setMediaImage loads into the same imageView as setBigImage.
        assertEquals(url, text.findViewById(R.id.n1_t2_img).getTag(AQuery.TAG_URL));
        AdNative2I2T big = new AdNative2I2T(activity);
        big.setBigImage(url);
        assertEquals(url, big.imageView.getTag(AQuery.TAG_URL));
        AdNative2I2T media = new AdNative2I2T(activity);
        media.setMediaImage(url);
        assertEquals(url, media.imageView.getTag(AQuery.TAG_URL));
    }

    @Test
    public void stopThenResumeReplaysOnlyAVideoThatWasPlaying() {
        AdNative2I2T view = new AdNative2I2T(activity);
        NativeMediaADData video = ad(AdPatternType.NATIVE_VIDEO, 3000);
        view.bindAd(video, listener);
        idle(1000);
        // stopVideo pauses a playing video and resumeVideo plays it again; once the video is
        // stopped directly, the same pair leaves it stopped, so resume only replays what stopVideo
        // interrupted.
        view.stopVideo();
        assertFalse(video.isPlaying());
        view.resumeVideo();
        assertTrue(video.isPlaying());
        video.stop();
        view.stopVideo();
        view.resumeVideo();
        assertFalse(video.isPlaying());
        idle(0);
        // Two start/stop pairs: bind and stopVideo, then resumeVideo and the direct stop; the
        // later stopVideo and resumeVideo add nothing.
        assertEquals("start,stop,start,stop,", events.toString());
    }

    @Test
    public void unplayableVideoReportsErrorAndShowsCloseWhileImageAdKeepsImage() {
        AdNative2I2T view = new AdNative2I2T(activity);
        view.bindAd(ad(AdPatternType.NATIVE_VIDEO, 0), listener);
        idle(0);
        // A zero-length video fails with code 6000 and the close button is shown at once.
        assertEquals("error 6000,", events.toString());
        assertEquals(View.VISIBLE, view.closeButton.getVisibility());

        // the same view reused for an image ad shows the image again
        view.bindAd(ad(AdPatternType.NATIVE_1IMAGE_2TEXT, 3000), listener);
        // For an image ad stopVideo and resumeVideo change nothing and record no event.
        view.stopVideo();
        view.resumeVideo();
        assertEquals(View.VISIBLE, view.imageView.getVisibility());
        assertEquals(View.GONE, view.mediaView.getVisibility());
        assertEquals("error 6000,", events.toString());
    }

    @Test
    public void closeButtonShowsAtOnceOrAfterTheGivenSeconds() {
        AdNative2I2T now = new AdNative2I2T(activity);
        // A delay of 0 shows the close button before any looper pass.
        now.setDelayShowClosed(0);
        assertEquals(View.VISIBLE, now.closeButton.getVisibility());

        AdNative2I2T later = new AdNative2I2T(activity);
        activity.setContentView(later);
        later.setDelayShowClosed(2);
        // A delay of 2 seconds keeps it GONE at 1999 ms and shows it at 2000 ms.
        idle(1999);
        assertEquals(View.GONE, later.closeButton.getVisibility());
        idle(1);
        assertEquals(View.VISIBLE, later.closeButton.getVisibility());
    }
}
