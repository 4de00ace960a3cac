// Stand-in for the base library's binary codec: reads what ApolloBufferWriter writes. Each Read
// returns the next value of its argument's type; the argument itself only picks the overload.
package com.tencent.abase.apollobuffer;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class ApolloBufferReader
{
    private final DataInputStream in;

    public ApolloBufferReader(byte[] data)
    {
        in = new DataInputStream(new ByteArrayInputStream(data));
    }

    public int Read(int value)
    {
        try { return in.readInt(); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public long Read(long value)
    {
        try { return in.readLong(); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public boolean Read(boolean value)
    {
        try { return in.readBoolean(); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public String Read(String value)
    {
        byte[] bytes = Read((byte[]) null);
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    public byte[] Read(byte[] value)
    {
        try
        {
            int length = in.readInt();
            if (length < 0)
                return null;
            if (length > in.available())
                throw new IOException("length " + length + " past the end of the buffer");
            byte[] bytes = new byte[length];
            in.readFully(bytes);
            return bytes;
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Reads into value and returns it.
     */
    public ApolloBufferBase Read(ApolloBufferBase value)
    {
        value.ReadFrom(this);
        return value;
    }

    /**
     * The element class is taken from the list's first element, the placeholder that callers put
     * in; the list is then cleared and filled in place.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public List Read(List values)
    {
        int count = Read(0);
        Class<?> elementClass = values.isEmpty() ? null : values.get(0).getClass();
        values.clear();
        if (count > 0 && elementClass == null)
            throw new IllegalStateException("no element to take the list's class from");
        try
        {
            for (int i = 0; i < count; i++)
            {
                ApolloBufferBase element = (ApolloBufferBase) elementClass.getDeclaredConstructor().newInstance();
                values.add(Read(element));
            }
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalStateException(e);
        }
        return values;
    }
}
