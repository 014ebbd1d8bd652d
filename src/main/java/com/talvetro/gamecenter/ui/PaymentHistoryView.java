package com.talvetro.gamecenter.ui;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetro.gamecenter.Configuration;
import com.talvetro.gamecenter.resource.Payment;
import com.talvetro.gamecenter.service.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The current player's payment orders, newest first.
 */
final class PaymentHistoryView extends AbstractView {

	private static final int ID_TITLE = 1;

	private PaymentsAdapter mAdapter;

	private LoadingListView mListView;

	public PaymentHistoryView(Profile profile) {
		super(profile);
	}

	@Override
	public void enrichContent(ViewGroup parent) {
		final Profile profile = mProfile;
		Profile.addHeadView(profile, parent, null, "充值记录", ID_TITLE);
		mAdapter = new PaymentsAdapter(profile, new ArrayList<Payment>());
		final LoadingListView listView = new LoadingListView(profile) {
			public void onItemClicked(int index) {
			}

			public void onFooterClicked() {
			}

			public void onHeadClicked() {
			}
		};
		mListView = listView;
		listView.setCacheColorHint(0);
		listView.setDivider(null);
		listView.setAdapter(mAdapter);
		final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		lp.addRule(RelativeLayout.BELOW, ID_TITLE);
		parent.addView(listView, lp);
	}

	@Override
	protected void onFinishInit() {
		super.onFinishInit();
		Payment.listPayments(new Payment.ListCallback() {
			public void onSuccess(List<Payment> payments) {
				if (payments.isEmpty()) {
					mListView.setNoData();
					mListView.setNoDataDescription("还没有充值记录");
				} else {
					mListView.setDataListNotEmpty();
					mAdapter.appendMore(payments);
				}
			}

			public void onFail(String reason) {
				mListView.setNetError();
				mListView.setNetErrorDescription("无法获取充值记录");
			}
		});
	}

	private static final class PaymentsAdapter extends DGCBaseAdapter<Payment> {

		public PaymentsAdapter(Profile profile, List<Payment> list) {
			super(profile, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView row = (TextView) convertView;
			if (null == row) {
				final float density = Configuration.getDensity(mProfile);
				row = generateTextView(mProfile, -1, null, 16, Gravity.CENTER_VERTICAL, R.drawable.dgc_list_item_bg_selector, null);
				row.setTextColor(Profile.getFirstLineTextColor());
				row.setPadding((int) (15 * density), (int) (15 * density), (int) (10 * density), (int) (15 * density));
				row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			}
			final Payment payment = getObject(position);
			row.setText(String.format("%tF %<tR  %s %d  %s", payment.created, payment.name, payment.amount,
					payment.paid ? "已到账" : "未到账"));
			return row;
		}

		@Override
		protected boolean isUpdatable() {
			return true;
		}
	}
}
