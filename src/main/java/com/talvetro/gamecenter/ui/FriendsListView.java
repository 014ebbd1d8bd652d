package com.talvetro.gamecenter.ui;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.talvetro.gamecenter.resource.Player;

import java.util.ArrayList;
import java.util.List;

/**
 * The friends of a player. A row opens that friend's profile.
 */
class FriendsListView extends AbstractView {

	static final int ID_TITLE = 1;
	static final int ID_BOTTOM = 2;

	protected final Player mPlayer;

	protected FriendTabView.FriendsAdapter mAdapter;

	protected LoadingListView mListView;

	public FriendsListView(Profile profile, Player player) {
		super(profile);
		mPlayer = player;
	}

	protected String getTitle() {
		return mPlayer.nickname + "的好友";
	}

	@Override
	public void enrichContent(ViewGroup parent) {
		final Profile profile = mProfile;
		Profile.addHeadView(profile, parent, null, getTitle(), ID_TITLE);
		final FriendTabView.FriendsAdapter adapter = new FriendTabView.FriendsAdapter(profile, new ArrayList<Player>());
		mAdapter = adapter;
		final LoadingListView listView = new LoadingListView(profile) {
			public void onItemClicked(int index) {
				new ProfileView(mProfile, adapter.getObject(index)).bringSelfToFront();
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
		// The bottom button (ID_BOTTOM) exists only in the friends tab; without it the rule is
		// ignored.
		final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		lp.addRule(RelativeLayout.BELOW, ID_TITLE);
		lp.addRule(RelativeLayout.ABOVE, ID_BOTTOM);
		parent.addView(listView, lp);
	}

	@Override
	protected void onFinishInit() {
		super.onFinishInit();
		Player.listFriends(mPlayer.id, new Player.ListPlayerCallback() {
			public void onSuccess(List<Player> list) {
				if (list.isEmpty()) {
					mListView.setNoData();
					mListView.setNoDataDescription("还没有好友");
				} else {
					mListView.setDataListNotEmpty();
					mAdapter.appendMore(list);
				}
			}

			public void onFail(String reason) {
				mListView.setNetError();
				mListView.setNetErrorDescription("无法获取好友信息");
			}
		});
	}
}
