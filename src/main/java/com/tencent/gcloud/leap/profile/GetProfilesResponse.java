/*
 * Decoded reply to a profile-list request, passed by ProfileService to each observer: an id, a
 * LeapResult and a list of ProfileInfo entries, in that order on both read and write.
 */
package com.tencent.gcloud.leap.profile;

import com.tencent.abase.apollobuffer.ApolloBufferBase;
import com.tencent.abase.apollobuffer.ApolloBufferReader;
import com.tencent.abase.apollobuffer.ApolloBufferWriter;
import com.tencent.gcloud.leap.common.LeapResult;

import java.util.ArrayList;
import java.util.List;

/**
 * @class   GetProfilesResponse
 * @brief   获取本地云存档列表的响应数据
 */
public class GetProfilesResponse extends ApolloBufferBase {
	public long				AsyncId;
	public LeapResult		Result;
	public List<ProfileInfo>Profiles;
	
	public GetProfilesResponse() {
		Result = new LeapResult();
		Profiles = new ArrayList<ProfileInfo>();
	}
	
	@Override
	public void WriteTo(ApolloBufferWriter oWriter) {
		oWriter.Write(AsyncId);
		oWriter.Write(Result);
		oWriter.Write(Profiles);
	}

	@Override
	public void ReadFrom(ApolloBufferReader ioReader) {
		AsyncId			= ioReader.Read(AsyncId);
		Result			= (LeapResult) ioReader.Read(Result);
        // The list holds one fresh ProfileInfo when it is passed to Read; the list that Read
        // returns then replaces Profiles.
        Profiles.add(new ProfileInfo());
		Profiles		= (List<ProfileInfo>) ioReader.Read(Profiles);
	}

}
