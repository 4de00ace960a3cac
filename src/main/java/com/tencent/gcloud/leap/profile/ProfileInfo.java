/*
 * Describes one saved profile (index, remote path, modification time and size) as carried in
 * GetProfilesResponse, written and read field by field in the same order.
 */
package com.tencent.gcloud.leap.profile;

import com.tencent.abase.apollobuffer.ApolloBufferBase;
import com.tencent.abase.apollobuffer.ApolloBufferReader;
import com.tencent.abase.apollobuffer.ApolloBufferWriter;

/**
 * @class   ProfileInfo
 * @brief   云存档信息
 */
public class ProfileInfo extends ApolloBufferBase {
	public long	 				Index;
	public String 				RemotePath;
	public long					LastModifiedTime;
	public long					FileSize;
	
	/**
	 * Any reordering here must be mirrored in ReadFrom.
	 */
	@Override
	public void WriteTo(ApolloBufferWriter oWriter) {
		oWriter.Write(Index);
		oWriter.Write(RemotePath);
		oWriter.Write(LastModifiedTime);
		oWriter.Write(FileSize);
	}

	@Override
	public void ReadFrom(ApolloBufferReader ioReader) {
		Index			= ioReader.Read(Index);
		RemotePath		= ioReader.Read(RemotePath);
		LastModifiedTime= ioReader.Read(LastModifiedTime);
		FileSize		= ioReader.Read(FileSize);
	}
}
