/*
 * Builds a vertical menu of four invite buttons (face to face, Sina Weibo, email and SMS) and
 * handles their clicks. enrichContent must run first: it stores the shared DGCInternal instance
 * and the root layout, then adds the buttons, whose shared listener is this class. Email and SMS
 * clicks build a message from the current game name, the player nickname and an optional download
 * link, then open a system chooser. The Sina path opens the friend list when stored credentials
 * exist and otherwise shows a login dialog. Every click except face to face also posts a share
 * event tagged with its channel.
 */
package com.talvetro.gamecenter.ui;

import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.talvetro.gamecenter.Configuration;
import com.talvetro.gamecenter.resource.Events;
import com.talvetro.gamecenter.resource.SocialConnection;
import com.talvetro.gamecenter.resource.UpdateInfo;
import com.talvetro.gamecenter.service.R;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.social.net.OAuthConstant;

import java.util.HashMap;

final class InviteFriendsView extends AbstractView implements android.view.View.OnClickListener {
	/**
	 * onClick matches view.getId() against these constants, so each button must carry its own
	 * constant as its id.
	 */
	private static final int ID_FACETOFACE = 1;
	private static final int ID_SINA = 2;
	private static final int ID_EMAIL = 3;
	private static final int ID_MESSAGE = 4;

	private LinearLayout mRootLayout;
	
	private TextView mFaceToFaceView, mSinaView, mEmailView, mMessageView;
	private DGCInternal mInternal;
	
	public InviteFriendsView(Profile context) {
		super(context);
	}
	@Override
	protected void onFinishInit() {
		super.onFinishInit();
	}
	
	@Override
	protected ViewGroup returnParent(Profile context) {
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		
		return linearLayout;
	}
	
	/**
	 * Needs mRootLayout to be set already. All four buttons share one LayoutParams, and the
	 * margins scale with density: at 1.5 the top margin is (int) 37.5 = 37 px and each side margin
	 * is 15 px.
	 */
	private void addView() {
		final float density = Configuration.getDensity(mProfile);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = (int) (25 * density);
		layoutParams.leftMargin = (int) (10 * density);
		layoutParams.rightMargin = (int) (10* density);
		
		mFaceToFaceView = generateTextView(mProfile, 
				ID_FACETOFACE, "", 16, Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, R.drawable.dgc_btn_face2face, this);
		mSinaView = generateTextView(mProfile, 
				ID_SINA, "", 16, Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, R.drawable.dgc_btn_addsinafriend, this);
		mEmailView = generateTextView(mProfile, 
				ID_EMAIL, "", 16, Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, R.drawable.dgc_btn_addmailfriend, this);
		mMessageView = generateTextView(mProfile, 
				ID_MESSAGE, "", 16, Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, R.drawable.dgc_btn_addsmsfriend, this);

		mRootLayout.addView(mFaceToFaceView, layoutParams);
		mRootLayout.addView(mSinaView, layoutParams);
		mRootLayout.addView(mEmailView, layoutParams);
		mRootLayout.addView(mMessageView, layoutParams);
	}

	private SinaWeiboLoginDialog mSinaWeiboLoginDialog;
	@Override
	public void onClick(View view) {
		int id = view.getId();
		// The game and player are read before the switch on every click, face to face included, so
		// both lookups run even when unused.
		String appName = mInternal.getCurrentGame().name;
		String nickName = mInternal.getCurrentPlayer().nickname;
		
		UpdateInfo updateInfo = mInternal.getUpdateInfo();
		String url = "";
		if (updateInfo != null) {
			url = updateInfo.url;
			if (url != null && !"".equals(url) && url.startsWith("http"))
				url = "下载地址："+url;
			else
				url = "";
		}
		
		switch (id) {
		case ID_FACETOFACE:
			new FaceToFaceView(mProfile).bringSelfToFront();
			break;
		case ID_SINA:
			onSinaClick();
			// The event is posted as soon as the screen, dialog or chooser opens, whether or not
			// anything is actually shared.
			postShare("SINA");
			break;
		case ID_EMAIL:
			startSendEmail("Hi，我是"+nickName+"最近在玩很火的乐逗游戏《"+appName+"》。在乐逗空间里有很多高品质的手机游戏可以供我们下载试玩。赶快来体验，约好了，不见不散哦！\n《"+appName+"》"+url);
			postShare("EMAIL");
			break;
		case ID_MESSAGE:
			startSendMsg("Hi，我是"+nickName+"。我正在体验很好玩的乐逗游戏《"+appName+"》。一起加入，分享游戏的乐趣吧！《"+appName+"》"+url);
			postShare("SMS");
			break;
		}
	}
	
	/**
	 * The friend list opens only when the player is bound and both the token and the secret are
	 * non-null, after those credentials become the current weibo. Otherwise a single login dialog
	 * is created on first use and reused on later clicks.
	 */
	private void onSinaClick() {
		DGCInternal dgcInternal = DGCInternal.getInstance();
		if (dgcInternal.getCurrentPlayer().isSinaBinded && dgcInternal.getCurPlayerSinaInfo() != null) {
			if (dgcInternal.getCurPlayerSinaInfo().sinaToken != null && dgcInternal.getCurPlayerSinaInfo().sinaSecret != null) {
				OAuthConstant.getInstance().setCurWeibo("sina", dgcInternal.getCurPlayerSinaInfo().sinaToken,
						dgcInternal.getCurPlayerSinaInfo().sinaSecret);
				new SinaFriendListView(mProfile).bringSelfToFront();
				return;
			}
		}
		
		// No usable binding yet: ask the user to log in to Sina Weibo
		if (mSinaWeiboLoginDialog == null) {
			mSinaWeiboLoginDialog = new SinaWeiboLoginDialog(mProfile);
			mSinaWeiboLoginDialog.setBindCallback(bindCallback);
		}
		mSinaWeiboLoginDialog.show();
	}

	View.OnClickListener cancelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			
		}
	};
	
	/**
	 * Both outcomes dismiss the login dialog. Success continues to the friend list, while failure
	 * shows the error text as a toast.
	 */
	SocialConnection.SCCallback bindCallback = new SocialConnection.SCCallback() {
		@Override
		public void onSuccess(
				SocialConnection cloudConnectionData) {
			mSinaWeiboLoginDialog.dismiss();
			new SinaFriendListView(mProfile).bringSelfToFront();
		}
		
		@Override
		public void onFail(String error) {
			mSinaWeiboLoginDialog.dismiss();
			DGCInternal.getInstance().makeToast(error);
		}
	};
	
	/**
	 * Only SHARE_TYPE is sent, and the result is just logged, so a failed post does not affect the
	 * UI.
	 */
	private void postShare(String type) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("SHARE_TYPE", type);
		Events.postEvent(params, new Events.PostEventCallBack() {
			@Override
			public void onSuccess() {
				Log.e("", "post sina suc");
			}
			@Override
			public void onFail(String error) {
				Log.e("", "post sina fail");
			}
		});
	}
	
	private void startSendEmail(String text) {
		// The rfc822 type limits the chooser to email-capable apps. Only the body text is filled
		// in, and the user picks the recipients.
		Intent email = new Intent(Intent.ACTION_SEND);
		email.setType("message/rfc822");
		email.putExtra(Intent.EXTRA_TEXT, text);
		mProfile.startActivity(Intent.createChooser(email, "请选择邮件发送软件"));
	}
	
	private void startSendMsg(String text) {
		Intent sms = new Intent(Intent.ACTION_VIEW);
		sms.setType("vnd.android-dir/mms-sms");
		// The text goes in the "sms_body" extra so the messaging app can prefill it.
		sms.putExtra("sms_body", text);
		mProfile.startActivity(Intent.createChooser(sms, "请选择短信软件发送短信"));
	}
	
	@Override
	public void enrichContent(ViewGroup viewGroup) {
		// Must be set before the buttons exist, since the click handler reads mInternal.
		mInternal = DGCInternal.getInstance();;
		
		// The cast requires viewGroup to be a LinearLayout, such as the one returnParent builds.
		mRootLayout = (LinearLayout) viewGroup;
		addView();
	}
}
