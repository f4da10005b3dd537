/*
 * Drives the example app end to end in one JUnit run. It seeds the static ad lists of SplashAD and
 * NativeUnifiedAD and ExampleHome.listAds, then grants permissions and sets MediumCode. It opens
 * ExampleSplash and steps the main looper until ADShow holds a selector. It then lets the splash
 * move on and opens ExampleHome with the intent the splash started, printing the banner's text and
 * every adapter row.
 */
package com.calvoria.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import adserver.AdServer;

import com.calvoria.ij.h.ADShow;
import com.calvoria.ij.net.ApiService;
import com.calvoria.ij.v.view.AdNativeBanner;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.comm.constants.AdPatternType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

/**
 * The host of the example app: Robolectric stands for the device. It starts the ad server
 * stand-in with example/config.json, gives the ad network stand-in a few ads, runs the app and
 * prints what happened.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        AdServer server = AdServer.start("example/config.json", 0);
        // Hands the server's address to ApiService through the system property that ApiService
        // names, before any page asks for the config.
        System.setProperty(ApiService.SERVER_PROPERTY, server.url());
        SplashAD.ADS.add("Spring sale");
        NativeUnifiedAD.ADS.add(new NativeUnifiedADData(AdPatternType.NATIVE_1IMAGE_2TEXT, "Fresh coffee",
                "Two cups for one", "", "", Collections.emptyList()));
        // Keys are list positions. Two ads go in at rows 1 and 3, one with three image URLs and
        // one with none.
        ExampleHome.listAds = new HashMap<>();
        ExampleHome.listAds.put(1, new NativeADDataRef(AdPatternType.NATIVE_3IMAGE, "City bikes", "Ride for free",
                "", "", Arrays.asList("", "", "")));
        ExampleHome.listAds.put(3, new NativeADDataRef(AdPatternType.NATIVE_1IMAGE_2TEXT, "Tea house", "New menu",
                "", "", Collections.emptyList()));
        // Granted before the splash page is built, so the app finds these permissions already
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        // Set before the splash starts, since ADShow.init stores and sends MediumCode.
        ADShow.MediumCode = "example";

        ExampleSplash splash = Robolectric.buildActivity(ExampleSplash.class).setup().get();
        // Polls at most 500 times, idling the main looper and then sleeping 20 ms, so the wait is
        // about 10 s of sleep at most. Idling lets work posted to the main looper, such as a
        // response callback, run so that the selector can be set.
        for (int i = 0; i < 500 && ADShow.getSelector() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Advances the main looper's clock by 7 seconds, running the splash's delayed tasks that
        // fall due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));

        // getNextStartedActivity returns the intent that ExampleSplash.gotoActivity started, so
        // the home page is built as if the splash had launched it.
        ExampleHome home = Robolectric.buildActivity(ExampleHome.class, shadowOf(splash).getNextStartedActivity())
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AdNativeBanner banner = find(home.getWindow().getDecorView());
        // The cast relies on the banner's child at index 3 being a TextView.
        System.out.println("banner title: " + ((TextView) banner.getChildAt(3)).getText());
        // Ad rows print as "ad" followed by the title; every other row prints through its
        // toString.
        for (int i = 0; i < home.adapter.getCount(); i++) {
            Object item = home.adapter.getItem(i);
            System.out.println("list row " + i + ": "
                    + (item instanceof NativeADDataRef ? "ad " + ((NativeADDataRef) item).getTitle() : item));
        }
        server.stop();
    }

    /**
     * Depth-first search in child order. Returns the view itself if it is an AdNativeBanner,
     * otherwise the first match among its descendants, or null when there is none.
     */
    private static AdNativeBanner find(View view) {
        if (view instanceof AdNativeBanner) return (AdNativeBanner) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            AdNativeBanner banner = find(((ViewGroup) view).getChildAt(i));
            if (banner != null) return banner;
        }
        return null;
    }
}
