/*
 * Wakeup login data serialized as Flag, Desc, Platform, OpenId. WriteTo and ReadFrom share this
 * order, so a new field has to be added at the same position in both methods or every later field
 * is read wrongly.
 */
package com.tencent.gcloud.leap.common;

import com.tencent.abase.apollobuffer.ApolloBufferBase;
import com.tencent.abase.apollobuffer.ApolloBufferReader;
import com.tencent.abase.apollobuffer.ApolloBufferWriter;

/**
 * The login that woke the game, as in LeapLoginRet.
 */
public class WakeupRet extends ApolloBufferBase 
{
    public int Flag;
    public String Desc;
    public int Platform;
    public String OpenId;

    public void WriteTo(ApolloBufferWriter writer)
    {
        writer.Write(Flag);
        writer.Write(Desc);
        writer.Write(Platform);
        writer.Write(OpenId);
    }

    public void ReadFrom(ApolloBufferReader reader)
    {
        Flag = reader.Read(Flag);
        Desc = reader.Read(Desc);
        Platform = reader.Read(Platform);
        OpenId = reader.Read(OpenId);
    }
}
