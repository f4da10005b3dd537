/*
 * Builds a ListView page whose adapter mixes four news strings with the ads in listAds, and adds a
 * NativeUnifiedBanner at the bottom edge. The banner's config comes from the loaded AdSelector for
 * the "home" scene. The banner's outcomes are printed through an ADListener.
 */
package com.calvoria.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calvoria.ad.widget.NativeAdListAdapter;
import com.calvoria.ij.api.ADListener;
import com.calvoria.ij.api.BannerPosition;
import com.calvoria.ij.banner.NativeUnifiedBanner;
import com.calvoria.ij.h.ADError;
import com.calvoria.ij.h.ADShow;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/**
 * The example app's home page: a list with ads in it and a banner at the bottom.
 */
public class ExampleHome extends Activity {
    /** The ads of the list, by row; the host fills it. */
    public static Map<Integer, NativeADDataRef> listAds;

    /**
     * Package-private so ExampleRun can read the rows the adapter ends up holding.
     */
    NativeAdListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        setContentView(list);
        // The anonymous subclass supplies a plain TextView for each row view the adapter asks for.
        adapter = new NativeAdListAdapter(this) {
            @Override
            public View createItemView() {
                return new TextView(ExampleHome.this);
            }
        };
        adapter.setItems(new ArrayList<>(Arrays.asList("news 1", "news 2", "news 3", "news 4")));
        // listAds is read only here, once, so the host must fill it before the page is created;
        // ExampleRun puts ads at keys 1 and 3.
        adapter.insertAds(listAds, true);
        list.setAdapter(adapter);

        // ADShow.getSelector() must already hold the loaded config when this runs, and ExampleRun
        // waits for it before opening this page. The selector is given the current Unix time in
        // seconds and the scene name "home".
        new NativeUnifiedBanner(this, BannerPosition.BOTTOM, 0, true, "GroupIndex", new ADListener() {
            @Override
            public void onError(ADError error) {
                System.out.println("banner error " + error.code + " " + error.msg);
            }

            @Override
            public void onSuccess() {
                System.out.println("banner shown");
            }

            @Override
            public void onClose() {
                System.out.println("banner closed");
            }
        }, ADShow.getSelector().selectBanner((int) (System.currentTimeMillis() / 1000), "home"));
    }
}
