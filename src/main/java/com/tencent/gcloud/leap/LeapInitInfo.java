/*
 * Start-up data holding a game id and key. WriteTo and ReadFrom must keep the same field order,
 * GameId then GameKey, so that a buffer written by one is read back correctly by the other.
 */
package com.tencent.gcloud.leap;

import com.tencent.abase.apollobuffer.ApolloBufferBase;
import com.tencent.abase.apollobuffer.ApolloBufferReader;
import com.tencent.abase.apollobuffer.ApolloBufferWriter;

/**
 * What the native client needs to start, passed to Initialize.
 */
public class LeapInitInfo extends ApolloBufferBase
{
    public long GameId;
    public String GameKey;

    public void WriteTo(ApolloBufferWriter writer)
    {
        writer.Write(GameId);
        writer.Write(GameKey);
    }

    public void ReadFrom(ApolloBufferReader reader)
    {
        GameId = reader.Read(GameId);
        GameKey = reader.Read(GameKey);
    }
}
