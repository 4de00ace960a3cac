/*
 * Serializable record of a stage, chapter, product id, zone id and active flag, carried in
 * CheckSessionResponse's list. WriteTo and ReadFrom visit the five fields in the same order, so
 * any new field must go at the same position in both.
 */
package com.tencent.gcloud.leap.extend;

import com.tencent.abase.apollobuffer.ApolloBufferBase;
import com.tencent.abase.apollobuffer.ApolloBufferReader;
import com.tencent.abase.apollobuffer.ApolloBufferWriter;

public class ChapterActivationInfo extends ApolloBufferBase {

	public int Stage;
	public int Chapter;
	public String ProductId;
	public String ZoneId;
	public int ActiveFlag;

	@Override
	public void WriteTo(ApolloBufferWriter ar) {
		ar.Write(Stage);
		ar.Write(Chapter);
		ar.Write(ProductId);
		ar.Write(ZoneId);
		ar.Write(ActiveFlag);
	}

	@Override
	public void ReadFrom(ApolloBufferReader ar) {
		Stage = ar.Read(Stage);
		Chapter = ar.Read(Chapter);
		ProductId = ar.Read(ProductId);
		ZoneId = ar.Read(ZoneId);
		ActiveFlag = ar.Read(ActiveFlag);
	}
}
