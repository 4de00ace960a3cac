/*
 * Bridges Java purchase calls to native code: request objects are encoded to byte buffers and
 * passed along with their lengths. Results arrive as bytes in OnPayProc, which decodes them into a
 * PayResponseInfo and hands it to the registered observer. A purchase is marked delivered natively
 * only when the result reports success and that observer returns true.
 */
package com.tencent.gcloud.leap.pay;

import android.util.Log;

import com.tencent.gcloud.leap.common.LeapErrorCode;

import java.util.ArrayList;
import java.util.List;

public class PayService implements IPayService {
    public static  PayService Instance 		= new PayService();
    private final String tag 	  			= "PayService";

	/**
	 * Replaces any earlier observer, so the list never holds more than one entry.
	 */
	public 	 void SetObserver(IPayServiceObserver observer) {
		synchronized (_observers) {
			_observers.clear();
			_observers.add(observer);
		}

	}
    /**
     * Returns false without calling native code when the info is null or encodes to null.
     */
    public  boolean Initialize(RegisterInfo ri) {
    	boolean ret = false;
		if (ri == null)
			return ret;

		byte[] data = ri.Encode();
		if (data == null)
			return ret;

		ret = nativePayInitialize(data, data.length);

		return ret;
    }

    public void Pay(PayOrderInfo poi) {
		if (poi == null)
			return;

		byte[] data = poi.Encode();
		if (data == null)
			return;

		nativePayPay(data, data.length);

		return;
    }

	public void Uninitialize() {
		nativePayUninitialize();

		return;
    }

    /**
     * Unlike Pay, this logs null input and catches any exception from encoding or the native call,
     * printing its stack trace instead of throwing.
     */
    public void Pay4Activation(Pay4ActivationInfo ioRequest) {
    	try {
    		if (null == ioRequest) {
    			Log.w(tag, "pay4ActivationInfo null == request");
    			return;
    		}
    		
    		byte[] oBuffer = ioRequest.Encode();
    		if (null == oBuffer) {
    			Log.w(tag, "pay4ActivationInfo null == buffer");
    			return;
    		}
    		
    		nativePay4Activation(oBuffer, oBuffer.length);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
		return;
	}

    ///////////////////////////////////////////////////////////////////////////////
    private native boolean nativePayInitialize(byte[] data, int len);
    private native void nativePayPay(byte[] data, int len);
    private native void nativePayUninitialize();
    private native void nativePay4Activation(byte[] data, int len);
    private native void nativePaySetDelivered(); //支付发货需要业务逻辑去做处理

    ///////////////////////////////////////////////////////////////////////////////
    private PayService(){}
    private List<IPayServiceObserver>  _observers  = new ArrayList<>();
    /**
     * Takes the observer under the lock but calls it outside the lock, so SetObserver can run
     * while a result is being handled.
     */
    void OnPayProc(byte[] data) {
		IPayServiceObserver observer;
		synchronized (_observers) {
			if (_observers == null || _observers.size() == 0)
				return;

			Log.i(tag, "OnPayProc");

			observer = _observers.get(0);
		}

		if (data == null) {
			Log.e(tag, "OnPayProc data is null");
			return;
		}

		PayResponseInfo ppri = new PayResponseInfo();
		if (!ppri.Decode(data)) {
			Log.e(tag, "OnPayProc Decode Error");
			return;
		}

		//回调是否真的有发货
		boolean isDelivered = observer.OnPayProc(ppri);
		if (ppri.Result != null && LeapErrorCode.Success == ppri.Result.ErrorCode && true == isDelivered) {
			//发货逻辑
			nativePaySetDelivered();
		}
		return;
    }
}
