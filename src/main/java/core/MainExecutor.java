/*
 * Holds one shared instance, reached by getInstance, with a main-looper Handler, a cached pool of
 * background threads, the common header map and the device key. Header reads and writes are
 * synchronized and reads return a copy, so callers on other threads never touch the live map. The
 * key is volatile and is read back by getSignKey.
 */
package core;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work on the main thread or in the background, and holds the headers and device key every
 * hub request carries.
 */
public final class MainExecutor {
    private static final MainExecutor sInstance = new MainExecutor();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService mBackground = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "yofun-request");
        // Daemon threads do not keep the process alive on their own.
        thread.setDaemon(true);
        return thread;
    });
    private final Map<String, String> mHeaders = new HashMap<>();
    private volatile String mDeviceKey;

    public static MainExecutor getInstance() {
        return sInstance;
    }

    /**
     * A copy; a null value leaves the header out.
     */
    public synchronized Map<String, String> getCommonHeaders() {
        return new HashMap<>(mHeaders);
    }

    public synchronized void addHeader(String name, String value) {
        if (value == null) {
            mHeaders.remove(name);
        } else {
            mHeaders.put(name, value);
        }
    }

    public void setDeviceKey(String deviceKey) {
        mDeviceKey = deviceKey;
    }

    public String getSignKey() {
        return mDeviceKey;
    }

    public void runOnMainThread(Runnable runnable) {
        // On the main thread the work runs inline and finishes before this call returns. From any
        // other thread it is queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mHandler.post(runnable);
        }
    }

    public void post(Runnable runnable) {
        mHandler.post(runnable);
    }

    public void postDelayed(Runnable runnable, long delayMs) {
        mHandler.postDelayed(runnable, delayMs);
    }

    public void runInBackground(Runnable runnable) {
        mBackground.execute(runnable);
    }
}
