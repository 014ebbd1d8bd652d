package com.talvetro.gamecenter.ui;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

/**
 * A drawer that slides down from under the title: the content above its handle. Closed, only
 * the handle shows, just below the title of height topHeight.
 */
class Panel2 extends LinearLayout {

	private final View mContent;

	private final DragHandle mHandle;

	private final int mClosedTop;

	private boolean mOpen;

	public Panel2(Profile context, DragHandle handle, View content, float density, Drawable handleDrawable, int topHeight) {
		super(context);
		mContent = content;
		mHandle = handle;
		// The panel itself starts 26 dp below the top, under the title.
		mClosedTop = topHeight - (int) (26F * density);
		addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 1));
		addView(handle, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, handleDrawable.getIntrinsicHeight()));
		setOpen(false, false);
	}

	public boolean isOpen() {
		return mOpen;
	}

	public void setOpen(boolean open, boolean animate) {
		mOpen = open;
		mContent.setVisibility(open ? View.VISIBLE : View.GONE);
		final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHandle.getLayoutParams();
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		lp.topMargin = open ? 0 : mClosedTop;
		mHandle.setLayoutParams(lp);
		if (animate && open) {
			final Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, 0F,
					Animation.RELATIVE_TO_SELF, -1F, Animation.RELATIVE_TO_SELF, 0F);
			anim.setDuration(Profile.NORMAL_OUT_IN_DURATION);
			mContent.startAnimation(anim);
		}
	}
}
