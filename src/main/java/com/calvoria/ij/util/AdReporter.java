/*
 * Sends ad event reports to the ad server, one new background thread per report. Each public
 * method fixes a report type number (0 report, 1 load, 2 with position code, 3 show, 4 click) and
 * calls dispatch. dispatch fills a ReportData with medium code, package name, device serial and
 * result, then posts its string form as JSON with PostCallback. The medium code is cached in a
 * static field loaded from default shared preferences.
 */
package com.calvoria.ij.util;

import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.calvoria.ij.ads.AdParams;
import com.calvoria.ij.ads.ReportData;
import com.calvoria.ij.net.ApiService;
import com.calvoria.ij.net.HttpMethod;
import com.calvoria.ij.net.HttpRequest;
import com.calvoria.ij.net.PostCallback;

public final class AdReporter {

    /**
     * Shared by all reporting threads, and loaded from key AD_MediumCode while AdHelper.isEmpty
     * says it is empty and a context is available.
     */
    private static String mediumCode = "";

    public static void report(Context context, int adPlatform, int resultCode, String message) {
        dispatch(context, null, adPlatform, resultCode, message, 0);
    }

    public static void reportShow(Context context, int adPlatform, int resultCode, String message) {
        dispatch(context, null, adPlatform, resultCode, message, 3);
    }

    public static void reportWithCode(Context context, int adPlatform, int resultCode, String message, String positionCode) {

        // Unlike in dispatch, this read runs on the caller's thread, because the code is copied
        // into AdParams before the thread starts.
        if (AdHelper.isEmpty(mediumCode) && context != null) {
            mediumCode = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getString("AD_MediumCode", "");
        }
        AdParams adParams = new AdParams();
        adParams.mediumCode = mediumCode;
        // The position code travels as AdParams.extra.
        adParams.extra = positionCode;
        adParams.serialNo = Build.SERIAL;
        dispatch(context, adParams, adPlatform, resultCode, message, 2);
    }

    public static void reportLoad(Context context, int adPlatform, int resultCode, String message) {
        dispatch(context, null, adPlatform, resultCode, message, 1);
    }

    public static void reportClick(Context context, int adPlatform, int resultCode, String message) {
        dispatch(context, null, adPlatform, resultCode, message, 4);
    }

    private static void dispatch(final Context context, final AdParams extra, final int adPlatform, final int resultCode, final String message, final int type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (AdHelper.isEmpty(mediumCode) && context != null) {
                    mediumCode = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getString("AD_MediumCode", "");
                }
                ReportData data = new ReportData();
                data.mediumCode = mediumCode;
                // A null context still sends a report, with no package name and whatever medium
                // code is already cached.
                data.packageName = context != null ? context.getPackageName() : null;
                data.reportType = type;
                data.message = message;
                data.code = resultCode;
                data.adType = adPlatform;
                data.serialNo = Build.SERIAL;
                // Only reportWithCode passes params; the other reports leave adParams as
                // ReportData sets it.
                if (extra != null) {
                    data.adParams = extra;
                }
                String body = data.toString();
                Log.e("ApiService", "post total:" + body);
                HttpRequest.Builder builder = new HttpRequest.Builder().setUrl(ApiService.getBaseUrl());
                builder.method = HttpMethod.POST;
                builder.addHeader("Content-Type", "application/json; charset=UTF-8");
                builder.body = body;
                HttpRequest.create(builder, new PostCallback(ApiService.getInstance())).execute();
            }
        }).start();
    }
}
