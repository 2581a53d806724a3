/*
 * Keeps one background HandlerThread per activity lifetime and a Handler on its looper for IO
 * work. onActivityCreated starts the thread, replacing one that was already started, and
 * onActivityDestroyed makes it quit two seconds later. postIO and getIOHandler build the Handler
 * lazily. The thread must be started before the first post: getLooper returns null for an
 * unstarted thread, so the Handler cannot be built, the error is caught and postIO drops the
 * runnable.
 */
package com.obbedex.services.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.obbedex.services.external.hex.SdkLog;

public class ActivityStoreModel {

    private HandlerThread stashWorkerThread = null;

    private Handler stashWorkerHandler = null;

    private Handler getWorkerHandler() {
        try {
            if (stashWorkerHandler == null) {
                HandlerThread thread = getWorkerThread();
                if (thread != null) {
                    stashWorkerHandler = new Handler(thread.getLooper());
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return stashWorkerHandler;
    }

    private HandlerThread getWorkerThread() {
        if (stashWorkerThread == null) {
            stashWorkerThread = new HandlerThread("mumu-sdk-worker");
        }
        return stashWorkerThread;
    }

    public Handler getIOHandler() {
        return getWorkerHandler();
    }

    public void onActivityCreated() {
        try {
            HandlerThread worker = getWorkerThread();
            // Only a thread in the NEW state can be started; calling start on one already started
            // throws, hence the fresh thread and handler.
            if (worker != null && worker.getState() != Thread.State.NEW) {
                // The thread of an earlier activity has quit or is quitting; this one gets its own.
                stashWorkerThread = null;
                stashWorkerHandler = null;
                worker = getWorkerThread();
            }
            if (worker != null) {
                worker.start();
            }
        } catch (Exception e) {
            SdkLog.logException(e);
        }
    }

    public void onActivityDestroyed() {
        try {
            Handler worker = getWorkerHandler();
            if (worker == null) {
                return;
            }
            // Posting the quit to the worker's own handler runs it on the worker thread.
            // quitSafely still runs messages already due and drops later delayed ones. Until the
            // next onActivityCreated the handler field still points at the quit looper, so posts
            // made in that gap do not run.
            worker.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The worker's own looper, which a later activity's thread does not share.
                        Looper worker = Looper.myLooper();
                        if (worker != null) {
                            worker.quitSafely();
                        }
                    } catch (Exception e) {
                        SdkLog.logException(e);
                    }
                }
            }, 2000);
        } catch (Exception e) {
            SdkLog.logException(e);
        }
    }

    /**
     * A null runnable or a missing handler is ignored silently.
     */
    public void postIO(Runnable runnable) {
        Handler ioHandler = getWorkerHandler();
        if (runnable != null && ioHandler != null) {
            ioHandler.post(runnable);
        }
    }

    public void postIO(Runnable runnable, long delayMillis) {
        Handler ioHandler = getWorkerHandler();
        if (runnable != null && ioHandler != null) {
            ioHandler.postDelayed(runnable, delayMillis);
        }
    }

}
