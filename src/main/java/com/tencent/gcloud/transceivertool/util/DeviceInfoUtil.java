/*
 * Heuristic device checks built from Build properties and the presence of su files.
 */
package com.tencent.gcloud.transceivertool.util;

import android.os.Build;

import java.io.File;

public class DeviceInfoUtil {
    /**
     * Common su locations, checked in order; the first path that exists ends the search.
     */
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/sd/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/data/local/su"};

    /**
     * Any single marker is enough: a generic or emulator fingerprint, an emulator model name,
     * goldfish or ranchu hardware, or an sdk product.
     */
    public static boolean isRunningOnEmulator() {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || Build.PRODUCT.startsWith("sdk");
    }

    public static boolean isRooted() {
        // Builds signed with test keys count as rooted at once; otherwise any su binary at the
        // listed paths does.
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
