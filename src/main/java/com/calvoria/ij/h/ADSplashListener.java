/*
 * Callbacks that ADSplash.show forwards from the platform's splash ad events.
 */
package com.calvoria.ij.h;

public interface ADSplashListener {

    void onSuccess();

    void onTick(long millisUntilFinished);

    void onError(ADError error);

    void onDismissed();

    void onClicked();
}
