package com.ij.f.d.download.config;

/**
 * Defaults: 10 s connect timeout, 8 KiB buffer, and progress callbacks at most once a second.
 */
public final class DownloadConfig {
    /* 连接超时, 毫秒 */
    public int connectTimeout = 10000;
    /* 读取缓冲区大小, 字节 */
    public int bufferSize = 8192;
    /* 两次进度回调的最小间隔, 毫秒 */
    public long progressInterval = 1000;
}
