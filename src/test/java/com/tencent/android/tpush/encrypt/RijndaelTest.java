/*
 * Tests that Rijndael round-trips text with non-ASCII characters, produces a non-empty ciphertext
 * that differs from the input, and returns an empty string for empty, null or undecryptable input.
 */
package com.tencent.android.tpush.encrypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class RijndaelTest {
    @Test
    public void encryptThenDecryptGivesTheTextBack() {
        String secret = Rijndael.encrypt("token=abc 令牌");
        assertNotEquals("", secret);
        assertNotEquals("token=abc 令牌", secret);
        assertEquals("token=abc 令牌", Rijndael.decrypt(secret));
    }

    @Test
    public void emptyOrUndecryptableInputGivesEmptyText() {
        assertEquals("", Rijndael.encrypt(""));
        assertEquals("", Rijndael.encrypt(null));
        assertEquals("", Rijndael.decrypt(""));
        assertEquals("", Rijndael.decrypt("not a ciphertext"));
    }
}
