/*
 * A login result that can be written to and read from an ApolloBuffer stream. WriteTo and ReadFrom
 * handle the fields in the same fixed order, so a buffer written by one can be read back by the
 * other. LeapClientImpl.SetLoginRet serializes it this way before passing it to native code.
 */
package com.tencent.gcloud.leap.common;

import com.tencent.abase.apollobuffer.ApolloBufferBase;
import com.tencent.abase.apollobuffer.ApolloBufferReader;
import com.tencent.abase.apollobuffer.ApolloBufferWriter;

import java.util.Vector;

public class LeapLoginRet extends ApolloBufferBase 
{
    public int Flag;
    public String Desc;
    public int Platform;
    public String OpenId;
    public Vector<LeapLoginRetToken> Token = new Vector<LeapLoginRetToken>();
    public String UserId;
	public String Pf;
	public String PfKey;

    public void WriteTo(ApolloBufferWriter writer)
    {
        writer.Write(Flag);
        writer.Write(Desc);
        writer.Write(Platform);
        writer.Write(OpenId);
        writer.Write(Token);
        writer.Write(UserId);
        writer.Write(Pf);
        writer.Write(PfKey);
    }

    public void ReadFrom(ApolloBufferReader reader)
    {
        // The read order must match WriteTo field for field, or every later value is misread. Each
        // argument picks the reader overload by its type. Token is filled in place through the
        // existing vector rather than reassigned, so its initializer must not be removed.
        Flag = reader.Read(Flag);
        Desc = reader.Read(Desc);
        Platform = reader.Read(Platform);
        OpenId = reader.Read(OpenId);
        reader.Read(Token);
        UserId = reader.Read(UserId);
        Pf = reader.Read(Pf);
        PfKey = reader.Read(PfKey);
    }
}
