/*
 * Round-trips data objects through their Encode and Decode methods to pin down the codec rules
 * they share. Each test encodes one object, decodes the bytes into a fresh or pre-seeded object,
 * and checks the boolean result or the fields read back. A change to the byte layout therefore
 * shows up here without any service, looper or Android runtime involved.
 */
package com.tencent.gcloud.leap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tencent.gcloud.leap.common.LeapAccountInfo;
import com.tencent.gcloud.leap.common.LeapErrorCode;
import com.tencent.gcloud.leap.common.LeapLoginRet;
import com.tencent.gcloud.leap.common.LeapLoginRetToken;
import com.tencent.gcloud.leap.profile.GetProfilesResponse;
import com.tencent.gcloud.leap.profile.ProfileInfo;

import org.junit.Test;

import java.util.Arrays;

/** The codec rules that the data classes rest on, through those classes. */
public class ApolloBufferCodecTest {
    @Test
    public void listIsReadThroughItsPlaceholderWithNestedResult() {
        GetProfilesResponse sent = new GetProfilesResponse();
        sent.AsyncId = 7;
        sent.Result.ErrorCode = LeapErrorCode.kLpProfileIndexNotExists;
        // Two profiles, indexes 1 and 2, so the last assertion can tell the second element's
        // RemotePath "open/2" from the first.
        for (long index = 1; index <= 2; index++) {
            ProfileInfo info = new ProfileInfo();
            info.Index = index;
            info.RemotePath = "open/" + index;
            sent.Profiles.add(info);
        }
        GetProfilesResponse read = new GetProfilesResponse();
        assertTrue(read.Decode(sent.Encode()));
        assertEquals(7, read.AsyncId);
        assertEquals(LeapErrorCode.kLpProfileIndexNotExists, read.Result.ErrorCode);
        assertEquals(2, read.Profiles.size());
        assertEquals("open/2", read.Profiles.get(1).RemotePath);
    }

    @Test
    public void listWithoutPlaceholderFailsTheDecode() {
        LeapLoginRet withTokens = new LeapLoginRet();
        withTokens.Token.add(new LeapLoginRetToken());
        // Decoding into an object whose Token list is still empty is expected to fail.
        assertFalse(new LeapLoginRet().Decode(withTokens.Encode()));
        // The same bytes decode once the list already holds one element, and the list ends with
        // exactly the one decoded token rather than two.
        LeapLoginRet seeded = new LeapLoginRet();
        seeded.Token.add(new LeapLoginRetToken());
        assertTrue(seeded.Decode(withTokens.Encode()));
        assertEquals(1, seeded.Token.size());
    }

    @Test
    public void paddedBufferDecodesAndCutOneDoesNot() {
        LeapAccountInfo account = new LeapAccountInfo();
        account.OpenId = "open";
        account.Platform = 3;
        byte[] data = account.Encode();
        LeapAccountInfo padded = new LeapAccountInfo();
        // Arrays.copyOf pads with zeros up to 4096 bytes; the decode is expected to ignore the
        // trailing zeros, while a copy one byte short of the encoded length must fail.
        assertTrue(padded.Decode(Arrays.copyOf(data, 4096)));
        assertEquals("open", padded.OpenId);
        // UserId was never set before encoding, so it comes back null.
        assertNull(padded.UserId);
        assertEquals(3, padded.Platform);
        assertFalse(new LeapAccountInfo().Decode(Arrays.copyOf(data, data.length - 1)));
    }

    @Test
    public void encodeOfAMissingNestedObjectIsNull() {
        GetProfilesResponse response = new GetProfilesResponse();
        // With the nested Result gone, Encode is expected to give null instead of a partial
        // buffer.
        response.Result = null;
        assertNull(response.Encode());
    }
}
