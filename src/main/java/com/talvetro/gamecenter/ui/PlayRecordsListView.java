/*
 * Lists the games a player has played: onFinishInit requests PlayRecord.listPlayRecords for
 * mPlayer.id, and the callback passes the records field of the returned PlayRecords wrapper to
 * showRows, or calls showNetError on failure. RecordsAdapter shows each record by its game's name,
 * and a click opens a GameDetailView for that record's game.
 */
package com.talvetro.gamecenter.ui;

import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gamecenter.resource.PlayRecord;

import java.util.List;

/**
 * The games a player has played. A row opens that game.
 */
final class PlayRecordsListView extends AbstractListView<PlayRecord> {

	private final Player mPlayer;

	public PlayRecordsListView(Profile profile, Player player) {
		super(profile);
		mPlayer = player;
	}

	@Override
	protected String getTitle() {
		return mPlayer.nickname + "的游戏";
	}

	@Override
	protected DGCBaseAdapter<PlayRecord> createAdapter(Profile profile, List<PlayRecord> list) {
		return new RecordsAdapter(profile, list);
	}

	@Override
	protected void onRowClicked(int index) {
		new GameDetailView(mProfile, mAdapter.getObject(index).game).bringSelfToFront();
	}

	@Override
	protected void onFinishInit() {
		super.onFinishInit();
		PlayRecord.listPlayRecords(mPlayer.id, new PlayRecord.ListCallback() {
			public void onSuccess(PlayRecord.PlayRecords records) {
				// Only the records list of the wrapper reaches the rows; its other fields are not
				// used here.
				showRows(records.records, "还没有玩过游戏");
			}

			public void onFail(String reason) {
				showNetError("无法获取游戏信息");
			}
		});
	}

	private static final class RecordsAdapter extends TextRowAdapter<PlayRecord> {

		public RecordsAdapter(Profile profile, List<PlayRecord> list) {
			super(profile, list, true);
		}

		@Override
		protected String getRowText(PlayRecord record) {
			return record.game.name;
		}
	}
}
