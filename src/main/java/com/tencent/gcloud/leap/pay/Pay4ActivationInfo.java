/*
 * Holds the four strings of an activation payment request; WriteTo and ReadFrom walk them in one
 * fixed order, which is the whole buffer layout, so the two lists must change together.
 */
package com.tencent.gcloud.leap.pay;

import com.tencent.abase.apollobuffer.ApolloBufferBase;
import com.tencent.abase.apollobuffer.ApolloBufferReader;
import com.tencent.abase.apollobuffer.ApolloBufferWriter;

public class Pay4ActivationInfo extends ApolloBufferBase {
	public String OfferId;
	/**
	 * Defaults to "1", as does SaveValue, unless the caller sets it.
	 */
	public String ZoneId = "1";
	public String ProductId;
	public String SaveValue = "1";
	
	@Override
	public void WriteTo(ApolloBufferWriter oWriter) {
		oWriter.Write(OfferId);
		oWriter.Write(ZoneId);
		oWriter.Write(ProductId);
		oWriter.Write(SaveValue);
	}

	@Override
	public void ReadFrom(ApolloBufferReader ioReader) {
		OfferId = ioReader.Read(OfferId);
		ZoneId = ioReader.Read(ZoneId);
		ProductId = ioReader.Read(ProductId);
		SaveValue = ioReader.Read(SaveValue);
	}

}
