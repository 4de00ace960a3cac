/*
 * Exercises LeapClient and the extend, profile, pay and package services inside a Robolectric
 * activity, checking the exact sequence of callbacks the inherited GameRecorder collects. Requests
 * are queued and answered only when frames lets the activity's loop run, so most tests make
 * several calls, run frames once and compare the whole call list, which fixes the order of
 * replies. Tests that need an account use initialize and signIn from LeapGameTest, which clear the
 * recorder first. Pay outcomes are steered through ShadowPayService's static Paid and Delivered
 * fields, which the base class resets after each test.
 */
package com.tencent.gcloud.leap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tencent.abase.TX;
import com.tencent.gcloud.leap.common.ChannelType;
import com.tencent.gcloud.leap.common.LeapAccountInfo;
import com.tencent.gcloud.leap.common.LeapErrorCode;
import com.tencent.gcloud.leap.common.LeapLoginRet;
import com.tencent.gcloud.leap.extend.CheckSessionInfo;
import com.tencent.gcloud.leap.extend.CheckSessionResponse;
import com.tencent.gcloud.leap.extend.ExtendService;
import com.tencent.gcloud.leap.extend.HopeReportResponse;
import com.tencent.gcloud.leap.extend.HopeResponse;
import com.tencent.gcloud.leap.extend.ReportExcuteInfo;
import com.tencent.gcloud.leap.pay.Pay4ActivationInfo;
import com.tencent.gcloud.leap.pay.PayOrderInfo;
import com.tencent.gcloud.leap.pay.PayService;
import com.tencent.gcloud.leap.pay.RegisterInfo;
import com.tencent.gcloud.leap.profile.GetUserConfigResponseInfo;
import com.tencent.gcloud.leap.profile.LoadDataResponseInfo;
import com.tencent.gcloud.leap.profile.ProfileService;
import com.tencent.gcloud.leap.props.GetPackageItemsResponse;
import com.tencent.gcloud.leap.props.GetPropItemsResponse;
import com.tencent.gcloud.leap.props.PackageService;
import com.tencent.leapcore.ShadowPayService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LeapClientTest extends LeapGameTest {
    @Test
    public void activityStartsTheCoreAndItsLoopDeliversReplies() {
        // Setting up the activity alone is expected to give TX its application context and make
        // LeapClient.Instance the LeapClientImpl singleton.
        assertNotNull(TX.Instance.AppContext);
        assertSame(LeapClientImpl.Instance, LeapClient.Instance);
        LeapClient.Instance.SignIn(ChannelType.Guest);
        // Nothing arrives until the loop runs, and without Initialize the sign-in answers
        // Uninitialized.
        assertTrue(game.calls.isEmpty());
        frames();
        assertEquals(Arrays.asList("OnSignInProc Uninitialized"), game.calls);
        // Once the activity is destroyed its loop no longer delivers, so the second sign-in adds
        // no call.
        activity.destroy();
        LeapClient.Instance.SignIn(ChannelType.Guest);
        frames();
        assertEquals(1, game.calls.size());
    }

    @Test
    public void observersMayLeaveInTheirCallbacks() {
        // One request per service, each answered to observers that remove themselves while being
        // notified.
        Runnable[] requests = {() -> LeapClient.Instance.SignIn(ChannelType.Guest), ProfileService.Instance::LoadRemoteData,
                () -> PackageService.Instance.GetPropItems(1, 2), () -> PackageService.Instance.GetPackageItems(1001, 0, 10)};
        for (Runnable request : requests) {
            // Two leave, so whichever the set yields first has another after it.
            for (int i = 0; i < 2; i++) {
                GameRecorder leaving = new GameRecorder();
                leaving.leaves = true;
                leaving.join();
            }
            // Each leaving recorder drops out after its first callback, so the test's own
            // recorder, which stays, must still get exactly one reply per request.
            request.run();
            frames();
        }
        assertEquals(Arrays.asList("OnSignInProc Uninitialized", "OnLoadRemoteDataProc NeedSignIn",
                "OnGetPropItemsProc Success", "OnGetPackageItemsProc Success"), game.calls);
    }

    @Test
    public void initializeNeedsGameIdAndKey() {
        // Null info and info without GameId and GameKey are both refused.
        assertFalse(LeapClient.Instance.Initialize(null));
        assertFalse(LeapClient.Instance.Initialize(new LeapInitInfo()));
        assertTrue(initialize());
    }

    @Test
    public void signInReportsStatesThenResultAndPushesInstructions() {
        initialize();
        // SignIn(null) is expected to yield no callback at all, since the list holds only the four
        // from the Guest sign-in.
        LeapClient.Instance.SignIn(null);
        LeapClient.Instance.SignIn(ChannelType.Guest);
        frames();
        assertEquals(Arrays.asList("OnStateChangeProc SigningIn", "OnStateChangeProc SignedIn",
                "OnSignInProc Success", "OnHopeInstructionProc Success"), game.calls);
        HopeResponse hope = game.last(HopeResponse.class);
        assertEquals(1, hope.HopeInstructionList.size());

        // The report echoes the TraceId and RuleName of the pushed instruction and is answered
        // under the async id ReportExcute returned.
        ReportExcuteInfo report = new ReportExcuteInfo();
        report.TraceId = hope.TraceId;
        report.RuleName = hope.HopeInstructionList.get(0).RuleName;
        long asyncId = ExtendService.Instance.ReportExcute(report);
        frames();
        HopeReportResponse reported = game.last(HopeReportResponse.class);
        assertEquals(asyncId, reported.AsyncId);
        assertEquals(hope.TraceId, reported.TraceId);
        assertEquals(report.RuleName, reported.RuleName);
    }

    @Test
    public void signOutNeedsASignedInAccount() {
        initialize();
        signIn(null);
        LeapClient.Instance.SignOut();
        frames();
        assertEquals(Arrays.asList("OnStateChangeProc Idle", "OnSignOutProc Success"), game.calls);
        // With the account gone, the second SignOut answers NeedSignIn as the third call, after
        // the first sign-out's two.
        LeapClient.Instance.SignOut();
        frames();
        assertEquals("OnSignOutProc NeedSignIn", game.calls.get(2));
    }

    @Test
    public void loginRetNamesTheAccountAndANewOneWakesTheGame() {
        initialize();
        signIn("player-a");
        LeapAccountInfo account = new LeapAccountInfo();
        // GetRecord fills the account at once, without a callback, from the login result signIn
        // set.
        assertEquals(LeapErrorCode.Success, ExtendService.Instance.GetRecord(account).ErrorCode);
        assertEquals("player-a", account.OpenId);

        LeapLoginRet same = new LeapLoginRet();
        same.OpenId = "player-a";
        // Setting the login result again with the same OpenId wakes nobody; only the switch to
        // player-b produces OnWakeupProc.
        LeapClient.Instance.SetLoginRet(same, "appid");
        LeapLoginRet other = new LeapLoginRet();
        other.OpenId = "player-b";
        LeapClient.Instance.SetLoginRet(other, "appid");
        frames();
        assertEquals(Arrays.asList("OnWakeupProc player-b"), game.calls);
    }

    @Test
    public void quitClearsStateAndPendingReplies() {
        initialize();
        signIn(null);
        ProfileService.Instance.LoadRemoteData();
        // Quit before the loop runs drops the queued LoadRemoteData reply and forgets both the
        // account and the initialization, so a later sign-in answers Uninitialized.
        LeapClient.Instance.Quit();
        frames();
        assertTrue(game.calls.isEmpty());
        assertEquals(LeapErrorCode.NeedSignIn, ExtendService.Instance.GetRecord(new LeapAccountInfo()).ErrorCode);
        LeapClient.Instance.SignIn(ChannelType.Guest);
        frames();
        assertEquals(Arrays.asList("OnSignInProc Uninitialized"), game.calls);
    }

    @Test
    public void remoteDataIsSavedAndLoadedPerAccount() {
        initialize();
        // Before sign-in the load answers NeedSignIn.
        ProfileService.Instance.LoadRemoteData();
        frames();
        assertEquals(Arrays.asList("OnLoadRemoteDataProc NeedSignIn"), game.calls);
        signIn(null);
        ProfileService.Instance.LoadRemoteData();
        // Null data is refused with -1 and queues no reply.
        assertEquals(-1, ProfileService.Instance.FlushRemoteData(null, 0));
        long flushId = ProfileService.Instance.FlushRemoteData(new byte[] {1, 2, 3, 4}, 64);
        // Async ids are consecutive, so this load gets flushId + 1; replies come in request order,
        // so the first load sees LoadNoData while this one sees the four flushed bytes.
        long loadId = ProfileService.Instance.LoadRemoteData();
        frames();
        assertEquals(Arrays.asList("OnLoadRemoteDataProc LoadNoData", "OnFlushRemoteDataProc Success",
                "OnLoadRemoteDataProc Success"), game.calls);
        LoadDataResponseInfo loaded = game.last(LoadDataResponseInfo.class);
        assertEquals(flushId + 1, loadId);
        assertEquals(loadId, loaded.AsyncId);
        assertArrayEquals(new byte[] {1, 2, 3, 4}, loaded.Data);
    }

    @Test
    public void userConfigIsStoredWithTheGameId() {
        initialize();
        signIn(null);
        // The get before any set answers kLpGetUserConfigResult_No_Data; the get after it returns
        // the stored text along with GameId 1001 from initialize.
        ProfileService.Instance.GetUserConfig();
        ProfileService.Instance.SetUserConfig("{\"volume\":3}");
        long asyncId = ProfileService.Instance.GetUserConfig();
        frames();
        assertEquals(Arrays.asList("OnGetUserConfigProc kLpGetUserConfigResult_No_Data", "OnSetUserConfigProc Success",
                "OnGetUserConfigProc Success"), game.calls);
        GetUserConfigResponseInfo config = game.last(GetUserConfigResponseInfo.class);
        assertEquals(asyncId, config.AsyncId);
        assertEquals(1001, config.GameId);
        assertEquals("{\"volume\":3}", config.Config);
    }

    /**
     * Pays one fixed order and runs the loop so its OnPayProc is recorded.
     */
    private void pay() {
        PayOrderInfo order = new PayOrderInfo();
        order.OfferId = "offer";
        order.GoodsId = "gem_pack_small";
        PayService.Instance.Pay(order);
        frames();
    }

    @Test
    public void payAnswersUnpaidAndDeliversOnlyOnSuccess() {
        initialize();
        signIn(null);
        // Before PayService.Initialize the pay answers Uninitialized; Initialize needs an OfferID,
        // and once it succeeds both Pay and Pay4Activation answer PayError while
        // ShadowPayService.Paid is false.
        pay();
        RegisterInfo register = new RegisterInfo();
        assertFalse(PayService.Instance.Initialize(register));
        register.OfferID = "offer";
        assertTrue(PayService.Instance.Initialize(register));
        pay();
        PayService.Instance.Pay4Activation(new Pay4ActivationInfo());
        frames();
        assertEquals(Arrays.asList("OnPayProc Uninitialized", "OnPayProc PayError", "OnPayProc PayError"), game.calls);
        assertEquals(0, ShadowPayService.Delivered);

        // With Paid set, Delivered only goes up when the game's OnPayProc returns true: 0 after
        // the refusing answer, 1 after the accepting one.
        ShadowPayService.Paid = true;
        game.delivers = false;
        pay();
        assertEquals(0, ShadowPayService.Delivered);
        game.delivers = true;
        pay();
        assertEquals(1, ShadowPayService.Delivered);
        // After Uninitialize a pay answers Uninitialized again.
        PayService.Instance.Uninitialize();
        pay();
        assertEquals("OnPayProc Uninitialized", game.calls.get(game.calls.size() - 1));
    }

    @Test
    public void checkSessionAnswersForTheOffer() {
        CheckSessionInfo info = new CheckSessionInfo();
        info.OfferId = "offer";
        // CheckSession(null) returns -1; with an OfferId it works without Initialize or sign-in
        // and echoes the OfferId in ResultMsg.
        assertEquals(-1, ExtendService.Instance.CheckSession(null));
        long asyncId = ExtendService.Instance.CheckSession(info);
        frames();
        CheckSessionResponse response = game.last(CheckSessionResponse.class);
        assertEquals(asyncId, response.AsyncId);
        assertEquals(LeapErrorCode.Success, response.Result.ErrorCode);
        assertEquals("offer", response.ResultMsg);
        assertTrue(response.ChapterActivationInfoList.isEmpty());
    }

    @Test
    public void propAndPackageItemsComeInSlices() {
        // GetPropItems(1, 2) is expected to answer Index 1 out of TotalCount 4, starting with
        // gem_pack_large and the free daily_gift; role 1001 has two package items and role 9999
        // none.
        PackageService.Instance.GetPropItems(1, 2);
        PackageService.Instance.GetPackageItems(1001, 0, 10);
        PackageService.Instance.GetPackageItems(9999, 0, 10);
        frames();
        // Positions 0 and 1 of replies are safe here because neither initialize nor signIn ran, so
        // these are the first callbacks of the test.
        GetPropItemsResponse props = (GetPropItemsResponse) game.replies.get(0);
        assertEquals(4, props.TotalCount);
        assertEquals(1, props.Index);
        assertEquals("gem_pack_large", props.Items.get(0).ProductID);
        assertEquals("daily_gift", props.Items.get(1).ProductID);
        assertTrue(props.Items.get(1).IsFree);
        GetPackageItemsResponse items = (GetPackageItemsResponse) game.replies.get(1);
        assertEquals(1001, items.RoleId);
        assertEquals(2, items.Items.size());
        assertEquals(2, items.Items.get(0).Count);
        assertEquals(0, game.last(GetPackageItemsResponse.class).Items.size());
    }
}
