/*
 * Describes an in-app purchase order and converts it to and from a flat buffer, writing and
 * reading the eight fields in one matching order; PayService encodes it before handing an order to
 * native code.
 */
package com.tencent.gcloud.leap.pay;

import com.tencent.abase.apollobuffer.ApolloBufferBase;
import com.tencent.abase.apollobuffer.ApolloBufferReader;
import com.tencent.abase.apollobuffer.ApolloBufferWriter;

/**
 * @class   PayOrderInfo
 * @brief   内购订单
 */
public class PayOrderInfo extends ApolloBufferBase {
	public String OfferId; 				// 分配的offerid
	public String GoodsId; 				// 商品编号
	public int RoleId = 0; 				// 游戏内分配的角色id
	public int GoodsNum = 1; 			// 商品数量
	public String GoodsName=""; 		// 商品名
	public String ZoneId="1"; 			// 游戏内分区id
	public int ResId=0; 				// 资源id
	/**
	 * Goes into the buffer as its integer Value(), not as an object.
	 */
	public PayChannel Channel = PayChannel.UNLIMITED;
	
	@Override
	public void WriteTo(ApolloBufferWriter oWriter) {
		oWriter.Write(OfferId);
		oWriter.Write(GoodsId);
		oWriter.Write(RoleId);
		oWriter.Write(GoodsNum);
		oWriter.Write(GoodsName);
		oWriter.Write(ZoneId);
		oWriter.Write(ResId);
		oWriter.Write(Channel.Value());
		
	}

	@Override
	public void ReadFrom(ApolloBufferReader ioReader) {
		OfferId		= ioReader.Read(OfferId);
		GoodsId		= ioReader.Read(GoodsId);
		RoleId		= ioReader.Read(RoleId);
		GoodsNum	= ioReader.Read(GoodsNum);
		GoodsName	= ioReader.Read(GoodsName);
		ZoneId		= ioReader.Read(ZoneId);
		ResId		= ioReader.Read(ResId);
		// The channel is read back as an int, with 0 passed as the starting value, and mapped to a
		// PayChannel with valueOf.
		int iChannel= ioReader.Read(0);
		Channel		= PayChannel.valueOf(iChannel);
		
	}

}
