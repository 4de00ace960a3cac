/*
 * Wraps the TpnsSecurity symmetric encrypt and decrypt calls, calling again while the result is
 * the string "failed", and returns an empty string when l.c(s) is true or no checked attempt
 * succeeds.
 */
package com.tencent.android.tpush.encrypt;

import com.tencent.android.tpush.common.l;
import com.tencent.android.tpush.service.channel.security.TpnsSecurity;

/**
 * rijndael加密解密
 */
public class Rijndael {

    /**
     * 加密
     */
    public static String encrypt(String s) {
        String encrypt2StrResult = "";
        if (!l.c(s)) {
            encrypt2StrResult = TpnsSecurity.oiSymmetryEncrypt2(s);
            // Each pass returns the current result unless it equals "failed", then calls again, so
            // only the first three results are ever checked.
            for (int i = 0; i < 3; i++) {
                if (!"failed".equals(encrypt2StrResult)) {
                    return encrypt2StrResult;
                }
                encrypt2StrResult = TpnsSecurity.oiSymmetryEncrypt2(s);
            }
        }
        return "";
    }

    /**
     * 解密
     */
    public static String decrypt(String s) {
        String decrypt2StrResult = "";
        if (!l.c(s)) {
            decrypt2StrResult = TpnsSecurity.oiSymmetryDecrypt2(s);
            // Same retry scheme as encrypt, applied to the decrypt call.
            for (int i = 0; i < 3; i++) {
                if (!"failed".equals(decrypt2StrResult)) {
                    return decrypt2StrResult;
                }
                decrypt2StrResult = TpnsSecurity.oiSymmetryDecrypt2(s);
            }
        }
        return "";
    }
}
