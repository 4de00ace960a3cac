/*
 * Helpers that produce a random UUID string, used as event ids, and a lowercase MD5 hex digest of
 * a byte array.
 */
package com.tencent.gcloud.transceivertool.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class CosSigUtil {

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * 32 位小写十六进制
     */
    public static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                // %02x formats a byte as unsigned, so -1 becomes "ff" and 10 becomes "0a"; 16
                // digest bytes give 32 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a required algorithm on Java platforms, so this is not expected; the
            // unchecked rethrow spares callers a catch.
            throw new IllegalStateException(e);
        }
    }
}
