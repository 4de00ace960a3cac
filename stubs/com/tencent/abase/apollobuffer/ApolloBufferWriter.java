// Stand-in for the base library's binary codec: big-endian numbers, strings and byte arrays as a
// length (-1 for null) and their bytes, lists as a count and their elements.
package com.tencent.abase.apollobuffer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class ApolloBufferWriter
{
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(buffer);

    public void Write(int value)
    {
        try { out.writeInt(value); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public void Write(long value)
    {
        try { out.writeLong(value); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public void Write(boolean value)
    {
        try { out.writeBoolean(value); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public void Write(String value)
    {
        Write(value == null ? null : value.getBytes(StandardCharsets.UTF_8));
    }

    public void Write(byte[] value)
    {
        try
        {
            out.writeInt(value == null ? -1 : value.length);
            if (value != null)
                out.write(value);
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    public void Write(ApolloBufferBase value)
    {
        value.WriteTo(this);
    }

    public void Write(List<? extends ApolloBufferBase> values)
    {
        Write(values.size());
        for (ApolloBufferBase value : values)
            Write(value);
    }

    public byte[] GetBufferData()
    {
        return buffer.toByteArray();
    }
}
