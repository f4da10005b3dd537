/*
 * Each execute call starts a new thread that runs request.send once, so calling execute twice
 * sends the request twice. Any exception from send, checked or unchecked, becomes onError. The
 * outcome goes through deliver, which posts it to a Handler on the main looper, so callbacks run
 * only after send returns and only when that looper runs.
 */
package com.calvoria.ij.net;

import android.os.Handler;
import android.os.Looper;

import java.net.HttpURLConnection;

/**
 * Sends a request off the main thread and hands the response, or the error, to the callback on
 * the main thread. The callback may be null.
 */
final class RequestTask {

    private final HttpRequest request;
    private final HttpURLConnection connection;
    private final ResponseCallback callback;

    RequestTask(HttpRequest request, HttpURLConnection connection, ResponseCallback callback) {
        this.request = request;
        this.connection = connection;
        this.callback = callback;
    }

    void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final HttpResponse response = request.send();
                    // The response is final so the posted runnable can capture it after this
                    // thread has moved on.
                    deliver(new Runnable() {
                        @Override
                        public void run() {
                            callback.onComplete(response);
                        }
                    });
                } catch (final Exception e) {
                    deliver(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Drops the runnable when callback is null, which is why the runnables above call callback
     * without a check.
     */
    private void deliver(Runnable runnable) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
