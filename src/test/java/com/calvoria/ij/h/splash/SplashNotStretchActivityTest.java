/*
 * Drives SplashNotStretchActivity through AppSplash, a subclass that supplies a fixed logo, cover
 * and background and records each gotoActivity call. start serves a config, optionally grants the
 * three permissions, launches the activity and waits until ADShow reports the expected app id.
 * find walks the whole decor view tree to locate a TextView by leading text, or the cover
 * ImageView when given null. Splash ads are queued in SplashAD.ADS as the text they display, and
 * the queue is cleared with the server after each test.
 */
package com.calvoria.ij.h.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import adserver.AdServer;

import com.calvoria.ij.Hosts;
import com.calvoria.ij.h.ADShow;
import com.qq.e.ads.splash.SplashAD;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashNotStretchActivityTest {
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * One shared instance, so find can recognize the cover ImageView by reference.
     */
    private static final ColorDrawable COVER = new ColorDrawable(Color.GRAY);

    public static class AppSplash extends SplashNotStretchActivity {
        /**
         * Null until gotoActivity runs; afterwards holds the isError flag of the latest call.
         */
        Boolean wentOnWithError;
        /**
         * Counts gotoActivity calls, so a test can tell that a skip and a finished countdown did
         * not both go on.
         */
        int wentOn;

        @Override
        protected Drawable getLogoDrawable() {
            return new ColorDrawable(Color.BLUE);
        }

        @Override
        protected Drawable getSplashDrawable() {
            return COVER;
        }

        @Override
        protected int getBackgroundColor() {
            return Color.WHITE;
        }

        @Override
        protected void gotoActivity(boolean isError) {
            wentOnWithError = isError;
            wentOn++;
        }

        @Override
        protected boolean showLogo() {
            return true;
        }
    }

    private AdServer server;

    @After
    public void stopServer() {
        Hosts.stop(server);
        SplashAD.ADS.clear();
    }

    private AppSplash start(String config, String appId, boolean grant) throws Exception {
        server = Hosts.adServer(config);
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        AppSplash splash = Robolectric.buildActivity(AppSplash.class).setup().get();
        // The config is loaded asynchronously; this returns only once the app id for platform 1
        // matches appId.
        Hosts.await(() -> ADShow.getInstance().getAppId(splash, 1, "", 1).equals(appId));
        return splash;
    }

    private static void collect(View view, List<View> views) {
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), views);
        }
    }

    private static View find(AppSplash splash, String textStart) {
        List<View> views = new ArrayList<>();
        collect(splash.getWindow().getDecorView(), views);
        for (View view : views) {
            // With null it matches the ImageView holding COVER by reference; otherwise the first
            // TextView whose text starts with textStart, in depth-first order. Returns null if
            // nothing matches.
            if (textStart == null ? view instanceof ImageView && ((ImageView) view).getDrawable() == COVER
                    : view instanceof TextView && ((TextView) view).getText().toString().startsWith(textStart)) {
                return view;
            }
        }
        return null;
    }

    @Test
    public void showsTheChosenSplashAdCountsDownAndGoesOn() throws Exception {
        SplashAD.ADS.add("Spring sale");
        AppSplash splash = start(Hosts.CONFIG, "app-1", true);
        // After 500 ms the ad text is visible and the cover lies INVISIBLE behind it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, find(splash, "Spring sale").getVisibility());
        assertEquals(View.INVISIBLE, find(splash, null).getVisibility());
        TextView skip = (TextView) find(splash, "点击跳过");
        assertEquals(View.VISIBLE, skip.getVisibility());
        // The skip countdown starts at 5 and drops by one each second.
        assertEquals("点击跳过 5", skip.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("点击跳过 4", skip.getText().toString());
        assertNull(splash.wentOnWithError);
        // Five more seconds end the countdown: the ad is gone and gotoActivity got isError false.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(find(splash, "Spring sale"));
        assertEquals(false, splash.wentOnWithError);

        SplashAD.ADS.add("Summer sale");
        // A second activity shows the next queued ad; clicking skip after 1.5 s removes it at once
        // and goes on without error.
        AppSplash skipped = Robolectric.buildActivity(AppSplash.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        find(skipped, "点击跳过").performClick();
        assertNull(find(skipped, "Summer sale"));
        assertEquals(false, skipped.wentOnWithError);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Letting the countdown time pass after a skip still leaves exactly one gotoActivity call.
        assertEquals(1, skipped.wentOn);
    }

    @Test
    public void withNoSplashConfigShowFailsAndGoesOnWithError() throws Exception {
        SplashAD.ADS.add("Spring sale");
        // This config has a "home" entry for app-2 but no splash slot, so showing fails:
        // gotoActivity gets isError true, the skip view stays INVISIBLE and the queued ad is never
        // shown.
        AppSplash splash = start("[{\"AdType\":0,\"Data\":{\"home\":[{\"AdPlatform\":1,\"AppID\":\"app-2\"}]}}]", "app-2", true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(true, splash.wentOnWithError);
        assertEquals(View.INVISIBLE, find(splash, "点击跳过").getVisibility());
        assertNull(find(splash, "Spring sale"));
    }

    @Test
    public void aDeniedPermissionAsksForSettingsAndNoGoesOn() throws Exception {
        AppSplash splash = start(Hosts.CONFIG, "app-1", false);
        // Request code 1024 with the second permission denied opens a dialog; clicking its
        // negative button goes on with isError false.
        splash.onRequestPermissionsResult(1024, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("不了", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, splash.wentOnWithError);
    }
}
