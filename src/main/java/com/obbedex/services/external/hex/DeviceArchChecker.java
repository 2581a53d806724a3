/*
 * Decides whether the device has an x86 CPU. It first matches the build ID against a fixed set,
 * and otherwise reads the machine field from the ELF header of the system libc. Any read failure
 * is logged, and the answer then falls back to false.
 */
package com.obbedex.services.external.hex;

import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class DeviceArchChecker {
    public static boolean isKnownX86Build() {
        return "V417IR".equals(Build.ID) || "PI".equals(Build.ID) || "W528JS".equals(Build.ID);
    }

    public static boolean isX86Device() {
        int eMachine;
        RandomAccessFile raf = null;

        // The build-ID shortcut skips the file read entirely for the listed builds.
        if (isKnownX86Build()) {
            return true;
        }

        File elf = new File(Environment.getRootDirectory(), "lib/libc.so");
        if (elf.exists()) {
            try {
                raf = new RandomAccessFile(elf, "r");
                // In the ELF header, the two-byte e_machine field sits at offset 18, after the
                // 16-byte identification block and the 2-byte e_type.
                raf.seek(18);

                byte[] bytes = new byte[2];
                raf.readFully(bytes);

                // e_machine of the ELF header, little-endian: 3 is x86, 62 is x86-64
                eMachine = (bytes[0] & 255) | ((bytes[1] & 255) << 8);
                return eMachine == 3 || eMachine == 62;
            } catch (IOException e) {
                SdkLog.logException(e);
            } finally {
                try {
                    if (raf != null) {
                        raf.close();
                    }
                } catch (IOException ignored) {
                }
            }
        }
        // Reached when libc.so is absent or reading it threw, so an unreadable library counts as
        // not x86.
        return false;
    }
}
