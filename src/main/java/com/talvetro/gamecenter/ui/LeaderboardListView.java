/*
 * Lists the leaderboards of one game: onFinishInit requests Leaderboard.listLeaderboards for
 * mGame.id and passes the result to showRows, or calls showNetError on failure.
 * LeaderboardsAdapter renders each row as the leaderboard's title, and a click opens a
 * LeaderboardView for the leaderboard at that index.
 */
package com.talvetro.gamecenter.ui;

import com.talvetro.gamecenter.resource.Game;
import com.talvetro.gamecenter.resource.Leaderboard;

import java.util.List;

/**
 * The leaderboards of a game. A row opens that leaderboard.
 */
final class LeaderboardListView extends AbstractListView<Leaderboard> {

	private final Game mGame;

	public LeaderboardListView(Profile profile, Game game) {
		super(profile);
		mGame = game;
	}

	@Override
	protected String getTitle() {
		return mGame.name + "排行榜";
	}

	@Override
	protected DGCBaseAdapter<Leaderboard> createAdapter(Profile profile, List<Leaderboard> list) {
		return new LeaderboardsAdapter(profile, list);
	}

	@Override
	protected void onRowClicked(int index) {
		new LeaderboardView(mProfile, mAdapter.getObject(index)).bringSelfToFront();
	}

	@Override
	protected void onFinishInit() {
		super.onFinishInit();
		Leaderboard.listLeaderboards(mGame.id, new Leaderboard.ListCallback() {
			public void onSuccess(List<Leaderboard> list) {
				showRows(list, "该游戏还没有排行榜");
			}

			// The reason is dropped, so every failure shows the same fixed message.
			public void onFail(String reason) {
				showNetError("无法获取排行榜信息");
			}
		});
	}

	private static final class LeaderboardsAdapter extends TextRowAdapter<Leaderboard> {

		public LeaderboardsAdapter(Profile profile, List<Leaderboard> list) {
			super(profile, list, true);
		}

		@Override
		protected String getRowText(Leaderboard leaderboard) {
			return leaderboard.title;
		}
	}
}
