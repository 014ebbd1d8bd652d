/*
 * Manages navigation for a Profile as one stack of AbstractViews per integer tab in mStacks, each
 * created on first lookup. switchToTab detaches the current tab's top content and attaches the new
 * tab's top; pushView, backToPreviousView and bringBottomToFront change a stack and slide the new
 * top in, recording when the slide ends for isAnimationOver. Popped views get onRemovedFromWindow.
 */
package com.talvetro.gamecenter.ui;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps one stack of views per tab of a Profile. Only the top view of the current tab is attached
 * to the content frame.
 */
abstract class ViewStrategy {

	private final HashMap<Integer, List<AbstractView>> mStacks = new HashMap<Integer, List<AbstractView>>();

	/**
	 * -1 until the first switch; top(-1) then finds an empty stack, so that first hide does
	 * nothing.
	 */
	private int mCurrentTab = -1;

	/**
	 * Uptime in ms when the last slide ends; 0 until one starts, so isAnimationOver is true at
	 * first.
	 */
	private long mAnimationEnd;

	public ViewStrategy(Profile profile) {
	}

	public abstract ViewGroup getContentFrame();

	/**
	 * Any tab id gets an empty stack on first lookup, so callers never see null; even
	 * getTabViewCount adds an entry.
	 */
	private List<AbstractView> stack(int tab) {
		List<AbstractView> list = mStacks.get(tab);
		if (null == list) {
			list = new ArrayList<AbstractView>();
			mStacks.put(tab, list);
		}
		return list;
	}

	private AbstractView top(int tab) {
		final List<AbstractView> list = stack(tab);
		return list.isEmpty() ? null : list.get(list.size() - 1);
	}

	private void hide(AbstractView view) {
		if (null != view) {
			getContentFrame().removeView(view.getContentView());
		}
	}

	/**
	 * The view goes under anything else in the frame (payment window, gift icon) and slides in
	 * from the given side.
	 */
	private void show(AbstractView view, float fromX) {
		if (null == view) {
			return;
		}
		final View content = view.getContentView();
		getContentFrame().addView(content, 0);
		// fromX is in widths of the view: 1 slides in from the right, -1 from the left, and 0,
		// used by tab switches, skips the animation and leaves mAnimationEnd as it was.
		if (0F != fromX) {
			final Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, 0F,
					Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, 0F);
			anim.setDuration(Profile.NORMAL_OUT_IN_DURATION);
			content.startAnimation(anim);
			mAnimationEnd = SystemClock.uptimeMillis() + Profile.NORMAL_OUT_IN_DURATION;
		}
	}

	public void addTab(int tab) {
		stack(tab);
	}

	public void switchToTab(int tab) {
		// Runs before mCurrentTab changes, so the old tab's top is the one detached.
		hide(top(mCurrentTab));
		mCurrentTab = tab;
		show(top(tab), 0F);
	}

	public void switchToEmptyTab(int tab, AbstractView root) {
		stack(tab).add(root);
		switchToTab(tab);
	}

	public int getTabViewCount(int tab) {
		return stack(tab).size();
	}

	public boolean isAnimationOver() {
		return SystemClock.uptimeMillis() >= mAnimationEnd;
	}

	void pushView(AbstractView view) {
		hide(top(mCurrentTab));
		stack(mCurrentTab).add(view);
		show(view, 1F);
	}

	public void bringBottomToFront(int tab) {
		final List<AbstractView> list = stack(tab);
		if (list.size() <= 1) {
			return;
		}
		// Only the top is attached, so it alone is removed from the frame; the views under it are
		// popped without hide.
		hide(top(tab));
		while (list.size() > 1) {
			list.remove(list.size() - 1).onRemovedFromWindow();
		}
		show(list.get(0), -1F);
	}

	/**
	 * Pops the top view of the current tab. False when it is the only one left.
	 */
	public boolean backToPreviousView() {
		final List<AbstractView> list = stack(mCurrentTab);
		if (list.size() <= 1) {
			return false;
		}
		// The popped view is detached before onRemovedFromWindow, then the new top slides in from
		// the left.
		final AbstractView view = list.remove(list.size() - 1);
		hide(view);
		view.onRemovedFromWindow();
		show(top(mCurrentTab), -1F);
		return true;
	}

	public int getCurrentTab() {
		return mCurrentTab;
	}

	public List<AbstractView> getAllViews(Class<?> cls) {
		final List<AbstractView> result = new ArrayList<AbstractView>();
		// Covers every tab, including ones made only by lookups; the order across tabs follows the
		// HashMap.
		for (List<AbstractView> list : mStacks.values()) {
			for (AbstractView view : list) {
				if (cls.isInstance(view)) {
					result.add(view);
				}
			}
		}
		return result;
	}

	public AbstractView getView(int tab, Class<?> cls) {
		// Scans from the root upward and returns the first match.
		for (AbstractView view : stack(tab)) {
			if (cls.isInstance(view)) {
				return view;
			}
		}
		return null;
	}
}
