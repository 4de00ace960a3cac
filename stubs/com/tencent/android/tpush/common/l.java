// Stand-in for the push library's string helper that Rijndael calls.
package com.tencent.android.tpush.common;

public class l {
    /**
     * True for null or empty text.
     */
    public static boolean c(String s) {
        return s == null || s.length() == 0;
    }
}
