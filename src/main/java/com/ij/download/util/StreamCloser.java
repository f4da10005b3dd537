package com.ij.download.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Only IOException is caught; a runtime exception from close ends the loop.
 */
public final class StreamCloser {

    /**
     * Closes each stream that is not null; a failure to close is printed and the rest are still
     * closed.
     */
    public static void close(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            if (closeable == null) continue;
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
