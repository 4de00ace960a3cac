/*
 * Each test gets a freshly set-up LeapActivity and a GameRecorder registered before the test body
 * runs. Afterwards the client quits, the recorder unregisters and ShadowPayService's static fields
 * go back to unpaid and zero deliveries, so nothing carries into the next test. The helpers
 * advance the main looper, initialize with game id 1001, sign in and poll for callbacks that come
 * from other threads.
 */
package com.tencent.gcloud.leap;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.gcloud.leap.common.ChannelType;
import com.tencent.gcloud.leap.common.LeapLoginRet;
import com.tencent.gcloud.leap.pay.PayService;
import com.tencent.leapcore.ShadowPayService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Starts LeapActivity with a game observing every service, and quits the client after each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class LeapGameTest {
    protected final GameRecorder game = new GameRecorder();
    protected ActivityController<LeapActivity> activity;

    @Before
    public void startGame() {
        activity = Robolectric.buildActivity(LeapActivity.class).setup();
        game.join();
        // Pay keeps a single observer, so it is set here rather than added in join, and leave does
        // not undo it.
        PayService.Instance.SetObserver(game);
    }

    @After
    public void quitGame() {
        LeapClient.Instance.Quit();
        game.leave();
        ShadowPayService.Paid = false;
        ShadowPayService.Delivered = 0;
    }

    /** Lets LeapActivity's loop run Update a few times. */
    protected void frames() {
        // Advances the main looper's clock by 100 ms, running every task due in that span, which
        // is what delivers queued replies.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    protected boolean initialize() {
        LeapInitInfo info = new LeapInitInfo();
        info.GameId = 1001;
        info.GameKey = "game-key";
        return LeapClient.Instance.Initialize(info);
    }

    protected void signIn(String openId) {
        if (openId != null) {
            LeapLoginRet login = new LeapLoginRet();
            login.OpenId = openId;
            // A named account arrives as a QQ login result set before SignIn; null signs in as
            // Guest with no login result.
            login.Platform = ChannelType.QQ.Value();
            LeapClient.Instance.SetLoginRet(login, "appid");
        }
        LeapClient.Instance.SignIn(openId == null ? ChannelType.Guest : ChannelType.QQ);
        frames();
        // Clears only calls, so sign-in callbacks stay out of the lists tests compare.
        game.calls.clear();
    }

    /** Runs frames until a callback starting with call arrives; transfers run on their own thread. */
    protected void awaitCall(String call) throws InterruptedException {
        // Up to 500 rounds of frames and a 20 ms sleep; matching is by prefix over every recorded
        // call, so "OnUploadProfileProc" accepts any result, including one recorded before the
        // wait began.
        for (int i = 0; i < 500; i++) {
            frames();
            for (String c : game.calls)
                if (c.startsWith(call))
                    return;
            Thread.sleep(20);
        }
        throw new AssertionError("no " + call + " in " + game.calls);
    }
}
