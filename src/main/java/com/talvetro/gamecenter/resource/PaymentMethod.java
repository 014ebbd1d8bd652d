/*
 * Maps the "payment_method" JSON resource and lists the methods, turning the decoded list into an
 * array for the caller.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;
import com.talvetro.gc.request.JsonRequest;
import com.talvetro.gc.request.ResultCallback;

import java.util.List;

/**
 * 支付方式；listValues 与 actualValues 一一对应
 */
public class PaymentMethod extends Property {

	public String name;
	public String iconUrl;
	public String identifier;
	public int[] listValues;
	public int[] actualValues;

	public static PropertyClass getPropertyClass() {
		return new PropertyClass(PaymentMethod.class, "payment_method") {
			@Override
			public Property factory() {
				return new PaymentMethod();
			}
		};
	}

	public static interface ListCallback extends ResultCallback<PaymentMethod[]> {
	}

	public static void list(final ListCallback cb) {
		// The inner callback takes the list that JsonRequest delivers and converts it, so three
		// methods become an array of length 3; failure reasons pass through unchanged.
		JsonRequest.send("GET", "payment_methods", null, getPropertyClass(), new ResultCallback<List<PaymentMethod>>() {
			public void onSuccess(List<PaymentMethod> list) {
				cb.onSuccess(list.toArray(new PaymentMethod[list.size()]));
			}

			public void onFail(String reason) {
				cb.onFail(reason);
			}
		});
	}
}
