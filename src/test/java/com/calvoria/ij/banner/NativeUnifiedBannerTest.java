/*
 * Exercises NativeUnifiedBanner under Robolectric. Each test queues ad data in NativeUnifiedAD.ADS
 * with serve, builds a banner against a container, and moves the main looper with idle. It then
 * reads the rendered AdNativeBanner back through shown and title. Ads are taken in the order they
 * were queued, so the first banner built shows "A", the next "B", and so on. The shared listener
 * writes each callback into events, which lets a test check both the count and the order of
 * success, error and close calls.
 */
package com.calvoria.ij.banner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.calvoria.ij.Hosts;
import com.calvoria.ij.ads.AdConfig;
import com.calvoria.ij.ads.AdSelector;
import com.calvoria.ij.api.ADListener;
import com.calvoria.ij.api.BannerPosition;
import com.calvoria.ij.h.ADError;
import com.calvoria.ij.util.DeviceInfo;
import com.calvoria.ij.v.view.AdNativeBanner;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.constants.AdPatternType;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class NativeUnifiedBannerTest {
    /**
     * Collects "success,", "error," and "close," in call order; tests compare the whole string at
     * once.
     */
    private final StringBuilder events = new StringBuilder();
    private final ADListener listener = new ADListener() {
        @Override
        public void onError(ADError error) {
            events.append("error,");
        }

        @Override
        public void onSuccess() {
            events.append("success,");
        }

        @Override
        public void onClose() {
            events.append("close,");
        }
    };
    private Activity activity;
    /**
     * Slot picked by selectBanner(1, "home") from a one-entry config (AppID "app-1", position
     * "banner-1"); every banner in these tests is built with it.
     */
    private AdConfig slot;

    @Before
    public void setUp() throws Exception {
        // The ad queue is static, so it must be emptied before each test or ads left over from an
        // earlier test would be shown first.
        NativeUnifiedAD.ADS.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        slot = new AdSelector(new JSONArray("[{\"AdType\":0,\"Data\":{\"home\":[{\"AdPlatform\":1,\"AppID\":\"app-1\","
                + "\"PositionCode\":\"banner-1\",\"Proportion\":1}]}}]")).selectBanner(1, "home");
    }

    private static void serve(String title, int patternType) {
        NativeUnifiedAD.ADS.add(new NativeUnifiedADData(patternType, title, title + " text", "http://127.0.0.1:1/" + title,
                "", Collections.emptyList()));
    }

    /**
     * idle(0) runs only tasks already due; larger values move the looper clock forward so delayed
     * load, timeout and refresh tasks fire.
     */
    private static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * The container's first child is the ad wrapper and that wrapper's first child the
     * AdNativeBanner; returns null once the container has been emptied, e.g. after a close.
     */
    private static AdNativeBanner shown(ViewGroup container) {
        ViewGroup adContainer = (ViewGroup) container.getChildAt(0);
        return adContainer == null ? null : (AdNativeBanner) adContainer.getChildAt(0);
    }

    private static String title(ViewGroup container) {
        AdNativeBanner banner = shown(container);
        // These tests rely on child 3 of the banner being the title TextView, child 4 the
        // description and child 1 the image.
        return banner == null ? null : ((TextView) banner.getChildAt(3)).getText().toString();
    }

    /**
     * The new root replaces the activity content, so each call drops whatever an earlier container
     * showed.
     */
    private FrameLayout container(int height) {
        FrameLayout root = new FrameLayout(activity);
        FrameLayout container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        root.addView(container, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));
        activity.setContentView(root);
        return container;
    }

    @Test
    public void eachConstructorRendersTheAdInItsContainer() throws Exception {
        serve("A", AdPatternType.NATIVE_1IMAGE_2TEXT);
        serve("B", AdPatternType.NATIVE_2IMAGE_2TEXT);
        serve("C", AdPatternType.NATIVE_3IMAGE);
        // Covers the three constructors in turn (by view id, by ViewGroup, by BannerPosition with
        // a margin); they take ads A, B and C in that order.
        FrameLayout byId = container(120);
        new NativeUnifiedBanner(activity, byId.getId(), true, "GroupIndex", listener, slot);
        idle(0);
        assertEquals("A", title(byId));
        assertEquals("A text", ((TextView) shown(byId).getChildAt(4)).getText().toString());
        assertEquals("http://127.0.0.1:1/A", shown(byId).getChildAt(1).getTag(AQuery.TAG_URL));
        // With a fixed 120px container the ad wrapper takes the container's height.
        assertEquals(120, byId.getChildAt(0).getLayoutParams().height);

        FrameLayout group = container(FrameLayout.LayoutParams.WRAP_CONTENT);
        new NativeUnifiedBanner(activity, group, true, "GroupIndex", listener, slot);
        idle(0);
        assertEquals("B", title(group));
        // A WRAP_CONTENT container gets a 50dp wrapper instead, converted through dp2px.
        assertEquals(DeviceInfo.dp2px(activity, 50), group.getChildAt(0).getLayoutParams().height);

        ViewGroup content = activity.findViewById(android.R.id.content);
        // The position constructor adds its own window to the activity content; false makes that
        // window start GONE and 7 becomes its bottom margin.
        NativeUnifiedBanner hidden = new NativeUnifiedBanner(activity, BannerPosition.BOTTOM, 7, false, "GroupIndex", listener, slot);
        idle(0);
        // That window is the last child added to android.R.id.content.
        ViewGroup window = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        assertEquals("C", title(window));
        assertEquals(7, ((FrameLayout.LayoutParams) window.getLayoutParams()).bottomMargin);
        assertEquals(View.VISIBLE, byId.getVisibility());
        assertEquals(View.GONE, window.getVisibility());
        hidden.setVisible(true);
        assertEquals(View.VISIBLE, window.getVisibility());
        // One success per constructed banner, with no error or close in between.
        assertEquals("success,success,success,", events.toString());
    }

    @Test
    public void noAdOrOnlyVideoAdsCallOnErrorOnce() throws Exception {
        FrameLayout container = container(120);
        new NativeUnifiedBanner(activity, container, true, "GroupIndex", listener, slot);
        // With the queue empty, 200 seconds of looper time pass with no ad; the first banner
        // reports one error.
        idle(200);
        // A queued video ad is not rendered by this banner, so the second banner fails too and
        // nothing is ever added to the container.
        serve("V", AdPatternType.NATIVE_VIDEO);
        new NativeUnifiedBanner(activity, container, true, "GroupIndex", listener, slot);
        idle(200);
        assertEquals("error,error,", events.toString());
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void closeEmptiesTheContainerAndStyleSettersChangeTheShownBanner() throws Exception {
        serve("A", AdPatternType.NATIVE_1IMAGE_2TEXT);
        serve("B", AdPatternType.NATIVE_1IMAGE_2TEXT);
        FrameLayout container = container(120);
        NativeUnifiedBanner banner = new NativeUnifiedBanner(activity, container, true, "GroupIndex", listener, slot);
        idle(0);
        // Close empties the container and reports close; loadAd on the same banner then pulls the
        // next queued ad, B.
        shown(container).closeButton.performClick();
        assertEquals(0, container.getChildCount());
        banner.loadAd();
        idle(0);
        assertEquals("B", title(container));
        assertEquals("success,close,success,", events.toString());

        // These setters act on the banner already on screen.
        banner.setShowClose(false);
        assertEquals(View.GONE, shown(container).closeButton.getVisibility());
        banner.setTitleColor("#FFFF0000");
        assertEquals(Color.RED, ((TextView) shown(container).getChildAt(3)).getCurrentTextColor());
        banner.setVisible(false);
        // setVisible(false) hides the container itself, not just the banner inside it.
        assertEquals(View.GONE, container.getVisibility());
    }

    @Test
    public void refreshIsClampedAndLoadsANewAdInTheForeground() throws Exception {
        // Four ads are queued so each refresh has a new one to show.
        for (String title : new String[]{"A", "B", "C", "D"}) serve(title, AdPatternType.NATIVE_1IMAGE_2TEXT);
        FrameLayout container = container(120);
        NativeUnifiedBanner banner = new NativeUnifiedBanner(activity, container, true, "GroupIndex", listener, slot);
        idle(0);
        // A refresh of 10 is raised to 30 seconds: at 29 seconds A is still shown, and B appears
        // once the 30th second passes.
        banner.setRefresh(10);
        idle(29);
        assertEquals("A", title(container));
        idle(1);
        // The refreshed ad is checked through Hosts.await rather than asserted directly.
        Hosts.await(() -> "B".equals(title(container)));
        // A refresh of 500 is lowered to 120 seconds: B stays at 119 seconds and turns into C at
        // 120.
        banner.setRefresh(500);
        idle(119);
        assertEquals("B", title(container));
        idle(1);
        Hosts.await(() -> "C".equals(title(container)));
        // With 0 no refresh happens: after 300 seconds, a real 200 ms pause and a final idle, C is
        // still shown.
        banner.setRefresh(0);
        idle(300);
        Thread.sleep(200);
        idle(0);
        assertEquals("C", title(container));
    }
}
