/*
 * Request payload that ExtendService.CheckSession encodes and passes to native code as bytes; its
 * one field, OfferId, is the whole serialized content.
 */
package com.tencent.gcloud.leap.extend;

import com.tencent.abase.apollobuffer.ApolloBufferBase;
import com.tencent.abase.apollobuffer.ApolloBufferReader;
import com.tencent.abase.apollobuffer.ApolloBufferWriter;

public class CheckSessionInfo extends ApolloBufferBase {
	public String OfferId;

	@Override
	public void WriteTo(ApolloBufferWriter ar) {
		ar.Write(OfferId);
	}

	@Override
	public void ReadFrom(ApolloBufferReader ar) {
		OfferId = ar.Read(OfferId);
	}
}
