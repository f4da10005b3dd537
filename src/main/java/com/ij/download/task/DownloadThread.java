/*
 * Runs one HTTP GET download on its own thread and reports the outcome to a DownloadHandler as
 * numbered messages instead of calling listeners directly. run opens and checks the connection and
 * fills in a missing file name and total length from the response. It then copies the body chunk
 * by chunk into a new file through a FileChannel, updating the shared DownloadInfo as it goes.
 * Progress is posted at most once per config.progressInterval, and info.state is polled after
 * every chunk so another thread can stop the copy. Any exception ends as a single error message,
 * and the connection and streams are closed in every case.
 */
package com.ij.download.task;

import android.text.TextUtils;

import com.ij.f.d.download.config.DownloadConfig;
import com.ij.f.d.download.exception.DownloadException;
import com.ij.f.d.download.model.DownloadInfo;
import com.ij.f.d.download.state.DownloadState;
import com.ij.download.util.DownloadIoUtils;
import com.ij.download.util.StreamCloser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public final class DownloadThread extends Thread {

    private static final String TAG = "TAG";

    /**
     * Supplies connectTimeout for both connect and read, bufferSize for the chunk size, and
     * progressInterval in milliseconds between progress messages.
     */
    private DownloadConfig config;
    /**
     * Shared download record: run writes the file name, totalLength, elapsedTime and
     * downloadedLength into it, and reads state, which another thread can set to STOPPED.
     */
    private DownloadInfo info;
    /**
     * Receives message codes 100 (progress with a long[] object), 3 (finished), 2 (stopped) and 4
     * (error with the exception as object).
     */
    private DownloadHandler handler;

    DownloadThread(DownloadConfig config, DownloadInfo info, DownloadHandler handler) {
        this.config = config;
        this.info = info;
        this.handler = handler;
    }

    @Override
    public final void run() {
        // Thread.run only delegates to a Runnable passed to a Thread constructor, and none is
        // passed here, so this call does nothing.
        super.run();

        HttpURLConnection conn = null;
        BufferedInputStream bis = null;
        FileOutputStream fos = null;
        FileChannel fc = null;

        try {
            // openConnection only configures the request, so nothing is sent until connect; a
            // malformed URL already fails inside it with a DownloadException.
            conn = DownloadIoUtils.openConnection(info.url, "GET", config.connectTimeout);
            try {
                conn.connect();
            } catch (IOException e) {
                e.printStackTrace();
                throw new DownloadException(10, "", e);
            }

            final int responseCode;
            try {
                responseCode = conn.getResponseCode();
            } catch (IOException e) {
                e.printStackTrace();
                throw new DownloadException(10, "", e);
            }
            // Only a plain 200 is accepted; any other status, including 206, fails with code 13
            // and the status as its message.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new DownloadException(13, String.valueOf(responseCode));
            }

            // A name already set on info is kept; otherwise one is taken from the response.
            if (TextUtils.isEmpty(info.fileName)) {
                String path = "";
                final String disposition = conn.getHeaderField("Content-Disposition");
                int index;
                String fileName;
                // indexOf must be above 0, so "filename=" at the very start is ignored; for
                // attachment; filename="a.zip" the index is 12 and the extracted name is a.zip.
                if (disposition != null && (index = disposition.indexOf("filename=")) > 0) {
                    // the value after "filename=" up to the next parameter, without its quotes
                    fileName = baseName(disposition.substring(index + 9).split(";")[0].trim().replace("\"", ""));
                } else {
                    fileName = "";
                }
                if (fileName.length() == 0) {
                    // fall back to the last segment of the URL path
                    final URL url = conn.getURL();
                    if (url != null) {
                        path = url.getPath();
                    }
                    if (path.length() > 0) {
                        fileName = baseName(path);
                    }
                }
                // Neither the header nor the URL path gave a usable name, so the download fails
                // with code 1 before any file is touched.
                if (fileName.length() == 0) {
                    throw new DownloadException(1, "");
                }
                info.setFileName(fileName);
            }

            // Content-Length is read only when no positive length is known yet; a missing or
            // non-numeric header makes Long.valueOf throw NumberFormatException, which the outer
            // catch reports, and a value of 0 or less fails with code 4.
            if (info.totalLength <= 0) {
                info.totalLength = Long.valueOf(conn.getHeaderField("Content-Length"));
                if (info.totalLength <= 0) {
                    throw new DownloadException(4, "" + info.totalLength);
                }
            }

            final InputStream is = DownloadIoUtils.openInputStream(conn);
            bis = new BufferedInputStream(is);

            final File file = new File(info.saveDir, info.saveName);
            // A leftover file is removed so writing starts at offset 0; if deletion fails the
            // download fails with code 4 naming the file.
            if (file.exists() && !file.delete()) {
                throw new DownloadException(4, String.valueOf(file));
            }

            fos = DownloadIoUtils.openOutputStream(file);
            fc = fos.getChannel();

            // lastTempSize and lastUseTime hold the byte count and time of the previous progress
            // message, so each message carries only the change since then.
            long lastTempSize = 0;
            long lastUseTime = System.currentTimeMillis();
            long startTime = lastUseTime;

            byte[] buffer = new byte[config.bufferSize];

            while (true) {
                final int len = DownloadIoUtils.readBuffer(bis, buffer);

                if (len == -1) {
                    // end of stream reached
                    handler.obtainMessage(3).sendToTarget();
                    break;
                }

                // Only the len bytes from this read are wrapped, so a short read never writes
                // stale bytes left in the buffer by an earlier chunk.
                final ByteBuffer byteBuffer = ByteBuffer.wrap(buffer, 0, len);
                try {
                    fc.write(byteBuffer);
                } catch (IOException e) {
                    e.printStackTrace();
                    throw new DownloadException(3, "", e);
                }

                info.elapsedTime = System.currentTimeMillis() - startTime;
                info.downloadedLength += len;
                // With progressInterval 500, a chunk finishing 620 ms after the last report, with
                // downloadedLength 300000 and lastTempSize 100000, posts {620, 200000}; the clock
                // is read again for diffUseTime, so it can be a few ms above the value tested.
                if (System.currentTimeMillis() - lastUseTime > config.progressInterval) {
                    final long downloadedLength = info.downloadedLength;
                    final long diffUseTime = System.currentTimeMillis() - lastUseTime;
                    lastUseTime = System.currentTimeMillis();
                    handler.obtainMessage(100, new long[]{diffUseTime, downloadedLength - lastTempSize}).sendToTarget();

                    lastTempSize = info.downloadedLength;
                }

                // Stop is checked only after a chunk is written, so it takes effect once the
                // current blocking read returns, and the partial file stays on disk.
                if (info.state == DownloadState.STOPPED) {
                    handler.obtainMessage(2).sendToTarget();
                    break;
                }
            }

        } catch (Exception e) {
            handler.obtainMessage(4, e).sendToTarget();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            StreamCloser.close(
                    bis,
                    bis,
                    fos,
                    fc);
        }
    }

    /**
     * File.getName keeps the last path segment, so "/files/report.pdf" gives report.pdf, while "."
     * or ".." becomes empty so the caller treats it as no name.
     */
    private static String baseName(String name) {
        final String base = new File(name).getName();
        return ".".equals(base) || "..".equals(base) ? "" : base;
    }

}
