// Stand-in for the base library's binary codec: the base class of every data class.
package com.tencent.abase.apollobuffer;

public abstract class ApolloBufferBase
{
    public abstract void WriteTo(ApolloBufferWriter writer);

    public abstract void ReadFrom(ApolloBufferReader reader);

    /**
     * Returns null when WriteTo throws, for example on a null nested object.
     */
    public byte[] Encode()
    {
        try
        {
            ApolloBufferWriter writer = new ApolloBufferWriter();
            WriteTo(writer);
            return writer.GetBufferData();
        }
        catch (RuntimeException e)
        {
            return null;
        }
    }

    /**
     * False on any failure, such as a cut buffer. Bytes after the last field are ignored.
     */
    public boolean Decode(byte[] data)
    {
        try
        {
            ReadFrom(new ApolloBufferReader(data));
            return true;
        }
        catch (RuntimeException e)
        {
            return false;
        }
    }
}
