// Stand-in for the native core "leap": COSManager's callbacks, routed by task id to the profile
// request that started the transfer.
package com.tencent.leapcore;

import android.util.Log;

import com.tencent.gcloud.leap.common.LeapErrorCode;
import com.tencent.gcloud.leap.cos.COSManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(COSManager.class)
public class ShadowCOSManager
{
    @Implementation
    protected void nativeOnProgress(long l, int taskID, int progress, int total)
    {
        LeapCore.OnCosProgress(taskID, progress, total);
    }

    @Implementation
    protected void nativeOnSuccess(long l, int taskID)
    {
        LeapCore.OnCosEnd(taskID, LeapErrorCode.Success);
    }

    @Implementation
    protected void nativeOnFail(long l, int taskID, String errMsg)
    {
        Log.e("LeapCore", "COS task " + taskID + " failed: " + errMsg);
        LeapCore.OnCosEnd(taskID, LeapErrorCode.kLpSyncProfileFailed);
    }

    @Implementation
    protected void nativeOnStateChanged(long l, int taskID, int state)
    {
        LeapCore.OnCosStateChanged(taskID, state);
    }
}
