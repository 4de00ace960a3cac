// Stand-in for the push library's native security layer: AES-128/CBC with this stand-in's own
// key, a random IV before the ciphertext, UTF-8 text and Base64 output; "failed" on any error.
package com.tencent.android.tpush.service.channel.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class TpnsSecurity {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_SIZE = 16;

    private static SecretKeySpec key() throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest("tpns stand-in key".getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }

    public static String oiSymmetryEncrypt2(String s) {
        try {
            byte[] iv = new byte[IV_SIZE];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(s.getBytes(StandardCharsets.UTF_8));
            byte[] out = Arrays.copyOf(iv, IV_SIZE + body.length);
            System.arraycopy(body, 0, out, IV_SIZE, body.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (Exception e) {
            return "failed";
        }
    }

    public static String oiSymmetryDecrypt2(String s) {
        try {
            byte[] in = Base64.getDecoder().decode(s);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(in, 0, IV_SIZE));
            return new String(cipher.doFinal(in, IV_SIZE, in.length - IV_SIZE), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "failed";
        }
    }
}
