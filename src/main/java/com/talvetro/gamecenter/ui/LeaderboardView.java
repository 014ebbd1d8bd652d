/*
 * Builds a leaderboard screen with a title, three tabs (today, week, all time), a list of high
 * scores and a pinned row for the current player's own score. enrichContent lays out the views and
 * selects the today tab, and onFinishInit then requests the today list and rank. Later tab clicks
 * show the adapter and rank cached for that tab, or start requests whose callbacks fill those
 * caches and change the screen only while their tab is still current. A loading dialog opened
 * before each list request is released by the list callback through the shared
 * mDialogDismissRequired flag.
 */
package com.talvetro.gamecenter.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetro.gamecenter.Configuration;
import com.talvetro.gamecenter.resource.GameRank;
import com.talvetro.gamecenter.resource.HighScore;
import com.talvetro.gamecenter.resource.Leaderboard;
import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gamecenter.service.R;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.request.BitmapRequest;

import java.util.List;

final class LeaderboardView extends AbstractView {
	/**
	 * The tab constants are the view ids of the three tab images. The score row and the list rows
	 * also reuse them as ids of sibling views inside their own RelativeLayouts, where the layout
	 * rules look ids up among siblings.
	 */
	private static final int TAB_TODAY = 0x10;
	private static final int TAB_WEEK = 0x11;
	private static final int TAB_ALL = 0x12;

	/**
	 * Read once at construction. Its id is sent with every rank request, and the score row is
	 * filled with this player's avatar and nickname.
	 */
	private final Player mPlayer;
	private Leaderboard mLeaderboard;

	private TextView mTextNoItems;
	/**
	 * Per-tab cache. Null means the list has not loaded successfully yet, so the tab listener
	 * requests it again.
	 */
	private HighScoresAdapter mTodayAdapter;
	private HighScoresAdapter mWeekAdapter;
	private HighScoresAdapter mAllAdapter;

	private View mCurrentTab;
	private ListView mListView;

	private View mMyScoreLayout;
	TextView mPlayerRank;
	TextView mPlayerScore;
	TextView mPlayerNickname;
	ImageView mPlayerIcon;

	public LeaderboardView(Profile profile, Leaderboard leaderboard) {
		super(profile);

		this.mPlayer = DGCInternal.getInstance().getCurrentPlayer();
		mLeaderboard = leaderboard;
	}

	/**
	 * Builds the pinned row: avatar on the left, rank with the nickname below it to the avatar's
	 * right, and score at the right edge. Sizes are dp values scaled by density. For example, with
	 * density 2 the avatar is 130 by 130 pixels with a 40 pixel left margin.
	 */
	private RelativeLayout getMyScoreView() {
		DGCInternal dgc = DGCInternal.getInstance();
		Profile profile = mProfile;
		float density = Configuration.getDensity(profile);

		RelativeLayout myScoreView = new RelativeLayout(profile);

		// 自己的头像
		ImageView playerIcon = new ImageView(profile);
		mPlayerIcon = playerIcon;
		// This id lets the rank text anchor to the icon with ALIGN_TOP and RIGHT_OF. The nickname
		// then anchors below the rank through the rank's id TAB_ALL.
		playerIcon.setId(TAB_TODAY);
		playerIcon.setBackgroundDrawable(dgc.getDrawable(R.drawable.dgc_icon_head_nomask_below_3_1_4_6));
		playerIcon.setImageDrawable(dgc.getDrawable(R.drawable.dgc_icon_head_defualt_small));
		playerIcon.setPadding(Math.round(3 * density), 1, Math.round(4 * density), Math.round(6 * density));

		RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams((int) (65 * density), (int) (65 * density));
		layoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParam.leftMargin = (int) (20 * density);
		myScoreView.addView(playerIcon, layoutParam);

		TextView playerRank = generateTextView(profile, TAB_ALL, "", Profile.getDefaultTextSize(), -1, -1, null);
		mPlayerRank = playerRank;
		playerRank.setTextColor(Profile.getFirstLineTextColor());
		playerRank.setTypeface(Typeface.DEFAULT_BOLD);
		playerRank.setSingleLine(true);
		layoutParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParam.leftMargin = (int) (10 * density);
		layoutParam.addRule(RelativeLayout.ALIGN_TOP, TAB_TODAY);
		layoutParam.addRule(RelativeLayout.RIGHT_OF, TAB_TODAY);
		myScoreView.addView(playerRank, layoutParam);

		TextView playerNickName = generateTextView(profile, TAB_WEEK, "", 16, -1, -1, null);
		mPlayerNickname = playerNickName;
		playerNickName.setTextColor(Profile.getFirstLineTextColor());
		playerNickName.setSingleLine(true);
		layoutParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParam.topMargin = (int) (5 * density);
		layoutParam.addRule(RelativeLayout.BELOW, TAB_ALL);
		layoutParam.addRule(RelativeLayout.ALIGN_LEFT, TAB_ALL);
		myScoreView.addView(playerNickName, layoutParam);

		// TAB_TODAY | 3 is 0x10 | 0x03 = 0x13, an id distinct from the other three children.
		TextView playerScore = generateTextView(profile, TAB_TODAY | 3, "0", 16, -1, -1, null);
		mPlayerScore = playerScore;
		playerScore.setTypeface(Typeface.DEFAULT_BOLD);
		playerScore.setTextColor(Profile.getShadowTextColor());
		layoutParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParam.rightMargin = (int) (30 * density);
		myScoreView.addView(playerScore, layoutParam);

		Drawable background = dgc.getDrawable(R.drawable.dgc_bg_myscore);
		// 0xE0 is 224 of 255, so the row is about 88 percent opaque over the list it covers.
		background.setAlpha(0xE0);
		myScoreView.setBackgroundDrawable(background);

		// A clickable view consumes the touches it receives, so taps on the row do not reach the
		// list items beneath it.
		myScoreView.setClickable(true);
		return myScoreView;
	}

	private void hideDesc() {
		TextView textNoItem = mTextNoItems;
		if (textNoItem.getVisibility() == View.VISIBLE) {
			textNoItem.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the empty or error message in the view placed below the tabs over the list area,
	 * making it visible first if it was gone.
	 */
	private void showDescIfNecessary(String desc) {
		TextView textNoItem = mTextNoItems;
		if (View.GONE == textNoItem.getVisibility()) {
			textNoItem.setVisibility(View.VISIBLE);
		}

		textNoItem.setText(desc);
	}

	/**
	 * Hides the row when the result has no high score or the high score has no player. Otherwise
	 * it fills rank and score from the result, takes avatar and nickname from the given player,
	 * and shows the row.
	 */
	private void updateMyScoreView(Player player, GameRank gameRank) {
		HighScore highscore = gameRank.highScore;
		if (highscore == null || highscore.player == null) {
			mMyScoreLayout.setVisibility(View.GONE);
			return;
		}

		BitmapRequest.fillImageView(player.avatarUrl, mPlayerIcon);
		mPlayerRank.setText("" + gameRank.rank);
		mPlayerScore.setText("" + highscore.score);
		mPlayerNickname.setText(player.nickname);
		mMyScoreLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Opens the profile of the tapped entry's player. Because a footer is added, getAdapter can
	 * return a wrapping adapter whose getItem maps the position to the score. The footer is added
	 * as not selectable.
	 */
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Adapter adapter = parent.getAdapter();
			HighScore obj = (HighScore) adapter.getItem(position);
			new ProfileView(mProfile, obj.player).bringSelfToFront();
		}
	};
	private GameRank mTodayRank;
	private GameRank mWeekRank;
	private GameRank mAllRank;

	/**
	 * Builds a rank callback bound to one tab, so a late answer can be matched against whichever
	 * tab is current when it arrives.
	 */
	private GameRank.GetPlayerRankCallback rankCallback(final int tab) {
		return new GameRank.GetPlayerRankCallback() {

			@Override
			public void onFail(String error) {
				// On failure the score row of the tab is hidden, and nothing is cached, so the next
				// visit to the tab asks for the rank again.
				DGCInternal.getInstance().makeToast("更新失败，%s", error);
				if (tab == mCurrentTab.getId())
					mMyScoreLayout.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(GameRank gameRank) {
				// The rank is stored under the tab that sent the request, and shown only while that
				// tab is current.
				if (tab == mCurrentTab.getId())
					updateMyScoreView(mPlayer, gameRank);
				switch (tab) {
				case TAB_TODAY:
					mTodayRank = gameRank;
					break;
				case TAB_WEEK:
					mWeekRank = gameRank;
					break;
				case TAB_ALL:
					mAllRank = gameRank;
					break;
				}
			}
		};
	}

	/**
	 * Builds a list callback bound to one tab. Both outcomes first close the loading dialog if one
	 * is open, even if the tab was left meanwhile, so the dialog does not outlive its request.
	 */
	private HighScore.ListRankCallback listCallback(final int tab) {
		return new HighScore.ListRankCallback() {

			@Override
			public void onFail(String error) {
				if (mDialogDismissRequired) {
					mProfile.releaseLoading();
					mDialogDismissRequired = false;
				}
				// The list of a tab that was left meanwhile changes nothing on screen.
				if (tab != mCurrentTab.getId())
					return;

				switch (mCurrentTab.getId()) {
				case TAB_TODAY:
					showDescIfNecessary("无法获取今天的排行榜信息");
					break;
				case TAB_WEEK:
					showDescIfNecessary("无法获取本周的排行榜信息");
					break;
				case TAB_ALL:
					showDescIfNecessary("无法获取所有排行榜信息");
					break;
				}

				// Clearing the adapter removes rows left over from a previous tab, so only the
				// message shows.
				mListView.setAdapter(null);
			}

			@Override
			public void onSuccess(List<HighScore> highScores) {
				if (mDialogDismissRequired) {
					mProfile.releaseLoading();
					mDialogDismissRequired = false;
				}

				HighScoresAdapter adapter = new HighScoresAdapter(mProfile, highScores);
				boolean shown = tab == mCurrentTab.getId();
				// The footer is added once, before the first setAdapter call, which is the order
				// older Android releases require for footers.
				if (mListView.getFooterViewsCount() < 1) {
					mListView.addFooterView(getListFooterView(), null, false);
				}
				if (shown)
					mListView.setAdapter(adapter);

				// An empty list still has its adapter cached, so revisiting the tab shows the
				// empty message without a new request.
				boolean isEmpty = adapter.getCount() <= 0;
				// The adapter is cached under the tab that sent the request, and shown only while that
				// tab is current. A cached adapter stops the tab listener from fetching again.
				switch (tab) {
				case TAB_TODAY:
					mTodayAdapter = adapter;
					if (!shown)
						break;

					if (isEmpty)
						showDescIfNecessary("该排行榜今天还没有记录");
					else
						hideDesc();

					break;
				case TAB_WEEK:
					mWeekAdapter = adapter;
					if (!shown)
						break;

					if (isEmpty)
						showDescIfNecessary("该排行榜本周还没有记录");
					else
						hideDesc();

					break;
				case TAB_ALL:
					mAllAdapter = adapter;
					if (!shown)
						break;

					if (isEmpty)
						showDescIfNecessary("该排行榜还没有任何记录");
					else
						hideDesc();

					break;
				}
			}
		};
	}

	/**
	 * Switches tabs, and a click on the current tab does nothing. Otherwise the selection state
	 * moves to the new tab. The tab then shows its cached list or requests it behind a loading
	 * dialog, and shows its cached rank or requests it. Rank requests pass a per-tab argument: 1
	 * for today, 2 for week and 0 for all.
	 */
	private View.OnClickListener mTabListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			View newTab = v;
			View currentTab = mCurrentTab;
			if (newTab != currentTab) {
				currentTab.setSelected(false);
				v.setSelected(true);
			} else {
				return;
			}

			// This is set before any request starts, so the callbacks compare their tab against
			// the new selection.
			mCurrentTab = v;

			Profile profile = mProfile;
			String leaderBoardId = mLeaderboard.id;

			ListView listView = mListView;
			switch (v.getId()) {
			case TAB_TODAY:
				HighScoresAdapter adapter = mTodayAdapter;
				if (adapter == null) {
					profile.setLoading(null);
					mDialogDismissRequired = true;
					HighScore.listDayRank(leaderBoardId, listCallback(TAB_TODAY));
				} else {
					// A cached empty list hides the score row as well as showing the message.
					if (adapter.getCount() <= 0) {
						showDescIfNecessary("该排行榜今天还没有记录");

						if (mMyScoreLayout.getVisibility() == View.VISIBLE)
							mMyScoreLayout.setVisibility(View.GONE);
					} else {
						hideDesc();
					}

					listView.setAdapter(adapter);
				}

				GameRank todayRank = mTodayRank;
				if (todayRank != null) {
					updateMyScoreView(mPlayer, todayRank);
				} else {
					GameRank.getPlayerRank(mPlayer.id, leaderBoardId, 1L, rankCallback(TAB_TODAY));
				}
				break;

			case TAB_WEEK:
				adapter = mWeekAdapter;
				if (adapter == null) {
					profile.setLoading(null);
					mDialogDismissRequired = true;
					HighScore.listWeekRank(leaderBoardId, listCallback(TAB_WEEK));
				} else {
					if (adapter.getCount() <= 0) {
						showDescIfNecessary("该排行榜本周还没有记录");

						if (mMyScoreLayout.getVisibility() == View.VISIBLE)
							mMyScoreLayout.setVisibility(View.GONE);
					} else {
						hideDesc();
					}

					listView.setAdapter(adapter);
				}

				GameRank weekRank = mWeekRank;
				if (weekRank != null) {
					updateMyScoreView(mPlayer, weekRank);
				} else {
					GameRank.getPlayerRank(mPlayer.id, leaderBoardId, 2L, rankCallback(TAB_WEEK));
				}
				break;

			case TAB_ALL:
				adapter = mAllAdapter;
				if (adapter == null) {
					profile.setLoading(null);
					mDialogDismissRequired = true;
					HighScore.listAllRank(leaderBoardId, listCallback(TAB_ALL));
				} else {
					if (adapter.getCount() <= 0) {
						showDescIfNecessary("该排行榜还没有任何记录");

						if (mMyScoreLayout.getVisibility() == View.VISIBLE)
							mMyScoreLayout.setVisibility(View.GONE);
					} else {
						hideDesc();
					}

					listView.setAdapter(adapter);
				}

				GameRank allRank = mAllRank;
				if (allRank != null) {
					updateMyScoreView(mPlayer, allRank);
				} else {
					GameRank.getPlayerRank(mPlayer.id, leaderBoardId, 0L, rankCallback(TAB_ALL));
				}

				break;
			}
		}
	};
	/**
	 * True while a loading dialog opened for a list request is showing. The first list callback to
	 * finish releases the dialog and clears the flag, so the dialog is released only once.
	 */
	private boolean mDialogDismissRequired = false;

	/**
	 * Lays out the screen in a RelativeLayout. This must run before any callback, because the
	 * callbacks use the current tab, the list and the score row created here. Views added later
	 * are drawn on top: the score row covers the bottom of the list, and the message view covers
	 * the list area below the tabs.
	 */
	@Override
	public void enrichContent(ViewGroup vgContent) {
		RelativeLayout content = (RelativeLayout) vgContent;

		Profile profile = mProfile;
		float density = Configuration.getDensity(profile);
		Leaderboard lb = mLeaderboard;

		DGCInternal dgc = DGCInternal.getInstance();

		int left = (int) (7 * density);
		int right = (int) (8 * density);

		// 第一行显示
		TextView tvBoardTitle = generateTextView(profile, 33, lb.title, 16.0f, Gravity.CENTER,
				R.drawable.dgc_bg_subtitle, null);
		tvBoardTitle.setTextColor(0xffffffff);
		RelativeLayout.LayoutParams titleLayoutParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		titleLayoutParam.setMargins(left, (int) (10 * density), right, 0);
		content.addView(tvBoardTitle, titleLayoutParam);

		// 选项卡
		LinearLayout tabLayout = new LinearLayout(profile);
		// This id is what the BELOW rules of the list and the message view refer to.
		tabLayout.setId(34);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.BELOW, tvBoardTitle.getId());
		layoutParams.setMargins(left, 0, right, 0);
		content.addView(tabLayout, layoutParams);

		ImageView todayScore = new ImageView(profile);
		todayScore.setId(TAB_TODAY);
		todayScore.setOnClickListener(mTabListener);
		Drawable bg = dgc.getDrawable(R.drawable.dgc_btn_score_today_selector);
		todayScore.setBackgroundDrawable(bg);
		tabLayout.addView(todayScore, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
		// The today tab starts selected without a click, so onFinishInit loads its data directly
		// rather than through the tab listener.
		todayScore.setSelected(true);
		mCurrentTab = todayScore;

		ImageView weekScore = new ImageView(profile);
		weekScore.setId(TAB_WEEK);
		weekScore.setOnClickListener(mTabListener);
		weekScore.setBackgroundDrawable(dgc.getDrawable(R.drawable.dgc_btn_score_week_selector));
		tabLayout.addView(weekScore, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));

		ImageView allScore = new ImageView(profile);
		allScore.setId(TAB_ALL);
		allScore.setOnClickListener(mTabListener);
		allScore.setBackgroundDrawable(dgc.getDrawable(R.drawable.dgc_btn_score_alltime_selector));
		tabLayout.addView(allScore, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));

		// 排行榜列表
		ListView listView = new ListView(profile);
		mListView = listView;
		listView.setId(35);
		// No divider, plus a transparent selector and cache hint, leaves the look of each row to
		// its own selector background.
		listView.setDivider(null);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setOnItemClickListener(mItemClickListener);
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		RelativeLayout.LayoutParams listLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		listLayoutParams.setMargins(left, 0, right, 0);
		listLayoutParams.addRule(RelativeLayout.BELOW, tabLayout.getId());
		content.addView(listView, listLayoutParams);

		// 显示自己的成绩
		RelativeLayout myScoreView = getMyScoreView();
		mMyScoreLayout = myScoreView;
		myScoreView.setId(36);
		// The row has a fixed height of 103 dp. For example, at density 1.5 this is 154.5,
		// truncated to 154 pixels.
		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (103 * density));
		layoutParams.setMargins(left, 0, right, 0);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		content.addView(myScoreView, layoutParams);

		TextView noItem = generateTextView(profile, View.NO_ID, null, 16.0f, Gravity.CENTER,
				R.drawable.dgc_bg_tablist_bottom, null);
		mTextNoItems = noItem;
		noItem.setTextColor(0xff909090);
		// Hidden until a list turns out empty or fails to load.
		noItem.setVisibility(View.GONE);
		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.BELOW, tabLayout.getId());
		layoutParams.setMargins(left, 0, right, 0);
		content.addView(noItem, layoutParams);
	}

	// 更多排行榜的UI
	protected View getListFooterView() {
		// Returns a new footer on each call. The list callback calls it only while the list has no
		// footer.
		return generateTextView(mProfile, View.NO_ID, "", -1.0f, Gravity.CENTER_HORIZONTAL,
				R.drawable.dgc_bg_tablist_moreinfo, null);
	}

	/**
	 * Renders one high score per row. Rows are built in code on first use and recycled through a
	 * ViewHolder stored as the row's tag.
	 */
	private static final class HighScoresAdapter extends DGCBaseAdapter<HighScore> {

		public HighScoresAdapter(Profile profile, List<HighScore> players) {
			super(profile, players);
		}

		@Override
		public View getView(int position, View reuseView, ViewGroup parent) {
			final HighScore score = getObject(position);
			final Player player = score.player;

			View view = null;
			DGCInternal dgc = DGCInternal.getInstance();
			ViewHolder holder = null;
			// A fresh row is built with its values already set, so only the reuse branch below
			// needs to refill them.
			if (reuseView == null) {
				Profile profile = mProfile;
				float density = Configuration.getDensity(profile);

				// 外层的RelativeLayout
				RelativeLayout root = new RelativeLayout(profile);
				root.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

				// 玩家头像
				ImageView playerIcon = new ImageView(profile);
				playerIcon.setId(TAB_TODAY);
				playerIcon.setBackgroundDrawable(dgc.getDrawable(R.drawable.dgc_icon_head_nomask_below_3_1_4_6));
				playerIcon.setImageDrawable(dgc.getDrawable(R.drawable.dgc_icon_head_defualt_small));
				playerIcon.setPadding(Math.round(3 * density), 1, Math.round(4 * density), Math.round(6 * density));

				RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams((int) (65 * density),
						(int) (65 * density));
				layoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
				layoutParam.leftMargin = (int) (10 * density);
				root.addView(playerIcon, layoutParam);

				BitmapRequest.fillImageView(player.avatarUrl, playerIcon);

				// 显示排名的TextView
				TextView tvRank = generateTextView(profile, TAB_ALL, "" + score.rank_at_all,
						Profile.getDefaultTextSize(), -1, -1, null);
				tvRank.setTextColor(Profile.getFirstLineTextColor());
				tvRank.setSingleLine(true);
				tvRank.setTypeface(Typeface.DEFAULT_BOLD);
				layoutParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				layoutParam.topMargin = (int) (10 * density);
				layoutParam.leftMargin = (int) (10 * density);
				layoutParam.addRule(RelativeLayout.ALIGN_TOP, TAB_TODAY);
				layoutParam.addRule(RelativeLayout.RIGHT_OF, TAB_TODAY);
				root.addView(tvRank, layoutParam);

				// 显示玩家名称的TextView
				TextView tvNickname = generateTextView(profile, TAB_WEEK, player.nickname, 16, -1, -1, null);
				tvNickname.setTextColor(Profile.getFirstLineTextColor());
				tvNickname.setSingleLine(true);
				layoutParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				layoutParam.topMargin = (int) (5 * density);
				layoutParam.addRule(RelativeLayout.BELOW, TAB_ALL);
				layoutParam.addRule(RelativeLayout.ALIGN_LEFT, TAB_ALL);
				root.addView(tvNickname, layoutParam);

				// 显示分数的TextView
				TextView tvScore = generateTextView(profile, 0x13, String.valueOf(score.score), 16, -1, -1, null);
				tvScore.setTypeface(Typeface.DEFAULT_BOLD);
				tvScore.setTextColor(Profile.getShadowTextColor());
				layoutParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				layoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
				layoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				Drawable leftDrawable = dgc.getDrawable(R.drawable.dgc_img_goleft);
				// setCompoundDrawables draws a drawable with the bounds already set on it, so
				// these bounds size the arrow to 30 dp square beside the score text.
				leftDrawable.setBounds(0, 0, (int) (30 * density), (int) (30 * density));
				tvScore.setCompoundDrawables(null, null, leftDrawable, null);
				tvScore.setCompoundDrawablePadding((int) (Profile.getDefaultPadding() * density));
				root.addView(tvScore, layoutParam);

				view = root;
				holder = new ViewHolder();
				holder.icon = playerIcon;
				holder.nickname = tvNickname;
				holder.score = tvScore;
				holder.rank = tvRank;

				root.setTag(holder);
			} else {
				view = reuseView;
				holder = (ViewHolder) view.getTag();
				// Resetting to the default image first keeps the previous entry's avatar from
				// showing while the new one loads.
				holder.icon.setImageDrawable(dgc.getDrawable(R.drawable.dgc_icon_head_defualt_small));
				BitmapRequest.fillImageView(player.avatarUrl, holder.icon);
				holder.nickname.setText(player.nickname);
				// The rank shown is rank_at_all, whichever tab the list belongs to.
				holder.rank.setText("" + score.rank_at_all);
				holder.score.setText(String.valueOf(score.score));
			}

			// The background is applied on both paths, new and reused rows alike.
			view.setBackgroundDrawable(dgc.getDrawable(R.drawable.dgc_list_item_bg_selector));
			return view;
		}
	}

	/**
	 * Holds a row's views, so a recycled row can be refilled without searching its children.
	 */
	private static final class ViewHolder {
		ImageView icon;
		TextView nickname;
		TextView score;
		TextView rank;
	}

	/**
	 * Loads the today tab, which enrichContent selected: the list behind a loading dialog, and the
	 * player's rank with the today argument 1. The flag is set together with setLoading so the
	 * list callback knows to release the dialog.
	 */
	@Override
	protected void onFinishInit() {
		super.onFinishInit();

		mProfile.setLoading(null);
		mDialogDismissRequired = true;
		HighScore.listDayRank(mLeaderboard.id, listCallback(TAB_TODAY));

		GameRank.getPlayerRank(mPlayer.id, mLeaderboard.id, 1L, rankCallback(TAB_TODAY));
	}
}
