/*
 * Request payload that ExtendService.ReportExcute encodes for native code, holding a trace id and
 * a rule name. WriteTo and ReadFrom must keep these two fields in the same order.
 */
package com.tencent.gcloud.leap.extend;

import com.tencent.abase.apollobuffer.ApolloBufferBase;
import com.tencent.abase.apollobuffer.ApolloBufferReader;
import com.tencent.abase.apollobuffer.ApolloBufferWriter;

public class ReportExcuteInfo extends ApolloBufferBase {

	public String TraceId;
	public String RuleName;

	@Override
	public void WriteTo(ApolloBufferWriter ar) {
		ar.Write(TraceId);
		ar.Write(RuleName);
	}

	@Override
	public void ReadFrom(ApolloBufferReader ar) {
		TraceId = ar.Read(TraceId);
		RuleName = ar.Read(RuleName);
	}

}
