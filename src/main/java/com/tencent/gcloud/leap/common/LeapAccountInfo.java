/*
 * Account record serialized in the order OpenId, UserId, Platform. ReadFrom must read in the same
 * order that WriteTo writes, or each field receives another field's value; a new field must go at
 * the same position in both.
 */
package com.tencent.gcloud.leap.common;

import com.tencent.abase.apollobuffer.ApolloBufferBase;
import com.tencent.abase.apollobuffer.ApolloBufferReader;
import com.tencent.abase.apollobuffer.ApolloBufferWriter;

/**
 * The signed-in account that ExtendService.GetRecord decodes.
 */
public class LeapAccountInfo extends ApolloBufferBase 
{
    public String OpenId;
    public String UserId;
    public int Platform;

    public void WriteTo(ApolloBufferWriter writer)
    {
        writer.Write(OpenId);
        writer.Write(UserId);
        writer.Write(Platform);
    }

    public void ReadFrom(ApolloBufferReader reader)
    {
        OpenId = reader.Read(OpenId);
        UserId = reader.Read(UserId);
        Platform = reader.Read(Platform);
    }
}
