/*
 * Shows a form that binds a phone number to the current player's account. enrichContent builds a
 * scrolling column with a header, a phone field prefilled from the player's current security
 * record, a password field, and finish and cancel buttons. Both buttons share mClickListener,
 * which tells them apart by the view ids ID_FINISH and ID_CANCEL. Finish checks the input locally,
 * shows a loading state and calls Account.updateSecurity. On success the callback copies the
 * returned security into DGCInternal's current record, refreshes every open EditProfileView and
 * goes back; on failure it logs the error and shows it as a toast.
 */
package com.talvetro.gamecenter.ui;

import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talvetro.gamecenter.Configuration;
import com.talvetro.gamecenter.resource.Account;
import com.talvetro.gamecenter.resource.PlayerOptions;
import com.talvetro.gamecenter.resource.Security;
import com.talvetro.gamecenter.service.R;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.DGCUtils;
import com.talvetro.gc.LogUtil;

public class SetCellphoneView extends AbstractView {
	/**
	 * View ids given to the finish and cancel buttons so mClickListener can tell them apart
	 * through v.getId().
	 */
	private static final int ID_FINISH = 61;
	private static final int ID_CANCEL = 62;
	/**
	 * Read once at construction; its phone value seeds the phone field.
	 */
	private Security mPlayerSecurity;
	private EditText mEtCellphone;
	private EditText mEtPasswd;

	public SetCellphoneView(Profile profile) {
		super(profile);
		mPlayerSecurity = DGCInternal.getInstance().getCurrentSecurity();
	}

	@Override
	public void enrichContent(ViewGroup rootView) {
		final Profile profile = this.mProfile;

		// All sizes are dp values scaled by density and truncated to int; for example at density
		// 1.5 the 7 dp side margin becomes 10 px and the 10 dp top margin 15 px.
		float density = Configuration.getDensity(profile);
		DGCInternal sdk = DGCInternal.getInstance();
		LinearLayout layout = new LinearLayout(profile);
		layout.setOrientation(LinearLayout.VERTICAL);
		int margin = (int) (7 * density);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(margin, (int) (10 * density), margin, 0);

		Profile.addHeadView(profile, layout, params, "绑定手机号码", -1);

		// Inner panel with the tab-list bottom background that holds both labelled input fields;
		// its 30 dp bottom padding keeps the last field off the panel edge.
		LinearLayout linear1 = new LinearLayout(profile);
		linear1.setOrientation(LinearLayout.VERTICAL);
		linear1.setPadding(0, 0, 0, (int) (30 * density));
		linear1.setBackgroundDrawable(sdk
				.getDrawable(R.drawable.dgc_bg_tablist_bottom));
		params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		params.setMargins(margin, 0, margin, 0);
		layout.addView(linear1, params);

		TextView tvCellphoneNo = generateTextView(profile, -1, "输入手机号",
				16.0f, -1, -1, null);
		params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		params.setMargins((int) (20 * density), (int) (10 * density),
				(int) (20 * density), 0);
		linear1.addView(tvCellphoneNo, params);
		mEtCellphone = new EditText(profile);
		// Prefills the current phone number so an existing binding can be edited.
		mEtCellphone.setText(mPlayerSecurity.phone);
		mEtCellphone.setSingleLine();
		// The number-only keyboard does not check the format; DGCUtils.checkCellphone does that
		// when finish is pressed.
		mEtCellphone.setInputType(InputType.TYPE_CLASS_NUMBER);
		params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		params.setMargins((int) (20 * density), (int) (6 * density),
				(int) (20 * density), 0);
		linear1.addView(mEtCellphone, params);

		TextView tvPasswd = generateTextView(profile, -1, "输入密码", 16.0f,
				-1, -1, null);
		params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		params.setMargins((int) (20 * density), (int) (10 * density),
				(int) (20 * density), 0);
		linear1.addView(tvPasswd, params);
		mEtPasswd = new EditText(profile);
		mEtCellphone.setSingleLine();
		// Combining TYPE_CLASS_TEXT with the password variation masks the typed characters.
		mEtPasswd
				.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
						| InputType.TYPE_CLASS_TEXT);
		params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		params.setMargins((int) (20 * density), (int) (6 * density),
				(int) (20 * density), 0);
		linear1.addView(mEtPasswd, params);

		// The buttons go on the outer layout below the panel, and both send their clicks to
		// mClickListener under their view ids.
		TextView tvFinish = generateTextView(profile, ID_FINISH, "完 成", 16f,
				Gravity.CENTER, R.drawable.dgc_btn_addfriend, mClickListener);
		params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		params.setMargins(margin, (int) (15 * density), margin, 0);
		layout.addView(tvFinish, params);

		TextView tvCancel = generateTextView(profile, ID_CANCEL, "取 消", 16f,
				Gravity.CENTER, R.drawable.dgc_btn_delfriend, mClickListener);
		tvCancel.setShadowLayer(1f, 0, 1f, Color.WHITE);
		params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		params.setMargins(margin, (int) (15 * density), margin, 0);
		layout.addView(tvCancel, params);

		((ScrollView) rootView).addView(layout, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public ViewGroup returnParent(Profile profile) {
		// enrichContent casts rootView to ScrollView and adds a single child layout, which matches
		// this container.
		return new ScrollView(profile);
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final Profile profile = mProfile;
			switch (v.getId()) {
			case ID_CANCEL:
				profile.getViewStrategy().backToPreviousView();
				break;
			case ID_FINISH:
				// Both inputs are trimmed, so surrounding spaces never reach the check or the
				// request, and a password made only of spaces counts as empty.
				String cellphone = mEtCellphone.getText().toString().trim();
				String passwd = mEtPasswd.getText().toString().trim();
				// Each failed check shows a toast and breaks out of the switch, which leaves the
				// view open and sends no request.
				if (!DGCUtils.checkCellphone(cellphone)) {
					DGCInternal.getInstance().makeToast("手机号输入有误");
					break;
				}
				if (passwd == null || passwd.equals("")) {
					DGCInternal.getInstance().makeToast("密码不能为空");
					break;
				}

				// Loading is shown before the request, and both callbacks below release it.
				profile.setLoading("更新中，请稍候...");
				Account.updateSecurity(passwd, null, cellphone, -1,
						new Account.UpdateAccountCallback() {
							@Override
							public void onFail(String errMsg) {
								LogUtil.e("SetCellPhoneView", "updateSecurity:"
										+ errMsg);
								profile.releaseLoading();
								DGCInternal.getInstance().makeToast(errMsg);
							}

							@Override
							public void onSuccess(PlayerOptions playerOption) {
								profile.releaseLoading();
								// Copies the server's security data into the record held by
								// DGCInternal, so later reads of the current security see the new
								// phone.
								DGCInternal.getInstance().getCurrentSecurity()
										.copySecurity(playerOption.security);
								DGCInternal.getInstance().makeToast("绑定成功！");
								// Every EditProfileView held by the view strategy refreshes its
								// phone panel before this view is popped, so the screen the player
								// returns to shows the new number.
								for (AbstractView view : profile
										.getViewStrategy().getAllViews(
												EditProfileView.class)) {
									((EditProfileView) view).updateCellphonePanel();
								}
								profile.getViewStrategy()
								.backToPreviousView();
							}
						});
				break;
			}
		}
	};

}
