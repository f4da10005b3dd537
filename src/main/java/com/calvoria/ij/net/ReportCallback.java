/*
 * Handles replies to report requests only by logging them under the ApiService tag: the response
 * at debug level and the error message at error level.
 */
package com.calvoria.ij.net;

import android.util.Log;

public final class ReportCallback implements ResponseCallback {

    final ApiService apiService;

    public ReportCallback(ApiService apiService) {
        this.apiService = apiService;
    }

    @Override
    public final void onComplete(HttpResponse response) {
        Log.d("ApiService","report:" + response);
    }

    @Override
    public final void onError(Throwable th) {
        Log.e("ApiService","report:" + th.getMessage());
    }
}
