/*
 * Serializes one package entry as its product id, count and status, in that order for both writing
 * and reading.
 */
package com.tencent.gcloud.leap.props;

import com.tencent.abase.apollobuffer.ApolloBufferBase;
import com.tencent.abase.apollobuffer.ApolloBufferReader;
import com.tencent.abase.apollobuffer.ApolloBufferWriter;

public class PackageItem extends ApolloBufferBase
{
    public String ProductID;   // 道具ID
    public int Count ;         // 数量
    public int Status ;        // 道具状态

    public PackageItem()
    {
        ProductID = "";
        Count = 0;
        Status = 0;
    }

    @Override
    public void WriteTo(ApolloBufferWriter oos)
    {
        oos.Write(ProductID);
        oos.Write(Count);
        oos.Write(Status);
    }

    @Override
    public void ReadFrom(ApolloBufferReader ois)
    {
        // Each Read gets the field's current value as its argument, so Java overload resolution
        // picks the string or int reader by that argument's static type.
        ProductID = ois.Read(ProductID);
        Count = ois.Read(Count);
        Status = ois.Read(Status);
    }
}
