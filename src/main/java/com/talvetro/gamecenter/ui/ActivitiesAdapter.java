/*
 * Adapter whose row is a single TextView showing the nickname of the activity's player. New rows
 * store their ViewHolder as the tag so recycled rows can find it again.
 */
package com.talvetro.gamecenter.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvetro.gamecenter.resource.Activities;

import java.util.List;

/**
 * Rows of a game's activities: the player's nickname. The row's tag is its ViewHolder.
 */
class ActivitiesAdapter extends DGCBaseAdapter<Activities> {

	static class ViewHolder {
		int position;
		TextView text;
	}

	public ActivitiesAdapter(Profile profile, List<Activities> list) {
		super(profile, list);
	}

	@Override
	public View getView(int position, View reuseView, ViewGroup parent) {
		ViewHolder holder;
		if (null == reuseView) {
			holder = new ViewHolder();
			// Size comes from the profile default; -1 for gravity and background leaves both
			// unset.
			holder.text = AbstractView.generateTextView(mProfile, -1, null, Profile.getDefaultTextSize(), -1, -1, null);
			holder.text.setTag(holder);
			reuseView = holder.text;
		} else {
			holder = (ViewHolder) reuseView.getTag();
		}
		// Rewritten on every bind, because a recycled row can move to any position.
		holder.position = position;
		// A null player or nickname reference on an Activities item would throw here.
		holder.text.setText(getObject(position).player.nickname);
		return reuseView;
	}
}
