/*
 * ResponseCallback that only logs a post's outcome under the "ApiService" tag: the response at
 * debug level and the error's message at error level.
 */
package com.calvoria.ij.net;

import android.util.Log;

public final class PostCallback implements ResponseCallback {

    final ApiService apiService;

    public PostCallback(ApiService apiService) {
        this.apiService = apiService;
    }

    @Override
    public final void onComplete(HttpResponse response) {
        Log.d("ApiService","post:" + response);
    }

    @Override
    public final void onError(Throwable th) {
        Log.e("ApiService","post:" + th.getMessage());
    }
}
