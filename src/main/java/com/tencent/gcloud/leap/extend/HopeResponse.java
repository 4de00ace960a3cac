/*
 * Payload that ExtendService.OnHopeInstructionProc decodes from native bytes and hands to its
 * observers. It carries an async id, a LeapResult, a Hope return code, message and trace id, then
 * a list of HopeInstruction entries. Fields are read in write order.
 */
package com.tencent.gcloud.leap.extend;

import com.tencent.abase.apollobuffer.ApolloBufferBase;
import com.tencent.abase.apollobuffer.ApolloBufferReader;
import com.tencent.abase.apollobuffer.ApolloBufferWriter;
import com.tencent.gcloud.leap.common.LeapResult;

import java.util.ArrayList;
import java.util.List;

public class HopeResponse extends ApolloBufferBase {

	public long AsyncId = 0;
	public LeapResult Result = new LeapResult();
	public int HopeRet;
	public String HopeMsg;
	public String TraceId;
	public List<HopeInstruction> HopeInstructionList = new ArrayList<HopeInstruction>();

	@Override
	public void WriteTo(ApolloBufferWriter ar) {
		ar.Write(AsyncId);
		ar.Write(Result);
		ar.Write(HopeRet);
		ar.Write(HopeMsg);
		ar.Write(TraceId);
		ar.Write(HopeInstructionList);
	}

	@Override
	public void ReadFrom(ApolloBufferReader ar) {
		AsyncId = ar.Read(AsyncId);
		Result = (LeapResult) ar.Read(Result);
		HopeRet = ar.Read(HopeRet);
		HopeMsg = ar.Read(HopeMsg);
		TraceId = ar.Read(TraceId);
		// Read is handed a list that already holds one HopeInstruction, and the field is then
		// replaced by the list Read returns.
		HopeInstructionList.add(new HopeInstruction());
		HopeInstructionList = (List<HopeInstruction>) ar.Read(HopeInstructionList);
	}
}
