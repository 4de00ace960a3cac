/*
 * Holds a decoded package-items reply: an async id, a result, the package items and the role,
 * index and total count paging values. WriteTo and ReadFrom walk the fields in the same order. Any
 * field added to one must go at the same place in the other, or a buffer written by one will not
 * read back.
 */
package com.tencent.gcloud.leap.props;

import com.tencent.abase.apollobuffer.ApolloBufferBase;
import com.tencent.abase.apollobuffer.ApolloBufferReader;
import com.tencent.abase.apollobuffer.ApolloBufferWriter;
import com.tencent.gcloud.leap.common.LeapResult;

import java.util.ArrayList;
import java.util.List;

public class GetPackageItemsResponse extends ApolloBufferBase
{
    public long AsyncId;
    public LeapResult Result;
    public List<PackageItem> Items;

    public int RoleId;
    public int Index;
    public int TotalCount;

    /**
     * Result and Items start non-null because ReadFrom passes both into Read and adds a sample
     * element to Items before reading.
     */
    public GetPackageItemsResponse()
    {
        Result = new LeapResult();
        Items = new ArrayList<>();
    }

    @Override
    public void WriteTo(ApolloBufferWriter oos)
    {
        oos.Write(AsyncId);
        oos.Write(Result);
        oos.Write(Items);

        oos.Write(RoleId);
        oos.Write(Index);
        oos.Write(TotalCount);
    }

    @Override
    public void ReadFrom(ApolloBufferReader ois)
    {
        AsyncId = ois.Read(AsyncId);
        Result = (LeapResult) ois.Read(Result);
        // 放入一个样本元素，供读取时确定列表元素类型
        Items.add(new PackageItem());
        Items = (List) ois.Read(Items);

        RoleId = ois.Read(RoleId);
        Index = ois.Read(Index);
        TotalCount = ois.Read(TotalCount);
    }
}
