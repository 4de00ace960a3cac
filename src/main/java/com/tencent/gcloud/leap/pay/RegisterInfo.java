/*
 * Holds the setup values that PayService.Initialize encodes for native code; WriteTo and ReadFrom
 * keep the same order: offer id, environment, log switch.
 */
package com.tencent.gcloud.leap.pay;

import com.tencent.abase.apollobuffer.ApolloBufferBase;
import com.tencent.abase.apollobuffer.ApolloBufferReader;
import com.tencent.abase.apollobuffer.ApolloBufferWriter;

public class RegisterInfo extends ApolloBufferBase {
	public String OfferID 		= null;
	public String Environment	= null;
	public boolean EnableLog;
	
	@Override
	public void WriteTo(ApolloBufferWriter oWriter) {
		oWriter.Write(OfferID);
		oWriter.Write(Environment);
		oWriter.Write(EnableLog);
	}

	@Override
	public void ReadFrom(ApolloBufferReader ioReader) {
		OfferID 	= ioReader.Read(OfferID);
		Environment = ioReader.Read(Environment);
		EnableLog 	= ioReader.Read(EnableLog);
	}

}
