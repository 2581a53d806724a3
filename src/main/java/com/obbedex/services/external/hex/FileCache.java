/*
 * Stores byte bodies on disk by url, each as a content file named from the url plus a sibling
 * "_size.txt" file that holds the body length as a four-byte int. save writes both files, load
 * returns the content only when the recorded length matches the file's length, and evictExpired
 * deletes files by age. A missing or mismatched size file makes load return null rather than a
 * partial body.
 */
package com.obbedex.services.external.hex;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileCache {
    /**
     * Directory that holds both the content files and their size files.
     */
    private final File cacheDir;

    FileCache(File dir) {
        cacheDir = dir;
    }

    /**
     * Reads the first four bytes of the check file with readInt; a check file shorter than that
     * throws and counts as invalid. Example: a 1500 byte body stored with 1500 is valid, but if
     * the content file is now 1000 bytes the lengths differ and load returns null.
     */
    private boolean isCacheValid(final File contentFile, final File checkFile) {
        if (!contentFile.exists() || !checkFile.exists()) {
            return false;
        }
        boolean valid = false;
        FileInputStream fis = null;
        DataInputStream dis = null;
        try {
            fis = new FileInputStream(checkFile);
            dis = new DataInputStream(fis);
            int size = dis.readInt();
            long contentFileLength = contentFile.length();
            valid = contentFileLength == size;
            SdkLog.logInfoAll("preload","checkFileValid:" + valid + ",size:" + size
                    + ",contentFileLength:" + contentFileLength
                    + ",contentFile:" + contentFile.getAbsolutePath());
        } catch (IOException e) {
            return false;
        } finally {
            StreamUtil.closeQuietly(fis);
            StreamUtil.closeQuietly(dis);
        }
        return valid;
    }

    private String sizeFileName(String name) {
        return name + "_size.txt";
    }

    private String cachePath(String url) {
        return cacheDir.getAbsolutePath() + File.separator + WebResourceUtil.toCacheFileName(url);
    }

    /**
     * Deletes regular files whose last modified time is before now minus expirationMillis and
     * skips subdirectories. Example: with expirationMillis 60000, a file last written 90 seconds
     * ago is deleted and one written 30 seconds ago stays. Content and size files age separately,
     * and losing either one makes the entry invalid.
     */
    public void evictExpired(long expirationMillis) {
        File[] files = cacheDir.listFiles();
        // listFiles returns null when the directory is missing or cannot be read.
        if (files == null) {
            SdkLog.logInfoAll("preload","empty dir,skipping" + cacheDir);
            return;
        }

        long now = System.currentTimeMillis();
        long expireTime = now - expirationMillis;
        for (File file : files) {
            if (!file.isFile()) {
                continue;
            }

            long modifiedTime = file.lastModified();
            if (modifiedTime < expireTime) {
                WebResourceUtil.deleteFile(file);
                SdkLog.logInfoAll("preload","expire file:" + file.getAbsolutePath()
                        + ",lastModified:" + modifiedTime
                        + ",expireTime:" + expireTime
                        + ",expire:" + expirationMillis);
            }
        }
    }

    public void save(String url, byte[] body) {
        String path = cachePath(url);
        String checkPath = sizeFileName(path);
        File cacheFile = new File(path);
        File checkFile = new File(checkPath);

        // Old files are removed first so a failed write cannot leave an old size next to new
        // content.
        WebResourceUtil.deleteFile(cacheFile);
        WebResourceUtil.deleteFile(checkFile);

        FileOutputStream fileCacheStream = null;
        DataOutputStream sizeStream = null;
        FileOutputStream sizeFileStream = null;
        try {
            fileCacheStream = new FileOutputStream(cacheFile);
            fileCacheStream.write(body);
            fileCacheStream.flush();

            // The size is written after the body, so an interrupted save leaves no matching size
            // file.
            sizeFileStream = new FileOutputStream(checkFile);
            sizeStream = new DataOutputStream(sizeFileStream);
            sizeStream.writeInt(body.length);
            sizeStream.flush();

            SdkLog.logInfoAll("preload","save into", path, "check file", checkPath, "size:" + cacheFile.length(), "content_size:" + body.length);
        } catch (Throwable throwable) {
            // Any failure removes both files, so load finds no entry.
            SdkLog.logErrorAll("preload",throwable);
            WebResourceUtil.deleteFile(cacheFile);
            WebResourceUtil.deleteFile(checkFile);
        } finally {
            StreamUtil.closeQuietly(fileCacheStream);
            StreamUtil.closeQuietly(sizeStream);
            StreamUtil.closeQuietly(sizeFileStream);
        }
    }

    public byte[] load(String url) {
        String path = cachePath(url);
        File cacheFile = new File(path);
        File checkFile = new File(sizeFileName(path));

        if (!isCacheValid(cacheFile, checkFile)) {
            return null;
        }

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(cacheFile);
            return WebResourceUtil.readStream(fis);
        } catch (Throwable throwable) {
            SdkLog.logErrorAll("preload",throwable);
            return null;
        } finally {
            StreamUtil.closeQuietly(fis);
        }
    }
}
