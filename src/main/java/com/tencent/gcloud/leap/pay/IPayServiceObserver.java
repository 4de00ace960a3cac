package com.tencent.gcloud.leap.pay;

public interface IPayServiceObserver {
	/**
	 * Returns true when the game delivered the goods.
	 */
	public boolean OnPayProc(PayResponseInfo response);
}
