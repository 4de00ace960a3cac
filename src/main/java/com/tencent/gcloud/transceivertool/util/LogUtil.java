/*
 * Wrapper over android.util.Log that prints a message only when the current level is at or below
 * that message's priority, so a lower level shows more output.
 */
package com.tencent.gcloud.transceivertool.util;

import android.util.Log;

import java.io.File;

/**
 * 日志输出，只输出不低于当前级别的日志；级别 2（verbose）为调试模式
 */
public class LogUtil {
    /**
     * INFO (4) by default, so i and e print while d (3) and v (2) stay silent until setLevel
     * lowers the level.
     */
    private static final int DEFAULT_LEVEL = Log.INFO;

    private static int level = DEFAULT_LEVEL;

    public static void setLevel(int newLevel) {
        level = newLevel;
    }

    /**
     * Resets to INFO rather than silencing all output; i and e still print.
     */
    public static void closeAllLogMode() {
        level = DEFAULT_LEVEL;
    }

    /**
     * Only tests whether the file exists; it does not change the level.
     */
    public static boolean checkDebugLogFile(String path) {
        return new File(path).exists();
    }

    public static void v(String tag, String msg) {
        if (level <= Log.VERBOSE) Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (level <= Log.DEBUG) Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (level <= Log.INFO) Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (level <= Log.ERROR) Log.e(tag, msg);
    }
}
