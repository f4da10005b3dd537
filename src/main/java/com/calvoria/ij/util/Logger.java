/*
 * Wraps android.util.Log and appends a fixed suffix to every tag. logError also reports the
 * failure to the ad server on a new thread. It posts a JSON object with medium code, device
 * serial, description and local time through ReportCallback.
 */
package com.calvoria.ij.util;

import android.os.Build;
import android.util.Log;

import com.calvoria.ij.net.ApiService;
import com.calvoria.ij.net.HttpMethod;
import com.calvoria.ij.net.HttpRequest;
import com.calvoria.ij.net.ReportCallback;
import com.calvoria.ij.h.ADShow;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public final class Logger {

    public static void logInfo(String tag, String info) {
        Log.i(tag + "1.3.2", info);
    }

    public static void logDebug(String tag, String info) {
        // In debug mode, or when ADShow.shouldReport(null) is true, messages go to info level
        // through logInfo; otherwise they go to debug level.
        if (ADShow.isDebug()||ADShow.shouldReport(null)) {
            Logger.logInfo(tag, info);
        } else {
            Log.d(tag + "1.3.2", info);
        }
    }

    private static void logWarning(String tag, String info) {
        if (ADShow.isDebug()) {
            Log.w(tag + "1.3.2", info);
        }
    }

    public static void logError(String tag, String info, Throwable th) {
        Log.e(tag + "1.3.2", info, th);
        // The description joins tag, message and the throwable's toString with no separator.
        sendReport(tag + info + th);
    }

    private static void sendReport(String des) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject object = new JSONObject();
                    object.put("MediumCode", ADShow.MediumCode);
                    object.put("serial_no", Build.SERIAL);
                    object.put("Description", des);
                    // Created per report because SimpleDateFormat is not thread-safe; the time
                    // uses the device's default zone.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    object.put("LogTime", sdf.format(new Date()));
                    HttpRequest.Builder builder = new HttpRequest.Builder().setUrl(ApiService.getBaseUrl());
                    builder.method = HttpMethod.POST;
                    builder.addHeader("Content-Type", "application/json; charset=UTF-8");
                    builder.body = object.toString();
                    HttpRequest.create(builder, new ReportCallback(ApiService.getInstance())).execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
