/*
 * Creates a ledou order on the server and hands it to a payment wrapper. purchaseVirtualLedou
 * posts payments/create with the subclass's payment method and card value plus the given actual
 * value. On success it starts a new thread that passes this API and the returned Payment to the
 * wrapper; on failure it reports through mUiDelegate. Call setPaymentWay before purchasing,
 * because the wrapper is chosen when the purchase starts.
 */
package com.talvetro.gamecenter.payment;

import com.talvetro.gamecenter.resource.Payment;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.request.JsonRequest;
import com.talvetro.gc.request.ResultCallback;

import java.util.HashMap;

/**
 * 购买乐豆：先在服务器建立订单，再交给所选的支付方式（3、4、5 易宝充值卡，6 支付宝）。
 * 支付方式在自己的线程上运行；它对 delegate 的回调都转到 UI 线程，失败时提示玩家。
 */
public abstract class VirtualLedouPaymentAPI {

	public interface VirtualLedouDelegate {
		public void onVirtualCreditCharged(Payment payment);

		public void onTiantianfuServerResponse(String response);

		public void onVirtualCreditChargeFailed(String error);
	}

	private final VirtualLedouDelegate mDelegate;

	/**
	 * Any value other than 6, including this default of -1, selects YeePayPayment.
	 */
	private int mPaymentWay = -1;

	/**
	 * Wraps mDelegate so every callback is reposted through DGCInternal.postDelayed with no delay,
	 * instead of running on the caller's thread.
	 */
	private final VirtualLedouDelegate mUiDelegate = new VirtualLedouDelegate() {
		public void onVirtualCreditCharged(final Payment payment) {
			DGCInternal.postDelayed(new Runnable() {
				public void run() {
					mDelegate.onVirtualCreditCharged(payment);
				}
			}, 0);
		}

		public void onTiantianfuServerResponse(final String response) {
			DGCInternal.postDelayed(new Runnable() {
				public void run() {
					mDelegate.onTiantianfuServerResponse(response);
				}
			}, 0);
		}

		public void onVirtualCreditChargeFailed(final String error) {
			DGCInternal.postDelayed(new Runnable() {
				public void run() {
					DGCInternal.getInstance().makeToast("充值失败，%s", error);
					mDelegate.onVirtualCreditChargeFailed(error);
				}
			}, 0);
		}
	};

	public VirtualLedouPaymentAPI(VirtualLedouDelegate delegate) {
		mDelegate = delegate;
	}

	protected abstract int getCardValue();

	protected abstract String getPaymentMethod();

	protected abstract String getSN();

	protected abstract String getPassword();

	protected abstract float getWapMoney();

	/**
	 * Wrappers get the reposting delegate here, never the raw one passed to the constructor.
	 */
	public VirtualLedouDelegate getDelegate() {
		return mUiDelegate;
	}

	public void setPaymentWay(int paymentWay) {
		mPaymentWay = paymentWay;
	}

	public void purchaseVirtualLedou(int actualValue) {
		final PaymentWrapper wrapper = 6 == mPaymentWay ? new AliPayPayment() : new YeePayPayment();
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("payment_method", getPaymentMethod());
		data.put("actual_value", String.valueOf(actualValue));
		data.put("card_value", String.valueOf(getCardValue()));
		JsonRequest.send("POST", "payments/create", data, Payment.getResourceClass(), new ResultCallback<Payment>() {
			public void onSuccess(final Payment payment) {
				new Thread() {
					@Override
					public void run() {
						wrapper.onVirtualLedouOrderCreated(VirtualLedouPaymentAPI.this, payment);
					}
				}.start();
			}

			public void onFail(String reason) {
				// A failed order request gets the same toast and forwarding as a failed payment.
				mUiDelegate.onVirtualCreditChargeFailed(reason);
			}
		});
	}
}
