/*
 * Drives profile uploads, downloads, listings and removals through ProfileService on a Robolectric
 * application. The tests check both the callbacks recorded by the inherited GameRecorder and the
 * object files the transfers leave behind, found through object. Every signed-in test goes through
 * startSignedIn, which hands ProfileService a context before the client is initialized and signed
 * in. Transfers run on their own thread, so the tests wait with awaitCall instead of a fixed
 * number of frames.
 */
package com.tencent.gcloud.leap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;


import com.tencent.cos.xml.CosXmlService;
import com.tencent.gcloud.leap.common.LeapErrorCode;
import com.tencent.gcloud.leap.cos.COSManager;
import com.tencent.gcloud.leap.profile.GetProfilesResponse;
import com.tencent.gcloud.leap.profile.ProfileInfo;
import com.tencent.gcloud.leap.profile.ProfileService;
import com.tencent.gcloud.leap.profile.SyncProfileProgress;
import com.tencent.gcloud.leap.profile.UploadProfileResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class CloudProfileTest extends LeapGameTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Writes size pseudo-random bytes seeded with size itself, so a given size always yields the
     * same content; the file lands in the app's cache directory under name.
     */
    private File save(String name, int size) throws Exception {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        File file = new File(app.getCacheDir(), name);
        Files.write(file.toPath(), data);
        return file;
    }

    /**
     * The file CosXmlService.objectFile maps to the "leap-profiles" name and the key openId/index;
     * tests check its existence and length to see whether an upload or removal reached storage.
     */
    private File object(String openId, long index) {
        return CosXmlService.objectFile(app, "leap-profiles", openId + "/" + index);
    }

    private void startSignedIn() {
        // Init with a null context is expected to be refused before the real application is
        // passed.
        assertFalse(ProfileService.Instance.Init(null));
        assertTrue(ProfileService.Instance.Init(app));
        initialize();
        signIn("player-a");
    }

    @Test
    public void profilesUploadListDownloadAndRemove() throws Exception {
        startSignedIn();
        // A little over 3 MiB; for this size the test expects four OnSyncProfileProgress calls and
        // a final progress whose Complete and Target both equal the file length.
        File saved = save("slot1.sav", 3 * 1024 * 1024 + 5);
        long uploadId = ProfileService.Instance.UploadProfile(1, saved.getPath());
        awaitCall("OnUploadProfileProc");
        assertEquals("OnUploadProfileProc Success", game.calls.get(game.calls.size() - 1));
        SyncProfileProgress progress = game.last(SyncProfileProgress.class);
        assertEquals(uploadId, progress.AsyncId);
        assertEquals(saved.length(), progress.Complete);
        assertEquals(saved.length(), progress.Target);
        assertEquals(4, game.calls.stream().filter(c -> c.equals("OnSyncProfileProgress")).count());

        ProfileService.Instance.GetProfiles();
        File copy = new File(app.getCacheDir(), "restore/slot1.sav");
        ProfileService.Instance.DownloadProfile(1, copy.getPath());
        // Index 7 was never uploaded, so its download should fail with kLpProfileIndexNotExists;
        // awaitCall only waits for the success of index 1, so the failure must already be recorded
        // by then.
        ProfileService.Instance.DownloadProfile(7, copy.getPath());
        awaitCall("OnDownloadProfileProc Success");
        assertTrue(game.calls.contains("OnDownloadProfileProc kLpProfileIndexNotExists"));
        // The GetProfiles reply lists the uploaded index with RemotePath openId/index and the
        // file's size, and the restored copy must match the saved bytes exactly.
        ProfileInfo info = game.last(GetProfilesResponse.class).Profiles.get(0);
        assertEquals(1, info.Index);
        assertEquals("player-a/1", info.RemotePath);
        assertEquals(saved.length(), info.FileSize);
        assertArrayEquals(Files.readAllBytes(saved.toPath()), Files.readAllBytes(copy.toPath()));

        ProfileService.Instance.RemoveProfile(1);
        // The second removal finds nothing and reports kLpProfileIndexNotExists; it is the
        // next-to-last call because the GetProfiles reply queued after it comes last.
        ProfileService.Instance.RemoveProfile(1);
        ProfileService.Instance.GetProfiles();
        frames();
        assertTrue(game.calls.contains("OnRemoveProfileProc Success"));
        assertEquals("OnRemoveProfileProc kLpProfileIndexNotExists", game.calls.get(game.calls.size() - 2));
        assertTrue(game.last(GetProfilesResponse.class).Profiles.isEmpty());
        assertFalse(object("player-a", 1).exists());
    }

    @Test
    public void transfersPauseResumeAndCancel() throws Exception {
        startSignedIn();
        File saved = save("big.sav", 32 * 1024 * 1024);
        long uploadId = ProfileService.Instance.UploadProfile(2, saved.getPath());
        // Paused straight after it is queued, so after 300 ms no success may have arrived and
        // progress, if any arrived at all, must be short of the full length.
        assertTrue(ProfileService.Instance.PauseTask(uploadId));
        Thread.sleep(300);
        frames();
        assertFalse(game.calls.toString(), game.calls.contains("OnUploadProfileProc Success"));
        SyncProfileProgress paused = game.last(SyncProfileProgress.class);
        assertTrue(paused == null || paused.Complete < saved.length());
        assertTrue(ProfileService.Instance.ResumeTask(uploadId));
        awaitCall("OnUploadProfileProc");
        assertEquals(LeapErrorCode.Success, game.last(UploadProfileResponse.class).Result.ErrorCode);
        assertEquals(saved.length(), object("player-a", 2).length());
        // A finished task can no longer be paused.
        assertFalse(ProfileService.Instance.PauseTask(uploadId));

        game.calls.clear();
        long cancelId = ProfileService.Instance.UploadProfile(3, saved.getPath());
        // A cancelled upload reports UserCancel and leaves neither the object nor its .part file;
        // cancelling the same id again returns false.
        assertTrue(ProfileService.Instance.CancelTask(cancelId));
        awaitCall("OnUploadProfileProc");
        assertEquals("OnUploadProfileProc UserCancel", game.calls.get(game.calls.size() - 1));
        assertFalse(object("player-a", 3).exists());
        assertFalse(new File(object("player-a", 3).getPath() + ".part").exists());
        assertFalse(ProfileService.Instance.CancelTask(cancelId));
    }

    @Test
    public void transfersFailWithoutSourceOrCredentials() throws Exception {
        startSignedIn();
        // A source file that does not exist reports kLpSyncProfileFailed.
        ProfileService.Instance.UploadProfile(4, new File(app.getCacheDir(), "missing.sav").getPath());
        awaitCall("OnUploadProfileProc");
        assertEquals("OnUploadProfileProc kLpSyncProfileFailed", game.calls.get(game.calls.size() - 1));

        // A new Init drops the token that the core handed over once.
        COSManager.Instance.Init(1);
        game.calls.clear();
        // After the new Init even a valid 10-byte file fails the same way, and nothing is stored
        // under index 4.
        ProfileService.Instance.UploadProfile(4, save("slot4.sav", 10).getPath());
        awaitCall("OnUploadProfileProc");
        assertEquals("OnUploadProfileProc kLpSyncProfileFailed", game.calls.get(game.calls.size() - 1));
        assertFalse(object("player-a", 4).exists());
    }

    @Test
    public void profileCallsNeedASignedInAccount() {
        // Initialized but never signed in: both requests answer NeedSignIn, in the order they were
        // made.
        initialize();
        ProfileService.Instance.UploadProfile(1, "any");
        ProfileService.Instance.GetProfiles();
        frames();
        assertEquals("OnUploadProfileProc NeedSignIn", game.calls.get(0));
        assertEquals("OnGetProfilesProc NeedSignIn", game.calls.get(1));
    }
}
