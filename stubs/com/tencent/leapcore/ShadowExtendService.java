// Stand-in for the native core "leap": the signed-in record, session check and rule reports.
package com.tencent.leapcore;

import com.tencent.gcloud.leap.common.LeapErrorCode;
import com.tencent.gcloud.leap.extend.CheckSessionInfo;
import com.tencent.gcloud.leap.extend.CheckSessionResponse;
import com.tencent.gcloud.leap.extend.ExtendService;
import com.tencent.gcloud.leap.extend.HopeReportResponse;
import com.tencent.gcloud.leap.extend.ReportExcuteInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.Arrays;

@Implements(ExtendService.class)
public class ShadowExtendService
{
    @RealObject
    private ExtendService real;

    /** Writes the signed-in account into outResultInfo and returns 0, or NeedSignIn's value. */
    @Implementation
    protected int nativeExtendGetRecord(byte[] outResultInfo)
    {
        synchronized (LeapCore.class)
        {
            if (LeapCore.account == null)
                return LeapErrorCode.NeedSignIn.Value();
            byte[] data = LeapCore.account.Encode();
            System.arraycopy(data, 0, outResultInfo, 0, Math.min(data.length, outResultInfo.length));
            return LeapErrorCode.Success.Value();
        }
    }

    /** Nothing is paid here, so no chapter is activated. */
    @Implementation
    protected long nativeCheckSession(byte[] request, int requestLen)
    {
        CheckSessionInfo info = new CheckSessionInfo();
        CheckSessionResponse response = new CheckSessionResponse();
        response.AsyncId = LeapCore.NextAsyncId();
        if (info.Decode(Arrays.copyOf(request, requestLen)))
            response.ResultMsg = info.OfferId;
        else
            response.Result.ErrorCode = LeapErrorCode.InvalidArgument;
        LeapCore.Reply(real, "OnCheckSessionProc", response);
        return response.AsyncId;
    }

    @Implementation
    protected long nativeReportExcute(byte[] request, int requestLen)
    {
        ReportExcuteInfo info = new ReportExcuteInfo();
        HopeReportResponse response = new HopeReportResponse();
        response.AsyncId = LeapCore.NextAsyncId();
        if (info.Decode(Arrays.copyOf(request, requestLen)))
        {
            response.TraceId = info.TraceId;
            response.RuleName = info.RuleName;
            response.HopeRet = 0;
        }
        else
            response.Result.ErrorCode = LeapErrorCode.InvalidArgument;
        LeapCore.Reply(real, "OnReportExcuteProc", response);
        return response.AsyncId;
    }
}
