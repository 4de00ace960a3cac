/*
 * Payment result that holds only a LeapResult. That result is created with the field, so it is
 * never null when WriteTo runs or when ReadFrom passes it to Read and casts the value back.
 */
package com.tencent.gcloud.leap.pay;

import com.tencent.abase.apollobuffer.ApolloBufferBase;
import com.tencent.abase.apollobuffer.ApolloBufferReader;
import com.tencent.abase.apollobuffer.ApolloBufferWriter;
import com.tencent.gcloud.leap.common.LeapResult;

/**
 * @class   PayResponseInfo
 * @brief   支付结果
 */
public class PayResponseInfo extends ApolloBufferBase {
	public LeapResult Result = new LeapResult();

	@Override
	public void WriteTo(ApolloBufferWriter oWriter) {
		oWriter.Write(Result);
	}

	@Override
	public void ReadFrom(ApolloBufferReader ioReader) {
		Result = (LeapResult) ioReader.Read(Result);
	}
}
