package com.talvetro.gamecenter.ui;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetro.gamecenter.Configuration;
import com.talvetro.gamecenter.resource.Game;
import com.talvetro.gamecenter.resource.Leaderboard;
import com.talvetro.gamecenter.service.R;
import com.talvetro.gc.DGCInternal;

import java.util.ArrayList;
import java.util.List;

/**
 * The leaderboards of a game. A row opens that leaderboard.
 */
final class LeaderboardListView extends AbstractView {

	private static final int ID_TITLE = 1;

	private final Game mGame;

	private LeaderboardsAdapter mAdapter;

	private LoadingListView mListView;

	public LeaderboardListView(Profile profile, Game game) {
		super(profile);
		mGame = game;
	}

	@Override
	public void enrichContent(ViewGroup parent) {
		final Profile profile = mProfile;
		Profile.addHeadView(profile, parent, null, mGame.name + "排行榜", ID_TITLE);
		final LeaderboardsAdapter adapter = new LeaderboardsAdapter(profile, new ArrayList<Leaderboard>());
		mAdapter = adapter;
		final LoadingListView listView = new LoadingListView(profile) {
			public void onItemClicked(int index) {
				new LeaderboardView(mProfile, adapter.getObject(index)).bringSelfToFront();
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
		Leaderboard.listLeaderboards(mGame.id, new Leaderboard.ListCallback() {
			public void onSuccess(List<Leaderboard> list) {
				if (list.isEmpty()) {
					mListView.setNoData();
					mListView.setNoDataDescription("该游戏还没有排行榜");
				} else {
					mListView.setDataListNotEmpty();
					mAdapter.appendMore(list);
				}
			}

			public void onFail(String reason) {
				mListView.setNetError();
				mListView.setNetErrorDescription("无法获取排行榜信息");
			}
		});
	}

	private static final class LeaderboardsAdapter extends DGCBaseAdapter<Leaderboard> {

		public LeaderboardsAdapter(Profile profile, List<Leaderboard> list) {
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
			row.setText(getObject(position).title);
			return row;
		}

		@Override
		protected boolean isUpdatable() {
			return true;
		}
	}
}
