/*
 * Loads bitmaps by url either into an ImageView or to a listener, trying a memory cache first and
 * otherwise loading on a five-thread pool, then posting the result back through a Handler made in
 * the constructor. Each view carries the url it last asked for as its tag, and a request whose
 * view now has another tag is dropped before loading, after loading and before display. Results
 * are cached only when the options ask for it.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载
 */
public class ImageLoader {
    private BitmapMemoryCache memoryCache;
    /**
     * Views mapped to their last url, with weak keys so that a view can still be collected.
     */
    private Map<ImageView, String> viewTags;
    private ExecutorService executor;
    /**
     * Created with the constructing thread's looper, so display callbacks run on that thread; the
     * constructor needs a thread with a looper, such as the main thread.
     */
    private Handler mainHandler;
    private Context context;

    class DisplayTask implements Runnable {
        Bitmap bitmap;
        ImageRequest request;

        public DisplayTask(Bitmap bitmap, ImageRequest request) {
            this.bitmap = bitmap;
            this.request = request;
        }

        @Override
        public void run() {
            // Checked again on the display thread, since the view may have been given a new url
            // while the post waited.
            if (isStale(request)) return;

            // A null bitmap only calls onFail; the view keeps its current image.
            if (bitmap == null) {
                if (request.listener != null) {
                    request.listener.onFail();
                }
                return;
            }

            if (request.view != null) {
                request.view.setImageBitmap(bitmap);
            }

            if (request.listener != null) {
                request.listener.onSuccess(bitmap);
            }
        }
    }

    class LoadTask implements Runnable {
        ImageRequest request;

        LoadTask(ImageRequest request) {
            this.request = request;
        }

        @Override
        public void run() {
            // Any throwable during loading is swallowed, and then neither onSuccess nor onFail
            // runs.
            try {
                if (isStale(request)) return;

                Bitmap bitmap = loadSync(request.url, request.options);

                if (isStale(request)) return;

                DisplayTask task = new DisplayTask(bitmap, request);
                mainHandler.post(task);
            } catch (Throwable ignored) {
            }
        }
    }

    private class ImageRequest {
        public String url;
        public ImageView view;
        public ImageLoadListener listener;
        public LoadOptions options;

        public ImageRequest(String url, ImageView view, LoadOptions options) {
            this.url = url;
            this.view = view;
            if(view != null ){
                view.setTag(url);
            }
            this.options = options;
        }


        public ImageRequest(String url, ImageLoadListener listener, LoadOptions options) {
            this.url = url;
            this.options = options;
            this.listener = listener;
        }

        /**
         * A request counts as reused when the view's tag is no longer its url, which includes a
         * null tag or a tag that is not a String. Example: display("a") then display("b") on the
         * same view leaves tag "b", so the request for "a" is stale. Listener requests have no
         * view and are never stale.
         */
        public boolean isViewReused() {
            View view = this.view;
            if (view == null) {
                return false;
            }
            boolean result = false;
            try {
                String tag = (String) view.getTag();
                result = !url.equals(tag);
            } catch (Exception ignored) {
                result = true;
            }
            return result;

        }
    }

    public ImageLoader(Context context) {
        this.context = context;
        memoryCache = new BitmapMemoryCache();
        viewTags = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
        executor = Executors.newFixedThreadPool(5);
        mainHandler = new Handler();
    }

    private void submitToView(String url, ImageView imageView, LoadOptions options) {
        ImageRequest request = new ImageRequest(url, imageView, options);
        executor.submit(new LoadTask(request));
    }

    private  void submitToListener(String url,ImageLoadListener listener, LoadOptions options){
        ImageRequest request = new ImageRequest(url, listener, options);
        executor.submit(new LoadTask(request));
    }

    boolean isStale(ImageRequest request) {
        return request == null || request.isViewReused();
    }

    /**
     * Runs on the caller's thread and blocks it for the load. Null options mean a remote load with
     * no size and no caching; a local load uses the sized variant only when width and height are
     * both positive.
     */
    public Bitmap loadSync(String url, LoadOptions options) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (options == null) {
            options = new LoadOptions();
        }
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null) {
            return bitmap;
        }

        if(options.local) {
            if (options.width > 0 && options.height > 0) {
                bitmap = BitmapLoader.BitmapSource.loadLocal(context, url, options.width, options.height);
            } else {
                bitmap = BitmapLoader.BitmapSource.loadLocal(context, url);
            }
        }else{
            bitmap = BitmapLoader.BitmapSource.loadRemote(url);
        }
        if (options.cacheResult) {
            memoryCache.put(url, bitmap);
        }

        return bitmap;
    }

    /**
     * Returns early on an empty url without changing the view; on a miss, the new request sets the
     * view's tag in its constructor.
     */
    public void display(String url, ImageView imageView, LoadOptions options) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        viewTags.put(imageView, url);
        Bitmap bitmap = memoryCache.get(url);

        if (bitmap != null) {
            // The new tag makes a pending load for an earlier url on this view stale.
            imageView.setTag(url);
            imageView.setImageBitmap(bitmap);
            return;
        }
        submitToView(url, imageView, options);
    }

    public void load(String url, ImageLoadListener imageLoadListener){
        load(url, imageLoadListener,null);
    }

    /**
     * An empty url fails at once and a cache hit succeeds at once, both on the caller's thread;
     * otherwise the listener is called later through the handler.
     */
    public void load(String url, ImageLoadListener imageLoadListener, LoadOptions options){
        if (TextUtils.isEmpty(url)) {
            if (imageLoadListener != null) {
                imageLoadListener.onFail();
            }
            return;
        }

        Bitmap bitmap = memoryCache.get(url);

        if (bitmap != null) {
            if (imageLoadListener != null) {
                imageLoadListener.onSuccess(bitmap);
            }
            return;
        }
        submitToListener(url, imageLoadListener, options);
    }

    public static class LoadOptions {
        /**
         * -1 means no target size.
         */
        private int width = -1;
        private int height = -1;
        private boolean local = false;
        private boolean cacheResult = false;

        public LoadOptions setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public LoadOptions setCache(boolean value) {
            this.cacheResult = value;
            return this;
        }

        public LoadOptions setLocal(boolean value) {
            this.local = value;
            return this;
        }
    }

    public interface ImageLoadListener {
        void onSuccess(Bitmap bitmap);

        void onFail();
    }
}
