package com.ij.f.d.download.exception;

/**
 * A failed download; code tells which step failed.
 */
public final class DownloadException extends RuntimeException {

    /**
     * Fixed at construction; the message and the cause carry the details.
     */
    public final int code;

    public DownloadException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public DownloadException(int code, String msg, Throwable cause) {
        super(msg, cause);
        this.code = code;
    }
}
