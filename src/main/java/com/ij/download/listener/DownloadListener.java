/*
 * Callback contract for reporting a DownloadInfo's state changes, periodic progress with elapsed
 * time and speed, and errors.
 */
package com.ij.download.listener;

import com.ij.f.d.download.model.DownloadInfo;
import com.ij.f.d.download.state.DownloadState;

public interface DownloadListener {

    void onStateChanged(DownloadInfo downloadInfo, DownloadState state);

    void onProgress(DownloadInfo downloadInfo, long elapsedTime, long currentSpeed);

    void onError(DownloadInfo downloadInfo, Exception e);

}
