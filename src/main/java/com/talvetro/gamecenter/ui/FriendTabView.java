/*
 * Root of the friends tab: it builds on FriendsListView for the current player, then adds an
 * invite button at the bottom that opens InviteFriendsView. addFriend and removeFriend edit the
 * shown rows in place. FriendsAdapter draws each player as a row of avatar, nickname, level and
 * arrow, and reuses row views by child index.
 */
package com.talvetro.gamecenter.ui;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetro.gamecenter.Configuration;
import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gamecenter.service.R;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.request.BitmapRequest;

import java.util.Collections;
import java.util.List;

/**
 * Root of the friends tab: my friends, and a button that opens the invite screen.
 */
final class FriendTabView extends FriendsListView {

	/**
	 * Must differ from AbstractListView.ID_TITLE (1), since both ids are used in rules inside the
	 * same parent RelativeLayout.
	 */
	static final int ID_BOTTOM = 2;

	public FriendTabView(Profile profile) {
		super(profile, DGCInternal.getInstance().getCurrentPlayer());
	}

	@Override
	protected String getTitle() {
		return "我的好友";
	}

	@Override
	protected void addListLayoutRules(RelativeLayout.LayoutParams lp) {
		// Ends the list above the invite button, so the button is never covered.
		lp.addRule(RelativeLayout.ABOVE, ID_BOTTOM);
	}

	@Override
	public void enrichContent(ViewGroup parent) {
		// The superclass runs first, so the list is added before the button. The ABOVE rule can
		// still point at ID_BOTTOM, because a RelativeLayout resolves rules against its siblings
		// after they are added.
		super.enrichContent(parent);
		final TextView invite = generateTextView(mProfile, ID_BOTTOM, "邀请好友", 16, Gravity.CENTER, R.drawable.dgc_btn_addfriends,
				new View.OnClickListener() {
					public void onClick(View v) {
						// Each tap makes a new InviteFriendsView and pushes it onto the current
						// tab.
						new InviteFriendsView(mProfile).bringSelfToFront();
					}
				});
		invite.setTextColor(Color.WHITE);
		final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		parent.addView(invite, lp);
	}

	void addFriend(Player player) {
		// Leaves the no-data state first, because the list may have been empty before this friend
		// was added.
		mListView.setDataListNotEmpty();
		mAdapter.appendMore(Collections.singletonList(player));
	}

	/**
	 * Matches by id, removes only the first match and does nothing when no row matches. A row with
	 * a null id would throw here.
	 */
	void removeFriend(Player player) {
		for (int i = 0; i < mAdapter.getCount(); i++) {
			if (mAdapter.getObject(i).id.equals(player.id)) {
				mAdapter.remove(i);
				return;
			}
		}
	}

	/**
	 * Rows of players: avatar, nickname and level.
	 */
	static class FriendsAdapter extends DGCBaseAdapter<Player> {
		/**
		 * These ids only need to be unique within one row, because the RIGHT_OF, BELOW and
		 * ALIGN_LEFT rules point at siblings in the same RelativeLayout.
		 */
		private static final int ID_ICON = 1;
		private static final int ID_NICKNAME = 2;

		public FriendsAdapter(Profile profile, List<Player> list) {
			super(profile, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Profile profile = mProfile;
			final DGCInternal dgc = DGCInternal.getInstance();
			final Player player = getObject(position);
			RelativeLayout row = (RelativeLayout) convertView;
			// Children are added in a fixed order: icon (0), nickname (1), level (2), arrow (3).
			// The getChildAt calls below depend on that order.
			if (null == row) {
				final float density = Configuration.getDensity(profile);
				row = new RelativeLayout(profile);
				final ImageView icon = new ImageView(profile);
				icon.setId(ID_ICON);
				// A background frame behind the avatar image, which is set on each bind.
				icon.setBackgroundDrawable(dgc.getDrawable(R.drawable.dgc_icon_head_nomask_below_3_1_4_6));
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) (65 * density), (int) (65 * density));
				lp.leftMargin = (int) (12 * density);
				lp.topMargin = (int) (12 * density);
				row.addView(icon, lp);
				final TextView nickname = generateTextView(profile, ID_NICKNAME, null, Profile.getDefaultTextSize(), -1, -1, null);
				nickname.setTextColor(0xFF224FAA);
				lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.RIGHT_OF, ID_ICON);
				lp.leftMargin = (int) (10 * density);
				lp.topMargin = (int) (10 * density);
				row.addView(nickname, lp);
				// A text size of -1 keeps the default size, which makes the level smaller than the
				// nickname.
				final TextView level = generateTextView(profile, -1, null, -1, -1, -1, null);
				level.setTextColor(Profile.getSecondLineTextColor());
				lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.BELOW, ID_NICKNAME);
				lp.addRule(RelativeLayout.ALIGN_LEFT, ID_NICKNAME);
				row.addView(level, lp);
				final ImageView arrow = new ImageView(profile);
				arrow.setImageDrawable(dgc.getDrawable(R.drawable.dgc_img_goleft));
				lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.CENTER_VERTICAL);
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				row.addView(arrow, lp);
				row.setBackgroundDrawable(dgc.getDrawable(R.drawable.dgc_list_item_bg_selector));
				row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			}
			// The placeholder is reset on every bind so a recycled row does not keep the previous
			// player's avatar while the new one loads.
			final ImageView icon = (ImageView) row.getChildAt(0);
			icon.setImageDrawable(dgc.getDrawable(R.drawable.dgc_icon_head_defualt_small));
			BitmapRequest.fillImageView(player.avatarUrl, icon);
			((TextView) row.getChildAt(1)).setText(player.nickname);
			((TextView) row.getChildAt(2)).setText("等级 " + player.level);
			return row;
		}

		@Override
		protected boolean isUpdatable() {
			// True, so the DGCBaseAdapter mutators call notifyDataSetChanged after each change.
			return true;
		}
	}
}
