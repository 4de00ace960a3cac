/*
 * Payment service: set an observer, initialize with registration info, place orders or activation
 * payments, and uninitialize.
 */
package com.tencent.gcloud.leap.pay;

public interface IPayService {
	public void SetObserver(IPayServiceObserver observer);
	public boolean Initialize(RegisterInfo ri);
	public void Pay(PayOrderInfo poi);
	public void Uninitialize();
	public void Pay4Activation(Pay4ActivationInfo ioRequest);
}
