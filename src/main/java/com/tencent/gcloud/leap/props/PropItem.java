/*
 * Serializes one purchasable item as ten fields: product id, description, free flag, flag, price,
 * limit count, max count, timestamp, reserved and extension. WriteTo and ReadFrom must list them
 * in the same order.
 */
package com.tencent.gcloud.leap.props;

import com.tencent.abase.apollobuffer.ApolloBufferBase;
import com.tencent.abase.apollobuffer.ApolloBufferReader;
import com.tencent.abase.apollobuffer.ApolloBufferWriter;

public class PropItem extends ApolloBufferBase
{
    public String ProductID;
    public String ProductDesc;
    public boolean IsFree;
    public int Flag;
    public int Price;
    public int LimitCount;
    public int MaxCount;
    public long Timestamp;
    public long Reserved;
    public String Extension;

    /**
     * Every field starts with a non-null or zero value because ReadFrom passes each current value
     * to Read as a type selector.
     */
    public PropItem()
    {
        ProductID = "";
        ProductDesc = "";
        IsFree = false;
        Flag = 0;
        Price = 0;
        LimitCount = 0;
        MaxCount = 0;
        Timestamp = 0;
        Reserved = 0;
        Extension = "";
    }

    @Override
    public void WriteTo(ApolloBufferWriter oos)
    {
        oos.Write(ProductID);
        oos.Write(ProductDesc);
        oos.Write(IsFree);
        oos.Write(Flag);
        oos.Write(Price);
        oos.Write(LimitCount);
        oos.Write(MaxCount);
        oos.Write(Timestamp);
        oos.Write(Reserved);
        oos.Write(Extension);
    }

    @Override
    public void ReadFrom(ApolloBufferReader ois)
    {
        // Each Read call receives the field itself, so the argument's static type decides which
        // overload runs: string, boolean, int or long. Changing a field's type therefore changes
        // how its bytes are read.
        ProductID = ois.Read(ProductID);
        ProductDesc = ois.Read(ProductDesc);
        IsFree = ois.Read(IsFree);
        Flag = ois.Read(Flag);
        Price = ois.Read(Price);
        LimitCount = ois.Read(LimitCount);
        MaxCount = ois.Read(MaxCount);
        Timestamp = ois.Read(Timestamp);
        Reserved = ois.Read(Reserved);
        Extension = ois.Read(Extension);
    }
}
