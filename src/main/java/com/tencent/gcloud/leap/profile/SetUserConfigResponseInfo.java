/*
 * Decoded reply to a user-config update, delivered by ProfileService to its observers. Like
 * GetUserConfigResponseInfo, it puts Result before GameId and AsyncId, and WriteTo and ReadFrom
 * must keep that order.
 */
package com.tencent.gcloud.leap.profile;

import com.tencent.abase.apollobuffer.ApolloBufferBase;
import com.tencent.abase.apollobuffer.ApolloBufferReader;
import com.tencent.abase.apollobuffer.ApolloBufferWriter;
import com.tencent.gcloud.leap.common.LeapResult;

/**
 * @class   SetUserConfigResponseInfo
 * @brief   设置玩家云存档配置的响应数据
 */
public class SetUserConfigResponseInfo extends ApolloBufferBase {
	public LeapResult	Result;
	public long 		GameId;
	public long 		AsyncId;
	
	/**
	 * Only Result needs creating; the two longs start at 0.
	 */
	public SetUserConfigResponseInfo() {
		Result = new LeapResult();
	}
	
	@Override
	public void WriteTo(ApolloBufferWriter oWriter) {
		oWriter.Write(Result);
		oWriter.Write(GameId);
		oWriter.Write(AsyncId);
	}

	@Override
	public void ReadFrom(ApolloBufferReader ioReader) {
		Result	= (LeapResult) 	ioReader.Read(Result);
		GameId	=				ioReader.Read(GameId);
		AsyncId	=				ioReader.Read(AsyncId);
	}

}
