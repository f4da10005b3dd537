/*
 * Covers small helpers under Robolectric device qualifiers: DeviceInfo density conversion and
 * network reporting, ScreenUtil screen size per orientation, AdHelper liveness, toast and empty
 * checks, and RoundCornerDrawer clipping. Tests build fresh activities through activity() after
 * changing qualifiers, since an activity takes the configuration in force when it is created.
 */
package com.calvoria.ij.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.calvoria.ad.widget.RoundCornerDrawer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void convertsDpAndPxAtDisplayDensityRoundingToNearest() {
        RuntimeEnvironment.setQualifiers("hdpi");
        Activity activity = activity();
        // hdpi means density 1.5: 10dp is 15px and back, 1.2dp is 1.8px rounded to 2, and 1px is
        // 0.67dp rounded to 1, so both directions round to nearest rather than truncate.
        assertEquals(15, DeviceInfo.dp2px(activity, 10));
        assertEquals(10, DeviceInfo.px2dp(activity, 15));
        assertEquals(2, DeviceInfo.dp2px(activity, 1.2f));
        assertEquals(1, DeviceInfo.px2dp(activity, 1));
    }

    @Test
    public void deviceInfoReportsWifiOnlyWhenWifiIsConnected() throws Exception {
        Activity activity = activity();
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        JSONObject json = DeviceInfo.collectDeviceInfo(activity);
        assertEquals(DeviceInfo.WIFI, json.getString("net"));
        assertEquals(35, json.getInt("sdk_int"));

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // A disconnected Wi-Fi network and no active network both report UNKNOWN_NETWORK.
        assertEquals(DeviceInfo.UNKNOWN_NETWORK, DeviceInfo.collectDeviceInfo(activity).getString("net"));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(DeviceInfo.UNKNOWN_NETWORK, DeviceInfo.collectDeviceInfo(activity).getString("net"));
    }

    @Test
    public void screenSizeFollowsOrientation() {
        // ScreenUtil keeps sizes in a static two-slot cache; resetting it keeps a size from an
        // earlier test from leaking in.
        ReflectionHelpers.setStaticField(ScreenUtil.class, "sizeCache", new Point[2]);
        RuntimeEnvironment.setQualifiers("w360dp-h640dp-port-xhdpi");
        Activity portrait = activity();
        // 360x640dp at xhdpi (density 2) is 720x1280px in portrait.
        assertEquals(720, ScreenUtil.getScreenWidth(portrait));
        assertEquals(1280, ScreenUtil.getScreenHeight(portrait));

        RuntimeEnvironment.setQualifiers("+land");
        Activity landscape = activity();
        // "+land" swaps the axes so width becomes 1280; switching back gives 720 again, so cached
        // values follow the current orientation.
        assertEquals(1280, ScreenUtil.getScreenWidth(landscape));
        assertEquals(720, ScreenUtil.getScreenHeight(landscape));
        RuntimeEnvironment.setQualifiers("+port");
        assertEquals(720, ScreenUtil.getScreenWidth(activity()));
    }

    @Test
    public void finishedOrDestroyedActivityIsNotAliveAndGetsNoToast() {
        Activity alive = activity();
        assertTrue(AdHelper.isActivityAlive(alive));
        AdHelper.showToast(alive, "hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        Activity finished = activity();
        // A finished activity counts as not alive and gets no toast, as do a destroyed activity
        // and null; after the reset no toast is recorded at all.
        finished.finish();
        assertFalse(AdHelper.isActivityAlive(finished));
        AdHelper.showToast(finished, "late");

        ActivityController<Activity> destroyed = Robolectric.buildActivity(Activity.class).setup().destroy();
        assertFalse(AdHelper.isActivityAlive(destroyed.get()));
        AdHelper.showToast(destroyed.get(), "later");
        AdHelper.showToast(null, "none");
        assertFalse(AdHelper.isActivityAlive(null));
        assertEquals(0, ShadowToast.shownToastCount());
        assertNull(ShadowToast.getLatestToast());

        assertTrue(AdHelper.isEmpty(null));
        assertTrue(AdHelper.isEmpty(""));
        // A single space is not empty, so isEmpty does no trimming.
        assertFalse(AdHelper.isEmpty(" "));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void roundCornerDrawerLeavesCornersTransparent() {
        View view = new View(activity());
        view.setBackgroundColor(Color.RED);
        view.layout(0, 0, 100, 80);
        RoundCornerDrawer drawer = new RoundCornerDrawer(view, view.getContext());
        drawer.setSize(100, 80);
        drawer.setRadius(30);

        Bitmap bitmap = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int saved = canvas.getSaveCount();
        // drawRounded leaves saved canvas state that the two restore calls unwind; getting back to
        // the starting save count shows it pushes two levels.
        drawer.drawRounded(canvas);
        view.draw(canvas);
        canvas.restore();
        canvas.restore();
        assertEquals(saved, canvas.getSaveCount());

        // The four corner pixels and (4,4), inside the 30px arc, come out fully transparent, while
        // the centre and the middles of the top and left edges keep the red background.
        for (int[] corner : new int[][]{{0, 0}, {99, 0}, {0, 79}, {99, 79}, {4, 4}}) {
            assertEquals(0, Color.alpha(bitmap.getPixel(corner[0], corner[1])));
        }
        assertEquals(Color.RED, bitmap.getPixel(50, 40));
        assertEquals(Color.RED, bitmap.getPixel(50, 0));
        assertEquals(Color.RED, bitmap.getPixel(0, 40));
    }
}
