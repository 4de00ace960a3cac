/*
 * Decoded reply to a user-config request, delivered by ProfileService to its observers. Unlike
 * most replies here, Result comes first, followed by GameId, AsyncId and the Config string, and
 * ReadFrom must keep that order.
 */
package com.tencent.gcloud.leap.profile;

import com.tencent.abase.apollobuffer.ApolloBufferBase;
import com.tencent.abase.apollobuffer.ApolloBufferReader;
import com.tencent.abase.apollobuffer.ApolloBufferWriter;
import com.tencent.gcloud.leap.common.LeapResult;

/**
 * @class   GetUserConfigResponseInfo
 * @brief   获取玩家云存档配置的响应数据
 */
public class GetUserConfigResponseInfo extends ApolloBufferBase {
	public LeapResult 	Result;
	public long    		GameId;
	public long    		AsyncId;
	public String 		Config;
	
	/**
	 * Config starts empty rather than null, and Result starts as an empty LeapResult.
	 */
	public GetUserConfigResponseInfo() {
		Result = new LeapResult();
		Config = "";
	}
	
	@Override
	public void WriteTo(ApolloBufferWriter oWriter) {
		oWriter.Write(Result);
		oWriter.Write(GameId);
		oWriter.Write(AsyncId);
		oWriter.Write(Config);
	}

	@Override
	public void ReadFrom(ApolloBufferReader ioReader) {
		Result 		= (LeapResult) 	ioReader.Read(Result);
		GameId 		= 				ioReader.Read(GameId);
		AsyncId 	= 				ioReader.Read(AsyncId);
		Config 		= 				ioReader.Read(Config);
	}

}
