/*
 * Static helpers for the HTTP-to-file download path that wrap java.net and java.io calls, print
 * the stack trace and rethrow checked exceptions as a DownloadException with a numeric code. The
 * codes follow the kind of failure: 1 when no file name can be found, 2 when a file cannot be
 * opened, and 3 for file reads, writes, seeks and length changes. The remaining codes cover the
 * network side: 8 for a malformed URL, 9 for an unknown host, 10 for connection and response
 * errors, 11 for reading the response body, 12 for a rejected request method and 13 for a status
 * other than 200. The public openConnection, openInputStream, openOutputStream and readBuffer are
 * the ones DownloadThread calls, in that order.
 */
package com.ij.download.util;

import com.ij.f.d.download.exception.DownloadException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public final class DownloadIoUtils {

    /**
     * Returns what BufferedInputStream.read returns: the count of bytes read, up to buffer.length,
     * or -1 at end of stream; a read error or read timeout becomes code 11.
     */
    public static int readBuffer(BufferedInputStream bis, byte[] buffer) {
        int s;
        try {
            s = bis.read(buffer);
        } catch (IOException e) {
            e.printStackTrace();
            throw new DownloadException(11, "", e);
        }
        return s;
    }

    /**
     * Writes the first length bytes at the channel's current position, which then advances by the
     * amount written.
     */
    private static void writeBuffer(FileChannel fc, byte[] buffer, int length) {
        final ByteBuffer bb = ByteBuffer.wrap(buffer, 0, length);
        try {
            fc.write(bb);
        } catch (IOException e) {
            e.printStackTrace();
            throw new DownloadException(3, "", e);
        }
    }

    private static void writeStreamBuffer(BufferedOutputStream bos, byte[] buffer, int length) {
        try {
            bos.write(buffer, 0, length);
        } catch (IOException e) {
            e.printStackTrace();
            throw new DownloadException(3, "", e);
        }
    }

    /**
     * Maps the file region from position for length bytes read-write, which needs a channel opened
     * for writing; put copies the whole array, so buffer must not be longer than length or a
     * BufferOverflowException escapes unconverted.
     */
    private static void writeMappedBuffer(FileChannel fc, byte[] buffer, int length, long position) {
        try {
            final MappedByteBuffer mbb = fc.map(FileChannel.MapMode.READ_WRITE, position, length);
            mbb.put(buffer);
        } catch (IOException e) {
            e.printStackTrace();
            throw new DownloadException(3, "", e);
        }
    }

    private static void readChannelBuffer(FileChannel fc, byte[] buffer, int length) {
        final ByteBuffer bb = ByteBuffer.wrap(buffer, 0, length);
        try {
            fc.read(bb);
        } catch (IOException e) {
            e.printStackTrace();
            throw new DownloadException(3, "", e);
        }
    }

    /**
     * Always maps from offset 0, whatever the channel position; get fills the whole array, so
     * buffer must not be longer than length or a BufferUnderflowException escapes unconverted.
     */
    private static void readMappedBuffer(FileChannel fc, byte[] buffer, int length) {
        try {
            final MappedByteBuffer mbb = fc.map(FileChannel.MapMode.READ_ONLY, 0, length);
            mbb.get(buffer);
        } catch (IOException e) {
            e.printStackTrace();
            throw new DownloadException(3, "", e);
        }
    }

    private static void writeFileBuffer(RandomAccessFile raf, byte[] buffer, int length) {
        try {
            raf.write(buffer, 0, length);
        } catch (IOException e) {
            e.printStackTrace();
            throw new DownloadException(3, "", e);
        }
    }

    private static void readFileBuffer(RandomAccessFile raf, byte[] buffer, int length) {
        try {
            raf.read(buffer, 0, length);
        } catch (IOException e) {
            e.printStackTrace();
            throw new DownloadException(3, "", e);
        }
    }

    /**
     * HttpURLConnection.getInputStream sends the request if needed and throws an IOException for
     * error statuses; both cases surface here as code 10.
     */
    public static InputStream openInputStream(HttpURLConnection conn) {
        InputStream is;
        try {
            is = conn.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
            throw new DownloadException(10, "", e);
        }
        return is;
    }

    private static BufferedInputStream openBufferedInputStream(HttpURLConnection conn) {
        final InputStream inputStream = openInputStream(conn);
        return new BufferedInputStream(inputStream);
    }

    /**
     * FileOutputStream creates the file or truncates an existing one; a path that is a directory
     * or cannot be created gives code 2.
     */
    public static FileOutputStream openOutputStream(File file) {
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw new DownloadException(2, "", e);
        }
        return fos;
    }

    private static BufferedOutputStream openBufferedOutputStream(File file) {
        final FileOutputStream fileOutputStream = openOutputStream(file);
        return new BufferedOutputStream(fileOutputStream);
    }

    private static FileInputStream openFileInputStream(File file) {
        final FileInputStream fis;
        try {
            fis = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw new DownloadException(2, "", e);
        }
        return fis;
    }


    /**
     * mode is passed straight to RandomAccessFile ("r", "rw", ...); an invalid mode throws
     * IllegalArgumentException, which is not converted.
     */
    private static RandomAccessFile openRandomAccessFile(File file, String mode) {
        final RandomAccessFile raf;
        try {
            raf = new RandomAccessFile(file, mode);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw new DownloadException(2, "", e);
        }
        return raf;
    }

    /**
     * Order matters: parse (8), open (9 or 10), set headers, set method (12), then set timeouts;
     * the returned connection is not yet connected, so the caller must call connect or read the
     * response. Accept-Encoding identity asks for an uncompressed body, so Content-Length matches
     * the bytes that are read. A non-HTTP URL fails the cast with ClassCastException, which is not
     * converted.
     */
    public static HttpURLConnection openConnection(String url, String method, int timeout) {
        final URL urlObj;
        try {
            urlObj = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            throw new DownloadException(8, "", e);
        }

        final HttpURLConnection conn;
        try {
            conn = (HttpURLConnection) urlObj.openConnection();
            conn.setRequestProperty("Accept-Encoding", "identity");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Connection", "Keep-Alive");
        } catch (UnknownHostException e) {
            e.printStackTrace();
            throw new DownloadException(9, "", e);
        } catch (IOException e) {
            e.printStackTrace();
            throw new DownloadException(10, "", e);
        }

        try {
            conn.setRequestMethod(method);
        } catch (ProtocolException e) {
            e.printStackTrace();
            throw new DownloadException(12, "", e);
        }

        // The same timeout in milliseconds bounds both connecting and each read; 0 means wait
        // indefinitely.
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);

        return conn;
    }

    private static HttpURLConnection openGetConnection(String url, int timeout) {
        return openConnection(url, "GET", timeout);
    }

    /**
     * Grows or truncates the file to newLength; the contents of a grown region are unspecified.
     */
    private static void setFileLength(RandomAccessFile raf, long newLength) {
        try {
            raf.setLength(newLength);
        } catch (IOException e) {
            e.printStackTrace();
            throw new DownloadException(3, "", e);
        }
    }

    private static void connect(HttpURLConnection conn) {
        try {
            conn.connect();
        } catch (IOException e) {
            e.printStackTrace();
            throw new DownloadException(10, "", e);
        }
    }

    /**
     * Calling getResponseCode sends the request if needed; only 200 passes, and any other code,
     * including 206, fails with code 13 carrying that code.
     */
    private static void checkResponseCode(HttpURLConnection conn) {
        final int responseCode;
        try {
            responseCode = conn.getResponseCode();
        } catch (IOException e) {
            e.printStackTrace();
            throw new DownloadException(10, "", e);
        }

        if (responseCode != HttpURLConnection.HTTP_OK) {
            throw new DownloadException(13, String.valueOf(responseCode));
        }
    }

    /**
     * A null connection yields an empty name without throwing, but a connection that gives no
     * usable name throws code 1. For the fallback, getPath drops the query, so /dl/setup.apk?v=2
     * gives setup.apk, while a path of / gives an empty name and therefore code 1.
     */
    private static String getFileName(HttpURLConnection conn) {
        String path = "";
        if (conn == null) {
            return "";
        }
        final String disposition = conn.getHeaderField("Content-Disposition");
        int index;
        String fileName;
        if (disposition != null && (index = disposition.indexOf("filename=")) > 0) {
            // the value after "filename=" up to the next parameter, without its quotes
            index += 9;
            fileName = baseName(disposition.substring(index).split(";")[0].trim().replace("\"", ""));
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
        if (fileName.length() == 0) {
            throw new DownloadException(1, "");
        }
        return fileName;
    }

    /**
     * The last path segment, with "." and ".." turned into an empty string so callers fall back or
     * fail rather than use them as a file name.
     */
    private static String baseName(String name) {
        final String base = new File(name).getName();
        return ".".equals(base) || "..".equals(base) ? "" : base;
    }

    /**
     * Seeking past the end is allowed; the file only grows once bytes are written there.
     */
    private static void seekFile(RandomAccessFile raf, long position) {
        try {
            raf.seek(position);
        } catch (IOException e) {
            e.printStackTrace();
            throw new DownloadException(3, "", e);
        }
    }

}
