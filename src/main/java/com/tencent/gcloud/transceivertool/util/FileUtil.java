/*
 * File helpers over java.io and java.nio for the app's external files directory and whole-file
 * reads.
 */
package com.tencent.gcloud.transceivertool.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FileUtil {

    /**
     * 游戏外部存储目录的绝对路径
     */
    public static String getExFileDir(Context context) {
        // getExternalFilesDir returns null when external storage is unavailable, so this passes
        // null on instead of throwing.
        File dir = context.getExternalFilesDir(null);
        return dir == null ? null : dir.getAbsolutePath();
    }

    public static boolean checkFileExsits(String path) {
        return new File(path).exists();
    }

    public static byte[] file2ByteArray(String path) throws IOException {
        // Reads the whole file into memory and throws IOException if it is missing or unreadable.
        return Files.readAllBytes(new File(path).toPath());
    }
}
