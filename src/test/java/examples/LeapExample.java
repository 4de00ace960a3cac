/*
 * Drives a guest sign-in the way a game would. It builds LeapActivity under Robolectric and adds
 * an observer that prints every callback and flags sign-in. It then initialises with a game id and
 * key and requests a guest sign-in. Finally it advances the main looper in 33 ms steps until the
 * sign-in callback arrives or 100 frames pass.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.gcloud.leap.ILeapClientObserver;
import com.tencent.gcloud.leap.LeapActivity;
import com.tencent.gcloud.leap.LeapClient;
import com.tencent.gcloud.leap.LeapInitInfo;
import com.tencent.gcloud.leap.common.ChannelType;
import com.tencent.gcloud.leap.common.LeapResult;
import com.tencent.gcloud.leap.common.SigningState;
import com.tencent.gcloud.leap.common.WakeupRet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Starts the SDK as a game does, with Robolectric as the host and the native-core stand-in:
 * mvn -q test -Dtest=LeapExample
 */
@RunWith(RobolectricTestRunner.class)
public class LeapExample {
    @Test
    public void run() {
        // setup takes the activity through create, start and resume, as a launch would.
        Robolectric.buildActivity(LeapActivity.class).setup();
        // A one-element array lets the anonymous observer set the flag, because a captured local
        // must stay effectively final.
        final boolean[] signedIn = {false};
        LeapClient.Instance.AddObserver(new ILeapClientObserver() {
            public void OnSignInProc(LeapResult result) {
                System.out.println("[game] OnSignInProc " + result.ErrorCode);
                signedIn[0] = true;
            }

            public void OnSignOutProc(LeapResult result) {
                System.out.println("[game] OnSignOutProc " + result.ErrorCode);
            }

            public void OnStateChangeProc(SigningState state, LeapResult result) {
                System.out.println("[game] OnStateChangeProc " + state + " " + result.ErrorCode);
            }

            public void OnWakeupProc(WakeupRet ret) {
                System.out.println("[game] OnWakeupProc " + ret.OpenId);
            }
        });

        LeapInitInfo info = new LeapInitInfo();
        info.GameId = 1001;
        info.GameKey = "example-game-key";
        System.out.println("[game] Initialize: " + LeapClient.Instance.Initialize(info));
        // The loop below idles the paused main looper for 33 ms per frame, running whatever is
        // due. It stops at sign-in or after 100 frames, which is 3.3 s of looper time, so the test
        // cannot hang.
        LeapClient.Instance.SignIn(ChannelType.Guest);
        // LeapActivity's loop calls Update every 33 ms; each frame delivers the core's replies.
        for (int frame = 0; frame < 100 && !signedIn[0]; frame++)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
    }
}
