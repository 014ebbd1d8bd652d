/*
 * Maps the "payment" JSON resource, an order with id, name, amount, paid flag and creation date,
 * and lists the orders.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;
import com.talvetro.gc.request.JsonRequest;
import com.talvetro.gc.request.ResultCallback;

import java.util.Date;
import java.util.List;

public class Payment extends Property {

	public String id;
	/** 支付方式名称、金额、是否已到账 */
	public String name;
	public int amount;
	public boolean paid;
	public Date created;

	public static interface ListCallback extends ResultCallback<List<Payment>> {
	}

	public static PropertyClass getResourceClass() {
		return new PropertyClass(Payment.class, "payment") {
			@Override
			public Property factory() {
				return new Payment();
			}
		};
	}

	/**
	 * 当前玩家的订单，最新的在前
	 */
	public static void listPayments(ListCallback cb) {
		// Sends no parameters; the callback gets a list of Payment decoded from the server's
		// reply.
		JsonRequest.send("GET", "payments", null, getResourceClass(), cb);
	}
}
