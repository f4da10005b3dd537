/*
 * Receives a request's response or the failure; RequestTask calls it on the main thread.
 */
package com.calvoria.ij.net;

public interface ResponseCallback {

    void onComplete(HttpResponse response);

    void onError(Throwable th);
}
