/*
 * Posts JSON strings to the ad server through one shared instance, taking the server address from
 * a system property. Each sender builds a POST with a JSON content-type header and hands it to
 * HttpRequest with a different callback: ReportCallback, PostCallback or one the caller supplies.
 */
package com.calvoria.ij.net;

import android.util.Log;

public final class ApiService {

    public static final String SERVER_PROPERTY = "calvoria.ad.server";

    private static ApiService instance = new ApiService();
    private final String baseUrl;
    private final String TAG;

    private ApiService() {
        this.TAG = "ApiService";
        this.baseUrl = "";
    }

    public static ApiService getInstance() {
        return instance;
    }

    /**
     * The ad server's address, from the system property SERVER_PROPERTY; blank when it is unset.
     */
    public static String getBaseUrl() {
        // Must be set before any request is built, because HttpRequest.Builder.setUrl throws
        // IllegalArgumentException for null or empty input.
        return System.getProperty(SERVER_PROPERTY, "");
    }

    private void reportEvent(String data) {
        HttpRequest.Builder builder = new HttpRequest.Builder().setUrl(getBaseUrl());
        builder.method = HttpMethod.POST;
        builder.addHeader("Content-Type", "application/json; charset=UTF-8");
        builder.body = data;
        HttpRequest.create(builder, new ReportCallback(this)).execute();
    }


    /**
     * Same request as reportEvent, but it logs the body at error level first and answers through
     * PostCallback.
     */
    private void postTotal(String data) {
        Log.e(TAG, "post total:" + data);
        HttpRequest.Builder builder = new HttpRequest.Builder().setUrl(getBaseUrl());
        builder.method = HttpMethod.POST;
        builder.addHeader("Content-Type", "application/json; charset=UTF-8");
        builder.body = data;
        HttpRequest.create(builder, new PostCallback(this)).execute();
    }

    /**
     * Static, so callers need no instance; the given callback receives the outcome.
     */
    public static void postJson(String data, ResponseCallback callback) {
        HttpRequest.Builder builder = new HttpRequest.Builder().setUrl(getBaseUrl());
        builder.method = HttpMethod.POST;
        builder.addHeader("Content-Type", "application/json; charset=UTF-8");
        builder.body = data;
        HttpRequest.create(builder, callback).execute();
    }
}
