/*
 * Base adapter over a caller-supplied list kept by reference. setObject, remove and the append
 * methods change that list and then call changed(), which notifies the list view only when a
 * subclass's isUpdatable() returns true.
 */
package com.talvetro.gamecenter.ui;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * An adapter over a list that it keeps by reference. The mutators tell the list view only when
 * isUpdatable() is true.
 */
abstract class DGCBaseAdapter<T> extends BaseAdapter {

	protected Profile mProfile;

	/**
	 * The caller's own list, so changes made to it directly show up on the next getCount or
	 * getView without any notification.
	 */
	private final List<T> mList;

	public DGCBaseAdapter(Profile profile, List<T> list) {
		mProfile = profile;
		mList = list;
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		// The id is the position, so ids shift after remove or appendMoreFromTop.
		return position;
	}

	public T getObject(int position) {
		return mList.get(position);
	}

	public void setObject(int position, T obj) {
		mList.set(position, obj);
		changed();
	}

	public void remove(int position) {
		mList.remove(position);
		changed();
	}

	public void appendMore(List<T> list) {
		mList.addAll(list);
		changed();
	}

	/**
	 * Inserts at index 0, keeping the order of list; for example [a,b] over [c] gives [a,b,c].
	 */
	public void appendMoreFromTop(List<T> list) {
		mList.addAll(0, list);
		changed();
	}

	/**
	 * False by default: the mutators change the data but do not notify the list view.
	 */
	protected boolean isUpdatable() {
		return false;
	}

	private void changed() {
		if (isUpdatable()) {
			notifyDataSetChanged();
		}
	}
}
