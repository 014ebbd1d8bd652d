/*
 * Shows the current player's payment orders as text rows: onFinishInit calls Payment.listPayments,
 * which takes no player id, and hands the list to showRows, or calls showNetError on failure.
 * PaymentsAdapter turns each payment into one formatted line.
 */
package com.talvetro.gamecenter.ui;

import com.talvetro.gamecenter.resource.Payment;

import java.util.List;

/**
 * The current player's payment orders, newest first.
 */
final class PaymentHistoryView extends AbstractListView<Payment> {

	public PaymentHistoryView(Profile profile) {
		super(profile);
	}

	@Override
	protected String getTitle() {
		return "充值记录";
	}

	@Override
	protected DGCBaseAdapter<Payment> createAdapter(Profile profile, List<Payment> list) {
		return new PaymentsAdapter(profile, list);
	}

	@Override
	protected void onFinishInit() {
		super.onFinishInit();
		Payment.listPayments(new Payment.ListCallback() {
			public void onSuccess(List<Payment> payments) {
				showRows(payments, "还没有充值记录");
			}

			public void onFail(String reason) {
				showNetError("无法获取充值记录");
			}
		});
	}

	private static final class PaymentsAdapter extends TextRowAdapter<Payment> {

		public PaymentsAdapter(Profile profile, List<Payment> list) {
			super(profile, list, false);
		}

		@Override
		protected String getRowText(Payment payment) {
			// %tF prints created as year-month-day and %<tR reuses that same argument for
			// hour:minute, followed by the name, the amount as an integer and a paid or unpaid
			// label.
			return String.format("%tF %<tR  %s %d  %s", payment.created, payment.name, payment.amount,
					payment.paid ? "已到账" : "未到账");
		}
	}
}
