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

    public static void logInfo(String TAG, String info) {
        Log.i(TAG + "1.3.2", info);
    }

    public static void logDebug(String TAG, String info) {
        if (ADShow.isDebug()||ADShow.shouldReport(null)) {
            Logger.logInfo(TAG, info);
        } else {
            Log.d(TAG + "1.3.2", info);
        }
    }

    private static void logWarning(String TAG, String info) {
        if (ADShow.isDebug()) {
            Log.w(TAG + "1.3.2", info);
        }
    }

    public static void logError(String TAG, String info, Throwable th) {
        Log.e(TAG + "1.3.2", info, th);
        sendReport(TAG + "" + info + th);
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
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = new Date();
                    String dataStr = sdf.format(date);
                    object.put("LogTime", dataStr);
                    ApiService apiService = ApiService.getInstance();
                    String data = object.toString();
                    HttpRequest.Builder builder = new HttpRequest.Builder().setUrl(ApiService.getBaseUrl());
                    builder.method = HttpMethod.POST;
                    HttpRequest.Builder request = builder.addHeader("Content-Type", "application/json; charset=UTF-8");
                    request.body = data;
                    HttpRequest.create(request, new ReportCallback(apiService)).execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
