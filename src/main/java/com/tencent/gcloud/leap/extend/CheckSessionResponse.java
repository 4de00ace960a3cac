/*
 * Payload that ExtendService.OnCheckSessionProc decodes from bytes supplied by native code and
 * then hands to its observers. Fields are written and read in declaration order, ending with the
 * list of ChapterActivationInfo records.
 */
package com.tencent.gcloud.leap.extend;

import com.tencent.abase.apollobuffer.ApolloBufferBase;
import com.tencent.abase.apollobuffer.ApolloBufferReader;
import com.tencent.abase.apollobuffer.ApolloBufferWriter;
import com.tencent.gcloud.leap.common.LeapResult;

import java.util.ArrayList;
import java.util.List;

public class CheckSessionResponse extends ApolloBufferBase {

	public long AsyncId = 0;
	public LeapResult Result = new LeapResult();
	public String ResultMsg;
	public int BindDeviceFlag;
	public int FreeChapters;
	public List<ChapterActivationInfo> ChapterActivationInfoList = new ArrayList<ChapterActivationInfo>();

	@Override
	public void WriteTo(ApolloBufferWriter ar) {
		ar.Write(AsyncId);
		ar.Write(Result);
		ar.Write(ResultMsg);
		ar.Write(BindDeviceFlag);
		ar.Write(FreeChapters);
		ar.Write(ChapterActivationInfoList);
	}

	@Override
	public void ReadFrom(ApolloBufferReader ar) {
		AsyncId = ar.Read(AsyncId);
		Result = (LeapResult) ar.Read(Result);
		ResultMsg = ar.Read(ResultMsg);
		BindDeviceFlag = ar.Read(BindDeviceFlag);
		FreeChapters = ar.Read(FreeChapters);
		// Read is handed a list that already holds one ChapterActivationInfo, and the field is
		// then replaced by the list Read returns.
		ChapterActivationInfoList.add(new ChapterActivationInfo());
		ChapterActivationInfoList = (List<ChapterActivationInfo>) ar.Read(ChapterActivationInfoList);
	}
}
