package com.talvetro.gamecenter.ui;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetro.gamecenter.Configuration;
import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gamecenter.resource.PlayRecord;
import com.talvetro.gamecenter.service.R;
import com.talvetro.gc.DGCInternal;

import java.util.ArrayList;
import java.util.List;

/**
 * The games a player has played. A row opens that game.
 */
final class PlayRecordsListView extends AbstractView {

	private static final int ID_TITLE = 1;

	private final Player mPlayer;

	private RecordsAdapter mAdapter;

	private LoadingListView mListView;

	public PlayRecordsListView(Profile profile, Player player) {
		super(profile);
		mPlayer = player;
	}

	@Override
	public void enrichContent(ViewGroup parent) {
		final Profile profile = mProfile;
		Profile.addHeadView(profile, parent, null, mPlayer.nickname + "的游戏", ID_TITLE);
		final RecordsAdapter adapter = new RecordsAdapter(profile, new ArrayList<PlayRecord>());
		mAdapter = adapter;
		final LoadingListView listView = new LoadingListView(profile) {
			public void onItemClicked(int index) {
				new GameDetailView(mProfile, adapter.getObject(index).game).bringSelfToFront();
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
		parent.addView(listView, lp);
	}

	@Override
	protected void onFinishInit() {
		super.onFinishInit();
		PlayRecord.listPlayRecords(mPlayer.id, new PlayRecord.ListCallback() {
			public void onSuccess(PlayRecord.PlayRecords records) {
				if (records.records.isEmpty()) {
					mListView.setNoData();
					mListView.setNoDataDescription("还没有玩过游戏");
				} else {
					mListView.setDataListNotEmpty();
					mAdapter.appendMore(records.records);
				}
			}

			public void onFail(String reason) {
				mListView.setNetError();
				mListView.setNetErrorDescription("无法获取游戏信息");
			}
		});
	}

	private static final class RecordsAdapter extends DGCBaseAdapter<PlayRecord> {

		public RecordsAdapter(Profile profile, List<PlayRecord> list) {
			super(profile, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView row = (TextView) convertView;
			if (null == row) {
				final float density = Configuration.getDensity(mProfile);
				final DGCInternal dgc = DGCInternal.getInstance();
				row = generateTextView(mProfile, -1, null, 16, Gravity.CENTER_VERTICAL, R.drawable.dgc_list_item_bg_selector, null);
				row.setTextColor(Profile.getFirstLineTextColor());
				row.setPadding((int) (15 * density), (int) (15 * density), (int) (10 * density), (int) (15 * density));
				row.setCompoundDrawablesWithIntrinsicBounds(null, null, dgc.getDrawable(R.drawable.dgc_img_goleft), null);
				row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			}
			row.setText(getObject(position).game.name);
			return row;
		}

		@Override
		protected boolean isUpdatable() {
			return true;
		}
	}
}
