/*
 * Downloads one URL into one file on a pool thread and can continue from the bytes already on disk
 * with an HTTP Range request. A DownloadTask holds the request, the byte count written so far and
 * its pause state. start holds the download back until a callback is set. run hands download to
 * ThreadPool, and the copy loop reports progress after each buffer and then checks the pause flag.
 * pause only sets that flag, so the loop stops after its next chunk and marks the task stopped,
 * and resume then starts a new run from the recorded progress. The callback hears about progress,
 * pauses and errors (as the ERR_ codes), and it checks the finished file and receives it.
 */
package com.obbedex.services.external.hex;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Resumable HTTP download into one file: a paused or broken download goes on from the bytes
 * already written (Range request).
 */
public class Downloader {
    public static final int ERR_USER_CANCEL = 1;
    public static final int ERR_NET = 2;
    public static final int ERR_NO_SPACE = 3;
    public static final int ERR_CHECK = 4;
    public static final int ERR_UNKNOWN = 5;
    public static final int ERR_TIMEOUT = 6;

    public static DownloadTask create() {
        return new DownloadTask();
    }

    public static class DownloadRequest {
        final String url;
        final String dir;
        final String fileName;
        /**
         * size is the expected total in bytes, and zero or less takes the total from the response
         * instead; startProgress is the number of bytes already downloaded by an earlier run.
         */
        final long size;
        final long startProgress;

        public DownloadRequest(String url, String dir, String fileName, long size, long startProgress) {
            this.url = url;
            this.dir = dir;
            this.fileName = fileName;
            this.size = size;
            this.startProgress = startProgress;
        }
    }

    public interface DownloadCallback {
        void onFileDownloaded(File file);

        /**
         * Asked once the stream ends: true delivers the file, false deletes it and reports
         * ERR_CHECK.
         */
        boolean isFileValid(File file);

        void onDownloadPaused(long progress);

        void onDownloadProgress(long progress, long total);

        void onDownloadError(int errorCode, long progress);
    }

    public static class DownloadTask {
        private volatile DownloadCallback callback;
        private DownloadRequest request;
        /**
         * Bytes written so far, reported to the callbacks and used by the next run to pick its
         * resume offset.
         */
        private volatile long progress;
        private volatile boolean paused;
        /** True once the running download has stopped on a pause or an error. */
        private boolean stopped;

        /** True while a started download waits for its callback. */
        private boolean waitingForCallback;

        /**
         * If start already ran without a callback, setting one launches the waiting download.
         */
        public synchronized void setCallback(DownloadCallback callback) {
            this.callback = callback;
            if (waitingForCallback && callback != null) {
                waitingForCallback = false;
                run();
            }
        }

        /**
         * The download begins once a callback is set, so none of its events is lost.
         */
        public synchronized void start(DownloadRequest request) {
            this.request = request;
            this.progress = request.startProgress;
            if (callback == null) {
                waitingForCallback = true;
            } else {
                run();
            }
        }

        public void pause() {
            paused = true;
        }

        /**
         * Goes on from the bytes written; a pause the download has not reached yet is called off.
         */
        public synchronized void resume() {
            if (request == null) {
                return;
            }
            // Once a pause has stopped the loop, only a new pool run can go on. Before that,
            // clearing the flag is enough to let the running loop continue.
            if (stopped) {
                run();
            } else {
                paused = false;
            }
        }

        private void run() {
            // Clearing both flags first means an earlier pause cannot stop the new run at once.
            paused = false;
            stopped = false;
            final DownloadRequest req = request;
            ThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    download(req);
                }
            });
        }

        /**
         * Synchronized with resume, so a resume either clears the flag before this check or sees
         * stopped set after it and starts a new run.
         */
        private synchronized boolean stopIfPaused() {
            if (paused) {
                stopped = true;
            }
            return paused;
        }

        private void download(DownloadRequest req) {
            File dir = new File(req.dir);
            File file = new File(dir, req.fileName);
            if (!dir.exists() && !dir.mkdirs()) {
                error(ERR_NO_SPACE);
                return;
            }
            // Only bytes really on disk can be resumed.
            long from = progress > 0 && file.length() == progress ? progress : 0;
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(req.url).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                // Example: progress 5000 with a 5000-byte file sends bytes=5000-. If the file
                // holds only 4096 bytes, from is 0 and no Range header is sent.
                if (from > 0) {
                    conn.setRequestProperty("Range", "bytes=" + from + "-");
                }
                int code = conn.getResponseCode();
                // A 200 means the server sent the whole file despite the Range, so writing
                // restarts at offset 0. Any status other than 206 is a network error that keeps
                // the resume offset.
                if (code == HttpURLConnection.HTTP_OK) {
                    from = 0;
                } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                    progress = from;
                    error(ERR_NET);
                    return;
                }
                // Example: with no size given, a 206 answer of 3000 bytes after from = 5000 gives
                // a total of 8000.
                long total = req.size > 0 ? req.size : from + conn.getContentLength();
                RandomAccessFile out = new RandomAccessFile(file, "rw");
                InputStream in = conn.getInputStream();
                try {
                    // setLength cuts off everything past the resume point, for example old bytes
                    // after a 200, before writing continues there.
                    out.setLength(from);
                    out.seek(from);
                    progress = from;
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        progress += n;
                        notifyProgress(progress, total);
                        // The flag is checked only after a buffer is written, so up to 8192 more
                        // bytes can land after pause(), and progress counts them.
                        if (stopIfPaused()) {
                            DownloadCallback cb = callback;
                            if (cb != null) {
                                cb.onDownloadPaused(progress);
                            }
                            return;
                        }
                    }
                } finally {
                    out.close();
                    in.close();
                }
                DownloadCallback cb = callback;
                if (cb == null) {
                    return;
                }
                if (cb.isFileValid(file)) {
                    cb.onFileDownloaded(file);
                } else {
                    // A file that fails its check is never resumed.
                    file.delete();
                    progress = 0;
                    error(ERR_CHECK);
                }
            } catch (SocketTimeoutException e) {
                error(ERR_TIMEOUT);
            } catch (IOException e) {
                SdkLog.logException(e);
                // An IOException with no usable space left where the file lives is reported as
                // ERR_NO_SPACE, otherwise as ERR_NET.
                error(file.getUsableSpace() <= 0 ? ERR_NO_SPACE : ERR_NET);
            } catch (Exception e) {
                SdkLog.logException(e);
                error(ERR_UNKNOWN);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        private void notifyProgress(long progress, long total) {
            DownloadCallback cb = callback;
            if (cb != null) {
                cb.onDownloadProgress(progress, total);
            }
        }

        /**
         * Marks the task stopped so that resume starts a fresh run, then reports the code with the
         * bytes written so far.
         */
        private void error(int code) {
            synchronized (this) {
                stopped = true;
            }
            DownloadCallback cb = callback;
            if (cb != null) {
                cb.onDownloadError(code, progress);
            }
        }
    }
}
