/*
 * Builds a shelf as one vertical LinearLayout: the head, a body of rows and an optional bottom
 * strip. addToParent must run before assignObjects, since assignObjects fills mBody. Each row of
 * up to ITEMS_PER_LINE items shares one hidden detail view, placed just below it, and a one-slot
 * array that records which item the view is showing.
 */
package com.talvetro.gamecenter.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetro.gamecenter.service.R;
import com.talvetro.gc.DGCInternal;

import java.util.List;

/**
 * A shelf of objects: a head panel, rows of line items and a bottom. A tap on an item shows the
 * hidden item of its row, bound to that object, under the row; a second tap hides it.
 */
abstract class BookStore<T> {

	static class HiddenHolder {
		TextView line1;
		TextView line2;
		TextView right;
		TextView grow;
		ImageView arrow;
	}

	private static final int ITEMS_PER_LINE = 4;

	private final Profile mProfile;

	/**
	 * Null until addToParent runs; assignObjects clears and refills it on each call.
	 */
	private LinearLayout mBody;

	public BookStore(Profile profile) {
		mProfile = profile;
	}

	public abstract View generateLineItem();

	public abstract void bindLineItem(T obj, View item);

	public abstract View generateHiddenItem();

	public abstract void bindHiddenItem(T obj, View hidden);

	public void onInitializeTop(RelativeLayout headPanel) {
	}

	protected void onClickOver(View hiddenItem, int x) {
	}

	protected Drawable getTopBackground() {
		return DGCInternal.getInstance().getDrawable(R.drawable.dgc_bg_book_top);
	}

	protected Drawable getBottomBackground() {
		return DGCInternal.getInstance().getDrawable(R.drawable.dgc_bg_book_bottom);
	}

	public void addToParent(LinearLayout parent, LinearLayout.LayoutParams lp) {
		final LinearLayout root = new LinearLayout(mProfile);
		root.setOrientation(LinearLayout.VERTICAL);
		final RelativeLayout head = new RelativeLayout(mProfile);
		head.setBackgroundDrawable(getTopBackground());
		onInitializeTop(head);
		root.addView(head);
		mBody = new LinearLayout(mProfile);
		mBody.setOrientation(LinearLayout.VERTICAL);
		root.addView(mBody);
		final Drawable bottom = getBottomBackground();
		// A subclass can return null from getBottomBackground to leave the bottom strip out.
		if (null != bottom) {
			final View v = new View(mProfile);
			v.setBackgroundDrawable(bottom);
			root.addView(v);
		}
		parent.addView(root, lp);
	}

	public void assignObjects(List<T> list) {
		final DGCInternal dgc = DGCInternal.getInstance();
		mBody.removeAllViews();
		LinearLayout line = null;
		View hidden = null;
		View[] shownFor = null;
		// An empty list still gets one empty row.
		for (int i = 0, n = list.size(); i < Math.max(n, 1); i++) {
			// Indexes 0, 4, 8 and so on each start a row. For 6 objects, indexes 0–3 fill row one
			// and 4–5 fill row two, and each row adds its own hidden view right after it.
			if (0 == i % ITEMS_PER_LINE) {
				line = new LinearLayout(mProfile);
				line.setBackgroundDrawable(dgc.getDrawable(R.drawable.dgc_bg_book_middle));
				mBody.addView(line);
				hidden = generateHiddenItem();
				// A fresh cell per row, shared by that row's listeners, so a tap can tell whether
				// the open hidden view belongs to the tapped item.
				shownFor = new View[1];
				if (null != hidden) {
					hidden.setBackgroundDrawable(dgc.getDrawable(R.drawable.dgc_bg_book_hide));
					hidden.setVisibility(View.GONE);
					mBody.addView(hidden);
				}
			}
			// Past the end, which happens only at index 0 of an empty list, and also when
			// generateLineItem returns null, the slot stays empty and nothing is bound.
			final View item = i < n ? generateLineItem() : null;
			if (null == item) {
				continue;
			}
			final T obj = list.get(i);
			bindLineItem(obj, item);
			// Copies into finals so each listener keeps its own row's views, not the ones the loop
			// moves on to.
			final View rowHidden = hidden;
			final View[] rowShownFor = shownFor;
			item.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (null != rowHidden) {
						// A second tap on the item already shown hides the view and returns before
						// onClickOver. A tap on any other item of the row rebinds the view to that
						// item.
						if (View.VISIBLE == rowHidden.getVisibility() && v == rowShownFor[0]) {
							rowHidden.setVisibility(View.GONE);
							return;
						}
						bindHiddenItem(obj, rowHidden);
						rowShownFor[0] = v;
						rowHidden.setVisibility(View.VISIBLE);
					}
					// x is the item's horizontal centre within its row, for example 90 for an item
					// at left 60 with width 60. It is passed even when the row has no hidden view.
					onClickOver(rowHidden, v.getLeft() + v.getWidth() / 2);
				}
			});
			// Width 0 with weight 1 gives each item an equal share of its row, so a last row
			// holding two items gives each item half the width.
			line.addView(item, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
	}
}
