package com.talvetro.gamecenter.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetro.gc.DGCInternal;

/**
 * A screen of the dashboard. It is not a View itself: its content is built once by
 * initializeIfNecessary() and shown by the ViewStrategy of its Profile.
 */
abstract class AbstractView {

	protected Profile mProfile;

	private ViewGroup mContentView;

	public AbstractView(Profile profile) {
		mProfile = profile;
	}

	/**
	 * Fills the group made by returnParent.
	 */
	public abstract void enrichContent(ViewGroup parent);

	protected ViewGroup returnParent(Profile profile) {
		return new RelativeLayout(profile);
	}

	/**
	 * Runs once, after enrichContent, with the content already stored.
	 */
	protected void onFinishInit() {
	}

	/**
	 * Runs when the view leaves its stack.
	 */
	protected void onRemovedFromWindow() {
	}

	public void initializeIfNecessary() {
		if (null == mContentView) {
			mContentView = returnParent(mProfile);
			enrichContent(mContentView);
			onFinishInit();
		}
	}

	/**
	 * Pushes this view onto the current tab and shows it.
	 */
	public void bringSelfToFront() {
		initializeIfNecessary();
		mProfile.getViewStrategy().pushView(this);
	}

	public ViewGroup getContentView() {
		return mContentView;
	}

	/**
	 * An id of 0 or less, a size of 0 or less, a gravity or background of -1 and a null listener
	 * are left unset.
	 */
	public static TextView generateTextView(Context context, int id, String text, float textSize, int gravity, int bgResId, View.OnClickListener l) {
		final TextView tv = new TextView(context);
		if (id > 0)
			tv.setId(id);
		tv.setText(text);
		if (textSize > 0)
			tv.setTextSize(textSize);
		if (-1 != gravity)
			tv.setGravity(gravity);
		if (-1 != bgResId)
			tv.setBackgroundDrawable(DGCInternal.getInstance().getDrawable(bgResId));
		if (null != l)
			tv.setOnClickListener(l);
		return tv;
	}
}
