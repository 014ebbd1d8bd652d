/*
 * Builds the home screen as a scrolling column of panels: the current player's profile, the
 * current game, a row of top players, a random opponent, an optional download offer and
 * recommended players. enrichContent lays out every panel at once with placeholder values and
 * keeps references to the views that change later. onFinishInit then starts the asynchronous
 * player lists, registers a listener that refreshes the profile panel, and schedules the
 * account-binding dialog. Click listeners held in fields route taps by view id or tag to other
 * views brought to the front. The login handler reads input fields that only exist once
 * BindSinaDialog has built them.
 */
package com.talvetro.gamecenter.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.talvetro.gamecenter.Configuration;
import com.talvetro.gamecenter.resource.Game;
import com.talvetro.gamecenter.resource.GameStatus;
import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gamecenter.resource.SocialConnection;
import com.talvetro.gamecenter.resource.UpdateInfo;
import com.talvetro.gamecenter.service.R;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.DownloadThread;
import com.talvetro.gc.request.BitmapRequest;
import com.talvetro.gc.social.net.BaseOauthRequest;
import com.talvetro.gc.social.net.OAuthConstant;
import com.talvetro.gc.social.net.SinaWeiboOauthRequest;

import java.util.List;

final class HomeView extends AbstractView {

    /**
     * Source address handed to DownloadThread when the download button is tapped; the downloaded
     * file is then offered to the package installer.
     */
    private static final String HILEDOU_DOWNLOAD_URL = "https://www.apk-host.example/files/apk/hiledou.apk";

    /**
     * Compared by exact string equality against every installed application's package name in
     * isHiLeDouInstalled to decide whether the download panel is shown at all.
     */
    private static final String HILEDOU_PACKAGENAME = "com.talvetro.hiledou";

    /**
     * View ids of the clickable tiles in the current-game panel; mGameListener switches on these
     * values, so each must stay distinct from the other cases in that switch.
     */
    private static final int ID_LEADERBOARD = 0X20;

    private static final int ID_ACHIEVEMENT = 0X21;

    private static final int ID_CHALLENGE = 0X22;

    private static final int ID_GAME_ICON = 0X6e;

    /**
     * Id given to the profile panel; mNormalListener opens the player's own profile only for a
     * view carrying this id.
     */
    private static final int ID_MAIN_CLICK_PANEL = 8;

    private static final int ID_HILEDOU_DOWNLOAD = 0X74;

    /**
     * Number of columns and placeholder cells built by addGurusLayout; updateEmptyView can fill
     * only indexes below this count.
     */
    private static final int GURUS_COUNT = 5;

    /**
     * Preference key whose value "1" suppresses the binding dialog; the dialog's don't-show-again
     * link writes it and onFinishInit reads it with "0" as the default.
     */
    private final String KEY_NO_DIALOG = "key_no_dialog";

    /**
     * Read once in the constructor, so the share message posted after binding names the game that
     * was current when this view was created.
     */
    private Game mCurGame;

    private TextView mMessageView;

    private TextView mNicknameView;

    private ImageView mImageAvatar;

    private ProgressBar mLevelProgressBar;

    private TextView mPoints;

    /**
     * Vertical container of recommended players; onFinishInit reuses its existing children by
     * index before adding new ones.
     */
    LinearLayout mRecommendFriendsLayout;

    /**
     * Row of GURUS_COUNT placeholder cells saved by addGurusLayout; updateEmptyView writes into
     * its children, so it must exist before guru results arrive.
     */
    private TableRow mTableRow;

    /**
     * Replaced on each successful recommendation load; the Integer tags on item views are
     * positions into this adapter, read by mRecommendClickListener.
     */
    FriendTabView.FriendsAdapter mFriendsAdapter;

    /**
     * Default shared preferences, assigned in onFinishInit and used by the binding dialog's
     * don't-show-again link.
     */
    SharedPreferences mPreferences;

    /**
     * Empty-state text, kept hidden until the recommendation list turns out empty or fails to
     * load.
     */
    TextView mNoRecommends;

    /**
     * Download in progress, or null when there is none; each DownloadThread callback clears it so
     * the dialog's cancel button then does nothing.
     */
    private DownloadThread mThread;

    /**
     * Kept so the binding callbacks in mSinaXAuthClickListener can dismiss the dialog after
     * success or failure.
     */
    private BindSinaDialog mBindSinaDialog;

    /**
     * Both input fields are assigned in BindSinaDialog.prepare and read by mSinaXAuthClickListener
     * when the login button is tapped.
     */
    private EditText mEtSinaAccount;

    private EditText mEtSinaPasswd;

    /**
     * The spinner and the row of dialog buttons are shown alternately by enableSinaLoginButton
     * while a login request is running.
     */
    ProgressBar mSinaLoginProgressBar;

    RelativeLayout mSinaLoginLayout;

    /**
     * Captures the current game and creates, but does not register, the listener that keeps the
     * profile panel in step with player updates; registration happens in onFinishInit.
     */
    public HomeView(Profile home) {
        super(home);

        mCurGame = DGCInternal.getInstance().getCurrentGame();

        mPlayerChangedListener = new DGCInternal.PlayerChangedListener() {

            @Override
            public void onPlayerChanged(Player updatedPlayer) {
                // Same level-progress formula as addMainProfilePanel: last is the points earned
                // inside the current level, and the bar shows it as a percentage of last plus
                // nextLevelPoints. For example points 150, currLevelPoints 100 and nextLevelPoints
                // 50 give last 50, span 100 and progress 50. A non-positive nextLevelPoints shows
                // an empty bar and avoids dividing by a span that could be zero.
                ProgressBar progress = mLevelProgressBar;
                if (updatedPlayer.nextLevelPoints <= 0) {
                    progress.setProgress(0);
                } else {
                    int last = updatedPlayer.points - updatedPlayer.currLevelPoints;
                    int levelSpan = last + updatedPlayer.nextLevelPoints;
                    progress.setProgress(last * 100 / levelSpan);
                }
                mPoints.setText("成长值 " + updatedPlayer.points);
                mMessageView.setText(updatedPlayer.message);
                mNicknameView.setText(updatedPlayer.nickname);
                // The default head image is set first, so it stays visible until fillImageView
                // supplies the new player's avatar.
                mImageAvatar.setImageDrawable(DGCInternal.getInstance().getDrawable(
                        R.drawable.dgc_icon_head_defualt));
                BitmapRequest.fillImageView(updatedPlayer.avatarUrl, mImageAvatar);
            }
        };
    }

    /**
     * Declared below the constructor but has no initializer, so it keeps the listener assigned
     * there; registered with DGCInternal in onFinishInit.
     */
    private DGCInternal.PlayerChangedListener mPlayerChangedListener;

    @Override
    protected void onFinishInit() {
        super.onFinishInit();
        // Each guru returned fills the placeholder cell at the same index; on failure the cells
        // keep their default head and hidden labels.
        Player.listGurus(null, new Player.ListPlayerCallback() {
            @Override
            public void onSuccess(List<Player> gurus) {
                // Assumes the list holds no more than GURUS_COUNT players, since updateEmptyView
                // expects a cell at every index it is given.
                for (int i = 0, length = gurus.size(); i < length; ++i) {
                    Player guru = gurus.get(i);
                    updateEmptyView(guru, i);
                }
            }

            @Override
            public void onFail(String reason) {
            }
        });
        // Builds one row per recommended player through FriendTabView.FriendsAdapter and keeps the
        // adapter so taps can map a row's tag back to its player.
        Player.listRecommend(new Player.ListPlayerCallback() {
            @Override
            public void onSuccess(List<Player> list) {

                FriendTabView.FriendsAdapter adapter = new FriendTabView.FriendsAdapter(mProfile, list);
                mFriendsAdapter = adapter;
                int length = adapter.getCount();
                // Zero recommendations shows the empty-state text; the loop below then adds
                // nothing.
                if (length <= 0) {
                    mNoRecommends.setVisibility(View.VISIBLE);
                }

                // topIndex equals the adapter's count, so for every index the existing child at
                // that position, if any, is passed to getView as the view to reuse.
                int topIndex = adapter.getCount();
                for (int i = 0; i < length; ++i) {
                    View oldView = null;
                    if (i < topIndex) {
                        oldView = mRecommendFriendsLayout.getChildAt(i);
                    }
                    View itemView = adapter.getView(i, oldView, null);
                    // The position tag lets mRecommendClickListener look the player up in
                    // mFriendsAdapter.
                    itemView.setTag(i);
                    itemView.setOnClickListener(mRecommendClickListener);
                    // Only the final row gets the last-item background; with three players, rows 0
                    // and 1 use dgc_list_item_bg_selector and row 2 uses
                    // dgc_list_item_last_bg_selector.
                    int resId = i != length - 1 ? R.drawable.dgc_list_item_bg_selector
                            : R.drawable.dgc_list_item_last_bg_selector;
                    itemView.setBackgroundDrawable(DGCInternal.getInstance().getDrawable(resId));
                    // Only newly created views are added; a reused child is already in the layout
                    // and adding it again would fail.
                    if (oldView == null) {
                        mRecommendFriendsLayout.addView(itemView);
                    }
                }
            }

            @Override
            public void onFail(String reason) {
                mNoRecommends.setVisibility(View.VISIBLE);
            }
        });
        // From here on, every player change updates the avatar, nickname, message, points and
        // level bar saved by addMainProfilePanel.
        DGCInternal.getInstance().registerPlayerChangedListener(mPlayerChangedListener);

        mPreferences = PreferenceManager.getDefaultSharedPreferences(mProfile);

        // Scheduled unconditionally one second after init, before the checks that decide whether
        // the binding dialog appears.
        getContentView().postDelayed(new Runnable() {
            @Override
            public void run() {
                DGCInternal.getInstance().showSinaRegisterJustOnce();
            }

        }, 1000);

        // Offer Sina binding unless registration is pending, already bound or turned off by the user
        if (mPreferences.getBoolean("sina_reg_uncompleted", false)
                || DGCInternal.getInstance().getCurrentPlayer().isSinaBinded
                || "1".equals(mPreferences.getString(KEY_NO_DIALOG, "0"))) {
            return;
        }
        // Created with the view's context after a one-second delay; it is not cancelable, so back
        // does not close it and the user must use cancel, don't-show-again or a completed login.
        getContentView().postDelayed(new Runnable() {
            @Override
            public void run() {
                mBindSinaDialog = new BindSinaDialog(mProfile);
                mBindSinaDialog.setCancelable(false);
                mBindSinaDialog.show();
            }
        }, 1000);
    }

    /**
     * Turns placeholder cell index into a tappable guru entry. It relies on the child order set by
     * generateEmptyView: 0 is the head image, 1 the nickname and 2 the level. The guru itself
     * becomes the tag that mGurusListener opens.
     */
    private void updateEmptyView(Player guru, int index) {
        float density = Configuration.getDensity(mProfile);

        RelativeLayout itemView = (RelativeLayout) mTableRow.getChildAt(index);
        itemView.setTag(guru);
        itemView.setOnClickListener(mGurusListener);

        ImageView icon = (ImageView) itemView.getChildAt(0);
        // The default small head is shown until the avatar request fills the image.
        icon.setImageDrawable(DGCInternal.getInstance().getDrawable(
                R.drawable.dgc_icon_head_defualt_small));
        BitmapRequest.fillImageView(guru.avatarUrl, icon);

        TextView nicknameView = (TextView) itemView.getChildAt(1);
        nicknameView.setText(guru.nickname);
        nicknameView.setVisibility(View.VISIBLE);

        // Nicknames are capped at 60 density-independent pixels and cut with an ellipsis on one
        // line, so a long name cannot widen its column; at density 1.5 the cap is 90 pixels.
        nicknameView.setMaxWidth((int) (density * 60));
        nicknameView.setSingleLine();
        nicknameView.setEllipsize(TextUtils.TruncateAt.END);

        // The nickname and level labels start hidden in the placeholder and become visible only
        // here.
        TextView levelView = (TextView) itemView.getChildAt(2);
        levelView.setText("等级 " + guru.level);
        levelView.setVisibility(View.VISIBLE);
    }

    @Override
    public void enrichContent(ViewGroup parent) {
        Profile home = mProfile;
        final float density = Configuration.getDensity(home);

        LinearLayout contentLayout = new LinearLayout(home);
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        addMainProfilePanel(home, density, contentLayout);

        addCurrentGamePanel(home, density, contentLayout);

        addGurusLayout(home, density, contentLayout);

        addFightRandomOne(contentLayout);

        // The check runs once while the layout is built; installing the package later does not
        // remove the panel from this view.
        if (!isHiLeDouInstalled(mProfile)) {
            addHiLeDouDownloadView(home, density, ID_HILEDOU_DOWNLOAD, -1, contentLayout);
        }

        addRecommendFriendsView(home, contentLayout, density);

        // The cast matches the ScrollView that returnParent creates; a ScrollView holds a single
        // child, so everything goes into contentLayout first.
        ScrollView scrollView = (ScrollView) parent;
        scrollView.addView(contentLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    }

    /**
     * Builds the current-game card: a header with the game name, then a body row holding the large
     * game icon and three equal-width tiles for record, achievements and rank, separated by
     * one-pixel line images. The numbers inside the tiles stay blank until GameStatus answers.
     */
    private void addCurrentGamePanel(Profile home, final float density, LinearLayout layout) {

        final DGCInternal dgc = DGCInternal.getInstance();
        Game game = dgc.getCurrentGame();
        Player player = dgc.getCurrentPlayer();

        final RelativeLayout currGamePanel = new RelativeLayout(home);

        LinearLayout.LayoutParams currGameLp = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        int left = (int) (7 * density);
        currGameLp.setMargins(left, 0, left, 0);
        layout.addView(currGamePanel, currGameLp);

        // Local id used only so the body can be placed below the header in currGamePanel.
        final int id_game_name = 0x72;
        RelativeLayout.LayoutParams currGameTitleLp = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        Profile.addHeadView(home, currGamePanel, currGameTitleLp, game.name, id_game_name);

        LinearLayout currentGameBody = new LinearLayout(home);
        currentGameBody.setBackgroundDrawable(dgc.getDrawable(R.drawable.dgc_bg_tablist));
        RelativeLayout.LayoutParams currGameBodyLp = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        currGameBodyLp.addRule(RelativeLayout.BELOW, id_game_name);
        currGamePanel.addView(currentGameBody, currGameBodyLp);

        // The icon shares mGameListener with the tiles and, like the achievement tile, opens the
        // game detail view.
        ImageView gameIcon = new ImageView(home);
        gameIcon.setId(ID_GAME_ICON);
        Drawable gameIconDrawable = dgc.getDrawable(R.drawable.dgc_icon_game_default_big);
        gameIcon.setImageDrawable(gameIconDrawable);
        gameIcon.setOnClickListener(mGameListener);
        LinearLayout.LayoutParams gameIconLp = new LinearLayout.LayoutParams(
                (int) (density * 83),
                (int) (density * 83));
        gameIconLp.gravity = Gravity.CENTER_VERTICAL;
        gameIconLp.setMargins((int) (density * 15), 0, (int) (density * 15), 0);
        currentGameBody.addView(gameIcon, gameIconLp);
        BitmapRequest.fillImageView(Game.getLargeIconUrl(game), gameIcon);

        ImageView lineImage1 = new ImageView(home);
        lineImage1.setImageDrawable(DGCInternal.getInstance().getDrawable(
                R.drawable.dgc_img_game_line_1px));
        // Divider widths are a raw 3 pixels, not scaled by density, while their height follows the
        // body row.
        currentGameBody.addView(lineImage1, new LinearLayout.LayoutParams(3,
                LayoutParams.FILL_PARENT));

        RelativeLayout challengeImage = new RelativeLayout(home);
        challengeImage.setId(ID_CHALLENGE);
        challengeImage.setOnClickListener(mGameListener);
        challengeImage.setFocusable(true);
        challengeImage.setGravity(Gravity.CENTER_HORIZONTAL);
        challengeImage.setBackgroundDrawable(DGCInternal.getInstance().getDrawable(
                R.drawable.dgc_btn_nav_selector));
        // Zero-weight siblings keep their own width and the three weighted tiles split what
        // remains equally.
        currentGameBody.addView(challengeImage, new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.FILL_PARENT,
                1.0f));

        final int id_winlose_score_line = 0x64;
        // Column labels start hidden so an empty record tile shows no headings; GameStatus success
        // makes them visible.
        final LinearLayout winLoseTitles = new LinearLayout(home);
        winLoseTitles.setId(id_winlose_score_line);
        winLoseTitles.setVisibility(View.GONE);

        RelativeLayout.LayoutParams winLoseTitlesLp =
                new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
        winLoseTitlesLp.topMargin = (int) (6 * density);
        winLoseTitlesLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        challengeImage.addView(winLoseTitles, winLoseTitlesLp);

        TextView winColumn = new TextView(home);
        winColumn.setTextColor(0xff529edf);
        winColumn.setText("胜");
        winLoseTitles.addView(winColumn);

        TextView loseColumn = new TextView(home);
        loseColumn.setTextColor(0xffe7626d);
        loseColumn.setText("负");
        LinearLayout.LayoutParams loseColumnLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        loseColumnLp.leftMargin = (int) (9 * density);
        winLoseTitles.addView(loseColumn, loseColumnLp);

        // Win and loss counts sit in a row centred under the labels, using the labels' local id as
        // the anchor.
        final int id_winlose_score_data = 0x65;
        final LinearLayout winLoseLine = new LinearLayout(home);
        winLoseLine.setId(id_winlose_score_data);
        RelativeLayout.LayoutParams winLoseLineLp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        winLoseLineLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        winLoseLineLp.addRule(RelativeLayout.BELOW, id_winlose_score_line);
        challengeImage.addView(winLoseLine, winLoseLineLp);

        final TextView winLoseData = new TextView(home);
        winLoseData.setTextColor(0xff404040);
        winLoseLine.addView(winLoseData);
        final TextView loseWinData = new TextView(home);
        loseWinData.setTextColor(0xff404040);
        winLoseLine.addView(loseWinData);

        TextView challengeText = generateTextView(home, -1, "战 绩", 16, -1, -1, null);
        RelativeLayout.LayoutParams challengeTextLp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        challengeTextLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        challengeTextLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        challengeImage.addView(challengeText, challengeTextLp);

        ImageView lineImage2 = new ImageView(home);
        lineImage2.setImageDrawable(DGCInternal.getInstance().getDrawable(
                R.drawable.dgc_img_game_line_1px));
        currentGameBody.addView(lineImage2, new LinearLayout.LayoutParams(3,
                LayoutParams.FILL_PARENT));

        RelativeLayout myAchievement = new RelativeLayout(home);
        myAchievement.setId(ID_ACHIEVEMENT);
        myAchievement.setOnClickListener(mGameListener);
        myAchievement.setFocusable(true);
        myAchievement.setBackgroundDrawable(DGCInternal.getInstance().getDrawable(
                R.drawable.dgc_btn_nav_selector));
        currentGameBody.addView(myAchievement, new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.FILL_PARENT,
                1.0f));

        final TextView achievements = new TextView(home);
        achievements.setTextColor(0xff404040);
        achievements.setTextSize(16);

        RelativeLayout.LayoutParams achievementsLp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        achievementsLp.topMargin = (int) (15 * density);
        achievementsLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        myAchievement.addView(achievements, achievementsLp);

        TextView myAchievementText = generateTextView(home, -1, "成 就", 16, -1, -1, null);
        RelativeLayout.LayoutParams myAchievementTextLp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        myAchievementTextLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        myAchievementTextLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        myAchievement.addView(myAchievementText, myAchievementTextLp);

        ImageView lineImage3 = new ImageView(home);
        lineImage3.setImageDrawable(DGCInternal.getInstance().getDrawable(
                R.drawable.dgc_img_game_line_1px));
        currentGameBody.addView(lineImage3, new LinearLayout.LayoutParams(3,
                LayoutParams.FILL_PARENT));

        RelativeLayout leaderboard = new RelativeLayout(home);
        leaderboard.setId(ID_LEADERBOARD);
        leaderboard.setOnClickListener(mGameListener);
        leaderboard.setFocusable(true);
        leaderboard.setBackgroundDrawable(DGCInternal.getInstance().getDrawable(
                R.drawable.dgc_btn_nav_selector));
        currentGameBody.addView(leaderboard, new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.FILL_PARENT,
                1.0f));

        final TextView rank = new TextView(home);
        rank.setTextColor(0xff404040);
        rank.setTextSize(16);

        RelativeLayout.LayoutParams rankLp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        rankLp.topMargin = (int) (15 * density);
        rankLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        leaderboard.addView(rank, rankLp);

        TextView leaderboardText = generateTextView(home, -1, "排 行", 16, -1, -1, null);
        RelativeLayout.LayoutParams leaderboardTextLp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        leaderboardTextLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        leaderboardTextLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        leaderboard.addView(leaderboardText, leaderboardTextLp);

        // Fills the tiles once the server returns this player's status for this game; the views
        // are captured as final locals. On failure the tiles keep only their captions.
        GameStatus.getGameStatus(player.id, game.id, new GameStatus.Callback() {
            @Override
            public void onSuccess(GameStatus status) {
                winLoseTitles.setVisibility(View.VISIBLE);
                // The two views sit side by side, so 3 wins and 2 losses read as "3/2";
                // achievements show earned over total, such as "4/10".
                winLoseData.setText(status.winChallenges + "/");
                loseWinData.setText(status.loseChallenges + "");
                rank.setText(status.rank + "");
                achievements.setText(status.achievements + "/" + status.totalAchievements);
            }

            @Override
            public void onFail(String reason) {
            }
        });
    }

    /**
     * Adds the gurus title and a one-row table of GURUS_COUNT placeholder cells, and saves the row
     * in mTableRow for onFinishInit's guru results.
     */
    private void addGurusLayout(Profile home, final float density, LinearLayout layout) {

        int lr = (int) (density * 7);
        final DGCInternal dgc = DGCInternal.getInstance();
        TextView gurusText = generateTextView(home, -1, "游戏达人", 16, Gravity.CENTER_VERTICAL,
                R.drawable.dgc_bg_subtitle_middle_short, null);
        gurusText.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams rltl = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        rltl.setMargins(lr, 0, lr, 0);
        layout.addView(gurusText, rltl);

        TableLayout rlTable = new TableLayout(home);
        // Every column is stretchable so the placeholder cells share the full width evenly.
        for (int i = 0; i < GURUS_COUNT; i++) {
            rlTable.setColumnStretchable(i, true);
        }
        rlTable.setBackgroundDrawable(dgc.getDrawable(R.drawable.dgc_bg_box_bottom));
        LinearLayout.LayoutParams rlTableLp = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        rlTableLp.setMargins(lr, 0, lr, 0);
        layout.addView(rlTable, rlTableLp);

        TableRow rlTr = new TableRow(home);
        for (int i = 0; i < GURUS_COUNT; ++i) {
            rlTr.addView(generateEmptyView(), new TableRow.LayoutParams(
                    LayoutParams.FILL_PARENT,
                    LayoutParams.FILL_PARENT));
        }
        mTableRow = rlTr;
        rlTable.addView(rlTr, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT));
    }

    /**
     * Builds the download offer card: the package's icon on the left, two text lines beside it,
     * and a button on the right that starts the download through mHiLeDouClickListener.
     */
    private void addHiLeDouDownloadView(Profile home, final float density, int id_hiledou_download,
            int nextLeft, LinearLayout contentLayout) {

        RelativeLayout hiledouDownload = new RelativeLayout(home);
        LinearLayout.LayoutParams rltl3 = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        rltl3.leftMargin = (int) (density * 7);
        rltl3.rightMargin = (int) (density * 7);
        rltl3.topMargin = (int) (density * 10);
        hiledouDownload.setBackgroundDrawable(DGCInternal.getInstance().getDrawable(
                R.drawable.dgc_bg_vssomeone));
        // Local ids anchor siblings only within this card, so they do not collide with ids used in
        // other panels.
        final int id_hiledou_icon = 0x1;

        ImageView hiledouIcon = new ImageView(home);
        hiledouIcon.setId(id_hiledou_icon);
        hiledouIcon.setImageDrawable(DGCInternal.getInstance().getDrawable(
                R.drawable.dgc_hiledou_icon));
        RelativeLayout.LayoutParams hiledouIconLp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        hiledouIconLp.leftMargin = (int) (density * 10);
        hiledouIconLp.addRule(RelativeLayout.CENTER_VERTICAL);
        hiledouDownload.addView(hiledouIcon, hiledouIconLp);

        final int id_hiledou_note = 0x2;
        LinearLayout hiledouNoteLayout = new LinearLayout(home);
        hiledouNoteLayout.setId(id_hiledou_note);
        hiledouNoteLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams hiledouNoteLayoutLp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        hiledouNoteLayoutLp.leftMargin = (int) (density * 15);
        hiledouNoteLayoutLp.addRule(RelativeLayout.RIGHT_OF, id_hiledou_icon);
        hiledouDownload.addView(hiledouNoteLayout, hiledouNoteLayoutLp);

        TextView hiledouNote = generateTextView(home, -1, "Hi乐逗!", 15, Gravity.LEFT, -1, null);
        hiledouNote.setTextColor(0xff888888);

        LinearLayout.LayoutParams rztd = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        rztd.topMargin = (int) (density * 13);
        hiledouNoteLayout.addView(hiledouNote, rztd);

        TextView hiledouRecommend = generateTextView(home, -1, "这里的游戏超多超好玩!", 12, Gravity.LEFT,
                -1, null);
        hiledouRecommend.setTextColor(0xff888888);

        LinearLayout.LayoutParams rztd2 = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        rztd2.topMargin = (int) (density * 20);
        hiledouNoteLayout.addView(hiledouRecommend, rztd2);

        final int id_hiledou_download_button = 0x3;
        Button downloadButton = new Button(home);
        downloadButton.setId(id_hiledou_download_button);
        downloadButton.setText("快来下载");
        downloadButton.setTextSize(15);
        downloadButton.setTextColor(Color.WHITE);
        downloadButton.setOnClickListener(mHiLeDouClickListener);
        downloadButton.setBackgroundDrawable(DGCInternal.getInstance().getDrawable(
                R.drawable.dgc_btn_short_green));
        downloadButton.setPadding((int) (density * 5), 0, (int) (density * 5), 0);
        RelativeLayout.LayoutParams downloadLp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        downloadLp.rightMargin = (int) (density * 10);
        downloadLp.addRule(RelativeLayout.CENTER_VERTICAL);
        downloadLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        hiledouDownload.addView(downloadButton, downloadLp);

        contentLayout.addView(hiledouDownload, rltl3);
    }

    /**
     * Builds the clickable profile card and saves the avatar, nickname, message, progress bar and
     * points views in fields, which is what lets mPlayerChangedListener refresh them later without
     * rebuilding the card.
     */
    private void addMainProfilePanel(Profile home, final float density, LinearLayout contentLayout) {
        final DGCInternal dgc = DGCInternal.getInstance();
        Player player = dgc.getCurrentPlayer();
        RelativeLayout mainProfileLayout = new RelativeLayout(home);
        mainProfileLayout.setId(ID_MAIN_CLICK_PANEL);
        mainProfileLayout.setBackgroundDrawable(DGCInternal.getInstance().getDrawable(
                R.drawable.dgc_bg_mainprofile_selector));
        mainProfileLayout.setFocusable(true);
        mainProfileLayout.setOnClickListener(mNormalListener);
        int lrtb = (int) (density * 7);
        int tb = (int) (density * 10);
        LinearLayout.LayoutParams rltl = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        rltl.setMargins(lrtb, tb, lrtb, tb);
        contentLayout.addView(mainProfileLayout, rltl);

        final int id_avatar = 0xa0;
        ImageView avatarImage = new ImageView(home);
        mImageAvatar = avatarImage;
        avatarImage.setId(id_avatar);
        avatarImage.setBackgroundDrawable(dgc.getDrawable(R.drawable.dgc_icon_head_6_2_6_10));
        avatarImage.setImageDrawable(dgc.getDrawable(R.drawable.dgc_icon_head_defualt));
        avatarImage.setPadding((int) (density * 6), 2, (int) (density * 6), (int) (10 * density));
        RelativeLayout.LayoutParams avatarLp = new RelativeLayout.LayoutParams(
                (int) (density * 82),
                (int) (density * 82));
        avatarLp.topMargin = (int) (density * 12);
        avatarLp.leftMargin = (int) (density * 12);
        mainProfileLayout.addView(avatarImage, avatarLp);
        // The default head set above remains until the avatar request completes.
        BitmapRequest.fillImageView(player.avatarUrl, avatarImage);

        final int id_nickname = 0xa2;
        TextView myNickName = generateTextView(home, id_nickname, player.nickname, 18, -1, -1,
                null);
        mNicknameView = myNickName;
        final int nicknameMargin = (int) (density * 15);
        RelativeLayout.LayoutParams rltl2 = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        rltl2.addRule(RelativeLayout.RIGHT_OF, id_avatar);
        rltl2.leftMargin = nicknameMargin;
        rltl2.topMargin = (int) (density * 12);
        mainProfileLayout.addView(myNickName, rltl2);

        TextView message = generateTextView(home, -1, player.message, -1, -1, -1, null);
        mMessageView = message;
        // The status message is limited to two lines with an ellipsis so the card keeps a fixed
        // shape.
        message.setMaxLines(2);
        message.setTextColor(0xff707070);
        message.setEllipsize(TextUtils.TruncateAt.END);

        RelativeLayout.LayoutParams rzxz = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        rzxz.addRule(RelativeLayout.BELOW, id_nickname);
        rzxz.addRule(RelativeLayout.ALIGN_LEFT, id_nickname);
        rzxz.rightMargin = (int) (density * 20);
        mainProfileLayout.addView(message, rzxz);

        ImageView goleft = new ImageView(home);
        goleft.setImageDrawable(dgc.getDrawable(R.drawable.dgc_img_goleft));
        RelativeLayout.LayoutParams goleftLp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        goleftLp.addRule(RelativeLayout.CENTER_VERTICAL);
        goleftLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mainProfileLayout.addView(goleft, goleftLp);

        // The level strip sits below the avatar and overlays the progress bar with the level text
        // on the left and the points text on the right.
        RelativeLayout levelPanel = new RelativeLayout(home);
        RelativeLayout.LayoutParams levelPanelLp = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT,
                (int) (37 * density));

        levelPanelLp.addRule(RelativeLayout.BELOW, id_avatar);
        int levelMarginSize = (int) (density * 10);
        levelPanelLp.setMargins(
                levelMarginSize,
                (int) (density * 18),
                levelMarginSize,
                0);
        mainProfileLayout.addView(levelPanel, levelPanelLp);

        ProgressBar progress = new ProgressBar(home, null,
                android.R.attr.progressBarStyleHorizontal);
        mLevelProgressBar = progress;
        progress.setPadding(0, 0, 0, 2);
        Drawable progressDrawable = DGCInternal.getInstance().getDrawable(
                R.drawable.dgc_level_progress);
        progress.setProgressDrawable(progressDrawable);
        // A maximum of 100 makes the value computed below a percentage.
        progress.setMax(100);
        // A non-positive nextLevelPoints yields an empty bar and avoids dividing by a zero span;
        // see the worked example in the constructor's listener.
        if (player.nextLevelPoints <= 0) {
            progress.setProgress(0);
        } else {
            int last = player.points - player.currLevelPoints;
            int levelSpan = last + player.nextLevelPoints;
            progress.setProgress(last * 100 / levelSpan);
        }

        RelativeLayout.LayoutParams levelProgressLp = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        levelProgressLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        levelPanel.addView(progress, levelProgressLp);

        TextView levelValue = generateTextView(home, -1, "等级 " + player.level, 12,
                Gravity.CENTER_VERTICAL, -1, null);
        levelValue.setTypeface(Typeface.DEFAULT_BOLD);
        levelValue.setShadowLayer(1, 0, 1, 0xfff6f6f6);
        RelativeLayout.LayoutParams levelValueLp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.FILL_PARENT);
        levelValueLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        levelValueLp.leftMargin = (int) (density * 10);
        levelPanel.addView(levelValue, levelValueLp);

        TextView pointsValue = generateTextView(home, -1, "成长值 " + player.points, 12,
                Gravity.CENTER_VERTICAL, -1, null);
        mPoints = pointsValue;
        pointsValue.setTextColor(0xff505050);
        pointsValue.setTypeface(Typeface.DEFAULT_BOLD);
        pointsValue.setShadowLayer(1, 0, 1, 0xfff6f6f6);
        RelativeLayout.LayoutParams experienceValueLp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.FILL_PARENT);
        experienceValueLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        experienceValueLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        experienceValueLp.rightMargin = (int) (density * 10);
        levelPanel.addView(pointsValue, experienceValueLp);
    }

    /**
     * Builds the random-opponent card: a head image, a line of text and a challenge button. Only
     * after Player.random succeeds does the button get a listener, so before that or after a
     * failure tapping it does nothing.
     */
    private void addFightRandomOne(LinearLayout contentLayout) {

        final Profile home = mProfile;

        final float density = Configuration.getDensity(home);

        final DGCInternal dgc = DGCInternal.getInstance();

        RelativeLayout fightRandomOne = new RelativeLayout(home);
        fightRandomOne.setBackgroundDrawable(dgc.getDrawable(R.drawable.dgc_bg_vssomeone));
        LinearLayout.LayoutParams rltl = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        int lr = (int) (density * 7);
        int top = (int) (density * 10);

        rltl.setMargins(lr, top, lr, 0);
        contentLayout.addView(fightRandomOne, rltl);

        LinearLayout headLogoLayout = new LinearLayout(home);
        // ID_LEADERBOARD here serves only as a layout anchor for the text beside this column; the
        // column has no click listener, so mGameListener never receives it.
        headLogoLayout.setId(ID_LEADERBOARD);
        headLogoLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        headLogoLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams rztd3 = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        rztd3.leftMargin = (int) (density * 12);
        rztd3.addRule(RelativeLayout.CENTER_VERTICAL);
        fightRandomOne.addView(headLogoLayout, rztd3);

        final ImageView fightRandomHead = new ImageView(home);
        Drawable fightRandomHeadDrawable = dgc.getDrawable(R.drawable.dgc_icon_head_defualt_small);
        fightRandomHead.setImageDrawable(fightRandomHeadDrawable);
        fightRandomHead.setBackgroundDrawable(dgc
                .getDrawable(R.drawable.dgc_icon_head_nomask_below_3_1_4_6));

        fightRandomHead.setPadding(Math.round(3 * density), 1, Math.round(4 * density),
                Math.round(6 * density));
        headLogoLayout.addView(fightRandomHead, new LinearLayout.LayoutParams(
                (int) (density * 65),
                (int) (density * 65)));

        final int id_challenge_button = 35;
        final TextView fightRandomText = generateTextView(home, -1, "第一时间发现了您!\n挑战他赢取乐豆！",
                -1, Gravity.CENTER_VERTICAL, -1, null);
        fightRandomText.setTextColor(Color.BLACK);
        RelativeLayout.LayoutParams ztd = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // The text is kept between the head column and the button, with its ids resolving among
        // the siblings of this card.
        ztd.addRule(RelativeLayout.LEFT_OF, id_challenge_button);
        ztd.addRule(RelativeLayout.RIGHT_OF, ID_LEADERBOARD);
        ztd.addRule(RelativeLayout.CENTER_VERTICAL);
        int lrbt = (int) (density * 20);
        ztd.setMargins(lrbt, 0, lrbt, 0);
        fightRandomOne.addView(fightRandomText, ztd);

        final TextView challengeButton = generateTextView(home, id_challenge_button, null, -1, -1,
                R.drawable.dgc_btn_challenge_friend, null);
        RelativeLayout.LayoutParams fightRandomLp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        final int lr2 = (int) (density * 10);
        fightRandomLp.setMargins(lr2, 0, lr2, 0);
        fightRandomLp.addRule(RelativeLayout.CENTER_VERTICAL);
        fightRandomLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        fightRandomOne.addView(challengeButton, fightRandomLp);

        // On success the random player fills the head and text, and the button opens a private
        // challenge against that same player captured in the closure.
        Player.random(new Player.GetPlayerCallback() {
            @Override
            public void onSuccess(final Player random) {
                BitmapRequest.fillImageView(random.avatarUrl, fightRandomHead);
                fightRandomText.setText(random.nickname + "第一时间发现了您\n挑战他赢取乐豆！");
                challengeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new CreatePrivateChallenge(home, random).bringSelfToFront();
                    }
                });
            }

            @Override
            public void onFail(String reason) {
            }
        });
    }

    /**
     * Adds a title bar, the empty container later filled with recommended players, and the hidden
     * empty-state text shown when there are none.
     */
    private void addRecommendFriendsView(Profile home, LinearLayout contentLayout, float density) {
        DGCInternal dgc = DGCInternal.getInstance();
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        int top = (int) (density * 10);
        lp2.setMargins((int) (density * 7), top, (int) (density * 7), 0);
        LinearLayout friendsLayout = new LinearLayout(home);
        friendsLayout.setBackgroundDrawable(dgc.getDrawable(R.drawable.dgc_bg_subtitle));
        contentLayout.addView(friendsLayout, lp2);
        TextView title = generateTextView(home, -1, "你可能认识的人", 16, Gravity.CENTER_VERTICAL, -1, null);
        title.setTextColor(Color.WHITE);
        title.setShadowLayer(1, 0, -1, 0xff67a2d6);
        friendsLayout.addView(title, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT,
                1.0f));

        int padding = (int) (density * 7);
        LinearLayout recommends = new LinearLayout(home);
        mRecommendFriendsLayout = recommends;
        recommends.setOrientation(LinearLayout.VERTICAL);
        recommends.setPadding(padding, 0, padding, 0);
        contentLayout.addView(recommends, new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT));

        TextView noRecommends = generateTextView(home, -1, "你隐藏的太深了，没有人认识你!", 16,
                Gravity.CENTER, R.drawable.dgc_bg_tablist_bottom, null);
        mNoRecommends = noRecommends;
        noRecommends.setTextColor(0xff909090);
        noRecommends.setVisibility(View.GONE);
        LinearLayout.LayoutParams recommendsLp = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        recommendsLp.setMargins(padding, 0, padding, 0);
        contentLayout.addView(noRecommends, recommendsLp);
    }

    /**
     * Content of the download dialog: child 0 is the status text and child 1 the determinate
     * progress bar, an order mHiLeDouClickListener relies on when handing both to DownloadThread.
     */
    private LinearLayout generateDownloadView() {
        LinearLayout linearLayout = new LinearLayout(mProfile);
        float density = Configuration.getDensity(mProfile);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding((int) (15 * density), (int) (5 * density), (int) (15 * density),
                (int) (5 * density));
        linearLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT));

        TextView text = new TextView(mProfile);
        text.setTextSize(16);
        linearLayout.addView(text);

        ProgressBar progressBar = new ProgressBar(mProfile, null,
                android.R.attr.progressBarStyleHorizontal);
        progressBar.setIndeterminate(false);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        lp.topMargin = (int) (5 * density);
        linearLayout.addView(progressBar, lp);
        return linearLayout;
    }

    /**
     * Placeholder cell for one guru. The head image gets id 1 and the nickname id 2 so that the
     * nickname sits below the image and the level below the nickname; updateEmptyView reads these
     * views by child index 0, 1 and 2.
     */
    private View generateEmptyView() {
        final Profile home = mProfile;
        final float density = Configuration.getDensity(home);
        final DGCInternal dgc = DGCInternal.getInstance();
        RelativeLayout layout = new RelativeLayout(home);

        ImageView iconView = new ImageView(home);
        iconView.setId(1);
        iconView.setBackgroundDrawable(dgc.getDrawable(R.drawable.dgc_icon_head_nomask_below_3_1_4_6));
        iconView.setImageDrawable(dgc.getDrawable(R.drawable.dgc_icon_head_defualt_zero));
        iconView.setPadding(Math.round(3 * density), 1, Math.round(4 * density),
                Math.round(6 * density));
        RelativeLayout.LayoutParams iconViewLp = new RelativeLayout.LayoutParams(
                (int) (density * 65),
                (int) (density * 65));
        iconViewLp.setMargins(0, (int) (density * 12), 0, 0);
        iconViewLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layout.addView(iconView, iconViewLp);

        TextView nicknameView = generateTextView(home, 2, "?", -1, -1, -1, null);
        nicknameView.setTextColor(Profile.getFirstLineTextColor());
        RelativeLayout.LayoutParams nicknameLp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Nickname and level stay hidden until updateEmptyView fills them, so an unfilled cell
        // shows only the default head.
        nicknameView.setVisibility(View.GONE);
        nicknameLp.addRule(RelativeLayout.BELOW, 1);
        nicknameLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layout.addView(nicknameView, nicknameLp);

        TextView levelView = generateTextView(home, -1, "等级 ?", -1, -1, -1, null);
        levelView.setTextColor(Profile.getSecondLineTextColor());
        levelView.setTextSize(10);
        levelView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams levelViewLp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        levelViewLp.addRule(RelativeLayout.BELOW, 2);
        levelViewLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        levelView.setPadding(0, 0, 0, 3);
        layout.addView(levelView, levelViewLp);
        return layout;
    }

    /**
     * The tag is the Player stored by updateEmptyView; cells never filled have no listener.
     */
    private OnClickListener mGurusListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Player player = (Player) v.getTag();
            new ProfileView(mProfile, player).bringSelfToFront();
        }
    };

    /**
     * The tag is the row's position in mFriendsAdapter, so it must be read against the adapter
     * that built the rows.
     */
    private OnClickListener mRecommendClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            Player player = mFriendsAdapter.getObject(position);
            new ProfileView(mProfile, player).bringSelfToFront();
        }
    };

    /**
     * Looks up the current game at tap time and opens the view matching the tapped id; the
     * achievement tile and the game icon both open the game detail view, and other ids do nothing.
     */
    private OnClickListener mGameListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Profile home = mProfile;
            DGCInternal dgc = DGCInternal.getInstance();
            Game game = dgc.getCurrentGame();
            switch (v.getId()) {
                case ID_LEADERBOARD:
                    new LeaderboardListView(home, game).bringSelfToFront();
                    break;
                case ID_ACHIEVEMENT:
                case ID_GAME_ICON:
                    new GameDetailView(home, game).bringSelfToFront();
                    break;
                case ID_CHALLENGE:
                    new ChallengeView(home, game).bringSelfToFront();
                    break;
            }
        }
    };

    /**
     * Opens the profile of whichever player is current at tap time, not the one shown when the
     * card was built.
     */
    private OnClickListener mNormalListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Profile home = mProfile;

            switch (v.getId()) {
                case ID_MAIN_CLICK_PANEL:
                    new ProfileView(home, DGCInternal.getInstance().getCurrentPlayer())
                    .bringSelfToFront();
                    break;
            }
        }

    };

    /**
     * Scans every installed application and returns true on the first exact package-name match,
     * false when none matches.
     */
    private static boolean isHiLeDouInstalled(Context context) {
        PackageManager packageManager = context.getPackageManager();
        List<ApplicationInfo> packageInfoList = packageManager
                .getInstalledApplications(PackageManager.GET_META_DATA);
        for (int i = 0, len = packageInfoList.size(); i < len; ++i) {
            ApplicationInfo info = packageInfoList.get(i);
            String pkgName = info.packageName;
            if (pkgName.equals(HILEDOU_PACKAGENAME)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows a download dialog and starts a DownloadThread that reports into its text and progress
     * bar. Each callback clears mThread; failure dismisses the dialog with a toast, and success
     * dismisses it and hands the downloaded file to the package installer.
     */
    OnClickListener mHiLeDouClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            LinearLayout contentView = generateDownloadView();
            AlertDialog.Builder builder = new AlertDialog.Builder(mProfile);
            builder.setIcon(android.R.drawable.stat_sys_download);
            builder.setTitle("正在下载");
            builder.setView(contentView);
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (mThread != null) {
                        mThread.cancelDownload();
                    }
                }
            });
            // show returns the created dialog, which the thread callbacks capture so they can
            // dismiss it.
            final AlertDialog downloadDialog = builder.show();
            mThread = new DownloadThread(mProfile, (ProgressBar) contentView.getChildAt(1),
                    (TextView) contentView.getChildAt(0), HILEDOU_DOWNLOAD_URL) {
                @Override
                public void onCancel() {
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
                    // The archive MIME type directs the view intent to the installer; the new-task
                    // flag lets it launch as its own task.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(getFile()),
                            "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mProfile.startActivity(intent);
                }
            };
            mThread.start();
        }
    };

    /**
     * Full-window dialog offering to bind a Weibo account. It also writes the shared fields that
     * mSinaXAuthClickListener and enableSinaLoginButton read, so those must not be used before the
     * dialog exists.
     */
    private final class BindSinaDialog extends Dialog {
        private RelativeLayout mRoot;

        public BindSinaDialog(Profile context) {
            super(context);
            prepare(context);
            // The no-title feature is requested before setContentView, as Android requires window
            // features to be set before content is added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(mRoot);
            // Clearing the decor background leaves only the dialog's own background image visible.
            getWindow().getDecorView().setBackgroundDrawable(null);
        }

        /**
         * Builds the dialog layout in mRoot; the layout rules refer to siblings by the ids 1 to 6
         * set on the views created here.
         */
        void prepare(Profile context) {
            float density = Configuration.getDensity(context);
            RelativeLayout.LayoutParams layoutParams = null;
            mRoot = new RelativeLayout(context);

            Drawable bgSina = DGCInternal.getInstance().getDrawable(R.drawable.dgc_bg_gotosina);
            mRoot.setBackgroundDrawable(bgSina);

            TextView tvNoAccount = generateTextView(context, 1, "", 18, -1,
                    R.drawable.dgc_btn_regsina, null);
            layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = (int) (15 * density);
            layoutParams.leftMargin = (int) (330 * density);
            tvNoAccount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DGCInternal.getInstance().showSinaRegister();
                }
            });
            mRoot.addView(tvNoAccount, layoutParams);

            TextView account = generateTextView(context, 1, "账号", 18, -1, -1, null);
            layoutParams = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = (int) (30 * density);
            layoutParams.topMargin = (int) (90 * density);
            mRoot.addView(account, layoutParams);

            final EditText etAccount = new EditText(context);
            mEtSinaAccount = etAccount;
            etAccount.setId(3);
            etAccount.setHint("请输入微博账号");
            etAccount.setSingleLine();
            layoutParams = new RelativeLayout.LayoutParams((int) (300 * density),
                    LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = (int) (15 * density);
            layoutParams.addRule(RelativeLayout.RIGHT_OF, 1);
            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, 1);
            mRoot.addView(etAccount, layoutParams);

            TextView password = generateTextView(context, 2, "密码", 18, -1, -1, null);
            layoutParams = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_LEFT, 1);
            layoutParams.addRule(RelativeLayout.BELOW, 1);
            layoutParams.topMargin = (int) (45 * density);
            mRoot.addView(password, layoutParams);

            final EditText etPassword = new EditText(context);
            mEtSinaPasswd = etPassword;
            etPassword.setId(4);
            etPassword.setSingleLine();
            etPassword.setHint("请输入微博密码");
            etPassword.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            layoutParams = new RelativeLayout.LayoutParams((int) (300 * density),
                    LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = (int) (15 * density);
            layoutParams.addRule(RelativeLayout.ALIGN_LEFT, 3);
            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, 2);
            mRoot.addView(etPassword, layoutParams);

            RelativeLayout loginButton = new RelativeLayout(context);
            // Login, cancel and don't-show-again share this container so enableSinaLoginButton can
            // hide them together while the spinner is shown.
            mSinaLoginLayout = loginButton;
            layoutParams = new RelativeLayout.LayoutParams(
                    LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.BELOW, 2);
            mRoot.addView(loginButton, layoutParams);

            TextView login = generateTextView(context, 5, "", -1, -1, R.drawable.dgc_btn_loginsina,
                    mSinaXAuthClickListener);
            layoutParams = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = (int) (45 * density);
            layoutParams.leftMargin = (int) (20 * density);
            loginButton.addView(login, layoutParams);

            TextView tvCancel = generateTextView(context, 6, "", -1, -1,
                    R.drawable.dgc_btn_cancelsina, null);
            layoutParams = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.RIGHT_OF, 5);
            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, 5);
            layoutParams.leftMargin = (int) (5 * density);
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            loginButton.addView(tvCancel, layoutParams);

            // The HTML anchor only makes the text look like a link; the click listener below does
            // the work.
            TextView dontShowAgain = generateTextView(context, -1, "不再显示", -1, -1, -1, null);
            dontShowAgain.setText(Html.fromHtml("<a href='#'>不再显示</a>"));
            layoutParams = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.BELOW, 5);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.topMargin = (int) (15 * density);
            dontShowAgain.setPadding(0, 0, (int) (30 * density), (int) (15 * density));
            dontShowAgain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores "1" under KEY_NO_DIALOG so later onFinishInit calls skip the dialog,
                    // then closes it.
                    SharedPreferences.Editor editor = mPreferences.edit();
                    editor.putString(KEY_NO_DIALOG, "1");
                    editor.commit();
                    dismiss();
                }
            });
            loginButton.addView(dontShowAgain, layoutParams);

            // Spinner shown in the buttons' place while a login request runs.
            ProgressBar progress = new ProgressBar(context);
            mSinaLoginProgressBar = progress;
            progress.setVisibility(View.GONE);
            layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.BELOW, 2);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.topMargin = (int) (45 * density);
            mRoot.addView(progress, layoutParams);
        }
    }

    /**
     * Checks that both fields are non-blank, then exchanges the credentials for an access token,
     * binds the account and, after a successful bind, follows, posts a share message and imports
     * friends. The buttons are hidden during the request and shown again only when the token
     * request fails.
     */
    OnClickListener mSinaXAuthClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            String username = mEtSinaAccount.getText().toString();
            final DGCInternal dgc = DGCInternal.getInstance();
            // Whitespace-only input counts as empty and only produces a toast; nothing is sent.
            if ("".equals(username.trim())) {
                dgc.makeToast("用户名不能为空");
            } else {
                String password = mEtSinaPasswd.getText().toString();
                if ("".equals(password.trim())) {
                    dgc.makeToast("密码不能为空");
                } else {
                    enableSinaLoginButton(false);
                    final OAuthConstant oauth = OAuthConstant.getInstance();

                    // The current weibo is set before getOauthRequest, and the cast assumes that
                    // call then returns a SinaWeiboOauthRequest.
                    oauth.setCurWeibo("sina");
                    SinaWeiboOauthRequest oauthSinaWeibo = (SinaWeiboOauthRequest) oauth
                            .getOauthRequest();
                    oauthSinaWeibo.retrieveAccessTokenByXAuth(username, password,
                            new BaseOauthRequest.AccessTokenCallback() {
                                @Override
                                public void onRetrieveAccessTokenSuccess(String token,
                                        String tokenSecret) {
                                    // The token and secret are stored on the shared OAuthConstant
                                    // before binding, since the bind call is made through that
                                    // same instance.
                                    oauth.setAccessToken(token);
                                    oauth.setAccessTokenSecret(tokenSecret);
                                    oauth.bindSinaAccount(new SocialConnection.SCCallback() {
                                        @Override
                                        public void onFail(String reason) {
                                            dgc.makeToast("绑定失败，%s", reason);
                                            mBindSinaDialog.dismiss();
                                        }

                                        @Override
                                        public void onSuccess(SocialConnection connection) {
                                            dgc.makeToast("绑定成功！");
                                            mBindSinaDialog.dismiss();
                                            UpdateInfo info = DGCInternal.getInstance()
                                                    .getUpdateInfo();
                                            // The download address is added only when update info
                                            // with a non-null url exists; otherwise the message
                                            // ends after the game name tag.
                                            String url = null;
                                            if (info != null && info.url != null) {
                                                url = info.url;
                                            }
                                            oauth.followDreamSky();
                                            StringBuilder sb = new StringBuilder();
                                            // The share text names mCurGame twice, once in each
                                            // tag.
                                            sb.append("好游戏必须分享！我最近在体验很好玩的#乐逗游戏##")
                                                    .append(mCurGame.name)
                                                    .append("#，并完全沉浸在游戏的美妙乐趣中。一起来，召唤同道中人从幕后现身。#")
                                                    .append(mCurGame.name)
                                                    .append("#")
                                            .append(url == null ? "" : "下载地址：" + url);
                                            oauth.getCurWeibo().postMessage(sb.toString(), null);
                                            oauth.importSinaFriends();
                                        }
                                    });
                                }

                                @Override
                                public void onRetrieveAccessTokenFail(String reason) {
                                    enableSinaLoginButton(true);
                                    dgc.makeToast(reason);
                                }
                            });
                }
            }
        }
    };

    /**
     * Swaps the button row for the spinner or back; it does nothing until the dialog has been
     * built, because mSinaLoginLayout is null before then.
     */
    private void enableSinaLoginButton(boolean enable) {
        if (mSinaLoginLayout != null) {
            if (enable) {
                mSinaLoginLayout.setVisibility(View.VISIBLE);
                mSinaLoginProgressBar.setVisibility(View.GONE);
            } else {
                mSinaLoginLayout.setVisibility(View.GONE);
                mSinaLoginProgressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public ViewGroup returnParent(Profile home) {
        return new ScrollView(home);
    }

}
