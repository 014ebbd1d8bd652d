/*
 * Builds a scrolling profile screen for one player, with a header card (avatar, nickname,
 * signature, level, points), a row of icon buttons, an optional follow or unfollow button, and a
 * BookStore list of that player's achievements in the current game. The button row differs when
 * the shown player is the signed-in one. enrichContent assembles the layout into a ScrollView.
 * onFinishInit then loads achievements and registers a player-change listener, which
 * onRemovedFromWindow unregisters. One shared click listener dispatches on view id to follow,
 * unfollow, challenge, friend and game lists, signature editing and a present dialog. Several view
 * fields are filled while views are built and are read later by network and change callbacks.
 */
package com.talvetro.gamecenter.ui;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talvetro.gamecenter.Configuration;
import com.talvetro.gamecenter.resource.Account;
import com.talvetro.gamecenter.resource.Achievement;
import com.talvetro.gamecenter.resource.Friendship;
import com.talvetro.gamecenter.resource.Game;
import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gamecenter.resource.PlayerAchievement;
import com.talvetro.gamecenter.resource.PlayerOptions;
import com.talvetro.gamecenter.service.R;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.request.BitmapRequest;

import java.util.HashMap;
import java.util.List;

/**
 * Screen for a single Player inside a Profile. The player passed to the constructor is compared
 * with the signed-in player to choose between the self layout and the other-player layout, both
 * when building and when handling clicks.
 */
final class ProfileView extends AbstractView
{
    /**
     * Player whose profile is shown. The signature submit callback writes its message field so
     * that a reopened signature dialog is pre-filled with the new text.
     */
    private Player mPlayer;
    private ImageView mImageAvatar;
    /**
     * Whichever of the follow or unfollow buttons was built. enrichContent builds at most one,
     * because the two depend on opposite values of isFriend.
     */
    private View mMiddleView;
    /**
     * Nickname label in the achievement list header. It is created in onInitializeTop and
     * rewritten by mPlayerChangedListener.
     */
    private TextView mBookStoreNickText;
    /**
     * Header label that starts as the game-name title and is replaced with the earned/total count
     * when refreshAchievements succeeds.
     */
    private TextView mAchievementHeadText;
    private TextView mProfileMessage;
    private TextView mProfileNickname;
    private EditText mEditMessage;
    private TextView mPointsText;
    /**
     * Spinner in the achievement header, set in onInitializeTop and hidden by both outcomes of
     * refreshAchievements.
     */
    private ProgressBar mHeaderProgressBar;

    /**
     * Created only once, by initBookStore. The null check there keeps repeated enrichContent calls
     * from making a second store.
     */
    private BookStore<PlayerAchievement> mBookStore;

    /**
     * Game read once, when the object is constructed. refreshAchievements takes its display name
     * from here but queries by the current game's id at call time.
     */
    private Game mCurGame = DGCInternal.getInstance().getCurrentGame();

    /**
     * Kept so the dialog can dismiss itself from the listener on its own confirm button.
     */
    private AlertDialog mPresentDialog;
    private AlertDialog mEditMsgDialog;

    /**
     * View ids serve two purposes: anchors for RelativeLayout rules and keys for mClickListener.
     * ID_PROFILE_MESSAGE is set both on the signature text, where it is a layout anchor, and on
     * the self-profile talk icon, whose click opens the signature dialog.
     */
    private static final int ID_MAIN_PANEL = 113;
    private static final int ID_ICON = 153;
    private static final int ID_LEVEL_TEXT = 154;
    private static final int ID_ADD_FRIEND = 116;
    private static final int ID_EDIT_PROFILE = 117;
    private static final int ID_FRIENDS = 162;
    private static final int ID_GAMES = 163;
    private static final int ID_CHALLENGE = 164;
    private static final int ID_PROFILE_MESSAGE = 160;
    private static final int ID_PROFILE_NICKNAME = 161;
    private static final int ID_SET_SIGN_EDIT = 171;
    private static final int ID_SET_SIGN_TITLE = 172;
    private static final int ID_SET_SIGN_SUBMIT = 173;
    private static final int ID_SET_SIGN_CLOSE = 174;
    private static final int ID_DELETE_FRIEND = 169;
    private static final int ID_PRESENT_ICON = 177;

    /**
     * Reacts only when the shown player is the signed-in one. It then copies the new player's
     * message, nickname, avatar and points into the views this class keeps in fields.
     */
    private DGCInternal.PlayerChangedListener mPlayerChangedListener = new DGCInternal.PlayerChangedListener() {

        @Override
        public void onPlayerChanged(Player player) {
            // The test is on mPlayer, the profile being shown, and not on the argument. Another
            // player's profile therefore ignores changes to the signed-in player.
            if (DGCInternal.getInstance().isCurrentPlayer(mPlayer)) {
                mProfileMessage.setText(player.message);
                mProfileNickname.setText(player.nickname);

                // The avatar falls back to the default drawable before fillImageView is asked to
                // load the new URL. The text "成长值 " plus points below matches the format built in
                // addMainProfilePanel.
                mImageAvatar.setImageDrawable(DGCInternal.getInstance().getDrawable(R.drawable.dgc_icon_head_defualt));
                BitmapRequest.fillImageView(player.avatarUrl, mImageAvatar);

                mBookStoreNickText.setText(player.nickname);

                mPointsText.setText("成长值 " + player.points);
            }
        }
    };

    /**
     * Stores the player only; all views are created later in enrichContent.
     */
    public ProfileView(Profile profile, Player player) {
        super(profile);

        mPlayer = player;
    }

    /**
     * Builds, from top to bottom: the main card, a button row, a follow button for a non-friend
     * other player, the achievement BookStore, and an unfollow button for a friend. For example, a
     * friend's profile gets the card, the three-button row, the book store and "取消关注", with no
     * follow button.
     */
    @Override
    public void enrichContent(ViewGroup parent) {

        Profile profile = mProfile;
        Player player = mPlayer;
        float density = Configuration.getDensity(profile);
        boolean selfProfile = DGCInternal.getInstance().isCurrentPlayer(player);
        boolean isFriend = player.isFriend;

        LinearLayout mainLayout = new LinearLayout(profile);
        mainLayout.setOrientation(LinearLayout.VERTICAL);

        // The card comes first because it assigns the avatar, nickname, message and points fields
        // that mPlayerChangedListener writes to.
        addMainProfilePanel(profile, density, mainLayout, selfProfile);

        if (selfProfile) {
            addExtraInfoPanelOfCurPlayer(profile, density, mainLayout);
        }
        else {
         // 操作按钮
            addExtraInfoPanel(profile, density, mainLayout);
        }

        // 添加好友，编辑信息
        if (!selfProfile && !isFriend) {
            // Follow is offered only for players who are neither the signed-in one nor already
            // followed. The id selects the "加关注" title inside addMiddleView.
            addMiddleView(profile, density, ID_ADD_FRIEND, mainLayout);
        }

        // mBookStore must exist before addToParent on the next lines. initBookStore creates it on
        // the first call and does nothing afterwards.
        initBookStore();

        LinearLayout.LayoutParams bookParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Margins are density-independent units scaled to pixels and truncated. At density 2.0
        // this gives 14 px on the sides and 20 px on top.
        bookParams.setMargins((int) (7 * density), (int) (10 * density), (int) (7 * density), 0);

        mBookStore.addToParent(mainLayout, bookParams);

        // The unfollow button is added after the book store, so it sits at the bottom of the
        // scrolling content.
        if (isFriend) {
            TextView delBt = generateTextView(profile, ID_DELETE_FRIEND, "取消关注", 16, Gravity.CENTER,
                    R.drawable.dgc_btn_delfriend, mClickListener);
            delBt.setTextColor(Color.WHITE);
            // Recorded in the same field the follow button uses. Only one of the two exists per
            // build.
            mMiddleView = delBt;
            LinearLayout.LayoutParams middleParams = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            middleParams.setMargins((int) (10 * density), (int) (10 * density), (int) (10 * density),
                    (int) (10 * density));
            mainLayout.addView(delBt, middleParams);
        }

        // The parent is expected to be the ScrollView that returnParent creates. Any other
        // ViewGroup would make this cast throw ClassCastException.
        ScrollView scrollView = (ScrollView) parent;
        scrollView.addView(mainLayout, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Lays out the header card as a RelativeLayout. The avatar sits at the left, the nickname to
     * its right, and the signature below the nickname. A rank row below the signature holds the
     * level on the left and the points on the right. The avatar, nickname, signature and points
     * views are stored in fields for later updates.
     */
    private void addMainProfilePanel(Profile profile, float density, LinearLayout mainLayout, boolean selfProfile) {

        Player player = mPlayer;
        DGCInternal manager = DGCInternal.getInstance();

        // The id lets other layouts refer to this panel. All padding values are multiplied by the
        // screen density and truncated to whole pixels.
        RelativeLayout profileLayout = new RelativeLayout(profile);
        profileLayout.setId(ID_MAIN_PANEL);
        profileLayout.setPadding((int) (17 * density), (int) (17 * density), (int) (17 * density), (int)
                (12 * density));
        profileLayout.setBackgroundDrawable(manager.getDrawable(R.drawable.dgc_bg_friend_profile));

        LinearLayout.LayoutParams profileParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        profileParams.leftMargin = (int) (7 * density);
        profileParams.rightMargin = (int) (7 * density);
        profileParams.topMargin = (int) (10 * density);
        mainLayout.addView(profileLayout, profileParams);

        // mImageAvatar is assigned before any image loading so the change listener can replace the
        // same view later.
        mImageAvatar = new ImageView(profile);
        ImageView picImg = mImageAvatar;
        picImg.setId(ID_ICON);
        picImg.setBackgroundDrawable(manager.getDrawable(R.drawable.dgc_icon_head_6_2_6_10));
        picImg.setPadding((int) (6 * density), (int) (2 * density), (int) (6 * density), (int) (10 * density));
        picImg.setImageDrawable(manager.getDrawable(R.drawable.dgc_icon_head_defualt));
        // The avatar is a fixed 82dp square; at density 1.5 that is 123 px on each side.
        profileLayout.addView(picImg, new RelativeLayout.LayoutParams((int) (82 * density), (int) (82 * density)));

        // 显示图片
        BitmapRequest.fillImageView(player.avatarUrl, picImg);

        TextView nickName = generateTextView(profile, ID_PROFILE_NICKNAME, player.nickname, 16, -1, -1,
                null);
        mProfileNickname = nickName;
        RelativeLayout.LayoutParams nickNameParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // RIGHT_OF resolves by id among siblings, which is why picImg received ID_ICON before it
        // was added.
        nickNameParams.addRule(RelativeLayout.RIGHT_OF, ID_ICON);
        nickNameParams.leftMargin = (int) (15 * density);
        profileLayout.addView(nickName, nickNameParams);

        // 添加签名
        TextView sign = generateTextView(profile, ID_PROFILE_MESSAGE, player.message, -1, -1, -1,
                null);
        // Stored so mPlayerChangedListener can update the signature after an edit.
        mProfileMessage = sign;
        sign.setTextColor(Profile.getSecondLineTextColor());
        sign.setEllipsize(TextUtils.TruncateAt.END);
        // A fixed 80dp height with end ellipsizing keeps a long signature from pushing the rank
        // row down.
        RelativeLayout.LayoutParams signParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                (int) (80 * density));
        signParams.addRule(RelativeLayout.BELOW, ID_PROFILE_NICKNAME);
        signParams.addRule(RelativeLayout.ALIGN_LEFT, ID_PROFILE_NICKNAME);
        profileLayout.addView(sign, signParams);

        // Nested RelativeLayout, 20dp high, placed BELOW the signature's id so it follows the
        // signature's fixed height.
        RelativeLayout rankPanel = new RelativeLayout(profile);
        RelativeLayout.LayoutParams rankPanelParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, (int) (20 * density));
        rankPanelParams.addRule(RelativeLayout.BELOW, ID_PROFILE_MESSAGE);
        rankPanelParams.topMargin = (int) (12 * density);
        profileLayout.addView(rankPanel, rankPanelParams);

        // The level label is not kept in a field, so only the values built here show the level.
        TextView level = generateTextView(profile, ID_LEVEL_TEXT, "等级 " + player.level, 10, -1, -1,
                null);
        level.setTypeface(Typeface.DEFAULT_BOLD);
        RelativeLayout.LayoutParams levelParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        levelParams.addRule(RelativeLayout.CENTER_VERTICAL);
        levelParams.leftMargin = (int) (5 * density);
        rankPanel.addView(level, levelParams);

        // NO_ID because nothing anchors to this view. It is kept in mPointsText so points can be
        // refreshed.
        TextView points = generateTextView(profile, TextView.NO_ID, "成长值 " + player.points, 10,
                -1, -1, null);
        mPointsText = points;
        points.setTypeface(Typeface.DEFAULT_BOLD);
        RelativeLayout.LayoutParams pointsParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        pointsParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        pointsParams.addRule(RelativeLayout.CENTER_VERTICAL);
        pointsParams.rightMargin = (int) (5 * density);
        rankPanel.addView(points, pointsParams);
    }

    /**
     * Button row for the signed-in player's own profile: challenge, present, talk and settings.
     * The buttons are separated by 3-pixel line images and all report to mClickListener.
     */
    private void addExtraInfoPanelOfCurPlayer(Profile profile, float density, LinearLayout mainLayout) {
        DGCInternal manager = DGCInternal.getInstance();
        LinearLayout measureMenu = new LinearLayout(profile);
        measureMenu.setBackgroundDrawable(manager.getDrawable(R.drawable.dgc_bg_tablist_bottom));
        LinearLayout.LayoutParams measureParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        measureParams.setMargins((int) (7 * density), 0, (int) (7 * density), 0);
        mainLayout.addView(measureMenu, measureParams);

        // Width WRAP_CONTENT with weight 1 lets the buttons share the leftover width equally. The
        // dividers use a fixed 3 px that is not scaled by density.
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1);

        ImageView challenge = new ImageView(profile);
        challenge.setId(ID_CHALLENGE);
        challenge.setImageDrawable(manager.getDrawable(R.drawable.dgc_btn_icon_challenge));
        challenge.setBackgroundDrawable(manager.getDrawable(R.drawable.dgc_btn_nav_selector));
        challenge.setScaleType(ScaleType.CENTER_INSIDE);
        challenge.setFocusable(true);
        challenge.setOnClickListener(mClickListener);
        measureMenu.addView(challenge, buttonParams);

        // Divider images take no weight, so they keep their 3-pixel width while the buttons
        // stretch.
        ImageView divider = new ImageView(profile);
        divider.setImageDrawable(manager.getDrawable(R.drawable.dgc_img_game_line_1px));
        measureMenu.addView(divider, new LinearLayout.LayoutParams(3, LayoutParams.MATCH_PARENT));

        ImageView present = new ImageView(profile);
        present.setId(ID_PRESENT_ICON);
        present.setImageDrawable(manager.getDrawable(R.drawable.dgc_btn_icon_present));
        present.setBackgroundDrawable(manager.getDrawable(R.drawable.dgc_btn_nav_selector));
        present.setScaleType(ScaleType.CENTER_INSIDE);
        present.setFocusable(true);
        present.setOnClickListener(mClickListener);
        measureMenu.addView(present, buttonParams);

        divider = new ImageView(profile);
        divider.setImageDrawable(manager.getDrawable(R.drawable.dgc_img_game_line_1px));
        measureMenu.addView(divider, new LinearLayout.LayoutParams(3, LayoutParams.MATCH_PARENT));

        // This icon uses ID_PROFILE_MESSAGE, so clicking it opens the signature editing dialog.
        ImageView talk = new ImageView(profile);
        talk.setId(ID_PROFILE_MESSAGE);
        talk.setImageDrawable(manager.getDrawable(R.drawable.dgc_btn_icon_talk));
        talk.setBackgroundDrawable(manager.getDrawable(R.drawable.dgc_btn_nav_selector));
        talk.setScaleType(ScaleType.CENTER_INSIDE);
        talk.setFocusable(true);
        talk.setOnClickListener(mClickListener);
        measureMenu.addView(talk, buttonParams);

        divider = new ImageView(profile);
        divider.setImageDrawable(manager.getDrawable(R.drawable.dgc_img_game_line_1px));
        measureMenu.addView(divider, new LinearLayout.LayoutParams(3, LayoutParams.MATCH_PARENT));

        ImageView editMyInfo = new ImageView(profile);
        editMyInfo.setId(ID_EDIT_PROFILE);
        editMyInfo.setImageDrawable(manager.getDrawable(R.drawable.dgc_btn_icon_setting));
        editMyInfo.setBackgroundDrawable(manager.getDrawable(R.drawable.dgc_btn_nav_selector));
        editMyInfo.setScaleType(ScaleType.CENTER_INSIDE);
        editMyInfo.setFocusable(true);
        editMyInfo.setOnClickListener(mClickListener);
        measureMenu.addView(editMyInfo, buttonParams);
    }

    /**
     * The title is chosen from id, and mMiddleView records the button so a later success can hide
     * it.
     */
    private void addMiddleView(Profile profile, float density, int id, LinearLayout mainLayout) {

        String title;
        if (ID_ADD_FRIEND == id) {
            title = "加关注";
        }
        else {
        	title = "编辑我的信息";
        }

        TextView addRelationship = generateTextView(profile, id, title, 16, Gravity.CENTER,
                R.drawable.dgc_btn_addfriend, mClickListener);
        mMiddleView = addRelationship;
        LinearLayout.LayoutParams arParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        arParams.setMargins((int) (7 * density), (int) (10 * density), (int) (7 * density), 0);
        mainLayout.addView(addRelationship, arParams);

    }

    /**
     * Button row shown on another player's profile: friends, games and challenge. Each button
     * opens that player's lists or a private challenge through mClickListener.
     */
    private void addExtraInfoPanel(Profile profile, float density, LinearLayout mainLayout) {

        DGCInternal manager = DGCInternal.getInstance();
        LinearLayout measureMenu = new LinearLayout(profile);
        measureMenu.setBackgroundDrawable(manager.getDrawable(R.drawable.dgc_bg_tablist_bottom));
        LinearLayout.LayoutParams measureParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        measureParams.setMargins((int) (7 * density), 0, (int) (7 * density), 0);
        mainLayout.addView(measureMenu, measureParams);

        // Same equal-weight scheme as the self row, here split among three buttons.
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1);

        ImageView friendsImg = new ImageView(profile);
        friendsImg.setId(ID_FRIENDS);
        friendsImg.setImageDrawable(manager.getDrawable(R.drawable.dgc_btn_icon_user));
        friendsImg.setBackgroundDrawable(manager.getDrawable(R.drawable.dgc_btn_nav_selector));
        friendsImg.setFocusable(true);
        friendsImg.setScaleType(ScaleType.CENTER_INSIDE);
        friendsImg.setOnClickListener(mClickListener);
        measureMenu.addView(friendsImg, buttonParams);

        ImageView img = new ImageView(profile);
        img.setImageDrawable(manager.getDrawable(R.drawable.dgc_img_game_line_1px));
        measureMenu.addView(img, new LinearLayout.LayoutParams(3, LayoutParams.MATCH_PARENT));

        ImageView gamesImg = new ImageView(profile);
        gamesImg.setId(ID_GAMES);
        gamesImg.setImageDrawable(manager.getDrawable(R.drawable.dgc_btn_icon_game));
        gamesImg.setBackgroundDrawable(manager.getDrawable(R.drawable.dgc_btn_nav_selector));
        gamesImg.setFocusable(true);
        gamesImg.setScaleType(ScaleType.CENTER_INSIDE);
        gamesImg.setOnClickListener(mClickListener);
        measureMenu.addView(gamesImg, buttonParams);

        img = new ImageView(profile);
        img.setImageDrawable(manager.getDrawable(R.drawable.dgc_img_game_line_1px));
        measureMenu.addView(img, new LinearLayout.LayoutParams(3, LayoutParams.MATCH_PARENT));

        ImageView challengeImg = new ImageView(profile);
        challengeImg.setId(ID_CHALLENGE);
        challengeImg.setImageDrawable(manager.getDrawable(R.drawable.dgc_btn_challenge_friend));
        challengeImg.setBackgroundDrawable(manager.getDrawable(R.drawable.dgc_btn_nav_selector));
        challengeImg.setFocusable(true);
        challengeImg.setScaleType(ScaleType.CENTER_INSIDE);
        challengeImg.setOnClickListener(mClickListener);
        measureMenu.addView(challengeImg, buttonParams);
    }

    /**
     * Single dispatcher for every button on this screen and in its signature dialog. It chooses a
     * branch by comparing view.getId() with the ID_ constants. Branches that depend on whose
     * profile is shown call isCurrentPlayer on mPlayer at click time.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        public void onClick(View view) {

            Profile profile = mProfile;
            int id = view.getId();
            // Opens the profile editor for the signed-in player as a new view on top.
            if (ID_EDIT_PROFILE == id) {
                new EditProfileView(mProfile).bringSelfToFront();
            } else if (ID_CHALLENGE == id) {

                // On your own profile, challenge opens the challenge list for the current game. On
                // another player's profile, it starts a private challenge against that player.
                if (DGCInternal.getInstance().isCurrentPlayer(mPlayer)) {
                    new ChallengeView(mProfile, DGCInternal.getInstance().getCurrentGame()).bringSelfToFront();
                }
                else {
                    new CreatePrivateChallenge(mProfile, mPlayer).bringSelfToFront();
                }
            } else if (ID_ADD_FRIEND == id) {
                
                // Follows mPlayer on the server. On success it updates the friends tab, if that
                // tab's view exists, and hides the button. On failure it only shows a toast.
                Friendship.createFriendship(mPlayer.id, null, new Friendship.CreateFriendshipCallback() {

                    @Override
                    public void onSuccess(Player player) {
                        DGCInternal.getInstance().makeToast("您已经关注了%s", player.nickname);
                        // getView can return null when no friends tab view has been created, which
                        // is why the null check guards addFriend.
                        FriendTabView fv = (FriendTabView) mProfile.getViewStrategy().getView(Profile.TAB_FRIENDS, FriendTabView.class);
                        if (fv != null) {
                            fv.addFriend(player);
                        }

                        // mMiddleView is the "加关注" button while this branch is reachable; hiding it
                        // keeps the user from following twice.
                        if (mMiddleView != null) {
                            mMiddleView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFail(String s) {
                        DGCInternal.getInstance().makeToast("添加好友失败");
                    }
                });
                
            } else if (ID_PROFILE_MESSAGE == id) {

                // A fresh dialog layout is built on each click. This replaces mEditMessage, so the
                // submit branch reads the text box of the most recent dialog.
                View dialogView = prepareSetSignView(Configuration.getDensity(profile));

                // The dialog returned by show() is kept so the submit and close branches can
                // dismiss it.
                mEditMsgDialog = new AlertDialog.Builder(profile).setView(dialogView).show();

            } else if (ID_SET_SIGN_SUBMIT == id) {
                // Shows a loading state. Both callbacks of updateProfile call releaseLoading, so
                // it is cleared on success and on failure.
                profile.setLoading("更新中，请稍候");

                HashMap<String, String> params = new HashMap<String, String>();
                // The only field sent is "message", taken from the text box of the open dialog.
                params.put("message", mEditMessage.getText().toString());

                Account.updateProfile(params, new Account.UpdateAccountCallback() {

                    @Override
                    public void onSuccess(PlayerOptions options) {
                        profile.releaseLoading();
                        DGCInternal.getInstance().makeToast("更新签名成功");

                        // mEditMsgDialog is non-null here, because the submit button exists only
                        // in the dialog view created in the ID_PROFILE_MESSAGE branch, which
                        // assigns this field.
                        if (mEditMsgDialog.isShowing()) {
                            mEditMsgDialog.dismiss();
                        }

                        Player player = options.player;

                        // Notifies registered listeners, including this view's own, which rewrites
                        // the header when this is the signed-in player's profile.
                        DGCInternal.getInstance().notifyPlayerChanged(player);

                        String message = player.message;
                        // Copies the saved message into mPlayer and into the signed-in player
                        // object. prepareSetSignView pre-fills its text box from mPlayer.message.
                        mPlayer.message = message;

                        DGCInternal.getInstance().getCurrentPlayer().message = message;
                    }

                    @Override
                    public void onFail(String s) {
                        profile.releaseLoading();
                        DGCInternal.getInstance().makeToast("更新签名失败");
                    }
                });
            } else if (ID_SET_SIGN_CLOSE == id) {
                // Close only dismisses the dialog; any typed text is discarded.
                if (mEditMsgDialog.isShowing()) {
                    mEditMsgDialog.dismiss();
                }
            } else if (ID_DELETE_FRIEND == id) {

                // Unfollows mPlayer. On success the player is removed from every friends tab view,
                // and the screen returns to the previous view.
                Friendship.destroyFriendship(mPlayer.id, new Friendship.DestroyFriendshipCallback() {
                    @Override
                    public void onSuccess() {
                        DGCInternal.getInstance().makeToast("取消关注成功");
                        // getAllViews returns each live FriendTabView, and every one of them drops
                        // the player so no stale friends list remains.
                        for (AbstractView av : mProfile.getViewStrategy().getAllViews(FriendTabView.class)) {
                            FriendTabView tv = (FriendTabView) av;
                            tv.removeFriend(mPlayer);
                        }
                        // Goes back to the previous view after unfollowing, so this profile no
                        // longer shows the unfollow button.
                        profile.getViewStrategy().backToPreviousView();
                    }

                    @Override
                    public void onFail(String s) {

                        DGCInternal.getInstance().makeToast("取消关注失败");
                    }
                });
            } else if (ID_GAMES == id) {
                // Another player's game records open in a new list view. Your own records switch
                // to the game tab instead.
                Player player = mPlayer;
                if (!DGCInternal.getInstance().isCurrentPlayer(player)) {
                    new PlayRecordsListView(profile, mPlayer).bringSelfToFront();
                }
                else {
                    profile.performTabClicked(Profile.TAB_GAME);
                }
            } else if (ID_FRIENDS == id) {
                Player player = mPlayer;
                if (!DGCInternal.getInstance().isCurrentPlayer(player)) {
                    new FriendsListView(profile, mPlayer).bringSelfToFront();
                }
                else {
                    profile.performTabClicked(Profile.TAB_FRIENDS);
                }
            } else if (ID_PRESENT_ICON == id) {
                 // The present dialog shows a notice with a confirm button. mPresentDialog keeps
                 // the dialog so that button can close it.
                 ViewGroup dv = preparePresentDialog(Configuration.getDensity(profile));
                 dv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                 mPresentDialog = new AlertDialog.Builder(profile).setView(dv).show();
            }
        }
    };

    /**
     * Builds the signature dialog content: a title centred above the text box, a close icon in the
     * top-right corner, a text box pre-filled with the current message, and a submit button below.
     * The close and submit views route to mClickListener.
     */
    private View prepareSetSignView(float density) {

        DGCInternal manager = DGCInternal.getInstance();
        Profile profile = mProfile;
        RelativeLayout mainLayout = new RelativeLayout(profile);
        mainLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // setup edit sign text
        TextView tipText = generateTextView(profile, ID_SET_SIGN_TITLE, "设置签名", 16, Gravity.CENTER, -1, null);
        tipText.setTextColor(Color.WHITE);

        // The title aligns its bottom with the close icon's id even though that icon is added
        // after it. RelativeLayout resolves rules by id at layout time, not by add order.
        RelativeLayout.LayoutParams tipParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        tipParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tipParams.addRule(RelativeLayout.ALIGN_BOTTOM, ID_SET_SIGN_CLOSE);
        mainLayout.addView(tipText, tipParams);

        // The close icon is a 50dp square at the right edge; its id ID_SET_SIGN_CLOSE selects the
        // dismiss branch.
        ImageView closeIcon = new ImageView(profile);
        closeIcon.setImageDrawable(manager.getDrawable(R.drawable.dgc_btn_close_popup));
        closeIcon.setId(ID_SET_SIGN_CLOSE);
        closeIcon.setOnClickListener(mClickListener);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams((int) (50 * density),
                (int) (50 * density));
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mainLayout.addView(closeIcon, closeParams);

        // Stored in mEditMessage so the submit branch can read the typed text after the dialog is
        // shown.
        EditText editMessage = new EditText(profile);
        mEditMessage = editMessage;
        editMessage.setId(ID_SET_SIGN_EDIT);
        // Pre-filled from mPlayer.message, which the submit success callback updates after each
        // save.
        editMessage.setText(mPlayer.message);
        editMessage.setGravity(Gravity.TOP);
        editMessage.setSingleLine(true);
        editMessage.setLines(4);
        editMessage.setHorizontallyScrolling(false);

        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.BELOW, ID_SET_SIGN_TITLE);
        textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        textParams.setMargins((int) (10 * density), (int) (15 * density), (int) (10 * density), 0);
        mainLayout.addView(editMessage, textParams);

        // A 150 by 60 dp button below the text box. Its id routes the click to the submit branch.
        TextView okBt = generateTextView(profile, ID_SET_SIGN_SUBMIT, "提交", -1, Gravity.CENTER,
                R.drawable.dgc_btn_short_blue, mClickListener);
        okBt.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams okBtParams = new RelativeLayout.LayoutParams((int) (150 * density),
                (int) (60 * density));
        okBtParams.addRule(RelativeLayout.BELOW, ID_SET_SIGN_EDIT);
        okBtParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        okBtParams.setMargins(0, (int) (10 * density), 0, (int) (10 * density));
        mainLayout.addView(okBt, okBtParams);

        return mainLayout;
    }

    /**
     * Builds the present dialog content: a white notice line and a "确定" button 70dp below it, both
     * centred horizontally in a vertical LinearLayout.
     */
    private ViewGroup preparePresentDialog(float density) {

        Profile profile = mProfile;
        LinearLayout contentContainer = new LinearLayout(profile);
        contentContainer.setOrientation(LinearLayout.VERTICAL);
        contentContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;

        TextView tipText = new TextView(profile);
        tipText.setText("礼物功能即将开放");
        tipText.setTextSize(16);
        tipText.setTextColor(Color.WHITE);
        tipText.setGravity(Gravity.CENTER);

        contentContainer.addView(tipText, params);

        // The setOnClickListener call below replaces any listener set earlier, so this button only
        // dismisses the dialog.
        TextView button = generateTextView(profile, View.NO_ID, "确定", -1, Gravity.CENTER,
                R.drawable.dgc_btn_short_blue, mClickListener);
        button.setTextColor(Color.WHITE);

        params = new LinearLayout.LayoutParams((int) (150 * density), LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.topMargin = (int) (70 * density);
        // Checks that the dialog is non-null and showing before dismissing it.
        button.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (mPresentDialog != null && mPresentDialog.isShowing()) {
                    mPresentDialog.dismiss();
                }
            }
        });
        contentContainer.addView(button, params);

        return contentContainer;
    }

    /**
     * Runs after the view has been built. It loads achievements, then subscribes to player
     * changes.
     */
    @Override
    protected void onFinishInit() {

        super.onFinishInit();
        // The callbacks of refreshAchievements write to mHeaderProgressBar, mAchievementHeadText
        // and mBookStore. All three must exist by the time a result arrives.
        refreshAchievements();
        DGCInternal.getInstance().registerPlayerChangedListener(mPlayerChangedListener);
    }

    /**
     * Unregisters the same listener instance that onFinishInit registered, so it stops updating
     * views that are no longer on screen.
     */
    @Override
    protected void onRemovedFromWindow() {
        DGCInternal.getInstance().unregisterPlayerChangedListener(mPlayerChangedListener);
    }

    /**
     * Attached to the "more" icon in the book store header. It opens the full achievement list for
     * mPlayer.
     */
    private View.OnClickListener mMoreListener = new View.OnClickListener() {
        public void onClick(View view) {
        	new MoreAchievementsView(mPlayer, mProfile).bringSelfToFront();
        }
    };

    /**
     * A ScrollView parent lets the combined card, button row and achievement list scroll.
     * enrichContent casts its parent to this type.
     */
    @Override
    public ViewGroup returnParent(Profile profile) {
        return new ScrollView(profile);
    }

    /**
     * Requests mPlayer's achievements for the current game's id. On success it hides the spinner,
     * writes the earned/total count into the header and hands the list to the book store. On
     * failure it only hides the spinner, so the header keeps the title without a count.
     */
    public void refreshAchievements() {

        PlayerAchievement.listPA(mPlayer.id, DGCInternal.getInstance().getCurrentGame().id,
                new PlayerAchievement.ListPACallback() {

                    @Override
                    public void onSuccess(List<PlayerAchievement> paList) {

                        // The spinner is hidden first, so it disappears even for an empty list.
                        mHeaderProgressBar.setVisibility(View.GONE);

                        int totalCount;

                        // An achievement counts as earned when its percentage is at least 1.0. For
                        // percentages 1.0, 0.5, 1.0, 0 and 1.2, hitCount is 3.
                        int hitCount = 0;
                        for (PlayerAchievement pa : paList) {
                            if (pa.percentage >= 1.0f) {
                                ++hitCount;
                            }
                        }

                        // The total is every entry in the list, earned or not. For the five
                        // entries above the header ends with "(3/5)", and an empty list gives
                        // "(0/0)".
                        totalCount = paList.size();

                        Game game = mCurGame;

                        StringBuilder sb = new StringBuilder();
                        // The game name comes from mCurGame, captured at construction, while the
                        // query used the game that was current when this method ran.
                        sb.append("在").append(game.name).append("中的勋章(")
                                .append(hitCount).append("/").append(totalCount).append(")");
                        mAchievementHeadText.setText(sb);

                        // Passes the full list to the book store, which creates and binds one item
                        // per entry through the overrides in initBookStore.
                        mBookStore.assignObjects(paList);
                    }

                    @Override
                    public void onFail(String s) {
                        // On failure only the spinner is hidden; the list and header text are left
                        // as they were.
                        mHeaderProgressBar.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Creates the achievement BookStore once. Its anonymous subclass supplies the icon item, the
     * detail row shown for a selected icon, the binders for both, the header with spinner,
     * nickname, title and more button, and the arrow placement on click.
     */
    private void initBookStore() {
        if (mBookStore == null) {

            // Captured as final so the anonymous subclass can use them. generateHiddenItem and
            // onClickOver use this density.
            final Profile profile = mProfile;
            final float density = Configuration.getDensity(profile);

            // The type argument ties each item to a PlayerAchievement, which is passed to
            // bindLineItem and bindHiddenItem.
            mBookStore = new BookStore<PlayerAchievement>(profile) {

                // Each list item is a padded ImageView showing the default achievement icon over a
                // mask background. bindLineItem later swaps in the real icon.
                public View generateLineItem() {

                    ImageView iconImg = new ImageView(profile);
                    float density = Configuration.getDensity(ProfileView.this.mProfile);
                    iconImg.setPadding(
                            (int) (4 * density),
                            (int) (3 * density),
                            (int) (6 * density),
                            (int) (6 * density));
                    iconImg.setBackgroundDrawable(DGCInternal.getInstance().getDrawable(
                            R.drawable.dgc_icon_acv_default_mask));
                    iconImg.setImageDrawable(DGCInternal.getInstance().getDrawable(
                            R.drawable.dgc_icon_acv_default));

                    return iconImg;
                }

                // Builds the detail row: a title, a two-line description under it, and a points
                // value with a "成长值: " label on the right. Its HiddenHolder tag gives
                // bindHiddenItem and onClickOver direct access to those views.
                public View generateHiddenItem() {
                    RelativeLayout rl = new RelativeLayout(profile);

                    TextView t;

                    // Ids 16 to 19 are only unique within this row. The layout rules below refer
                    // to each other by these ids.
                    t = ProfileView.generateTextView(profile, 16, null, 15, -1,
                            -1, null);
                    t.setSingleLine();
                    t.setTextColor(0xffD7B073);
                    t.setEllipsize(TextUtils.TruncateAt.END);

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    // The title ends to the left of the label with id 19, so long titles are
                    // ellipsized before they reach the points text.
                    params.addRule(RelativeLayout.LEFT_OF, 19);
                    params.leftMargin = (int) (22 * density);
                    params.topMargin = (int) (5 * density);
                    rl.addView(t, params);

                    // The description sits below the title with id 16, is indented 60dp, and is
                    // limited to two lines.
                    TextView t2 = ProfileView.generateTextView(profile, 17, null, 13, -1,
                            -1, null);
                    t2.setMaxLines(2);
                    t2.setTextColor(0xffC49957);
                    params = new RelativeLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    // ALIGN_RIGHT with id 16 makes the description end where the title ends, left
                    // of the points label.
                    params.leftMargin = (int) (60 * density);
                    params.addRule(RelativeLayout.BELOW, 16);
                    params.addRule(RelativeLayout.ALIGN_RIGHT, 16);
                    rl.addView(t2, params);

                    // Points value pinned to the right edge and vertically centred; id 18 is the
                    // anchor for the label.
                    TextView t3 = ProfileView.generateTextView(profile, 18, null, -1, Gravity.CENTER, -1, null);

                    t3.setTextColor(0xffFFCD83);
                    params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.CENTER_VERTICAL);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    // Only the 27 is scaled by density. The added 5 is raw pixels, so at density
                    // 2.0 the margin is 59 px.
                    params.rightMargin = (int)(27 * density) + 5;
                    rl.addView(t3, params);

                    // The label sits directly left of the value with id 18, so the pair reads
                    // "成长值: N".
                    TextView pre = ProfileView.generateTextView(profile, 19, "成长值: ", 12, Gravity.CENTER, -1, null);
                    pre.setTextColor(0xffFFCD83);
                    params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.CENTER_VERTICAL);
                    params.addRule(RelativeLayout.LEFT_OF, 18);
                    rl.addView(pre, params);

                    // added to the item later by onClickOver
                    ImageView arrow = new ImageView(profile);
                    // The arrow is not placed in the row yet. onClickOver adds it with a margin
                    // computed at click time.
                    arrow.setImageDrawable(DGCInternal.getInstance().getDrawable(
                            R.drawable.dgc_img_arrowdown));

                    // The holder is stored as the row's tag. bindHiddenItem and onClickOver cast
                    // getTag() back to HiddenHolder to reach these views.
                    HiddenHolder holder = new HiddenHolder();
                    holder.line1 = t;
                    holder.line2 = t2;
                    holder.right = t3;
                    holder.grow = pre;
                    holder.arrow = arrow;
                    rl.setTag(holder);
                    rl.setLayoutParams(new RelativeLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                    return rl;
                }

                // Fills the detail row for one achievement: the title in 《》, a description chosen
                // by hidden and earned state, and the points value.
                public void bindHiddenItem(PlayerAchievement pa, View item) {
                    HiddenHolder holder = (HiddenHolder) item.getTag();

                    Achievement a = pa.achievement;

                    // A null title is shown as "《未知》"; otherwise the title sits between the 《 and
                    // 》 marks.
                    StringBuilder sb = new StringBuilder().append("《");

                    if (a.title == null) {
                        sb.append("未知");
                    } else {
                        sb.append(a.title);
                    }

                    sb.append("》");

                    holder.line1.setText(sb);

                    String d;

                    // A hidden achievement that is not yet earned (percentage below 1.0) shows
                    // pre_earned_desc. Every other case shows earned_sec.
                    if (a.is_hidden && pa.percentage < 1.0f) {
                        d = a.pre_earned_desc;
                    } else {
                        d = a.earned_sec;
                    }

                    holder.line2.setText(d);

                    // Points are shown as a plain decimal integer next to the "成长值: " label.
                    holder.right.setText(Integer.toString(a.points));
                }

                // Chooses the locked or unlocked icon URL from the percentage and starts loading
                // it into the item's ImageView.
                public void bindLineItem(PlayerAchievement pa, View item) {
                    Achievement a = pa.achievement;

                    // A percentage of 1.0 or more is the same "earned" test that
                    // refreshAchievements uses when counting. Other items show the grey placeholder
                    // until the icon from getLockedIconUrl loads.
                    final boolean unlocked = pa.percentage >= 1.0f;

                    // The URL comes from Achievement's locked or unlocked icon helper, matching
                    // the unlocked flag.
                    String url;
                    if (!unlocked) {
                        url = Achievement.getLockedIconUrl(a);
                    } else {
                        url = Achievement.getUnlockedIconUrl(a);
                    }

                    ImageView ic = (ImageView) item;

                    // For a locked achievement, the grey placeholder drawable is shown before the
                    // request is made. Unlocked items keep whatever drawable they already hold.
                    if (!unlocked) {
                        ic.setImageDrawable(DGCInternal.getInstance().getDrawable(
                                R.drawable.dgc_icon_acv_default_grey));
                    }

                    BitmapRequest.fillImageView(url, ic);
                }

                // Builds the list header after the base class's setup. It adds the spinner,
                // nickname, the "在<game>中的勋章" title and a more button, and saves three of these
                // views in fields for refreshAchievements and the change listener.
                public void onInitializeTop(RelativeLayout headPanel) {

                    super.onInitializeTop(headPanel);

                    float density = Configuration.getDensity(profile);

                    Game curGame = DGCInternal.getInstance().getCurrentGame();

                    // Id 111 anchors the nickname to the right of this 32dp spinner.
                    // mHeaderProgressBar lets refreshAchievements hide the spinner.
                    ProgressBar progressBar = new ProgressBar(profile);
                    mHeaderProgressBar = progressBar;
                    progressBar.setId(111);
                    RelativeLayout.LayoutParams pbParams = new RelativeLayout.LayoutParams((int) (32 * density),
                            (int) (32 * density));
                    pbParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    pbParams.leftMargin = (int) (20 * density);
                    headPanel.addView(progressBar, pbParams);

                    // Id 1 anchors the title's left edge. The label is kept so player changes can
                    // rewrite the nickname.
                    TextView nickName = ProfileView.generateTextView(profile, 1,
                            mPlayer.nickname, -1, -1, -1, null);
                    mBookStoreNickText = nickName;
                    nickName.setSingleLine();
                    nickName.setEllipsize(TextUtils.TruncateAt.END);
                    // The nickname is capped at 90dp wide and ellipsized, which leaves room for
                    // the title between it and the more button.
                    nickName.setMaxWidth((int) (90 * density));
                    nickName.setTextColor(0xff573A1C);
                    nickName.setShadowLayer(1, 0, 1, 0xffF0DDC5);

                    RelativeLayout.LayoutParams nnParams = new RelativeLayout.LayoutParams(
                            LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT);
                    nnParams.addRule(RelativeLayout.RIGHT_OF, 111);
                    nnParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    nnParams.leftMargin = (int) (15 * density);
                    headPanel.addView(nickName, nnParams);

                    String gameName = curGame.name;

                    // The initial title has no count; refreshAchievements replaces it with the
                    // "(earned/total)" form on success.
                    TextView middle = ProfileView.generateTextView(profile, 2, "在" + gameName + "中的勋章",
                            -1, -1, -1, null);
                    middle.setSingleLine();
                    middle.setEllipsize(TextUtils.TruncateAt.END);
                    RelativeLayout.LayoutParams top2Params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT);
                    mAchievementHeadText = middle;
                    middle.setTextColor(0xff573A1C);
                    middle.setShadowLayer(1, 0, 1, 0xffF0DDC5);
                    top2Params.addRule(RelativeLayout.CENTER_VERTICAL);
                    // Placed between id 1 (nickname) and id 3 (more button), so it fills the
                    // middle and ellipsizes when the space is short.
                    top2Params.addRule(RelativeLayout.LEFT_OF, 3);
                    top2Params.addRule(RelativeLayout.RIGHT_OF, 1);
                    headPanel.addView(middle, top2Params);

                    // Id 3 is the anchor for the title's right edge. A click opens the full
                    // achievement list through mMoreListener.
                    ImageView more = new ImageView(profile);
                    more.setId(3);
                    more.setBackgroundDrawable(DGCInternal.getInstance().getDrawable(R.drawable.dgc_btn_book_more_selector));
                    more.setOnClickListener(mMoreListener);

                    RelativeLayout.LayoutParams moreParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT);
                    moreParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    moreParams.rightMargin = (int) (15 * density);

                    moreParams.topMargin = (int) (10 * density);
                    headPanel.addView(more, moreParams);
                }

                // Places the detail row's arrow under the clicked icon. The position value, moved
                // left by 12dp, becomes the arrow's left margin.
                protected void onClickOver(View holder, int position) {

                    // A null holder means there is no detail row to update, so the click is
                    // ignored.
                    if (holder != null) {
                        RelativeLayout rl = (RelativeLayout) holder;
                        HiddenHolder hh = (HiddenHolder) holder.getTag();
                        final ImageView arrow = hh.arrow;
                        // The arrow is removed before it is re-added, because addView throws
                        // IllegalStateException for a view that already has a parent.
                        if (arrow.getParent() != null) {
                            rl.removeView(arrow);
                        }

                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                LayoutParams.WRAP_CONTENT,
                                LayoutParams.WRAP_CONTENT);
                        // Example: a position of 200 at density 2.0 gives a left margin of 200 -
                        // 24 = 176 px.
                        position -= (int) (12 * density);
                        params.leftMargin = position;

                        rl.addView(arrow, params);
                    }
                }
            };
        }
    }
}
