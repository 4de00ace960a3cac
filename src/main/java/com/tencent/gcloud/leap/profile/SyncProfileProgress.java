/*
 * Progress report for a profile transfer: an id plus Complete and Target counts, read and written
 * in the same order; ProfileService decodes one per progress callback.
 */
package com.tencent.gcloud.leap.profile;

import com.tencent.abase.apollobuffer.ApolloBufferBase;
import com.tencent.abase.apollobuffer.ApolloBufferReader;
import com.tencent.abase.apollobuffer.ApolloBufferWriter;

/**
 * @class   SyncProfileProgress
 * @brief   云存档上传下载返回进度数据
 */
public class SyncProfileProgress extends ApolloBufferBase {
	/**
	 * All three fields start at 0 until ReadFrom runs.
	 */
	public long	AsyncId;
	public long	Complete;
	public long	Target;
	
	@Override
	public void WriteTo(ApolloBufferWriter oWriter) {
		oWriter.Write(AsyncId);
		oWriter.Write(Complete);
		oWriter.Write(Target);
	}

	@Override
	public void ReadFrom(ApolloBufferReader ioReader) {
		AsyncId		= ioReader.Read(AsyncId);
		Complete	= ioReader.Read(Complete);
		Target		= ioReader.Read(Target);
	}

}
