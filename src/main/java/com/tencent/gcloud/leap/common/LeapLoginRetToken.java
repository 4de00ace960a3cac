/*
 * One token entry of a login result, carried in LeapLoginRet.Token. WriteTo and ReadFrom serialize
 * the type, description and expiration in that order. The static constants give the type numbers 0
 * through 5.
 */
package com.tencent.gcloud.leap.common;

import com.tencent.abase.apollobuffer.ApolloBufferBase;
import com.tencent.abase.apollobuffer.ApolloBufferReader;
import com.tencent.abase.apollobuffer.ApolloBufferWriter;

public class LeapLoginRetToken extends ApolloBufferBase 
{
    public static int kTokenNone = 0;
    public static int kTokenAccess = 1;
    public static int kTokenRefresh = 2;
    public static int kTokenPay = 3;
    public static int kTokenPf = 4;
    public static int kTokenPfKey = 5;

    public int Type;
    public String Desc;
    public long Expiration;

    public void WriteTo(ApolloBufferWriter writer)
    {
        writer.Write(Type);
        writer.Write(Desc);
        // Expiration is a long, so the long overloads of Write and Read are used; changing its
        // type changes the bytes written for it.
        writer.Write(Expiration);
    }

    public void ReadFrom(ApolloBufferReader reader)
    {
        Type = reader.Read(Type);
        Desc = reader.Read(Desc);
        Expiration = reader.Read(Expiration);
    }
}
