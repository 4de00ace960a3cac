/*
 * Implements five observer interfaces and turns each callback into a line of text, the method name
 * plus usually the result's error code, kept in calls next to the reply object in replies. Tests
 * compare calls against expected sequences and fetch typed replies with last. join and leave
 * register with and unregister from four services; the pay observer is set separately. The
 * delivers and leaves flags let a test choose what OnPayProc returns and whether the recorder
 * unsubscribes itself from inside a callback.
 */
package com.tencent.gcloud.leap;

import com.tencent.gcloud.leap.common.LeapResult;
import com.tencent.gcloud.leap.common.SigningState;
import com.tencent.gcloud.leap.common.WakeupRet;
import com.tencent.gcloud.leap.extend.CheckSessionResponse;
import com.tencent.gcloud.leap.extend.ExtendService;
import com.tencent.gcloud.leap.extend.HopeReportResponse;
import com.tencent.gcloud.leap.extend.HopeResponse;
import com.tencent.gcloud.leap.extend.IExtendServiceObserver;
import com.tencent.gcloud.leap.pay.IPayServiceObserver;
import com.tencent.gcloud.leap.pay.PayResponseInfo;
import com.tencent.gcloud.leap.profile.DownloadProfileResponse;
import com.tencent.gcloud.leap.profile.FlushDataResponseInfo;
import com.tencent.gcloud.leap.profile.GetProfilesResponse;
import com.tencent.gcloud.leap.profile.GetUserConfigResponseInfo;
import com.tencent.gcloud.leap.profile.IProfileServiceObserver;
import com.tencent.gcloud.leap.profile.LoadDataResponseInfo;
import com.tencent.gcloud.leap.profile.ProfileService;
import com.tencent.gcloud.leap.profile.RemoveProfileResponse;
import com.tencent.gcloud.leap.profile.SetUserConfigResponseInfo;
import com.tencent.gcloud.leap.profile.SyncProfileProgress;
import com.tencent.gcloud.leap.profile.UploadProfileResponse;
import com.tencent.gcloud.leap.props.GetPackageItemsResponse;
import com.tencent.gcloud.leap.props.GetPropItemsResponse;
import com.tencent.gcloud.leap.props.IPackageServiceObserver;
import com.tencent.gcloud.leap.props.PackageService;

import java.util.ArrayList;
import java.util.List;

/** Plays the game's part in tests: records every callback in arrival order. */
public class GameRecorder implements ILeapClientObserver, IProfileServiceObserver, IPayServiceObserver,
        IExtendServiceObserver, IPackageServiceObserver {
    /**
     * record appends to both lists together, but tests clear only calls, so replies keeps older
     * entries and last can still find a reply from before the clear.
     */
    public final List<String> calls = new ArrayList<>();
    public final List<Object> replies = new ArrayList<>();
    /** What OnPayProc answers: whether the game delivered the goods. */
    public boolean delivers = true;
    /** Whether the recorder stops observing in its callbacks, as a game may. */
    public boolean leaves = false;

    /**
     * Records before leaving, so a recorder that leaves still keeps the callback that made it
     * leave.
     */
    private void record(String call, Object reply) {
        calls.add(call);
        replies.add(reply);
        if (leaves)
            leave();
    }

    /** Observes every service but pay, which keeps a single observer. */
    public void join() {
        LeapClient.Instance.AddObserver(this);
        ProfileService.Instance.AddObserver(this);
        ExtendService.Instance.AddObserver(this);
        PackageService.Instance.AddObserver(this);
    }

    public void leave() {
        LeapClient.Instance.RemoveObserver(this);
        ProfileService.Instance.RemoveObserver(this);
        ExtendService.Instance.RemoveObserver(this);
        PackageService.Instance.RemoveObserver(this);
    }

    /** The last reply of that type, or null. */
    public <T> T last(Class<T> type) {
        for (int i = replies.size() - 1; i >= 0; i--)
            if (type.isInstance(replies.get(i)))
                return type.cast(replies.get(i));
        return null;
    }

    /**
     * Each callback records its name followed by the ErrorCode, the SigningState or the OpenId it
     * carries; OnSyncProfileProgress records only its name, which is why tests count it by exact
     * match.
     */
    public void OnSignInProc(LeapResult result) { record("OnSignInProc " + result.ErrorCode, result); }
    public void OnSignOutProc(LeapResult result) { record("OnSignOutProc " + result.ErrorCode, result); }
    public void OnStateChangeProc(SigningState state, LeapResult result) { record("OnStateChangeProc " + state, result); }
    public void OnWakeupProc(WakeupRet ret) { record("OnWakeupProc " + ret.OpenId, ret); }
    public void OnFlushRemoteDataProc(FlushDataResponseInfo info) { record("OnFlushRemoteDataProc " + info.Result.ErrorCode, info); }
    public void OnLoadRemoteDataProc(LoadDataResponseInfo info) { record("OnLoadRemoteDataProc " + info.Result.ErrorCode, info); }
    public void OnGetProfilesProc(GetProfilesResponse response) { record("OnGetProfilesProc " + response.Result.ErrorCode, response); }
    public void OnRemoveProfileProc(RemoveProfileResponse response) { record("OnRemoveProfileProc " + response.Result.ErrorCode, response); }
    public void OnUploadProfileProc(UploadProfileResponse response) { record("OnUploadProfileProc " + response.Result.ErrorCode, response); }
    public void OnDownloadProfileProc(DownloadProfileResponse response) { record("OnDownloadProfileProc " + response.Result.ErrorCode, response); }
    public void OnSyncProfileProgress(SyncProfileProgress progress) { record("OnSyncProfileProgress", progress); }
    public void OnGetUserConfigProc(GetUserConfigResponseInfo info) { record("OnGetUserConfigProc " + info.Result.ErrorCode, info); }
    public void OnSetUserConfigProc(SetUserConfigResponseInfo info) { record("OnSetUserConfigProc " + info.Result.ErrorCode, info); }
    /**
     * The returned delivers tells the pay service whether the game handed over the goods; the pay
     * test flips it to check that delivery is counted only on true.
     */
    public boolean OnPayProc(PayResponseInfo response) { record("OnPayProc " + response.Result.ErrorCode, response); return delivers; }
    public void OnCheckSessionProc(CheckSessionResponse response) { record("OnCheckSessionProc " + response.Result.ErrorCode, response); }
    public void OnHopeInstructionProc(HopeResponse response) { record("OnHopeInstructionProc " + response.Result.ErrorCode, response); }
    public void OnReportExcuteProc(HopeReportResponse response) { record("OnReportExcuteProc " + response.Result.ErrorCode, response); }
    public void OnGetPropItemsProc(GetPropItemsResponse response) { record("OnGetPropItemsProc " + response.Result.ErrorCode, response); }
    public void OnGetPackageItemsProc(GetPackageItemsResponse response) { record("OnGetPackageItemsProc " + response.Result.ErrorCode, response); }
}
