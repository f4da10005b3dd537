/*
 * States one download moves through; the download's state field is also set to STOPPED from
 * outside to stop it.
 */
package com.ij.f.d.download.state;

public enum DownloadState {
    DOWNLOADING,
    STOPPED,
    FINISHED,
    ERROR
}
