/*
 * Payload that ExtendService.OnReportExcuteProc decodes from native bytes and passes to its
 * observers. It holds an async id, a LeapResult, a Hope return code and message, and the trace id
 * and rule name that ReportExcuteInfo also sends. Fields are read in the order they are written.
 */
package com.tencent.gcloud.leap.extend;

import com.tencent.abase.apollobuffer.ApolloBufferBase;
import com.tencent.abase.apollobuffer.ApolloBufferReader;
import com.tencent.abase.apollobuffer.ApolloBufferWriter;
import com.tencent.gcloud.leap.common.LeapResult;

public class HopeReportResponse extends ApolloBufferBase {

	public long AsyncId = 0;
	public LeapResult Result = new LeapResult();
	public int HopeRet;
	public String HopeMsg;
	public String TraceId;
	public String RuleName;

	@Override
	public void WriteTo(ApolloBufferWriter ar) {
		ar.Write(AsyncId);
		ar.Write(Result);
		ar.Write(HopeRet);
		ar.Write(HopeMsg);
		ar.Write(TraceId);
		ar.Write(RuleName);
	}

	@Override
	public void ReadFrom(ApolloBufferReader ar) {
		AsyncId = ar.Read(AsyncId);
		Result = (LeapResult) ar.Read(Result);
		HopeRet = ar.Read(HopeRet);
		HopeMsg = ar.Read(HopeMsg);
		TraceId = ar.Read(TraceId);
		RuleName = ar.Read(RuleName);
	}
}
