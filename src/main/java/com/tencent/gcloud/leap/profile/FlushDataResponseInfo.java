/*
 * Response to a remote-data save, pairing an AsyncId with a LeapResult. Both are written and read
 * in the same order, AsyncId first, so WriteTo and ReadFrom must change together.
 */
package com.tencent.gcloud.leap.profile;

import com.tencent.abase.apollobuffer.ApolloBufferBase;
import com.tencent.abase.apollobuffer.ApolloBufferReader;
import com.tencent.abase.apollobuffer.ApolloBufferWriter;
import com.tencent.gcloud.leap.common.LeapResult;

/**
 * @class   FlushDataResponseInfo
 * @brief   保存远程数据的响应数据
 */
public class FlushDataResponseInfo extends ApolloBufferBase {
	public long 			AsyncId;
	public LeapResult		Result;

	/**
	 * Result is created here so it is never null when WriteTo writes it or when ReadFrom hands it
	 * to Read.
	 */
	public FlushDataResponseInfo() {
		Result = new LeapResult();
	}

	@Override
	public void WriteTo(ApolloBufferWriter oWriter) {
		oWriter.Write(AsyncId);
		oWriter.Write(Result);
	}

	@Override
	public void ReadFrom(ApolloBufferReader ioReader) {
		AsyncId			= ioReader.Read(AsyncId);
		Result			= (LeapResult) ioReader.Read(Result);
	}
}
