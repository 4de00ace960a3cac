// Stand-in for the native core "leap": billing, which answers unpaid. Only tests set Paid.
package com.tencent.leapcore;

import com.tencent.gcloud.leap.common.LeapErrorCode;
import com.tencent.gcloud.leap.pay.PayResponseInfo;
import com.tencent.gcloud.leap.pay.PayService;
import com.tencent.gcloud.leap.pay.RegisterInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(PayService.class)
public class ShadowPayService
{
    /** Set by tests alone: payments then succeed. */
    public static boolean Paid = false;
    /** Deliveries confirmed through nativePaySetDelivered. */
    public static int Delivered = 0;

    @RealObject
    private PayService real;

    /** True when the RegisterInfo carries an OfferID. */
    @Implementation
    protected boolean nativePayInitialize(byte[] data, int len)
    {
        RegisterInfo info = new RegisterInfo();
        boolean ok = info.Decode(data) && info.OfferID != null && !info.OfferID.isEmpty();
        synchronized (LeapCore.class)
        {
            LeapCore.payRegistered = ok;
        }
        return ok;
    }

    @Implementation
    protected void nativePayPay(byte[] data, int len)
    {
        Answer();
    }

    @Implementation
    protected void nativePay4Activation(byte[] data, int len)
    {
        Answer();
    }

    private void Answer()
    {
        PayResponseInfo response = new PayResponseInfo();
        if (!LeapCore.payRegistered)
            response.Result.ErrorCode = LeapErrorCode.Uninitialized;
        else
            response.Result.ErrorCode = Paid ? LeapErrorCode.Success : LeapErrorCode.PayError;
        LeapCore.Reply(real, "OnPayProc", response);
    }

    @Implementation
    protected void nativePaySetDelivered()
    {
        Delivered++;
    }

    @Implementation
    protected void nativePayUninitialize()
    {
        synchronized (LeapCore.class)
        {
            LeapCore.payRegistered = false;
        }
    }
}
