// Stand-in for the native core "leap": remote save data, cloud profiles moved through COSManager,
// and the user config, each kept per signed-in account.
package com.tencent.leapcore;

import com.tencent.abase.TX;
import com.tencent.cos.xml.CosXmlService;
import com.tencent.gcloud.leap.common.LeapErrorCode;
import com.tencent.gcloud.leap.cos.COSManager;
import com.tencent.gcloud.leap.profile.DownloadProfileResponse;
import com.tencent.gcloud.leap.profile.FlushDataResponseInfo;
import com.tencent.gcloud.leap.profile.GetProfilesResponse;
import com.tencent.gcloud.leap.profile.GetUserConfigResponseInfo;
import com.tencent.gcloud.leap.profile.LoadDataResponseInfo;
import com.tencent.gcloud.leap.profile.ProfileInfo;
import com.tencent.gcloud.leap.profile.ProfileService;
import com.tencent.gcloud.leap.profile.RemoveProfileResponse;
import com.tencent.gcloud.leap.profile.SetUserConfigResponseInfo;
import com.tencent.gcloud.leap.profile.UploadProfileResponse;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.Arrays;
import java.util.function.IntConsumer;

@Implements(ProfileService.class)
public class ShadowProfileService
{
    @RealObject
    private ProfileService real;

    @Implementation
    protected long nativeProfileSave(byte[] data, int len)
    {
        synchronized (LeapCore.class)
        {
            FlushDataResponseInfo response = new FlushDataResponseInfo();
            response.AsyncId = LeapCore.NextAsyncId();
            String openId = LeapCore.OpenId(response.Result);
            if (openId != null)
                LeapCore.savedData.put(openId, Arrays.copyOf(data, len));
            LeapCore.Reply(real, "OnFlushRemoteDataProc", response);
            return response.AsyncId;
        }
    }

    @Implementation
    protected long nativeProfileLoad()
    {
        synchronized (LeapCore.class)
        {
            LoadDataResponseInfo response = new LoadDataResponseInfo();
            response.AsyncId = LeapCore.NextAsyncId();
            String openId = LeapCore.OpenId(response.Result);
            if (openId != null)
            {
                response.Data = LeapCore.savedData.get(openId);
                if (response.Data == null)
                    response.Result.ErrorCode = LeapErrorCode.LoadNoData;
            }
            LeapCore.Reply(real, "OnLoadRemoteDataProc", response);
            return response.AsyncId;
        }
    }

    @Implementation
    protected long nativeGetProfiles()
    {
        synchronized (LeapCore.class)
        {
            GetProfilesResponse response = new GetProfilesResponse();
            response.AsyncId = LeapCore.NextAsyncId();
            String openId = LeapCore.OpenId(response.Result);
            if (openId != null)
                response.Profiles.addAll(LeapCore.Profiles(openId).values());
            LeapCore.Reply(real, "OnGetProfilesProc", response);
            return response.AsyncId;
        }
    }

    /** Drops the record and the stored object. */
    @Implementation
    protected long nativeRemoveProfile(long index)
    {
        synchronized (LeapCore.class)
        {
            RemoveProfileResponse response = new RemoveProfileResponse();
            response.AsyncId = LeapCore.NextAsyncId();
            String openId = LeapCore.OpenId(response.Result);
            if (openId != null)
            {
                ProfileInfo info = LeapCore.Profiles(openId).remove(index);
                if (info == null)
                    response.Result.ErrorCode = LeapErrorCode.kLpProfileIndexNotExists;
                else
                    CosXmlService.objectFile(TX.Instance.AppContext, LeapCore.BUCKET, info.RemotePath).delete();
            }
            LeapCore.Reply(real, "OnRemoveProfileProc", response);
            return response.AsyncId;
        }
    }

    /** Uploads to "openid/index"; the reply comes when the transfer ends. */
    @Implementation
    protected long nativeUploadProfile(long index, String localPath)
    {
        synchronized (LeapCore.class)
        {
            UploadProfileResponse response = new UploadProfileResponse();
            response.AsyncId = LeapCore.NextAsyncId();
            String openId = LeapCore.OpenId(response.Result);
            if (openId != null)
            {
                if (LeapCore.StartTransfer(real, response.AsyncId, true, openId, index, openId + "/" + index, localPath))
                    return response.AsyncId;
                response.Result.ErrorCode = LeapErrorCode.kLpCreateCOSTaskFailed;
            }
            LeapCore.Reply(real, "OnUploadProfileProc", response);
            return response.AsyncId;
        }
    }

    /** Downloads into localPath's folder, under its file name. */
    @Implementation
    protected long nativeDownloadProfile(long index, String localPath)
    {
        synchronized (LeapCore.class)
        {
            DownloadProfileResponse response = new DownloadProfileResponse();
            response.AsyncId = LeapCore.NextAsyncId();
            String openId = LeapCore.OpenId(response.Result);
            if (openId != null)
            {
                ProfileInfo info = LeapCore.Profiles(openId).get(index);
                if (info == null)
                    response.Result.ErrorCode = LeapErrorCode.kLpProfileIndexNotExists;
                else if (LeapCore.StartTransfer(real, response.AsyncId, false, openId, index, info.RemotePath, localPath))
                    return response.AsyncId;
                else
                    response.Result.ErrorCode = LeapErrorCode.kLpCreateCOSTaskFailed;
            }
            LeapCore.Reply(real, "OnDownloadProfileProc", response);
            return response.AsyncId;
        }
    }

    @Implementation
    protected long nativeGetUserConfig()
    {
        synchronized (LeapCore.class)
        {
            GetUserConfigResponseInfo response = new GetUserConfigResponseInfo();
            response.AsyncId = LeapCore.NextAsyncId();
            response.GameId = LeapCore.gameId;
            String openId = LeapCore.OpenId(response.Result);
            if (openId != null)
            {
                String config = LeapCore.userConfigs.get(openId);
                if (config == null)
                    response.Result.ErrorCode = LeapErrorCode.kLpGetUserConfigResult_No_Data;
                else
                    response.Config = config;
            }
            LeapCore.Reply(real, "OnGetUserConfigProc", response);
            return response.AsyncId;
        }
    }

    @Implementation
    protected long nativeSetUserConfig(String config)
    {
        synchronized (LeapCore.class)
        {
            SetUserConfigResponseInfo response = new SetUserConfigResponseInfo();
            response.AsyncId = LeapCore.NextAsyncId();
            response.GameId = LeapCore.gameId;
            String openId = LeapCore.OpenId(response.Result);
            if (openId != null)
                LeapCore.userConfigs.put(openId, config);
            LeapCore.Reply(real, "OnSetUserConfigProc", response);
            return response.AsyncId;
        }
    }

    /** Applies action to the COS task of a running transfer; false for an id with none. */
    private static boolean OnTask(long asyncID, IntConsumer action)
    {
        Integer taskId = LeapCore.TaskOf(asyncID);
        if (taskId != null)
            action.accept(taskId);
        return taskId != null;
    }

    @Implementation
    protected boolean nativeCancelTask(long asyncID)
    {
        return OnTask(asyncID, COSManager.Instance::CancelTask);
    }

    @Implementation
    protected boolean nativePauseTask(long asyncID)
    {
        return OnTask(asyncID, COSManager.Instance::PauseTask);
    }

    @Implementation
    protected boolean nativeResumeTask(long asyncID)
    {
        return OnTask(asyncID, COSManager.Instance::ResumeTask);
    }
}
