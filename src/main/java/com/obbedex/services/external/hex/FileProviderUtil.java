package com.obbedex.services.external.hex;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.net.Uri;

import java.io.File;

/**
 * Gives the content Uri a declared file provider serves for a file under the app's files
 * directory.
 */
public class FileProviderUtil {

    /**
     * Throws IllegalArgumentException when no provider has the authority or the file lies outside
     * the files directory.
     */
    public static Uri getUriForFile(Context context, String authority, File file) {
        ProviderInfo info = context.getPackageManager().resolveContentProvider(authority, 0);
        if (info == null) {
            throw new IllegalArgumentException("No provider for authority " + authority);
        }
        String root = context.getFilesDir().getAbsolutePath() + File.separator;
        String path = file.getAbsolutePath();
        if (!path.startsWith(root)) {
            throw new IllegalArgumentException("File outside the files directory: " + path);
        }
        return new Uri.Builder().scheme("content").authority(authority)
                .encodedPath(Uri.encode(path.substring(root.length()), "/")).build();
    }
}
