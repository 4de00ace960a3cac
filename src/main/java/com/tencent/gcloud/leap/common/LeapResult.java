package com.tencent.gcloud.leap.common;

import com.tencent.abase.apollobuffer.ApolloBufferBase;
import com.tencent.abase.apollobuffer.ApolloBufferReader;
import com.tencent.abase.apollobuffer.ApolloBufferWriter;

/**
 * The error code travels as its Value() and is read back with LeapErrorCode.valueOf(int).
 */
public class LeapResult extends ApolloBufferBase 
{
    public LeapErrorCode ErrorCode = LeapErrorCode.Success;

    public void WriteTo(ApolloBufferWriter writer)
    {
        writer.Write(ErrorCode.Value());
    }

    public void ReadFrom(ApolloBufferReader reader)
    {
        ErrorCode = LeapErrorCode.valueOf(reader.Read(0));
    }
}
