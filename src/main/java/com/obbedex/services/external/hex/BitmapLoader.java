/*
 * Turns a url or path into a decoded bitmap. open picks the source by prefix: http(s) goes through
 * connect, uris through the content resolver, and anything else is read as a file path. Each load
 * catches any Throwable, logs it and returns null, and closes what it opened in finally.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Decodes bitmaps from local files or uris and from http(s) urls. Every failure gives null.
 */
public class BitmapLoader {

    public static class BitmapSource {

        /**
         * A local bitmap: a content://, file:// or android.resource:// uri, an http(s) url (fetched
         * as loadRemote does), else a file path.
         */
        public static Bitmap loadLocal(Context context, String url) {
            InputStream in = null;
            try {
                in = open(context, url);
                // Also null, without an exception, when the stream holds no decodable image.
                return BitmapFactory.decodeStream(in);
            } catch (Throwable e) {
                SdkLog.logException(e);
                return null;
            } finally {
                StreamUtil.closeQuietly(in);
            }
        }

        /**
         * A local bitmap scaled down by a power of two until it is no larger than needed for
         * width x height.
         */
        public static Bitmap loadLocal(Context context, String url, int width, int height) {
            InputStream in = null;
            try {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                // The first pass reads only the size and uses up the stream. So the stream is
                // closed and the source opened again, which for an http url means a second
                // download.
                bounds.inJustDecodeBounds = true;
                in = open(context, url);
                BitmapFactory.decodeStream(in, null, bounds);
                StreamUtil.closeQuietly(in);
                // Example: a 1000x800 image asked for at 200x200 goes from 1 to 2 (500x400) to 4
                // (250x200), then stops because 125 is below 200; it decodes at 250x200. If the
                // size could not be read, outWidth and outHeight are -1, the loop is skipped and
                // the image decodes at full size.
                int sample = 1;
                while (bounds.outWidth / (sample * 2) >= width && bounds.outHeight / (sample * 2) >= height) {
                    sample *= 2;
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = sample;
                in = open(context, url);
                return BitmapFactory.decodeStream(in, null, options);
            } catch (Throwable e) {
                SdkLog.logException(e);
                return null;
            } finally {
                StreamUtil.closeQuietly(in);
            }
        }

        /**
         * A remote bitmap, fetched with GET.
         */
        public static Bitmap loadRemote(String url) {
            HttpURLConnection connection = null;
            InputStream in = null;
            try {
                connection = connect(url);
                // Any status but 200 gives null with nothing logged; the connection is still
                // closed in finally.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                in = connection.getInputStream();
                return BitmapFactory.decodeStream(in);
            } catch (Throwable e) {
                SdkLog.logException(e);
                return null;
            } finally {
                StreamUtil.closeQuietly(in);
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        private static HttpURLConnection connect(String url) throws Exception {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Ten seconds each to connect and to read; a timeout ends in the callers' catch as
            // null.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            return connection;
        }

        private static InputStream open(Context context, String url) throws Exception {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                return connect(url).getInputStream();
            }
            if (url.startsWith("content://") || url.startsWith("file://") || url.startsWith("android.resource://")) {
                return context.getContentResolver().openInputStream(Uri.parse(url));
            }
            return new FileInputStream(url);
        }
    }
}
