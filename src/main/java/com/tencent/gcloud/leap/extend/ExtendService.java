/*
 * Sends three kinds of request from Java to native code and passes native callbacks on to
 * registered observers. GetRecord fills a buffer natively and decodes it into the caller's
 * LeapAccountInfo. CheckSession and ReportExcute encode their requests into bytes for native
 * methods. The three On...Proc callbacks each decode their payload type and call every observer in
 * the shared _observers set of the single Instance.
 */
package com.tencent.gcloud.leap.extend;

import android.util.Log;

import com.tencent.gcloud.leap.common.LeapAccountInfo;
import com.tencent.gcloud.leap.common.LeapErrorCode;
import com.tencent.gcloud.leap.common.LeapResult;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class ExtendService implements IExtendService {

	/**
	 * Copy-on-write set: the callbacks iterate over a snapshot, so adding or removing observers
	 * during a dispatch does not affect the loop already running.
	 */
	private Set<IExtendServiceObserver> _observers;

	private ExtendService() {
		_observers = new CopyOnWriteArraySet<IExtendServiceObserver>();
	}

	/**
	 * The constructor is private and only this field calls it, so all observers register on this
	 * one object.
	 */
	public static ExtendService Instance = new ExtendService();

	public void AddObserver(IExtendServiceObserver observer) {
		synchronized (_observers) {
			_observers.add(observer);
		}
	}

	public void RemoveObserver(IExtendServiceObserver observer) {
		synchronized (_observers) {
			_observers.remove(observer);
		}
	}

	@Override
	public LeapResult GetRecord(LeapAccountInfo outResultInfo) {
		int resultCode = 0;
		LeapResult result = new LeapResult();
		// A null target returns InvalidArgument without any native call.
		if (outResultInfo == null) {
			result.ErrorCode = LeapErrorCode.InvalidArgument;
		} else {
			byte[] data = new byte[4096];
			resultCode = nativeExtendGetRecord(data);
			result.ErrorCode = LeapErrorCode.valueOf(resultCode);
			// data is always 4096 bytes here, so Decode always runs. A failed decode replaces
			// whatever code native returned with InnerError.
			if (data.length > 0) {
				if(!outResultInfo.Decode(data)) {
					result.ErrorCode = LeapErrorCode.InnerError;
				}
			}
		}
		return result;
	}

	@Override
	public long CheckSession(CheckSessionInfo request) {
		// Returns -1 for a null request, a null encoding or any exception. Otherwise it returns
		// whatever nativeCheckSession returns.
		try {
			if (null == request) {
				Log.w("ExtendService", "CheckSession null == request");
				return -1;
			}
			byte [] buffer = request.Encode();
			if (null != buffer) {
				return nativeCheckSession(buffer, buffer.length);
			}
			Log.w("ExtendService", "CheckSession null == buffer");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return -1;
	}
	
	@Override
	public long ReportExcute(ReportExcuteInfo request) {
		// Same -1 rules as CheckSession.
		try {
			if (null == request) {
				Log.w("ExtendService", "ReportExcute null == request");
				return -1;
			}
			byte [] buffer = request.Encode();
			if (null != buffer) {
				return nativeReportExcute(buffer, buffer.length);
			}
			Log.w("ExtendService", "ReportExcute null == buffer");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return -1;
	}
	
	private native int nativeExtendGetRecord(byte[] outResultInfo);

	private native long nativeCheckSession(byte[] request, int requestLen);
	
	private native long nativeReportExcute(byte[] request, int requestLen);
	
	// 用于native回调
	void OnCheckSessionProc(byte[] data) {
		// Null data or a failed decode is only logged. Otherwise each non-null observer receives
		// the same response object.
		Log.i("ExtendService", "OnCheckSessionProc");
		if (null != data) {
			CheckSessionResponse response = new CheckSessionResponse();
			if (response.Decode(data)) {
				for (IExtendServiceObserver observer : _observers) {
					if (null != observer) {
						observer.OnCheckSessionProc(response);
					}
				}
			} else {
				Log.e("ExtendService", "OnCheckSessionProc Decode Error");
			}
		} else {
			Log.e("ExtendService", "OnCheckSessionProc data is null");
		}
	}
	
	void OnHopeInstructionProc(byte[] data) {
		// Same handling as OnCheckSessionProc, but decodes a HopeResponse.
		Log.i("ExtendService", "OnHopeInstructionProc");
		if (null != data) {
			HopeResponse response = new HopeResponse();
			if (response.Decode(data)) {
				for (IExtendServiceObserver observer : _observers) {
					if (null != observer) {
						observer.OnHopeInstructionProc(response);
					}
				}
			} else {
				Log.e("ExtendService", "OnHopeInstructionProc Decode Error");
			}
		} else {
			Log.e("ExtendService", "OnHopeInstructionProc data is null");
		}
	}
	
	void OnReportExcuteProc(byte[] data) {
		// Same handling as OnCheckSessionProc, but decodes a HopeReportResponse.
		Log.i("ExtendService", "OnReportExcuteProc");
		if (null != data) {
			HopeReportResponse response = new HopeReportResponse();
			if (response.Decode(data)) {
				for (IExtendServiceObserver observer : _observers) {
					if (null != observer) {
						observer.OnReportExcuteProc(response);
					}
				}
			} else {
				Log.e("ExtendService", "OnReportExcuteProc Decode Error");
			}
		} else {
			Log.e("ExtendService", "OnReportExcuteProc data is null");
		}
	}
}
