/*
 * Callbacks for a media ad's playback: start, stop, completion and error.
 */
package com.calvoria.ij.h;

public interface ADNativeMediaPasterListener {

    void onPlayStart();

    void onPlayStop();

    void onPlayComplete();

    void onPlayError(ADError error);
}
