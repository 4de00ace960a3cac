package com.tencent.gcloud.leap;

import static org.junit.Assert.assertEquals;

import com.tencent.gcloud.leap.profile.ProfileService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Its own class, so that its JVM has never handed COSManager a context. */
@RunWith(RobolectricTestRunner.class)
public class CloudProfileWithoutContextTest extends LeapGameTest {
    @Test
    public void uploadWithoutProfileInitCreatesNoTask() {
        initialize();
        signIn(null);
        ProfileService.Instance.UploadProfile(1, "slot1.sav");
        frames();
        assertEquals("[OnUploadProfileProc kLpCreateCOSTaskFailed]", game.calls.toString());
    }
}
