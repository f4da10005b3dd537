package com.ij.f.d.download.model;

import com.ij.f.d.download.state.DownloadState;

/**
 * One download: where from, where to, and how far it has come.
 */
public final class DownloadInfo {
    public final String url;
    /* 文件名, 为空时取自服务器的应答 */
    public String fileName;
    public final String saveDir;
    /* 保存的文件名, 与 fileName 相同 */
    public String saveName;
    public long totalLength;
    public long downloadedLength;
    public long elapsedTime;
    /* 设为 STOPPED 即停止下载 */
    public volatile DownloadState state;

    public DownloadInfo(String url, String saveDir, String fileName) {
        this.url = url;
        this.saveDir = saveDir;
        setFileName(fileName);
    }

    /**
     * Sets both names together, so saveName always matches fileName after this call.
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
        this.saveName = fileName;
    }
}
