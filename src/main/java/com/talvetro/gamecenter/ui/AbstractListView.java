package com.talvetro.gamecenter.ui;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetro.gamecenter.Configuration;
import com.talvetro.gamecenter.service.R;
import com.talvetro.gc.DGCInternal;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen of a head view with a title and, below it, a LoadingListView over an adapter that
 * starts empty. The subclass loads the rows once and hands them to showRows, or its failure to
 * showNetError.
 */
abstract class AbstractListView<T> extends AbstractView {

	static final int ID_TITLE = 1;

	protected DGCBaseAdapter<T> mAdapter;

	protected LoadingListView mListView;

	public AbstractListView(Profile profile) {
		super(profile);
	}

	protected abstract String getTitle();

	/**
	 * The adapter of the list, over list (kept by reference).
	 */
	protected abstract DGCBaseAdapter<T> createAdapter(Profile profile, List<T> list);

	/**
	 * Runs when the row at index of mAdapter is tapped. Does nothing by default.
	 */
	protected void onRowClicked(int index) {
	}

	/**
	 * Adds rules to the list's layout beside the one that puts it below the title. Adds none by
	 * default.
	 */
	protected void addListLayoutRules(RelativeLayout.LayoutParams lp) {
	}

	@Override
	public void enrichContent(ViewGroup parent) {
		final Profile profile = mProfile;
		Profile.addHeadView(profile, parent, null, getTitle(), ID_TITLE);
		final DGCBaseAdapter<T> adapter = createAdapter(profile, new ArrayList<T>());
		mAdapter = adapter;
		final LoadingListView listView = new LoadingListView(profile) {
			public void onItemClicked(int index) {
				onRowClicked(index);
			}

			public void onFooterClicked() {
			}

			public void onHeadClicked() {
			}
		};
		mListView = listView;
		listView.setCacheColorHint(0);
		listView.setDivider(null);
		listView.setAdapter(adapter);
		final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		lp.addRule(RelativeLayout.BELOW, ID_TITLE);
		addListLayoutRules(lp);
		parent.addView(listView, lp);
	}

	/**
	 * Shows the rows loaded, or the no-data view with noDataDescription when there are none.
	 */
	protected void showRows(List<T> rows, String noDataDescription) {
		if (rows.isEmpty()) {
			mListView.setNoData();
			mListView.setNoDataDescription(noDataDescription);
		} else {
			mListView.setDataListNotEmpty();
			mAdapter.appendMore(rows);
		}
	}

	/**
	 * Shows the net-error view with netErrorDescription.
	 */
	protected void showNetError(String netErrorDescription) {
		mListView.setNetError();
		mListView.setNetErrorDescription(netErrorDescription);
	}

	/**
	 * Rows of one line of text, with the arrow at the right when a row opens another view.
	 */
	abstract static class TextRowAdapter<T> extends DGCBaseAdapter<T> {

		private final boolean mWithArrow;

		public TextRowAdapter(Profile profile, List<T> list, boolean withArrow) {
			super(profile, list);
			mWithArrow = withArrow;
		}

		/**
		 * The text of the row of object.
		 */
		protected abstract String getRowText(T object);

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView row = (TextView) convertView;
			if (null == row) {
				final float density = Configuration.getDensity(mProfile);
				row = generateTextView(mProfile, -1, null, 16, Gravity.CENTER_VERTICAL, R.drawable.dgc_list_item_bg_selector, null);
				row.setTextColor(Profile.getFirstLineTextColor());
				row.setPadding((int) (15 * density), (int) (15 * density), (int) (10 * density), (int) (15 * density));
				if (mWithArrow)
					row.setCompoundDrawablesWithIntrinsicBounds(null, null, DGCInternal.getInstance().getDrawable(R.drawable.dgc_img_goleft), null);
				row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			}
			row.setText(getRowText(getObject(position)));
			return row;
		}

		@Override
		protected boolean isUpdatable() {
			return true;
		}
	}
}
