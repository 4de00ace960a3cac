/*
 * Response to a remote-data load: an AsyncId, a LeapResult and the data bytes, serialized in that
 * order. WriteTo and ReadFrom must keep the same sequence or the fields shift.
 */
package com.tencent.gcloud.leap.profile;

import com.tencent.abase.apollobuffer.ApolloBufferBase;
import com.tencent.abase.apollobuffer.ApolloBufferReader;
import com.tencent.abase.apollobuffer.ApolloBufferWriter;
import com.tencent.gcloud.leap.common.LeapResult;

/**
 * @class   LoadDataResponseInfo
 * @brief   读取远程数据的响应数据
 */
public class LoadDataResponseInfo extends ApolloBufferBase {
	public long 			AsyncId;
	public LeapResult		Result;
	public byte[]			Data;

	/**
	 * Only Result is created up front; Data stays null until ReadFrom fills it or a caller sets
	 * it.
	 */
	public LoadDataResponseInfo() {
		Result = new LeapResult();
	}

	@Override
	public void WriteTo(ApolloBufferWriter oWriter) {
		oWriter.Write(AsyncId);
		oWriter.Write(Result);
		oWriter.Write(Data);
	}

	@Override
	public void ReadFrom(ApolloBufferReader ioReader) {
		AsyncId			= ioReader.Read(AsyncId);
		Result			= (LeapResult) ioReader.Read(Result);
		Data			= ioReader.Read(Data);
	}
}
