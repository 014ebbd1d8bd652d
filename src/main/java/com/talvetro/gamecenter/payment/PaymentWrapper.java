/*
 * Subclasses receive the payment API and the server-created order, on a background thread.
 */
package com.talvetro.gamecenter.payment;

import com.talvetro.gamecenter.resource.Payment;

/**
 * 一种支付方式：服务器建立订单后由它完成支付
 */
public abstract class PaymentWrapper {

	public abstract void onVirtualLedouOrderCreated(VirtualLedouPaymentAPI api, Payment payment);
}
