package com.ij.download.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ij.download.listener.DownloadListener;
import com.ij.f.d.download.config.DownloadConfig;
import com.ij.f.d.download.model.DownloadInfo;
import com.ij.f.d.download.state.DownloadState;

/**
 * Turns DownloadThread's messages into listener calls and state changes on the main thread.
 */
public final class DownloadHandler extends Handler {

    private final DownloadInfo info;
    private final DownloadListener listener;

    private DownloadHandler(DownloadInfo info, DownloadListener listener) {
        // Bound to the main looper, so listener calls run on the main thread whichever thread
        // sends the messages.
        super(Looper.getMainLooper());
        this.info = info;
        this.listener = listener;
    }

    /**
     * Starts downloading info.url into info.saveDir; setting info.state to STOPPED stops it.
     */
    public static DownloadThread start(DownloadConfig config, DownloadInfo info, DownloadListener listener) {
        // Set before the thread starts, so the new thread never sees a STOPPED state left over
        // from an earlier run.
        info.state = DownloadState.DOWNLOADING;
        DownloadThread thread = new DownloadThread(config, info, new DownloadHandler(info, listener));
        thread.start();
        return thread;
    }

    @Override
    public void handleMessage(Message msg) {
        // Message codes: 100 progress, 3 finished, 2 stopped, 4 error. Any other code is ignored.
        switch (msg.what) {
            case 100:
                // {elapsed ms, bytes} since the last progress message; the speed is in bytes/s
                long[] progress = (long[]) msg.obj;
                // For example, {500, 64000} gives 64000 * 1000 / 500 = 128000 bytes/s. An elapsed
                // time of 0 gives 0 rather than dividing by zero.
                listener.onProgress(info, info.elapsedTime, progress[0] > 0 ? progress[1] * 1000 / progress[0] : 0);
                break;
            case 3:
                changeState(DownloadState.FINISHED);
                break;
            case 2:
                changeState(DownloadState.STOPPED);
                break;
            case 4:
                // ERROR is reported only through onError, not onStateChanged. msg.obj must be an
                // Exception.
                info.state = DownloadState.ERROR;
                listener.onError(info, (Exception) msg.obj);
                break;
        }
    }

    private void changeState(DownloadState state) {
        info.state = state;
        listener.onStateChanged(info, state);
    }
}
