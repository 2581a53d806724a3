/*
 * Helpers for fetching and caching web resources. download does a GET with 5-second connect and
 * read timeouts and returns the body. readStream collects a stream into bytes, getMimeType picks a
 * type from the URL's ending, and toCacheFileName flattens a URL into a file name. download and
 * readStream return null on failure, but download rethrows throwables that are not Exceptions.
 */
package com.obbedex.services.external.hex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WebResourceUtil {

    /**
     * Deletes only regular files; directories and missing paths are left alone, and the delete
     * result is not checked.
     */
    public static void deleteFile(File file) {
        if (file.isFile()) {
            file.delete();
        }
    }

    /**
     * Reads in 4 KB chunks until end of stream. On IOException it logs and returns null. Only the
     * byte buffer is closed here, never the input stream.
     */
    public static byte[] readStream(InputStream stream) {
        ByteArrayOutputStream bOut = null;
        try {
            byte[] buffer = new byte[4096];
            bOut = new ByteArrayOutputStream();
            while (true) {
                int length = stream.read(buffer, 0, buffer.length);
                if (length == -1) {
                    break;
                }
                bOut.write(buffer, 0, length);
            }
            return bOut.toByteArray();
        } catch (IOException e) {
            SdkLog.logException(e);
            return null;
        } finally {
            StreamUtil.closeQuietly(bOut);
        }
    }

    static byte[] download(String url) {
        InputStream inputStream = null;
        HttpURLConnection httpURLConnection = null;
        try {
            httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setReadTimeout(5000);
            httpURLConnection.setConnectTimeout(5000);
            int responseCode = httpURLConnection.getResponseCode();
            // Treats statuses below 200 or at 400 and above as failure: 204 and 304 pass, while
            // 404 disconnects and returns null.
            if (responseCode < 200 || responseCode >= 400) {
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
                return null;
            }
            inputStream = httpURLConnection.getInputStream();
            // readStream can return null, so a 2xx response may still yield null.
            byte[] readStream = readStream(inputStream);
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
            return readStream;
        } catch (Exception e2) {
            SdkLog.logException(e2);
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e3) {
                }
            }
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
            return null;
        } catch (Throwable th) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e4) {
                }
            }
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
            throw th;
        }
    }

    /**
     * Matches the end of the URL case-sensitively, with text/html as the fallback. "a.js?v=1"
     * therefore gets text/html, while "a.css" gets text/css.
     */
    public static String getMimeType(String url) {
        String mimeType = "text/html";
        if (url.endsWith("#/sdk") || url.endsWith(".html")) {
            mimeType = "text/html";
        } else if (url.endsWith(".js")) {
            mimeType = "text/javascript";
        } else if (url.endsWith(".css")) {
            mimeType = "text/css";
        } else if (url.endsWith(".jpg")) {
            mimeType = "image/jpeg";
        } else if (url.endsWith(".png")) {
            mimeType = "image/png";
        }
        return mimeType;
    }

    public static String toCacheFileName(String url) {
        return url.replace("https://", "").replace("http://", "").replace("/", "_");
    }
}
