/*
 * Shows the challenges sent to the player for one game, in a list that is filled page by page and
 * that lets the player act on each entry. enrichContent builds the fixed layout, and onFinishInit
 * loads the first page and registers a listener for challenge updates. The footer of the list
 * calls handleMore, which uses mNextCursor to fetch and append later pages. Row buttons go through
 * ChallengeAdapter.onClick to server calls. On success each call updates the row and every open
 * GameDetailView, and accept or resume may hand the game over to the delegate. onRemovedFromWindow
 * must undo the listener registration made in onFinishInit.
 */
package com.talvetro.gamecenter.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetro.gamecenter.Configuration;
import com.talvetro.gamecenter.Contender;
import com.talvetro.gamecenter.DGCDelegate;
import com.talvetro.gamecenter.resource.Challenge;
import com.talvetro.gamecenter.resource.Game;
import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gamecenter.service.R;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.JsonContextWrapper;
import com.talvetro.gc.request.BitmapRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This view displays challenges to player of a game.
 * */
final class ChallengeView extends AbstractView {

    /**
     * Game whose challenges are listed; its id is the key for every list request made in this
     * view.
     */
    private Game mGame;
    /**
     * Assigned in enrichContent and used later by onFinishInit and handleMore, which both expect
     * enrichContent to have run first.
     */
    private ChallengeListView mListView;
    /**
     * Remains null until a first non-empty page arrives or handleMore creates it, so every reader
     * must check for null; the empty adapter set in enrichContent is never stored here.
     */
    private ChallengeAdapter mAdapter;
    /**
     * Shared click handler for the history button; it opens the challenge history screen for the
     * same Profile.
     */
    private View.OnClickListener mHistoryListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            new ChallengeHistoryView(mProfile).bringSelfToFront();
        }
    };

    // -2: 第一页, -1: 没有更多
    private int mNextCursor = -2;

    /**
     * One instance is kept so that the object passed to unregister in onRemovedFromWindow is the
     * same one registered in onFinishInit.
     */
    private ChallengeUpdateImpl mUpdateImpl = new ChallengeUpdateImpl();

    /**
     * Computed once when the view is built and not refreshed; every row uses it to decide whether
     * its accept/reject buttons are shown.
     */
    private final boolean mIsCurrentGame;

    /**
     * Records the game and asks DGCInternal whether it is the game now running, which decides
     * whether rows offer actions.
     */
    public ChallengeView(Profile profile, Game game) {
        super(profile);

        mGame = game;

        mIsCurrentGame = DGCInternal.getInstance().isCurrentGame(mGame);
    }

    /**
     * Lays out three children inside a RelativeLayout: the title pinned at the top, the history
     * button pinned at the bottom, and the list stretched between them. The wrapper must be a
     * RelativeLayout or the cast fails.
     */
    @Override
    public void enrichContent(ViewGroup wrapper) {
        final Profile activity = mProfile;
        final float density = Configuration.getDensity(activity);
        final RelativeLayout parent = (RelativeLayout) wrapper;

        final TextView mybattle = generateTextView(activity, 1910, "我的战书", 16.0f, Gravity.CENTER, R.drawable.dgc_bg_subtitle, null);
        mybattle.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        // Margins scale with screen density, so with density 1.5 the side padding is (int)10.5 =
        // 10 px and the top margin is 15 px.
        int padding = (int) (7 * density);
        titleParams.setMargins(padding, (int) (10 * density), padding, 0);
        // The title takes id 1910 here, and the list rule below refers to it.
        parent.addView(mybattle, titleParams);

        TextView history = generateTextView(activity, 1911, "查看挑战历史", 16.0f, Gravity.CENTER,
                R.drawable.dgc_btn_long_blue, mHistoryListener);
        history.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams titleParams2 = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        titleParams2.setMargins(padding, 0, padding, 0);
        // The history button takes id 1911 and is anchored to the bottom, so the list can be
        // placed above it.
        titleParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        parent.addView(history, titleParams2);

        ChallengeListView listView = new ChallengeListView(activity);
        mListView = listView;
        listView.setDivider(null);
        listView.setCacheColorHint(0);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // An empty adapter is attached at once so the list has an adapter before the first request
        // returns; it is replaced once data arrives.
        listView.setAdapter(new ChallengeAdapter(activity, new ArrayList<Challenge>()));

        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        // These two rules tie the list to the ids 1910 and 1911 given to the title and the history
        // button. If those ids change, the list loses its place between them.
        lParams.addRule(RelativeLayout.BELOW, 1910);
        lParams.addRule(RelativeLayout.ABOVE, 1911);
        lParams.setMargins(padding, 0, padding, 0);

        parent.addView(listView, lParams);
    }

    /**
     * Starts the first page request after initialisation and subscribes to challenge updates; the
     * list state shows no data, data or a network error depending on the result.
     */
    @Override
    protected void onFinishInit() {
        super.onFinishInit();

        final ChallengeListView listView = mListView;

        Challenge.ListCallback cb = new Challenge.ListCallback() {

            @Override
            public void onSuccess(Challenge.Challenges result) {
                // The cursor is saved before the emptiness check, so handleMore still knows
                // whether more pages exist even when this page is empty.
                mNextCursor = result.nextCursor;
                List<Challenge> list = result.challenges;
                // For an empty first page mAdapter stays null, and handleMore later builds the
                // adapter itself if more data turns up.
                if (list.size() <= 0) {
                    listView.setNoData();
                    listView.setNoDataDescription("没有任何战书信息，赶紧下战书");
                } else {
                    listView.setDataListNotEmpty();

                    // A new adapter replaces the placeholder, and its reference is kept so that
                    // paging and update events can modify the same list.
                    ChallengeAdapter adapter = new ChallengeAdapter(mProfile, list);
                    mAdapter = adapter;
                    listView.setAdapter(adapter);
                }
            }

            @Override
            public void onFail(String message) {
                // A failed first load only switches the list to its error state; mNextCursor keeps
                // its initial value, so a later footer click starts again from the first page.
                listView.setNetError();
                listView.setNetErrorDescription("无法获取挑战信息");
            }
        };

        // A null cursor asks for the first page, matching the initial mNextCursor value that
        // handleMore also maps to null.
        Challenge.listGameChallenges(mGame.id, null, null, cb);

        DGCInternal internal = DGCInternal.getInstance();
        // From here on, updates are delivered to mUpdateImpl until onRemovedFromWindow unregisters
        // it.
        internal.registerChallengeUpdateListener(mUpdateImpl);
    }

    /**
     * Unregisters the listener added in onFinishInit, so update events stop reaching this view and
     * its adapter once it leaves the window.
     */
    @Override
    protected void onRemovedFromWindow() {
        super.onRemovedFromWindow();

        DGCInternal internal = DGCInternal.getInstance();
        internal.unregisterChallengeUpdateListener(mUpdateImpl);
    }

    /**
     * Can return null when no non-empty page has loaded yet.
     */
    public ChallengeAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Caches the child views of a row, stored as the row's tag, so a recycled row can be rebound
     * without searching its children.
     */
    private final class ViewHolder {
        LinearLayout actionBox; //可操作区 Layout

        ImageView icon; //挑战者头像
        TextView nickname;  //挑战者昵称
        TextView score; //挑战者分数

        TextView desc;  //注码

        TextView tvAccept;  //接受/开始按钮
        TextView tvReject;  //拒绝/逃跑按钮

        TextView tvChance;  //剩余机会文字
    }

    /**
     * List with header, footer and item callbacks; only the footer does anything, by loading the
     * next page.
     */
    private final class ChallengeListView extends LoadingListView {

        public ChallengeListView(Context context) {
            super(context);
        }

        @Override
        public void onHeadClicked() {
            // Ignore
        }

        /**
         * The isLoading check keeps repeated footer clicks from starting overlapping page requests
         * while one is running.
         */
        @Override
        public void onFooterClicked() {
            if (!isLoading()) {
                handleMore();
            }
        }

        @Override
        public void onItemClicked(final int index) {
            // Ignore
        }
    }

    /**
     * Adapter that builds the challenge rows and also handles their buttons. The view id of each
     * button says which action it triggers, and its tag holds the row position.
     */
    private final class ChallengeAdapter extends DGCBaseAdapter<Challenge> implements View.OnClickListener {
        /**
         * These ids are set on the row buttons in getView and matched in onClick; they must stay
         * distinct from one another and from the layout ids 32–36 used inside a row.
         */
        private static final int ID_ACCEPT = 0x100;
        private static final int ID_REJECT = 0x101;
        private static final int ID_RESUME = 0x102;
        private static final int ID_ESCAPE = 0x103;

        public ChallengeAdapter(Profile profile, List<Challenge> list) {
            super(profile, list);
        }

        @Override
        protected boolean isUpdatable() {
            return true;
        }

        /**
         * Reads the row position from the tag and dispatches on the button id. An id outside the
         * four known values does nothing.
         */
        @Override
        public void onClick(View button) {
            // The tag is always an Integer set from the position in getView, and it is reset each
            // time a row is recycled, so it refers to the row's current position.
            int index = (Integer) button.getTag();

            switch (button.getId()) {
            case ID_ACCEPT: {
                accept(index);
            }
                break;
            case ID_REJECT: {
                reject(index);
            }
                break;
            case ID_RESUME: {
                resume(index);
            }
                break;
            case ID_ESCAPE: {
                escape(index);
            }
                break;
            }
        }

        /**
         * Accepting takes two server calls in a row: acceptChallenge, and then beginChallenge on
         * the accepted result. A loading message is shown for each step, and failure at either
         * step releases the loading state and shows a toast.
         */
        private void accept(final int index) {
            final Profile activity = mProfile;

            activity.setLoading("请求服务器接受该挑战...");

            Challenge challenge = getObject(index);

            Challenge.ChallengeCallback cb = new Challenge.ChallengeCallback() {

                @Override
                public void onSuccess(Challenge result) {
                    activity.releaseLoading();

                    // The first loading indicator is released before the second is set, so only
                    // one loading message is active at a time.
                    activity.setLoading("请求服务器开始该挑战...");

                    Challenge.beginChallenge(result.id, new Challenge.ChallengeCallback() {

                        @Override
                        public void onSuccess(final Challenge result) {
                            activity.releaseLoading();

                            // The started challenge replaces the row at the index captured when
                            // the button was clicked.
                            setObject(index, result);

                            // Every open GameDetailView gets the updated challenge so its "next
                            // challenge" display matches this list.
                            for (AbstractView nv : activity.getViewStrategy().getAllViews(GameDetailView.class)) {
                                ((GameDetailView) nv).bindNextChallenge(result);
                            }

                            final DGCInternal internal = DGCInternal.getInstance();
                            DGCDelegate delegate = internal.getDelegate();
                            // Without a delegate the challenge is still marked started and the row
                            // updated, but the game is not told and the Profile stays open.
                            if (delegate != null) {
                                JsonContextWrapper parser = new JsonContextWrapper();
                                String context = result.context;
                                // The challenge context arrives as a JSON string and is handed to
                                // the delegate as a string map.
                                HashMap<String, String> contextMap = parser.toHashMap(context);

                                Contender contender = new Contender();
                                contender.player = result.contender;
                                contender.score = result.contenderScore;
                                // The challenger has already played, so the Contender is marked
                                // finished and carries the challenger's player and score.
                                contender.isFinished = true;

                                // Puts DGCInternal into update mode for this challenge id before
                                // control passes to the game, so a later update can be tied to it.
                                internal.setUpdateMode(result.id);

                                delegate.onChallengeStart(result.challengemode.identifier, contender, contextMap);

                                // Closes the Profile once the delegate has been told to start the
                                // challenge, handing the screen back to the game.
                                mProfile.finish();
                            }
                        }

                        @Override
                        public void onFail(String message) {
                            activity.releaseLoading();

                            DGCInternal gc = DGCInternal.getInstance();
                            gc.makeToast("开始该挑战失败：%s", message);
                        }
                    });
                }

                @Override
                public void onFail(String message) {
                    activity.releaseLoading();

                    DGCInternal gc = DGCInternal.getInstance();
                    gc.makeToast("接受该挑战失败：%s", message);
                }
            };

            // Starts the chain with the id of the challenge in the clicked row.
            Challenge.acceptChallenge(challenge.id, cb);
        }

        /**
         * Rejects the clicked challenge; on success the row is removed and the detail views are
         * refreshed with the server's result.
         */
        private void reject(final int index) {
            final Profile activity = mProfile;

            activity.setLoading("请求服务器拒绝该挑战...");

            Challenge challenge = getObject(index);

            Challenge.ChallengeCallback cb = new Challenge.ChallengeCallback() {

                @Override
                public void onSuccess(Challenge result) {
                    activity.releaseLoading();

                    // Removal shifts later rows up; they get their new positions as tags when
                    // getView rebinds them.
                    remove(index);

                    for (AbstractView nv : activity.getViewStrategy().getAllViews(GameDetailView.class)) {
                        ((GameDetailView) nv).bindNextChallenge(result);
                    }
                }

                @Override
                public void onFail(String message) {
                    activity.releaseLoading();

                    DGCInternal gc = DGCInternal.getInstance();
                    gc.makeToast("拒绝该挑战失败：%s", message);
                }
            };

            Challenge.rejectChallenge(challenge.id, cb);
        }

        /**
         * Resumes an accepted challenge with a single beginChallenge call; the rest of the
         * handling matches the second step of accept.
         */
        private void resume(final int index) {
            final Profile activity = mProfile;

            activity.setLoading("请求服务器继续该挑战...");

            Challenge challenge = getObject(index);

            Challenge.ChallengeCallback cb = new Challenge.ChallengeCallback() {

                @Override
                public void onSuccess(final Challenge result) {
                    activity.releaseLoading();
                    // When the server reports zero chances left the row is dropped, and otherwise
                    // it is replaced with the updated challenge; the start then goes ahead either
                    // way.
                    if (result.chance == 0) {// 无机会，移除
                        remove(index);
                    } else {
                        setObject(index, result);
                    }

                    for (AbstractView nv : activity.getViewStrategy().getAllViews(GameDetailView.class)) {
                        ((GameDetailView) nv).bindNextChallenge(result);
                    }

                    final DGCInternal internal = DGCInternal.getInstance();
                    DGCDelegate delegate = internal.getDelegate();
                    if (delegate != null) {
                        JsonContextWrapper parser = new JsonContextWrapper();
                        String context = result.context;
                        HashMap<String, String> contextMap = parser.toHashMap(context);

                        Contender contender = new Contender();
                        contender.player = result.contender;
                        contender.score = result.contenderScore;
                        contender.isFinished = true;

                        internal.setUpdateMode(result.id);

                        delegate.onChallengeStart(result.challengemode.identifier, contender, contextMap);

                        mProfile.finish();
                    }
                }

                @Override
                public void onFail(String message) {
                    activity.releaseLoading();

                    DGCInternal gc = DGCInternal.getInstance();
                    gc.makeToast("不能继续该挑战：%s", message);
                }
            };

            Challenge.beginChallenge(challenge.id, cb);
        }

        /**
         * Asks for confirmation before escaping, because escaping costs extra beans; the request
         * is sent only after the positive button is pressed.
         */
        private void escape(final int index) {
            final Profile activity = mProfile;

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("警告").setIcon(android.R.drawable.ic_dialog_alert).setMessage("逃跑将扣除额外的乐豆，继续？");
            builder.setPositiveButton("逃跑", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The challenge is looked up when the dialog is confirmed, not when the button
                    // was clicked, so it reflects the list at that moment.
                    Challenge challenge = getObject(index);
                    mProfile.setLoading("逃跑中...");
                    Challenge.escapeChallenge(challenge.id, new Challenge.ChallengeCallback() {
                        @Override
                        public void onSuccess(Challenge result) {
                            activity.releaseLoading();

                            remove(index);

                            for (AbstractView nv : activity.getViewStrategy().getAllViews(GameDetailView.class)) {
                                ((GameDetailView) nv).bindNextChallenge(result);
                            }
                        }

                        // A failed escape only releases the loading state and shows no message;
                        // the row is left as it was.
                        @Override
                        public void onFail(String message) {
                            mProfile.releaseLoading();
                        }
                    });
                }
            });
            // A null listener on the negative button just dismisses the dialog without sending any
            // request.
            builder.setNegativeButton("取消", null);
            builder.show();
        }

        /**
         * Builds or rebinds one row: the avatar, nickname, score, stake, remaining chances and two
         * action buttons. Whether the challenge has been accepted decides whether the buttons mean
         * accept/reject or resume/escape.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Challenge challenge = getObject(position);
            final int chance = challenge.chance; // 剩余机会
            final boolean notAccepted = !challenge.isAccepted;// true: 尚未接受，显示接受/拒绝按钮
            final Player contender = challenge.contender; // 挑战者信息

            View acceptButton;// 接受或开始图片按钮
            View rejectButton;// 拒绝或逃跑图片按钮

            // Holds the chances text; it is created anew on each call, so the appends below always
            // start from an empty builder.
            StringBuilder ts = new StringBuilder();
            DGCInternal gc = DGCInternal.getInstance();

            // A new row is built only when there is no view to recycle; otherwise the holder
            // stored in the tag is rebound to this position.
            if (convertView == null) {
                final Profile activity = mProfile;
                final float density = Configuration.getDensity(activity);

                // 父布局
                RelativeLayout rlParent = new RelativeLayout(activity);
                // The row uses AbsListView.LayoutParams because a ListView only accepts that type
                // for its direct children.
                rlParent.setBackgroundDrawable(gc.getDrawable(R.drawable.dgc_list_item_bg_selector));
                rlParent.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

                // 头像
                final int headIconId = 32;
                ImageView backgroundImageView = new ImageView(activity);
                // The avatar id 32 is the anchor for the nickname box, which is placed to its
                // right.
                backgroundImageView.setId(headIconId);
                backgroundImageView.setImageDrawable(gc.getDrawable(R.drawable.dgc_icon_head_defualt_small));
                backgroundImageView.setBackgroundDrawable(gc.getDrawable(R.drawable.dgc_icon_head_nomask_below_3_1_4_6));
                // 设置背景pad值
                backgroundImageView.setPadding(Math.round(3 * density), 1, Math.round(4 * density),
                        Math.round(6 * density));
                // The avatar is a 65 dp square, so with density 2.0 it is 130 px on each side.
                RelativeLayout.LayoutParams paramsforimageview = new RelativeLayout.LayoutParams((int) (65 * density),
                        (int) (65 * density));
                paramsforimageview.leftMargin = (int) (12 * density);
                paramsforimageview.topMargin = (int) (12 * density);
                rlParent.addView(backgroundImageView, paramsforimageview);

                // 加载图片
                BitmapRequest.fillImageView(contender.avatarUrl, backgroundImageView);

                // 装载昵称的外层布局
                final int nicknameBoxId = 33;
                final int actionBoxId = 35;
                LinearLayout llNickname = new LinearLayout(activity);
                llNickname.setId(nicknameBoxId);
                RelativeLayout.LayoutParams paramsforllnickname = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // The nickname box sits between the avatar (id 32) and the action box (id 35); the
                // action box is declared later in the layout but can still be referenced by id.
                paramsforllnickname.addRule(RelativeLayout.RIGHT_OF, headIconId);
                paramsforllnickname.addRule(RelativeLayout.LEFT_OF, actionBoxId);
                paramsforllnickname.leftMargin = (int) (10 * density);
                paramsforllnickname.topMargin = (int) (12 * density);
                rlParent.addView(llNickname, paramsforllnickname);

                // 用户名
                TextView tvNickname = generateTextView(activity, -1, contender.nickname,
                        -1.0f, -1, -1, null);
                LinearLayout.LayoutParams inlp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT, 1.0f);
                llNickname.addView(tvNickname, inlp);

                // 第二行，挑战得分
                final int scoreTextId = 36;
                TextView score = generateTextView(activity, scoreTextId,
                        new StringBuilder("挑战得分:").append(challenge.contenderScore).toString(),
                        -1.0f, -1, -1, null);
                RelativeLayout.LayoutParams paramsforscore = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // The score line sits below the nickname box and left-aligned with it; the stake
                // and chances lines chain below it in the same way.
                paramsforscore.addRule(RelativeLayout.BELOW, nicknameBoxId);
                paramsforscore.addRule(RelativeLayout.ALIGN_LEFT, nicknameBoxId);
                rlParent.addView(score, paramsforscore);

                // 注码
                final int stakeId = 34;
                TextView stake = generateTextView(activity, stakeId,
                        new StringBuilder("注码:").append(challenge.stake).append("乐豆").toString(), -1.0f,
                        -1, -1, null);
                stake.setTextColor(Profile.getSecondLineTextColor());
                RelativeLayout.LayoutParams paramsforstake = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                paramsforstake.addRule(RelativeLayout.BELOW, scoreTextId);
                paramsforstake.addRule(RelativeLayout.ALIGN_LEFT, nicknameBoxId);
                paramsforstake.topMargin = (int) (3 * density);
                rlParent.addView(stake, paramsforstake);

                // 接受/拒绝操作区
                LinearLayout actionBox = new LinearLayout(activity);
                actionBox.setId(actionBoxId);
                RelativeLayout.LayoutParams paramsforenter = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                int pad = (int) (10 * density);
                paramsforenter.setMargins(pad, 0, pad, 0);
                paramsforenter.addRule(RelativeLayout.CENTER_VERTICAL);
                // The action box is centred vertically against the right edge, and the nickname
                // box stops at its left edge.
                paramsforenter.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                rlParent.addView(actionBox, paramsforenter);
                // 仅当前游戏可操作
                actionBox.setVisibility(mIsCurrentGame ? View.VISIBLE : View.GONE);

                // 挑战按钮区
                acceptButton = generateTextView(activity, notAccepted ? ID_ACCEPT : ID_RESUME, null, -1.0f,
                        -1, notAccepted ? R.drawable.dgc_btn_icon_acpchallenge : R.drawable.dgc_btn_challenge_start,
                        this);
                // The position tag is what onClick reads to find the challenge for this button.
                acceptButton.setTag(Integer.valueOf(position));
                actionBox.addView(acceptButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT));

                // 分割线
                ImageView startLine = new ImageView(activity);
                startLine.setImageDrawable(gc.getDrawable(R.drawable.dgc_img_game_line_1px));

                LinearLayout.LayoutParams paramsforimageviewline = new LinearLayout.LayoutParams(
                        (int) (2 * density), LayoutParams.FILL_PARENT);
                paramsforimageviewline.setMargins((int) (7 * density), 0, 0, 0);
                actionBox.addView(startLine, paramsforimageviewline);

                // 拒绝按钮区
                rejectButton = generateTextView(activity, notAccepted ? ID_REJECT : ID_ESCAPE, null, -1.0f,
                        -1, R.drawable.dgc_btn_challenge_cancel, this);
                // The reject/escape button carries the same position tag as the accept/resume
                // button.
                rejectButton.setTag(Integer.valueOf(position));

                LinearLayout.LayoutParams paramsforchallengeenter = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                paramsforchallengeenter.leftMargin = (int) (5 * density);
                actionBox.addView(rejectButton, paramsforchallengeenter);

                // 还有多少次机会
                if (chance == 0) {// 没有机会
                    // For chance 0 the text says no chances remain; for example, chance 3 gives
                    // "还有3次机会".
                    ts.append("没有机会了");
                } else {// 还有机会
                    ts.append("还有").append(chance).append("次机会");
                }
                TextView tvChance = generateTextView(activity, -1, ts.toString(), -1.0f, -1,
                        -1, null);
                // The chances text has its own colour and a light one-pixel shadow, so it stands
                // apart from the other two lines.
                tvChance.setTextColor(0xff224faa);
                tvChance.setShadowLayer(1.0f, 0.0f, 1.0f, 0xfff6f6f6);
                RelativeLayout.LayoutParams paramsforlastchance = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                paramsforlastchance.addRule(RelativeLayout.BELOW, stakeId);
                paramsforlastchance.addRule(RelativeLayout.ALIGN_LEFT, stakeId);
                paramsforlastchance.addRule(RelativeLayout.ALIGN_RIGHT, stakeId);
                paramsforlastchance.topMargin = (int) (3 * density);
                rlParent.addView(tvChance, paramsforlastchance);
                // 未接受的挑战不显示机会
                tvChance.setVisibility(notAccepted ? View.GONE : View.VISIBLE);

                // The holder keeps every view that rebinding needs, including the action box,
                // whose visibility depends on mIsCurrentGame.
                ViewHolder holder = new ViewHolder();
                holder.icon = backgroundImageView;
                holder.nickname = tvNickname;
                holder.score = score;
                holder.desc = stake;
                holder.tvAccept = (TextView) acceptButton;
                holder.tvReject = (TextView) rejectButton;
                holder.tvChance = tvChance;
                holder.actionBox = actionBox;
                rlParent.setTag(holder);

                convertView = rlParent;
            } else {
                // The holder is the one stored on the row when it was built; the tag of a row view
                // is never set to anything else.
                ViewHolder holder = (ViewHolder) convertView.getTag();

                ImageView icon = holder.icon;
                // The row is reset to the default avatar before the new one is requested, so a
                // recycled row starts from the placeholder and not from the previous challenger's
                // image.
                icon.setImageDrawable(gc.getDrawable(R.drawable.dgc_icon_head_defualt_small));
                BitmapRequest.fillImageView(contender.avatarUrl, icon);

                holder.nickname.setText(contender.nickname);
                holder.score.setText("挑战得分:" + challenge.contenderScore);
                holder.desc.setText("注码:" + challenge.stake + "乐豆");

                holder.tvAccept.setTag(Integer.valueOf(position));
                // The button id is rewritten on every bind, since a recycled row may have shown a
                // challenge in the other accepted state.
                holder.tvAccept.setId(notAccepted ? ID_ACCEPT : ID_RESUME);

                // Set image button background drawable
                Drawable drawable = gc.getDrawable(notAccepted ? R.drawable.dgc_btn_icon_acpchallenge : R.drawable.dgc_btn_challenge_start);
                // The reject button keeps the one background it was built with, so only the accept
                // button's drawable changes here.
                holder.tvAccept.setBackgroundDrawable(drawable);

                holder.tvReject.setTag(Integer.valueOf(position));
                holder.tvReject.setId(notAccepted ? ID_REJECT : ID_ESCAPE);

                // 机会
                if (chance == 0) {// 没有机会
                    ts.append("没有机会了");
                } else {// 还有机会
                    ts.append("还有").append(chance).append("次机会");
                }
                // Visibility is set again because the recycled row may have shown a challenge in
                // the other accepted state.
                holder.tvChance.setText(ts);
                // 未接受的挑战不显示机会
                holder.tvChance.setVisibility(notAccepted ? View.GONE : View.VISIBLE);

                // 仅当前游戏可操作
                holder.actionBox.setVisibility(mIsCurrentGame ? View.VISIBLE : View.GONE);
            }

            return convertView;
        }

    }

    /**
     * Loads the next page from mNextCursor. A value of -1 means there are no more pages, -2 means
     * the first page, and any other value is passed to the server as a string.
     */
    private final void handleMore() {
        final ChallengeListView listView = mListView;

        listView.setFooterLoading(true);

        int cursor = mNextCursor;
        // With no more pages the footer spinner is still shown for 200 ms before clearing, which
        // gives visible feedback without any request.
        if (-1 == cursor) {
            listView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    listView.setFooterLoading(false);
                }
            }, 200L);

            return;
        }

        // For example, -2 becomes null (first page) and 40 becomes "40".
        String next = -2 == cursor ? null : String.valueOf(cursor);
        Challenge.ListCallback cb = new Challenge.ListCallback() {

            @Override
            public void onSuccess(Challenge.Challenges result) {
                listView.setFooterLoading(false);

                mNextCursor = result.nextCursor;

                // Results are appended to the existing adapter; if the first page was empty or
                // failed, a new adapter is created and attached here.
                if (mAdapter != null) {
                    mAdapter.appendMore(result.challenges);
                } else {
                    mAdapter = new ChallengeAdapter(mProfile, result.challenges);
                    mListView.setAdapter(mAdapter);
                }

                // The empty and non-empty states are judged on the whole adapter count, not on
                // this page alone.
                if (mAdapter.getCount() <= 0) {
                    mListView.setNoData();
                    mListView.setNoDataDescription("没有任何战书信息，赶紧下战书");
                } else {
                    mListView.setDataListNotEmpty();
                }
            }

            @Override
            public void onFail(String message) {
                // A failed page only stops the footer spinner; the cursor is unchanged, so the
                // next footer click retries the same page.
                listView.setFooterLoading(false);
            }
        };

        // The third argument is null here, as in the first-page request in onFinishInit.
        Challenge.listGameChallenges(mGame.id, next, null, cb);
    }

    /**
     * Receives challenge updates from DGCInternal while this view is attached, and keeps the
     * detail views and this list in step with them.
     */
    private final class ChallengeUpdateImpl implements DGCInternal.ChallengeUpdateListener {

        @Override
        public void onChallengeUpdateSucceed(Challenge bean) {
            // Detail views are refreshed even when this list has no adapter yet.
            for (AbstractView nv : mProfile.getViewStrategy().getAllViews(GameDetailView.class)) {
                ((GameDetailView) nv).bindNextChallenge(bean);
            }

            if (mAdapter == null) {
                return;
            }

            // The count is read once, and the loop stops right after the first matching id is
            // removed, because removal shifts the rows and leaves the saved count stale.
            int size = mAdapter.getCount();
            for (int i = 0; i < size; i++) {
                Challenge curr = mAdapter.getObject(i);
                // The ids are compared with equals, so curr.id must not be null.
                if (curr.id.equals(bean.id)) {
                    // 需要移除
                    mAdapter.remove(i);

                    break;
                }
            }
        }

        @Override
        public void onChallengeUpdateFail() {
            // Ignore
        }

    }

}
