/*
 * One entry of HopeResponse's instruction list, with a type, title, message, URL, modal flag,
 * data, ratio and rule name. WriteTo and ReadFrom visit the eight fields in the same order, so any
 * new field needs the same position in both.
 */
package com.tencent.gcloud.leap.extend;

import com.tencent.abase.apollobuffer.ApolloBufferBase;
import com.tencent.abase.apollobuffer.ApolloBufferReader;
import com.tencent.abase.apollobuffer.ApolloBufferWriter;

public class HopeInstruction extends ApolloBufferBase {

	public int Type;
	public String Title;
	public String Msg;
	public String Url;
	public int Modal;
	public String Data;
	public String Ratio;
	public String RuleName;

	@Override
	public void WriteTo(ApolloBufferWriter ar) {
		ar.Write(Type);
		ar.Write(Title);
		ar.Write(Msg);
		ar.Write(Url);
		ar.Write(Modal);
		ar.Write(Data);
		ar.Write(Ratio);
		ar.Write(RuleName);
	}

	@Override
	public void ReadFrom(ApolloBufferReader ar) {
		Type = ar.Read(Type);
		Title = ar.Read(Title);
		Msg = ar.Read(Msg);
		Url = ar.Read(Url);
		Modal = ar.Read(Modal);
		Data = ar.Read(Data);
		Ratio = ar.Read(Ratio);
		RuleName = ar.Read(RuleName);
	}
}
