/*
 * Decoded reply to a profile removal, passed by ProfileService to its observers: an id and a
 * LeapResult, written and read in that order.
 */
package com.tencent.gcloud.leap.profile;

import com.tencent.abase.apollobuffer.ApolloBufferBase;
import com.tencent.abase.apollobuffer.ApolloBufferReader;
import com.tencent.abase.apollobuffer.ApolloBufferWriter;
import com.tencent.gcloud.leap.common.LeapResult;

/**
 * @class   RemoveProfileResponse
 * @brief   删除远程云存档的响应数据
 */
public class RemoveProfileResponse extends ApolloBufferBase {
	public long 			AsyncId;
	public LeapResult 		Result;
	
	/**
	 * Result is created up front so that ReadFrom passes Read a non-null LeapResult and casts back
	 * what Read returns.
	 */
	public RemoveProfileResponse() {
		Result = new LeapResult();
	}
	
	@Override
	public void WriteTo(ApolloBufferWriter oWriter) {
		oWriter.Write(AsyncId);
		oWriter.Write(Result);
	}

	@Override
	public void ReadFrom(ApolloBufferReader ioReader) {
		AsyncId	= 	ioReader.Read(AsyncId);
		Result	= (LeapResult) ioReader.Read(Result);
	}
}
