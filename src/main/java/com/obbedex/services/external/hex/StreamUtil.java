/*
 * Closes a Closeable, skipping null and logging any close failure instead of throwing it.
 */
package com.obbedex.services.external.hex;

import java.io.Closeable;

public class StreamUtil {

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            SdkLog.logException(e);
        }
    }
}
