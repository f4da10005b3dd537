/*
 * Callbacks for an ad's outcome: shown, failed with an ADError, or closed.
 */
package com.calvoria.ij.api;

import com.calvoria.ij.h.ADError;

public interface ADListener {

    void onError(ADError error);

    void onSuccess();

    void onClose();
}
