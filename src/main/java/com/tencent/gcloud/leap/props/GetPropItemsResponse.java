/*
 * Holds a decoded prop-items reply with the same layout as the package reply but no role id: async
 * id, result, prop items, index and total count. WriteTo and ReadFrom must keep the same field
 * order, or a written buffer will not read back.
 */
package com.tencent.gcloud.leap.props;

import com.tencent.abase.apollobuffer.ApolloBufferBase;
import com.tencent.abase.apollobuffer.ApolloBufferReader;
import com.tencent.abase.apollobuffer.ApolloBufferWriter;
import com.tencent.gcloud.leap.common.LeapResult;

import java.util.ArrayList;
import java.util.List;

public class GetPropItemsResponse extends ApolloBufferBase
{
    public long AsyncId;
    public LeapResult Result;
    public List<PropItem> Items;
    public int Index;
    public int TotalCount;

    /**
     * Result and Items start non-null because ReadFrom passes both to Read, and a sample PropItem
     * is added to Items before the list is read.
     */
    public GetPropItemsResponse()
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

        oos.Write(Index);
        oos.Write(TotalCount);
    }

    @Override
    public void ReadFrom(ApolloBufferReader ois)
    {
        AsyncId = ois.Read(AsyncId);
        Result = (LeapResult) ois.Read(Result);
        // 放入一个样本元素，供读取时确定列表元素类型
        Items.add(new PropItem());
        Items = (List) ois.Read(Items);

        Index = ois.Read(Index);
        TotalCount = ois.Read(TotalCount);
    }
}
