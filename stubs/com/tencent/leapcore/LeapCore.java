// Stand-in for the native core "leap" and the game's servers behind it (sign-in, save data,
// profiles, billing, items): state in memory for the process, requests decoded from the bytes that
// the Java side sends, every reply queued and delivered on the next nativeUpdate by calling the
// service's On...Proc with the encoded reply. The shadows in this package implement the natives.
package com.tencent.leapcore;

import android.util.Log;

import com.tencent.abase.apollobuffer.ApolloBufferBase;
import com.tencent.cos.xml.transfer.TransferState;
import com.tencent.gcloud.leap.common.LeapAccountInfo;
import com.tencent.gcloud.leap.common.LeapErrorCode;
import com.tencent.gcloud.leap.common.LeapLoginRet;
import com.tencent.gcloud.leap.common.LeapResult;
import com.tencent.gcloud.leap.cos.COSManager;
import com.tencent.gcloud.leap.profile.DownloadProfileResponse;
import com.tencent.gcloud.leap.profile.ProfileInfo;
import com.tencent.gcloud.leap.profile.SyncProfileProgress;
import com.tencent.gcloud.leap.profile.UploadProfileResponse;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class LeapCore
{
    private static final String tag = "LeapCore";
    static final String BUCKET = "leap-profiles";
    private static final long COS_HANDLE = 1;

    private static final Queue<Runnable> replies = new ConcurrentLinkedQueue<>();
    private static long lastAsyncId = 0;

    static boolean initialized = false;
    static long gameId = 0;
    static LeapLoginRet login = null;
    static LeapAccountInfo account = null;
    static boolean payRegistered = false;
    static final Map<String, byte[]> savedData = new HashMap<>();
    static final Map<String, String> userConfigs = new HashMap<>();
    static final Map<String, TreeMap<Long, ProfileInfo>> profiles = new HashMap<>();

    private static boolean cosReady = false;
    private static final Map<Integer, Transfer> transfers = new HashMap<>();
    private static final Map<Long, Integer> taskByAsyncId = new HashMap<>();

    /** A profile upload or download, from the request to COSManager's last callback. */
    private static class Transfer
    {
        Object service;
        long asyncId;
        boolean upload;
        String openId;
        long index;
        String remotePath;
        String localPath;
    }

    static synchronized long NextAsyncId()
    {
        return ++lastAsyncId;
    }

    /** Queues service.proc(message encoded) for the next Update. */
    static void Reply(Object service, String proc, ApolloBufferBase message)
    {
        Queue(service, proc, new Class<?>[] { byte[].class }, message.Encode());
    }

    static void Queue(Object service, String proc, Class<?>[] types, Object... args)
    {
        replies.add(() -> {
            try
            {
                Method method = service.getClass().getDeclaredMethod(proc, types);
                method.setAccessible(true);
                method.invoke(service, args);
            }
            catch (ReflectiveOperationException e)
            {
                throw new IllegalStateException(e);
            }
        });
    }

    /** Delivers the replies queued before this call, on the caller's (main) thread. */
    static void Deliver()
    {
        for (int count = replies.size(); count > 0; count--)
            replies.poll().run();
    }

    static synchronized void Reset()
    {
        replies.clear();
        lastAsyncId = 0;
        initialized = false;
        gameId = 0;
        login = null;
        account = null;
        payRegistered = false;
        savedData.clear();
        userConfigs.clear();
        profiles.clear();
        cosReady = false;
        transfers.clear();
        taskByAsyncId.clear();
    }

    /** The signed-in account's OpenId, or null with NeedSignIn set in result. */
    static String OpenId(LeapResult result)
    {
        if (account == null)
        {
            result.ErrorCode = LeapErrorCode.NeedSignIn;
            return null;
        }
        return account.OpenId;
    }

    static synchronized TreeMap<Long, ProfileInfo> Profiles(String openId)
    {
        return profiles.computeIfAbsent(openId, k -> new TreeMap<>());
    }

    /**
     * Starts a COS transfer for service's request asyncId; false when COSManager can't create it.
     * A Java exception thrown by COSManager is what the native side sees as a failed call.
     */
    static synchronized boolean StartTransfer(Object service, long asyncId, boolean upload, String openId, long index,
                                              String remotePath, String localPath)
    {
        int taskId;
        try
        {
            if (!cosReady)
            {
                long now = System.currentTimeMillis() / 1000;
                COSManager.Instance.Init(COS_HANDLE);
                COSManager.Instance.UpdateToken("stand-in-secret-id", "stand-in-secret-key", "stand-in-token", now, now + 3600);
            }
            if (upload)
            {
                taskId = COSManager.Instance.Upload(BUCKET, remotePath, localPath);
            }
            else
            {
                File file = new File(localPath);
                taskId = COSManager.Instance.Download(BUCKET, remotePath, file.getParent(), file.getName());
            }
            cosReady = true;
        }
        catch (RuntimeException e)
        {
            Log.e(tag, "COS task not created: " + e);
            return false;
        }
        Transfer transfer = new Transfer();
        transfer.service = service;
        transfer.asyncId = asyncId;
        transfer.upload = upload;
        transfer.openId = openId;
        transfer.index = index;
        transfer.remotePath = remotePath;
        transfer.localPath = localPath;
        transfers.put(taskId, transfer);
        taskByAsyncId.put(asyncId, taskId);
        return true;
    }

    /** The COS task of a running transfer, or null. */
    static synchronized Integer TaskOf(long asyncId)
    {
        return taskByAsyncId.get(asyncId);
    }

    static synchronized void OnCosProgress(int taskId, int complete, int target)
    {
        Transfer transfer = transfers.get(taskId);
        if (transfer == null)
            return;
        SyncProfileProgress progress = new SyncProfileProgress();
        progress.AsyncId = transfer.asyncId;
        progress.Complete = complete;
        progress.Target = target;
        Reply(transfer.service, "OnSyncProfileProgress", progress);
    }

    static void OnCosStateChanged(int taskId, int state)
    {
        if (state == TransferState.CANCELED.ordinal())
            OnCosEnd(taskId, LeapErrorCode.UserCancel);
    }

    static synchronized void OnCosEnd(int taskId, LeapErrorCode code)
    {
        Transfer transfer = transfers.remove(taskId);
        if (transfer == null)
            return;
        taskByAsyncId.remove(transfer.asyncId);
        if (transfer.upload)
        {
            if (code == LeapErrorCode.Success)
            {
                ProfileInfo info = new ProfileInfo();
                info.Index = transfer.index;
                info.RemotePath = transfer.remotePath;
                info.LastModifiedTime = System.currentTimeMillis() / 1000;
                info.FileSize = new File(transfer.localPath).length();
                Profiles(transfer.openId).put(transfer.index, info);
            }
            UploadProfileResponse response = new UploadProfileResponse();
            response.AsyncId = transfer.asyncId;
            response.Result.ErrorCode = code;
            Reply(transfer.service, "OnUploadProfileProc", response);
        }
        else
        {
            DownloadProfileResponse response = new DownloadProfileResponse();
            response.AsyncId = transfer.asyncId;
            response.Result.ErrorCode = code;
            Reply(transfer.service, "OnDownloadProfileProc", response);
        }
    }
}
