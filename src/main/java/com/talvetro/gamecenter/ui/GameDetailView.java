/*
 * Shows the detail screen for one game inside a ScrollView. The screen has a header with the
 * game's icon, name and brand, plus a launch-or-download button that stays hidden until an update
 * check answers. Below it sit a leaderboard/challenge button pair, an optional box for the first
 * pending challenge, and an achievement grid. enrichContent builds the fixed panels, then
 * onFinishInit requests the challenge list and the player's achievements, and their callbacks fill
 * in the box and the grid. mChallenges is the shared state: the head of its list is the challenge
 * shown in the single box, and the accept, resume, reject and escape listeners always act on that
 * head. Their server results, and challenge updates pushed through DGCInternal, flow back through
 * bindNextChallenge, which advances or trims the list.
 */
package com.talvetro.gamecenter.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talvetro.gamecenter.Configuration;
import com.talvetro.gamecenter.Contender;
import com.talvetro.gamecenter.DGCDelegate;
import com.talvetro.gamecenter.resource.Achievement;
import com.talvetro.gamecenter.resource.Activities;
import com.talvetro.gamecenter.resource.Challenge;
import com.talvetro.gamecenter.resource.Game;
import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gamecenter.resource.PlayerAchievement;
import com.talvetro.gamecenter.resource.UpdateInfo;
import com.talvetro.gamecenter.service.R;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.DownloadThread;
import com.talvetro.gc.JsonContextWrapper;
import com.talvetro.gc.request.BitmapRequest;
import com.talvetro.gc.request.JsonRequest;

import java.util.HashMap;
import java.util.List;

public class GameDetailView extends AbstractView {
	/**
	 * View ids that mClickListener switches on. Relative-layout rules resolve ids only among
	 * siblings, so reusing 33 and 34 inside the challenge box does not clash with these panel
	 * buttons.
	 */
	private static final int ID_LEADERBOARD = 33;
	private static final int ID_CHALLENGE = 34;
	private static final int ID_DOWNLOAD_OR_START = 48;

	/**
	 * The game whose details are shown. Every request is keyed on its id or bundle_id.
	 */
	private final Game mGame;

	/**
	 * Read by refreshFriendsActivities, which dereferences these three fields without null checks,
	 * so they must be assigned before that method runs.
	 */
	private LinearLayout mActivitiesLayout;
	private View mLoadActivitiesBar;
	private TextView mNoActivities;
	/**
	 * The vertical column that holds every panel. The challenge title and box are inserted into it
	 * at indexes 2 and 3, directly after the profile and extra-info panels.
	 */
	private LinearLayout mRootLayout;
	/**
	 * Created in the same callback as mBoxLayout, so code that hides it first checks mBoxLayout !=
	 * null.
	 */
	private TextView mChallengeTitle;

	/**
	 * Adapter from the last activities refresh. Its count tells the next refresh how many existing
	 * child views it can rebind, and mActivityClickListener uses it to map a tapped row to its
	 * item.
	 */
	private ActivitiesAdapter mActivitiesAdapter;

	/**
	 * Set in the book store's top view and read by mPACallback to show the earned/total count.
	 */
	private TextView mAchievementHeadText;
	private TextView mTextChallengeCount;
	private ProgressBar mHeaderProgressBar;
	/**
	 * Views of the single challenge box, kept so updateChallengeBox can rebind them to another
	 * challenge instead of rebuilding the box.
	 */
	private RelativeLayout mBoxLayout;
	private TextView mBoxNickname;
	private ImageView mBoxIcon;
	private TextView mBoxScore;
	private TextView mBoxReject, mBoxAccept;
	private TextView mBoxStake;
	private TextView mBoxChance;
	private TextView mTextDownloadOrStart;

	/**
	 * Null until the server returns a non-empty challenge list. Index 0 of its list is always the
	 * challenge displayed in the box.
	 */
	private Challenge.Challenges mChallenges;
	private BookStore<PlayerAchievement> mBookStore;
	/**
	 * One instance is kept so that onFinishInit registers, and onRemovedFromWindow unregisters,
	 * the same listener object.
	 */
	private ChallengeUpdateImpl mUpdateImpl = new ChallengeUpdateImpl();

	/**
	 * Decides whether the header button downloads the game or starts it. It becomes true when the
	 * package probe succeeds or when updateStartIfNecessary sees a matching install.
	 */
	private boolean mIsGameDownloaded = false;
	/**
	 * The running download, cleared by each of its callbacks. The dialog's cancel button stops it
	 * only while it is non-null.
	 */
	private DownloadThread mThread;

	public GameDetailView(Profile profile, Game game) {
		super(profile);
		mGame = game;
	}

	/**
	 * initBookStore must run first, because mBookStore stays null until that call.
	 */
	private void addAchievementPanel(Profile p, float density, LinearLayout parent) {
		initBookStore();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,  LayoutParams.WRAP_CONTENT);
		lp.bottomMargin = (int) (10 * density);
		mBookStore.addToParent(parent, lp);
	}

	/**
	 * Builds the challenge box and inserts it into parent at position. Inside the box, the avatar
	 * (32) is on the left. The nickname column (33) sits right of it and left of the accept button
	 * (36). The score (38) and stake (34) stack under the nickname. The accept button sits left of
	 * the divider (35), which sits left of the reject button (37) at the right edge. A challenge
	 * not yet accepted gets the accept icon and reject handler; an accepted one gets the start
	 * icon, the escape handler and a remaining-chances line.
	 */
	private void addChallengeBox(int position, Challenge c, Profile p, float density, LinearLayout parent) {
		Player contender = c.contender;
		boolean isAccepted = c.isAccepted;
		boolean challengeable = !isAccepted;

		DGCInternal dgcInternal = DGCInternal.getInstance();

		RelativeLayout box = new RelativeLayout(p);
		box.setBackgroundDrawable(dgcInternal.getDrawable(R.drawable.dgc_bg_box_bottom));
		// A non-null mBoxLayout is how other methods know the box and its title exist.
		mBoxLayout = box;

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.leftMargin = (int) (7 * density);
		lp.rightMargin = (int) (7 * density);
		lp.bottomMargin = (int) (10 * density);
		parent.addView(box, position, lp);

		ImageView icon = new ImageView(p);
		mBoxIcon = icon;
		icon.setId(32);
		icon.setImageDrawable(dgcInternal.getDrawable(R.drawable.dgc_icon_head_defualt_small));
		icon.setBackgroundDrawable(dgcInternal.getDrawable(R.drawable.dgc_icon_head_nomask_below_3_1_4_6));
		icon.setPadding(Math.round(3*density), 1, Math.round(4*density), Math.round(6*density));
		RelativeLayout.LayoutParams boxLp = new RelativeLayout.LayoutParams((int)(65*density), (int)(65*density));
		boxLp.leftMargin = (int) (12*density);
		boxLp.topMargin = (int) (12*density);
		box.addView(icon, boxLp);
		// The default head drawable shows until the avatar bitmap arrives.
		BitmapRequest.fillImageView(contender.avatarUrl, icon);

		LinearLayout linearLayout = new LinearLayout(p);
		linearLayout.setId(33);
		boxLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		boxLp.addRule(RelativeLayout.RIGHT_OF, 32);
		// Id 36 is added later in this method. RelativeLayout resolves rules at layout time, so
		// the order of addView calls does not matter.
		boxLp.addRule(RelativeLayout.LEFT_OF, 36);
		boxLp.leftMargin = (int) (10 * density);
		boxLp.topMargin = (int) (12 * density);
		box.addView(linearLayout, boxLp);

		String nickname = contender.nickname;
		TextView nicknameView = generateTextView(p, -1, nickname, -1f, -1, -1, null);
		mBoxNickname = nicknameView;
		LinearLayout.LayoutParams nicknameLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
		linearLayout.addView(nicknameView, nicknameLp);

		String highestScore = String.valueOf(c.contenderScore);
		TextView highestScoreV = generateTextView(p, 38, "挑战得分 "+highestScore, -1f, -1, -1, null);
		mBoxScore = highestScoreV;
		boxLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		boxLp.addRule(RelativeLayout.ALIGN_LEFT, 33);
		boxLp.addRule(RelativeLayout.BELOW, 33);
		box.addView(highestScoreV, boxLp);

		String stake = String.valueOf(c.stake)+"乐豆";
		TextView stakeView = generateTextView(p, 34, "注码"+stake, -1f, -1, -1, null);
		mBoxStake = stakeView;
		stakeView.setTextColor(Profile.getSecondLineTextColor());
		boxLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		boxLp.addRule(RelativeLayout.ALIGN_LEFT, 33);
		boxLp.addRule(RelativeLayout.BELOW, 38);
		boxLp.topMargin = (int) (3 * density);
		box.addView(stakeView, boxLp);

		// Only the drawable and the click handler differ between the two states.
		// updateChallengeBox later swaps the same two things when the head challenge changes
		// state.
		TextView acceptBtn = generateTextView(p, 36, null, -1f, -1, challengeable ? R.drawable.dgc_btn_icon_acpchallenge : R.drawable.dgc_btn_challenge_start, challengeable ? mAcceptListener : mResumeListener);
		mBoxAccept = acceptBtn;
		boxLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		boxLp.addRule(RelativeLayout.CENTER_VERTICAL);
		boxLp.addRule(RelativeLayout.LEFT_OF, 35);
		boxLp.leftMargin = (int) (10 * density);
		box.addView(acceptBtn, boxLp);

		ImageView vLine = new ImageView(p);
		vLine.setId(35);
		vLine.setImageDrawable(dgcInternal.getDrawable(R.drawable.dgc_img_game_line_1px));
		boxLp = new RelativeLayout.LayoutParams((int)(2 * density), LayoutParams.MATCH_PARENT);
		boxLp.addRule(RelativeLayout.CENTER_VERTICAL);
		boxLp.addRule(RelativeLayout.LEFT_OF, 37);
		boxLp.setMargins((int)(7 * density), 0, (int)(7 * density), 0);
		box.addView(vLine, boxLp);

		// The reject button keeps the same drawable in both states. Only its handler switches
		// between reject and escape.
		TextView rejectBtn = generateTextView(p, 37, null, -1f, -1, R.drawable.dgc_btn_challenge_cancel, challengeable ? mRejectListener : mEscapeListener);
		mBoxReject = rejectBtn;
		boxLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		boxLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		boxLp.addRule(RelativeLayout.CENTER_VERTICAL);
		boxLp.rightMargin = (int) (5 * density);
		box.addView(rejectBtn, boxLp);

		String chances = String.valueOf(c.chance);
		TextView chanceV = generateTextView(p, -1, "还有"+chances+"次机会", -1f, -1, -1, null);
		mBoxChance = chanceV;
		boxLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		boxLp.topMargin = (int) (3 * density);
		boxLp.addRule(RelativeLayout.ALIGN_LEFT, 34);
		boxLp.addRule(RelativeLayout.ALIGN_RIGHT, 34);
		boxLp.addRule(RelativeLayout.BELOW, 34);
		box.addView(chanceV, boxLp);
		// The chances line is shown only once a challenge has been accepted. For example, an
		// accepted challenge with chance 2 shows the line with 2, while an unaccepted one hides
		// it.
		chanceV.setVisibility(challengeable ? View.GONE : View.VISIBLE);
	}

	/**
	 * Adds a 110dp-tall row split into two equal-weight halves: the leaderboard on the left and
	 * the challenge list on the right. Both halves share mClickListener and are told apart by
	 * their ids. The right half carries a count badge that stays hidden until updateChallengeCount
	 * shows the list size.
	 */
	private void addExtraInfoPanel(Profile p, float density, LinearLayout parent) {
		DGCInternal dgcInternal = DGCInternal.getInstance();

		LinearLayout container = new LinearLayout(p);
		container.setPadding((int) (7*density), 0, (int) (7*density), (int)(10*density));
		LinearLayout.LayoutParams containerLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (110*density));
		containerLp.bottomMargin = (int)(10*density);
		parent.addView(container, containerLp);

		RelativeLayout layout = new RelativeLayout(p);
		layout.setId(ID_LEADERBOARD);
		layout.setBackgroundDrawable(dgcInternal.getDrawable(R.drawable.dgc_btn_panel_l_selector));
		layout.setOnClickListener(mClickListener);
		LinearLayout.LayoutParams rlLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
		container.addView(layout, rlLp);

		ImageView scoreView = new ImageView(p);
		scoreView.setImageDrawable(dgcInternal.getDrawable(R.drawable.dgc_btn_icon_score));
		RelativeLayout.LayoutParams scoreLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		scoreLp.addRule(RelativeLayout.CENTER_IN_PARENT);
		scoreLp.leftMargin = (int) (20 * density);
		layout.addView(scoreView, scoreLp);

		layout = new RelativeLayout(p);
		layout.setOnClickListener(mClickListener);
		layout.setId(ID_CHALLENGE);
		layout.setBackgroundDrawable(dgcInternal.getDrawable(R.drawable.dgc_btn_panel_r_selector));
		rlLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
		container.addView(layout, rlLp);

		ImageView challengeIcon = new ImageView(p);
		challengeIcon.setImageDrawable(dgcInternal.getDrawable(R.drawable.dgc_btn_icon_challenge));
		RelativeLayout.LayoutParams challengeIconLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		challengeIconLp.addRule(RelativeLayout.CENTER_IN_PARENT);
		challengeIconLp.leftMargin = (int) (20 * density);
		layout.addView(challengeIcon, challengeIconLp);

		TextView numberTextV = generateTextView(p, -1, "0", 10.0f, Gravity.CENTER, R.drawable.dgc_img_pushinfo, null);
		mTextChallengeCount = numberTextV;
		numberTextV.setVisibility(View.GONE);
		numberTextV.setPadding(0, 0, 0, 1);
		RelativeLayout.LayoutParams numberLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		numberLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		numberLp.addRule(RelativeLayout.ALIGN_TOP);
		numberLp.rightMargin = (int)(20 * density);
		numberTextV.setBackgroundDrawable(dgcInternal.getDrawable(R.drawable.dgc_img_pushinfo));
		numberTextV.setTextColor(Color.WHITE);
		layout.addView(numberTextV, numberLp);
	}

	/**
	 * Builds the header card. The launch/download button is created hidden and is revealed only by
	 * the update check below, with its label chosen by whether the game's package is installed.
	 */
	private void addMainProfilePanel(Profile p, float density, LinearLayout parent) {
		final Game game = mGame;

		DGCInternal dgcInternal = DGCInternal.getInstance();
		RelativeLayout main = new RelativeLayout(p);
		main.setBackgroundDrawable(dgcInternal.getDrawable(R.drawable.dgc_bg_friend_profile));
		LinearLayout.LayoutParams layoutLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutLp.leftMargin = (int) (7 * density);
		layoutLp.rightMargin = (int) (7 * density);
		layoutLp.topMargin = (int) (10 * density);
		parent.addView(main, layoutLp);

		ImageView iconView = new ImageView(p);
		iconView.setId(16);
		iconView.setPadding((int) (6*density), (int) (2*density), (int) (6*density), (int) (10*density));
		iconView.setImageDrawable(dgcInternal.getDrawable(R.drawable.dgc_icon_game_default_big));
		iconView.setBackgroundDrawable(dgcInternal.getDrawable(R.drawable.dgc_icon_head_6_2_6_10));
		RelativeLayout.LayoutParams iconLp = new RelativeLayout.LayoutParams((int)(83*density), (int)(83*density));
		iconLp.leftMargin = (int) (15 * density);
		iconLp.addRule(RelativeLayout.CENTER_VERTICAL);
		main.addView(iconView, iconLp);
		BitmapRequest.fillImageView(game.icon_url, iconView);

		TextView gameNameV = generateTextView(p, 17, game.name, 16f, -1, -1, null);
		RelativeLayout.LayoutParams gameNameLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		gameNameLp.addRule(RelativeLayout.RIGHT_OF, 16);
		gameNameLp.leftMargin = (int) (15 * density);
		gameNameLp.topMargin = (int) (15 * density);
		main.addView(gameNameV, gameNameLp);

		TextView brandV = generateTextView(p, 18, game.brand, 14f, -1, -1, null);
		brandV.setTextColor(Profile.getSecondLineTextColor());
		RelativeLayout.LayoutParams brandLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		brandLp.addRule(RelativeLayout.ALIGN_LEFT, 17);
		brandLp.addRule(RelativeLayout.BELOW, 17);
		brandLp.topMargin = (int) (15 * density);
		main.addView(brandV, brandLp);

		//判断该游戏是否已在设备中安装
		TextView tvDownload = generateTextView(p, ID_DOWNLOAD_OR_START, null, 16f, Gravity.CENTER, R.drawable.dgc_btn_download_game, mClickListener);
		mTextDownloadOrStart = tvDownload;
		RelativeLayout.LayoutParams rlLp = new RelativeLayout.LayoutParams((int)(120*density), LayoutParams.WRAP_CONTENT);
		rlLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rlLp.rightMargin = (int)(15*density);
		main.addView(tvDownload,rlLp);
		tvDownload.setVisibility(View.GONE);

		// Asks the version/checkupdate endpoint about this game's bundle. The reply tells whether
		// a download URL exists, and only then is the button shown.
		new JsonRequest() {
			@Override
			public HashMap<String, String> getData() {
				HashMap<String, String> map = new HashMap<String, String>();
				String bundle = game.bundle_id;
				// Returns null rather than a parameter map when the game has no bundle id.
				if (bundle == null || bundle.length() <= 0) {
					tvDownload.setVisibility(View.GONE);
					return null;
				}
				//以下代码是用来判断该游戏是否已安装过
				if (bundle.equals(DGCInternal.getInstance().getPackageName())) {
					//若该游戏就是调用云中心的游戏自身，也即，当前已安装
					return null;
				}
				map.put("game_uri", bundle);
				map.put("version", "0.0.0");
				String channelIdentifier = DGCInternal.getInstance().getChannelIdentifier();
				// A missing channel identifier is sent as an empty value rather than omitted.
				map.put("channel_id", channelIdentifier == null ? "" : channelIdentifier);
				return map;
			}

			@Override
			public int getParserType() {
				return PARSER_UPDATE_INFO;
			}

			@Override
			public String getPath() {
				return "version/checkupdate";
			}

			@Override
			public void onSuccess(Object obj) {
				String gamePackageName = game.bundle_id;
				UpdateInfo updateInfo = (UpdateInfo) obj;
				// The button appears only when the reply carries a non-empty URL.
				// createPackageContext then acts as an install probe: it succeeds for an installed
				// package, which gets the launch label, and it throws NameNotFoundException
				// otherwise, which gets the download label. The finally block reveals the button
				// in both cases.
				if (updateInfo != null && updateInfo.url != null && !"".equals(updateInfo.url)) {
					try {
						mProfile.createPackageContext(gamePackageName, 0);
						mIsGameDownloaded = true;
						tvDownload.setText("启动");
					} catch (PackageManager.NameNotFoundException e) {
						///该游戏没有安装到本地，给予提示
						mIsGameDownloaded = false;
						tvDownload.setText("下载");
					} finally {
						tvDownload.setVisibility(View.VISIBLE);
					}
				}
			}

			// On failure the button simply stays hidden.
			@Override
			public void onFail(String code) {

			}
		}.makeRequest();
	}

	/**
	 * Shows a loading overlay and asks the same endpoint again for the download URL. On success it
	 * opens a dialog with a progress bar and runs a DownloadThread that fills it. When the thread
	 * finishes, it hands the file to the package installer.
	 */
	private void downloadPackage(final String pkgName) {
		mProfile.setLoading("正在获取下载链接...");
		new JsonRequest(){
			@Override
			public HashMap<String, String> getData() {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("game_uri", pkgName);
				map.put("version", "0.0.0");
				String channelIdentifier = DGCInternal.getInstance().getChannelIdentifier();
				map.put("channel_id", channelIdentifier == null ? "" : channelIdentifier);
				return map;
			}

			@Override
			public int getParserType() {
				return PARSER_UPDATE_INFO;
			}

			@Override
			public String getPath() {
				return "version/checkupdate";
			}

			@Override
			public void onSuccess(Object obj) {
				mProfile.releaseLoading();
				UpdateInfo updateInfo = (UpdateInfo) obj;

				// The thread below reads this view's children by index, so it depends on the title
				// being child 0 and the progress bar being child 1.
				LinearLayout downloadV = generateDownloadView();

				AlertDialog.Builder builder = new AlertDialog.Builder(mProfile);
				builder.setIcon(android.R.drawable.stat_sys_download);
				builder.setTitle("正在下载");
				builder.setView(downloadV);
				// The dialog may show before mThread is assigned a few lines below, which is why
				// the cancel handler checks for null.
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mThread != null) {
							mThread.cancelDownload();
						}
					}
				});
				// show() returns the dialog, which is kept so the thread's fail and success
				// callbacks can dismiss it.
				final AlertDialog downloadDialog = builder.show();

				mThread = new DownloadThread(mProfile, (ProgressBar) downloadV.getChildAt(1), (TextView) downloadV.getChildAt(0), updateInfo.url) {
					@Override
					public void onCancel() {
						// The dialog is already closed by its own negative button, so cancelling
						// only has to drop the thread reference.
						mThread = null;
					}

					@Override
					protected void onFail(String reason) {
						mThread = null;
						downloadDialog.dismiss();
						DGCInternal.getInstance().makeToast("下载失败，%s", reason);
					}

					@Override
					public void onSuccess() {
						mThread = null;
						downloadDialog.dismiss();

						// Opens the downloaded file with the APK MIME type so the system installer
						// handles it. FLAG_ACTIVITY_NEW_TASK lets the intent start from this
						// context.
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(getFile()),
								"application/vnd.android.package-archive");
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mProfile.startActivity(intent);
					}
				};
				mThread.start();
			}

			@Override
			public void onFail(String code) {
				// Releasing the overlay here, as in onSuccess, keeps setLoading and releaseLoading
				// paired on both paths.
				mProfile.releaseLoading();
				DGCInternal.getInstance().makeToast("获取链接失败");
			}
		}.makeRequest();
	}

	/**
	 * Builds the dialog body: a 16sp title text followed by a horizontal, determinate progress
	 * bar. This child order is relied on by downloadPackage.
	 */
	private LinearLayout generateDownloadView() {
		LinearLayout downloadV = new LinearLayout(mProfile);

		float density = Configuration.getDensity(mProfile);
		downloadV.setOrientation(LinearLayout.VERTICAL);
		downloadV.setPadding((int)(15*density), (int)(5*density), (int)(15*density), (int)(5*density));

		ViewGroup.LayoutParams downloadLp = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		downloadV.setLayoutParams(downloadLp);

		TextView title = new TextView(mProfile);
		title.setTextSize(16);
		downloadV.addView(title);

		ProgressBar progressBar = new ProgressBar(mProfile, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setIndeterminate(false);
		LinearLayout.LayoutParams progressLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		progressLp.topMargin = (int) (5 * density);
		downloadV.addView(progressBar, progressLp);

		return downloadV;
	}

	/**
	 * Creates the achievement grid once, as an anonymous BookStore. Line items are achievement
	 * icons. The hidden item is a detail panel with title, description and points, plus an arrow
	 * that onClickOver places under the tapped column. Later calls return without doing anything.
	 */
	private void initBookStore() {
		if (mBookStore == null) {
			Profile p = mProfile;
			final float density = Configuration.getDensity(p);

			mBookStore = new BookStore<PlayerAchievement>(p) {

				@Override
				public void bindHiddenItem(PlayerAchievement pa, View v) {
					HiddenHolder holder = (HiddenHolder) v.getTag();
					Achievement a = pa.achievement;

					// A null title is replaced with a fixed placeholder text inside the same
					// brackets.
					holder.line1.setText("《" + (a.title == null ? "未知" : a.title) + "》");
					// An achievement that is hidden and not yet complete shows its pre-earned
					// description. Any completed achievement, and any non-hidden one, shows
					// earned_sec.
					holder.line2.setText((a.is_hidden && pa.percentage < 1.0f) ? a.pre_earned_desc : a.earned_sec);
					holder.right.setText("成长值 "+a.points);
				}

				@Override
				public void bindLineItem(PlayerAchievement pa, View v) {
					Achievement a = pa.achievement;

					String iconUrl;
					// A percentage of 1.0 or more counts as unlocked. For example, 0.5 takes the
					// locked icon URL and first shows the grey placeholder.
					if (pa.percentage >= 1.0f) {
						iconUrl = Achievement.getUnlockedIconUrl(a);
					} else {
						iconUrl = Achievement.getLockedIconUrl(a);
					}
					ImageView iconView = ((ImageView)v);
					if (pa.percentage < 1.0f) {
						// The grey placeholder replaces the default until the locked icon loads.
						// An unlocked item keeps the default drawable while loading.
						iconView.setImageDrawable(DGCInternal.getInstance().getDrawable(R.drawable.dgc_icon_acv_default_grey));
					}
					BitmapRequest.fillImageView(iconUrl, iconView);
				}

				@Override
				public View generateHiddenItem() {
					// The ids 16, 17 and 18 are local to this RelativeLayout. The title (16) ends
					// left of the points text (18), and the description (17) sits under the title,
					// indented 60dp and sharing its right edge.
					RelativeLayout p = new RelativeLayout(mProfile);

					TextView line1 = generateTextView(mProfile, 16, null, 15f, -1, -1, null);
					line1.setSingleLine();
					line1.setTextColor(0xffd7b073);
					line1.setEllipsize(TextUtils.TruncateAt.END);
					RelativeLayout.LayoutParams titleLp;
					titleLp= new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					titleLp.addRule(RelativeLayout.LEFT_OF, 18);
					titleLp.leftMargin = (int) (22*density);
					titleLp.topMargin = (int) (5 * density);
					p.addView(line1, titleLp);

					TextView line2 = generateTextView(mProfile, 17, null, 13f, -1, -1, null);
					line2.setMaxLines(2);
					line2.setTextColor(0xffc49957);
					RelativeLayout.LayoutParams line2Lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					line2Lp.leftMargin = (int) (60*density);
					line2Lp.addRule(RelativeLayout.BELOW, 16);
					line2Lp.addRule(RelativeLayout.ALIGN_RIGHT, 16);
					p.addView(line2, line2Lp);

					TextView right = generateTextView(mProfile, 18, null, -1f, Gravity.CENTER, -1, null);
					right.setTextColor(0xffffcd83);
					RelativeLayout.LayoutParams rightLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					rightLp.addRule(RelativeLayout.CENTER_VERTICAL);
					rightLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					rightLp.rightMargin = (int) (27*density);
					p.addView(right, rightLp);

					ImageView arrow = new ImageView(mProfile);
					// The arrow is created once per panel and kept in the holder. It is not
					// attached until onClickOver places it.
					arrow.setImageDrawable(DGCInternal.getInstance().getDrawable(R.drawable.dgc_img_arrowdown));

					HiddenHolder holder = new HiddenHolder();
					holder.line1 = line1;
					holder.line2 = line2;
					holder.right = right;
					holder.arrow = arrow;
					p.setTag(holder);

					p.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
					return p;
				}

				@Override
				public View generateLineItem() {
					ImageView iv = new ImageView(mProfile);
					float density = Configuration.getDensity(GameDetailView.this.mProfile);
					iv.setPadding((int)(4*density), (int)(3*density), (int)(6*density), (int)(6*density));
					iv.setBackgroundDrawable(DGCInternal.getInstance().getDrawable(R.drawable.dgc_icon_acv_default_mask));
					iv.setImageDrawable(DGCInternal.getInstance().getDrawable(R.drawable.dgc_icon_acv_default));
					return iv;
				}

				@Override
				protected void onClickOver(View clickableView, int x) {
					if (clickableView != null) {
						RelativeLayout layout = (RelativeLayout) clickableView;

						// A view can have only one parent, so the arrow is detached before being
						// re-added. Otherwise addView would throw IllegalStateException.
						ImageView arrow = ((HiddenHolder)clickableView.getTag()).arrow;
						if (arrow.getParent() != null) {
							layout.removeView(arrow);
						}
						RelativeLayout.LayoutParams arrowLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						// Places the arrow 12dp left of the tap x. For example, x = 100 at density
						// 2 gives leftMargin 100 - 24 = 76 pixels.
						arrowLp.leftMargin = x - (int) (12*density);
						layout.addView(arrow, arrowLp);
					}
				}

				@Override
				public void onInitializeTop(RelativeLayout topView) {
					super.onInitializeTop(topView);
					Profile p = mProfile;
					float density = Configuration.getDensity(p);
					ProgressBar headerProgressBar = new ProgressBar(p);
					mHeaderProgressBar = headerProgressBar;
					headerProgressBar.setId(111);
					RelativeLayout.LayoutParams barLp = new RelativeLayout.LayoutParams((int)(32*density), (int)(32*density));
					barLp.addRule(RelativeLayout.CENTER_VERTICAL);
					barLp.leftMargin = (int) (20*density);
					topView.addView(headerProgressBar, barLp);

					TextView headText = generateTextView(p, -1, "勋章列表", -1f, -1, -1, null);
					mAchievementHeadText = headText;
					RelativeLayout.LayoutParams headLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					headLp.addRule(RelativeLayout.CENTER_VERTICAL);
					headLp.addRule(RelativeLayout.RIGHT_OF, 111);
					headLp.leftMargin = (int) (20*density);
					headText.setTextColor(0xff573a1c);
					headText.setShadowLayer(1.0f, 0.0f, 1.0f, 0xfff0ddc5);
					topView.addView(headText, headLp);
				}
			};
		}
	}

	/**
	 * Uses List.remove(Object), which matches by equals. Nothing happens when there is no list.
	 */
	private void remove(Challenge c) {
		Challenge.Challenges challenges = mChallenges;
		if (challenges != null) {
			List<Challenge> list = challenges.challenges;
			if (list != null) {
				list.remove(c);
			}
		}
	}

	/**
	 * Drops index 0, the challenge shown in the box. It does nothing for a missing or empty list.
	 */
	private void removeAtHead() {
		Challenge.Challenges challenges = mChallenges;
		if (challenges != null) {
			List<Challenge> list = challenges.challenges;
			if (list != null && list.size() > 0) {
				list.remove(0);
			}
		}
	}

	/**
	 * Returns the head of the list, or null when there are no challenges or no list at all.
	 */
	private Challenge retrieveFirstChallenge() {
		Challenge.Challenges challenges = mChallenges;
		Challenge challenge;
		if (challenges == null) {
			challenge = null;
		} else {
			List<Challenge> challengeList = challenges.challenges;
			challenge = (challengeList != null && challengeList.size() > 0) ? challengeList.get(0) : null;
		}
		return challenge;
	}

	/**
	 * A null c hides the title and the box. With isNextOne true, every field is rebound from c,
	 * which is now the new head, and its state comes from isAccepted. With isNextOne false, the
	 * contender, score and stake stay as they are, and only the chances line and the button
	 * handlers change.
	 */
	private void updateChallengeBox(Challenge c, boolean isNextOne) {
		if (c == null) {
			if (mBoxLayout != null) {
				mChallengeTitle.setVisibility(View.GONE);
				mBoxLayout.setVisibility(View.GONE);
			}
		} else {
			boolean challengeable;
			if (isNextOne) {
				Player contender = c.contender;
				if (mBoxIcon != null) {
					BitmapRequest.fillImageView(contender.avatarUrl, mBoxIcon);
				}
				if (mBoxNickname != null) {
					mBoxNickname.setText(contender.nickname);
				}
				if (mBoxScore != null) {
					String highestScore = String.valueOf(c.contenderScore);
					mBoxScore.setText("挑战得分 "+highestScore);
				}

				String stake = String.valueOf(c.stake)+"乐豆";
				if (mBoxStake != null) {
					mBoxStake.setText("注码"+stake);
				}

				boolean isAccepted = c.isAccepted;
				challengeable = !isAccepted;
			} else {
				// An unchanged challenge still counts as not started while all three chances are left
				challengeable = 3 == c.chance;
			}

			// The chances text is refreshed in both modes. For example, chance 2 on an in-progress
			// challenge shows the line and switches the buttons to start and escape.
			int chance = c.chance;
			if (mBoxChance != null) {
				String chances = String.valueOf(chance);
				mBoxChance.setText("还有"+chances+"次机会");
				mBoxChance.setVisibility(challengeable ? View.GONE : View.VISIBLE);
			}
			if (mBoxAccept != null) {
				DGCInternal dgcInternal = DGCInternal.getInstance();
				// Swaps the background image and the handler together, so the accept button's look
				// always matches what a tap does.
				Drawable btnBg = dgcInternal.getDrawable(challengeable ? R.drawable.dgc_btn_icon_acpchallenge : R.drawable.dgc_btn_challenge_start);
				mBoxAccept.setBackgroundDrawable(btnBg);
				mBoxAccept.setOnClickListener(challengeable ? mAcceptListener : mResumeListener);
			}
			if (mBoxReject != null) {
				mBoxReject.setOnClickListener(challengeable ? mRejectListener : mEscapeListener);
			}
		}
	}

	/**
	 * Shows the list size on the challenge badge, or hides the badge when there is no list or it
	 * is empty. An empty list also hides the box. mTextChallengeCount is dereferenced without a
	 * check, so addExtraInfoPanel must have run.
	 */
	private void updateChallengeCount() {
		Challenge.Challenges challenges = mChallenges;
		TextView textChallengeCount = mTextChallengeCount;
		if (challenges == null) {
			textChallengeCount.setVisibility(View.GONE);
		} else {
			List<Challenge> list = challenges.challenges;
			if (list == null) {
				textChallengeCount.setVisibility(View.GONE);
			} else {
				int size = list.size();
				if (size <= 0) {
					textChallengeCount.setVisibility(View.GONE);
					if (mBoxLayout != null) {
						mChallengeTitle.setVisibility(View.GONE);
						mBoxLayout.setVisibility(View.GONE);
					}
				} else {
					textChallengeCount.setVisibility(View.VISIBLE);
					textChallengeCount.setText(String.valueOf(size));
				}
			}
		}
	}

	/**
	 * Applies a server result to the challenge list, but only when this view's game is the current
	 * game. If c is the head and has no chances left, the head is dropped and the box moves to the
	 * next challenge, or is hidden when none remain. If c is the head with chances left, the box
	 * is refreshed in place. If c is another listed challenge, that entry is removed and only the
	 * badge changes. For example, with [A, B] and A returned with chance 0, the list becomes [B],
	 * the box shows B and the badge reads 1.
	 */
	public void bindNextChallenge(Challenge c) {
		if (DGCInternal.getInstance().isCurrentGame(mGame)) {
			Challenge head = retrieveFirstChallenge();
			if (head != null && c != null) {
				String newId = c.id;
				String oldId = head.id;
				// newId.equals needs c.id to be non-null.
				boolean isHead = newId.equals(oldId);
				if (isHead) {
					if (c.chance == 0) {
						removeAtHead();
						head = retrieveFirstChallenge();
						updateChallengeBox(head, true);
						updateChallengeCount();
					} else {
						updateChallengeBox(c, false);
					}
				} else {
					// mChallenges is non-null here, because head was taken from it.
					List<Challenge> list0 = mChallenges.challenges;
					for (int i=0, size=list0.size(); i<size; i++) {
						Challenge origin = list0.get(i);
						if (origin.id.equals(newId)) {
							remove(origin);
							break;
						}
					}
					updateChallengeCount();
				}
			} else {
				// With no head or no c, the box is hidden but the list and the badge are left as
				// they are.
				if (mBoxLayout != null) {
					mChallengeTitle.setVisibility(View.GONE);
					mBoxLayout.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Adds the profile, extra-info and achievement panels in that order. This makes indexes 0 and
	 * 1 the two fixed panels, which the challenge title and box insertion at 2 and 3 depends on.
	 */
	@Override
	public void enrichContent(ViewGroup v) {
		Profile p = mProfile;
		float density = Configuration.getDensity(p);

		LinearLayout parent = new LinearLayout(p);
		mRootLayout = parent;
		parent.setOrientation(LinearLayout.VERTICAL);

		addMainProfilePanel(p, density, parent);
		addExtraInfoPanel(p, density, parent);
		addAchievementPanel(p, density, parent);

		// v is expected to be the ScrollView that returnParent creates. Any other ViewGroup would
		// fail this cast.
		ScrollView scroll = (ScrollView) v;
		scroll.addView(parent, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Starts both loads for the game: the challenge list, and the current player's achievements
	 * for the game. It then registers for pushed challenge updates. getCurrentPlayer() must be
	 * non-null here.
	 */
	@Override
	protected void onFinishInit() {
		super.onFinishInit();

		final Game game = mGame;
		String gid = game.id;
		Challenge.listGameChallenges(gid, null, null, mListChallengesCB);
		PlayerAchievement.listPA(DGCInternal.getInstance().getCurrentPlayer().id, gid, mPACallback);

		HashMap<String, String> eventData = new HashMap<String, String>();
		eventData.put("game_id", gid);

		DGCInternal.getInstance().registerChallengeUpdateListener(mUpdateImpl);
	}

	@Override
	protected void onRemovedFromWindow() {
		// Unregistering stops DGCInternal from calling bindNextChallenge on a view no longer
		// shown.
		super.onRemovedFromWindow();
		DGCInternal.getInstance().unregisterChallengeUpdateListener(mUpdateImpl);
	}

	/**
	 * Reloads the game's activity list. A visible loading bar means a load is already running, so
	 * the call is skipped unless forceRefresh is set. Existing row views are rebound in place, and
	 * only the extra ones are added. For example, 3 old rows and 5 new items rebind rows 0 to 2
	 * and append rows 3 and 4. The last row gets the last-item background.
	 */
	public void refreshFriendsActivities(boolean forceRefresh) {
		final View loadActivitiesBar = mLoadActivitiesBar;
		int barVisibility = loadActivitiesBar.getVisibility();
		if (barVisibility != View.VISIBLE || forceRefresh) {
			if (View.GONE == barVisibility) {
				loadActivitiesBar.setVisibility(View.VISIBLE);
			}
			final TextView noActivities = mNoActivities;
			// The placeholder's visibility is read once, before the request. Both callbacks decide
			// from this snapshot, so the empty or error message is only shown if it was hidden at
			// request time and no rows exist.
			final int noActivitiesVisibility = noActivities.getVisibility();

			final Profile profile = mProfile;
			final LinearLayout activitiesLayout = mActivitiesLayout;

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("game_id", mGame.id);

			Activities.listActivities(2, params, new Activities.ListCallback() {
				@Override
				public void onFail(String code) {
					loadActivitiesBar.setVisibility(View.GONE);
					if (View.GONE == noActivitiesVisibility &&
							activitiesLayout.getChildCount() <= 0) {
						noActivities.setText("无法获取游戏新鲜事");
						noActivities.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onSuccess(List<Activities> list) {
					loadActivitiesBar.setVisibility(View.GONE);

					ActivitiesAdapter adapter = new ActivitiesAdapter(profile, list);
					int newCount = adapter.getCount();
					if (newCount <= 0) {
						if (View.GONE == noActivitiesVisibility &&
								activitiesLayout.getChildCount() <= 0) {
							noActivities.setText("没有该游戏的新鲜事");
							noActivities.setVisibility(View.VISIBLE);
						}
					} else {
						if (noActivitiesVisibility == View.VISIBLE) {
							noActivities.setVisibility(View.GONE);
						}

						ActivitiesAdapter oldAdapter = mActivitiesAdapter;
						int oldCount = oldAdapter == null ? 0 : oldAdapter.getCount();
						for (int i=0; i<newCount; i++) {
							// Row views can be reused only up to the previous adapter's count.
							// Positions beyond that get fresh views, which are then appended.
							View reuseView = (i < oldCount) ? activitiesLayout.getChildAt(i) : null;
							View child = adapter.getView(i, reuseView, null);
							child.setOnClickListener(mActivityClickListener);
							child.setBackgroundDrawable(DGCInternal.getInstance().getDrawable(i != newCount - 1 ?
									R.drawable.dgc_list_item_bg_selector : R.drawable.dgc_list_item_last_bg_selector));
							if (reuseView == null) {
								activitiesLayout.addView(child);
							}
						}
					}
					// The adapter is stored even when it is empty, so the next refresh reuses no
					// rows.
					mActivitiesAdapter = adapter;
				}
			});
		}
	}

	@Override
	protected ViewGroup returnParent(Profile p) {
		return new ScrollView(p);
	}

	/**
	 * Called with a package name, and switches the header button to launch when that name equals
	 * the game's bundle id exactly. It changes only the label and the flag, not the button's
	 * visibility.
	 */
	void updateStartIfNecessary(String pkgName) {
		String bundle = mGame.bundle_id;
		//目前的逻辑是，安装的游戏包名同属性中配置的游戏包名相同的，才算已安装。
		if (bundle != null && pkgName != null && pkgName.equals(bundle)) {
			mIsGameDownloaded = true;
			mTextDownloadOrStart.setText("启动");
		}
	}

	/**
	 * Routes panel clicks by view id. The leaderboard and challenge halves open new views. The
	 * header button either downloads or starts the game's package, depending on mIsGameDownloaded,
	 * and does nothing when the game has no bundle id.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case ID_LEADERBOARD:
				new LeaderboardListView(mProfile, mGame).bringSelfToFront();
				break;

			case ID_CHALLENGE:
				new ChallengeView(mProfile, mGame).bringSelfToFront();
				break;

			case ID_DOWNLOAD_OR_START:
				String pkgName = mGame.bundle_id;
				if (pkgName != null) {
					// While the package is not known to be installed, a tap starts the download
					// flow instead of launching.
					if (!mIsGameDownloaded) {
						//提示该游戏需要下载
						downloadPackage(pkgName);
						break;
					}
					PackageStarter.startPackage(pkgName, mProfile);
				}
			default:
				break;
			}
		}
	};

	/**
	 * Accepting takes two server calls in sequence: accept the head challenge, then begin it using
	 * the returned id. The overlay is released between the calls and set again. After a successful
	 * begin, the result goes to every open GameDetailView. If a delegate exists, the challenge
	 * context JSON is turned into a map, the contender's player and score are packed, update mode
	 * is set with the challenge id, the delegate starts the game mode, and the profile screen
	 * finishes.
	 */
	private View.OnClickListener mAcceptListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The box exists only after the list callback has run, and that callback stores
			// mChallenges in the same pass, so the field is set by the time a tap arrives.
			List<Challenge> list = mChallenges.challenges;
			if (list.size() > 0) {
				final Challenge c = list.get(0);
				final Profile p = mProfile;
				p.setLoading("请求服务器接受该挑战...");
				Challenge.acceptChallenge(c.id, new Challenge.ChallengeCallback() {
					@Override
					public void onFail(String reason) {
						p.releaseLoading();
						DGCInternal.getInstance().makeToast("接受该挑战失败：%s", reason);
					}

					@Override
					public void onSuccess(Challenge result) {
						p.releaseLoading();

						p.setLoading("请求服务器开始该挑战...");
						Challenge.beginChallenge(result.id, new Challenge.ChallengeCallback() {
							@Override
							public void onFail(String reason) {
								p.releaseLoading();
								DGCInternal.getInstance().makeToast("开始该挑战失败：%s", reason);
							}

							@Override
							public void onSuccess(Challenge result) {
								p.releaseLoading();
								// Every GameDetailView on the stack gets the result, so each one
								// advances or trims its own copy of the list.
								for (AbstractView view : p.getViewStrategy().getAllViews(GameDetailView.class)) {
									GameDetailView gameDetailView = (GameDetailView) view;
									gameDetailView.bindNextChallenge(result);
								}

								DGCDelegate delegate = DGCInternal.getInstance().getDelegate();
								if (delegate != null) {
									String contextJson = result.context;

									HashMap<String, String> map = new JsonContextWrapper().toHashMap(contextJson);

									Contender contender = new Contender();
									contender.player = result.contender;
									contender.score = result.contenderScore;
									contender.isFinished = true;

									DGCInternal.getInstance().setUpdateMode(result.id);
									delegate.onChallengeStart(result.challengemode.identifier, contender, map);
									mProfile.finish();
								}
							}
						});
					}
				});
			}
		}
	};

	/**
	 * Used for an already accepted challenge. It skips the accept call and only begins the head
	 * challenge. The success path is the same as in mAcceptListener.
	 */
	private View.OnClickListener mResumeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			List<Challenge> list = mChallenges.challenges;
			if (list.size() > 0) {
				Challenge c = list.get(0);
				final Profile p = mProfile;
				p.setLoading("请求服务器开始该挑战...");
				Challenge.beginChallenge(c.id, new Challenge.ChallengeCallback() {
					@Override
					public void onFail(String reason) {
						p.releaseLoading();
						DGCInternal.getInstance().makeToast("开始该挑战失败：%s", reason);
					}

					@Override
					public void onSuccess(Challenge result) {
						p.releaseLoading();

						for (AbstractView view : p.getViewStrategy().getAllViews(GameDetailView.class)) {
							GameDetailView gameDetailView = (GameDetailView) view;
							gameDetailView.bindNextChallenge(result);
						}

						DGCDelegate delegate = DGCInternal.getInstance().getDelegate();
						if (delegate != null) {
							String contextJson = result.context;

							HashMap<String, String> map = new JsonContextWrapper().toHashMap(contextJson);

							Contender contender = new Contender();
							contender.player = result.contender;
							contender.score = result.contenderScore;
							contender.isFinished = true;

							DGCInternal.getInstance().setUpdateMode(result.id);
							delegate.onChallengeStart(result.challengemode.identifier, contender, map);
							mProfile.finish();
						}
					}
				});
			}
		}
	};

	/**
	 * Rejects the head challenge. On success, the returned challenge is applied through
	 * bindNextChallenge so the box moves past it.
	 */
	private View.OnClickListener mRejectListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			List<Challenge> list = mChallenges.challenges;
			if (list.size() > 0) {
				Challenge c = list.get(0);
				mProfile.setLoading("请求服务器拒绝该挑战...");
				Challenge.rejectChallenge(c.id, new Challenge.ChallengeCallback() {
					@Override
					public void onFail(String reason) {
						mProfile.releaseLoading();
						DGCInternal.getInstance().makeToast("拒绝该挑战失败：%s", reason);
					}

					@Override
					public void onSuccess(Challenge result) {
						final Profile p = mProfile;
						p.releaseLoading();
						bindNextChallenge(result);

						for (AbstractView view : p.getViewStrategy().getAllViews(GameDetailView.class)) {
							GameDetailView gameDetailView = (GameDetailView) view;
							gameDetailView.bindNextChallenge(result);
						}
					}
				});
			}
		}
	};

	/**
	 * Escaping asks for confirmation first, and the server call runs only from the dialog's
	 * positive button. Cancelling does nothing.
	 */
	private View.OnClickListener mEscapeListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final List<Challenge> list = mChallenges.challenges;
			if (list.size() > 0) {
				final Profile p = mProfile;
				AlertDialog.Builder builder = new AlertDialog.Builder(p);
				builder.setTitle("警告");
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setMessage("逃跑将扣除额外的乐豆，继续？");
				builder.setPositiveButton("逃跑", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The head is read when the user confirms, not when the dialog opens, so
						// it is whichever challenge leads the list at that moment.
						Challenge c = list.get(0);
						mProfile.setLoading("逃跑中...");
						Challenge.escapeChallenge(c.id, new Challenge.ChallengeCallback() {
							@Override
							public void onFail(String reason) {
								mProfile.releaseLoading();
								DGCInternal.getInstance().makeToast("网络出错");
							}

							@Override
							public void onSuccess(Challenge result) {
								mProfile.releaseLoading();

								for (AbstractView view : p.getViewStrategy().getAllViews(GameDetailView.class)) {
									GameDetailView gameDetailView = (GameDetailView) view;
									gameDetailView.bindNextChallenge(result);
								}
							}
						});
					}
				});
				builder.setNegativeButton("取消", null);
				builder.show();
			}
		}
	};

	/**
	 * On failure, the badge is refreshed from whatever mChallenges already holds, which hides it
	 * while that is still null. On a non-empty success for the current game, a title is inserted
	 * at index 2 and a box for the first challenge at index 3. The list is stored even when the
	 * game is not current. An empty list leaves mChallenges and the badge untouched.
	 */
	private Challenge.ListCallback mListChallengesCB = new Challenge.ListCallback() {
		@Override
		public void onFail(String code) {
			updateChallengeCount();
		}

		@Override
		public void onSuccess(Challenge.Challenges list) {
			List<Challenge> challenges = list.challenges;
			// challenges is dereferenced directly, so the reply must carry a list.
			if (challenges.size() > 0) {
				DGCInternal dgcInternal = DGCInternal.getInstance();

				final Game game = mGame;
				boolean isLatestGame = dgcInternal.isCurrentGame(game);

				if (isLatestGame) {
					Profile p = mProfile;
					float density = Configuration.getDensity(p);

					Challenge first = challenges.get(0);
					LinearLayout root = mRootLayout;
					TextView title = generateTextView(p, -1, "挑战", 15f, Gravity.CENTER_VERTICAL, R.drawable.dgc_bg_subtitle, null);
					mChallengeTitle = title;
					title.setTextColor(Color.WHITE);
					title.setPadding((int)(15*density), 0, 0, 0);
					LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					{
						titleLp.leftMargin = (int) (7 * density);
						titleLp.rightMargin = (int) (7 * density);
					}
					root.addView(title, 2, titleLp);

					addChallengeBox(3, first, p, density, root);
				}
				mChallenges = list;
				updateChallengeCount();
			}
		}
	};

	/**
	 * Counts achievements at 100 percent or more and puts earned/total into the heading. For
	 * example, 3 complete out of 5 gives (3/5). It then hides the spinner and hands the full list
	 * to the grid.
	 */
	private PlayerAchievement.ListPACallback mPACallback = new PlayerAchievement.ListPACallback() {
		@Override
		public void onFail(String description) {
			mHeaderProgressBar.setVisibility(View.GONE);
		}

		@Override
		public void onSuccess(List<PlayerAchievement> list) {
			int acvCount = list.size();
			int gotCount = 0;
			for (int i=0; i<acvCount; i++) {
				PlayerAchievement pa = list.get(i);
				if (pa.percentage >= 1.0f) {
					gotCount++;
				}
			}
			StringBuilder sb = new StringBuilder();
			sb.append("勋章列表").append("(").append(gotCount).append("/").append(acvCount).append(")");
			mAchievementHeadText.setText(sb);
			mHeaderProgressBar.setVisibility(View.GONE);

			mBookStore.assignObjects(list);
		}
	};

	/**
	 * Forwards pushed challenge updates to bindNextChallenge. Failed updates are ignored.
	 */
	private final class ChallengeUpdateImpl implements DGCInternal.ChallengeUpdateListener {
		@Override
		public void onChallengeUpdateFail() {
		}

		@Override
		public void onChallengeUpdateSucceed(Challenge c) {
			bindNextChallenge(c);
		}
	}

	/**
	 * Maps the tapped row to its activity through the position stored in the row's holder. It then
	 * fetches that activity's player and opens a profile view for them. A failed lookup does
	 * nothing.
	 */
	private View.OnClickListener mActivityClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ActivitiesAdapter.ViewHolder holder = (ActivitiesAdapter.ViewHolder) v.getTag();
			int position = holder.position;
			Activities activities = mActivitiesAdapter.getObject(position);
			Player.getPlayer(activities.player.id, new Player.GetPlayerCallback() {
				@Override
				public void onFail(String code) {
				}
				@Override
				public void onSuccess(Player player) {
					new ProfileView(mProfile, player).bringSelfToFront();
				}
			});
		}
	};
}
