/*
 * Lists a player's friends: onFinishInit asks Player.listFriends for mPlayer.id, and the callback
 * passes the list to showRows or, on failure, calls showNetError. Rows come from FriendTabView's
 * FriendsAdapter, and a click builds a ProfileView for the Player at that adapter index and brings
 * it to front.
 */
package com.talvetro.gamecenter.ui;

import com.talvetro.gamecenter.resource.Player;

import java.util.List;

/**
 * The friends of a player. A row opens that friend's profile.
 */
class FriendsListView extends AbstractListView<Player> {

	private final Player mPlayer;

	public FriendsListView(Profile profile, Player player) {
		super(profile);
		mPlayer = player;
	}

	@Override
	protected String getTitle() {
		return mPlayer.nickname + "的好友";
	}

	@Override
	protected DGCBaseAdapter<Player> createAdapter(Profile profile, List<Player> list) {
		return new FriendTabView.FriendsAdapter(profile, list);
	}

	@Override
	protected void onRowClicked(int index) {
		new ProfileView(mProfile, mAdapter.getObject(index)).bringSelfToFront();
	}

	@Override
	protected void onFinishInit() {
		super.onFinishInit();
		Player.listFriends(mPlayer.id, new Player.ListPlayerCallback() {
			public void onSuccess(List<Player> list) {
				showRows(list, "还没有好友");
			}

			public void onFail(String reason) {
				showNetError("无法获取好友信息");
			}
		});
	}
}
