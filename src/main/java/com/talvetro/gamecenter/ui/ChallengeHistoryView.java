/*
 * Screen listing the current game's challenges that the server returns under "history", page by
 * page. onFinishInit loads the first page with a null cursor, and each success appends rows and
 * stores the next cursor in mNextCursor. A tap on the list footer loads the following page, unless
 * a load is running or the cursor is -1. The callbacks and the footer handler share mListView,
 * mAdapter and mNextCursor.
 */
package com.talvetro.gamecenter.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import com.talvetro.gamecenter.resource.Challenge;
import com.talvetro.gamecenter.service.R;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.request.BitmapRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * The current game's closed challenges of the player, page by page, like ChallengeView.
 */
final class ChallengeHistoryView extends AbstractView {

    private HistoryListView mListView;
    private HistoryAdapter mAdapter;

    // -1: 没有更多
    private int mNextCursor = -1;

    public ChallengeHistoryView(Profile profile) {
        super(profile);
    }

    @Override
    public void enrichContent(ViewGroup wrapper) {
        final Profile activity = mProfile;
        final float density = Configuration.getDensity(activity);
        final RelativeLayout parent = (RelativeLayout) wrapper;
        int padding = (int) (7 * density);

        // Id 1912 is also the anchor of the list's BELOW rule, so the two values must stay equal.
        TextView title = generateTextView(activity, 1912, "挑战历史", 16.0f, Gravity.CENTER, R.drawable.dgc_bg_subtitle, null);
        title.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        titleParams.setMargins(padding, (int) (10 * density), padding, 0);
        parent.addView(title, titleParams);

        HistoryListView listView = new HistoryListView(activity);
        mListView = listView;
        listView.setDivider(null);
        listView.setCacheColorHint(0);
        // Transparent selector, because each row supplies its own pressed-state background.
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // Starts over an empty list that it keeps and grows; later pages are appended to it.
        mAdapter = new HistoryAdapter(activity, new ArrayList<Challenge>());
        listView.setAdapter(mAdapter);
        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        lParams.addRule(RelativeLayout.BELOW, 1912);
        lParams.setMargins(padding, 0, padding, 0);
        parent.addView(listView, lParams);
    }

    @Override
    protected void onFinishInit() {
        super.onFinishInit();
        // Runs after enrichContent, so mListView and mAdapter exist before any callback uses them.
        load(null);
    }

    /**
     * A null cursor requests the first page; later pages pass mNextCursor as a decimal string.
     */
    private void load(String cursor) {
        Challenge.listGameChallenges(DGCInternal.getInstance().getCurrentGame().id, cursor, "history",
                new Challenge.ListCallback() {

                    @Override
                    public void onSuccess(Challenge.Challenges result) {
                        // Cleared first so the footer can take taps again once this page is
                        // handled.
                        mListView.setFooterLoading(false);
                        // The server's cursor replaces the old one. A value of -1 makes
                        // onFooterClicked ignore further taps.
                        mNextCursor = result.nextCursor;
                        mAdapter.appendMore(result.challenges);
                        // Checked after the append, so the no-data view shows only when no page
                        // has brought any rows, for example when the first page is empty.
                        if (mAdapter.getCount() <= 0) {
                            mListView.setNoData();
                            mListView.setNoDataDescription("还没有挑战历史");
                        } else {
                            mListView.setDataListNotEmpty();
                        }
                    }

                    @Override
                    public void onFail(String message) {
                        mListView.setFooterLoading(false);
                        // When rows already show, a failed page leaves them in place. mNextCursor
                        // is unchanged, so the next footer tap asks for the same page again.
                        if (mAdapter.getCount() <= 0) {
                            mListView.setNetError();
                            mListView.setNetErrorDescription("无法获取挑战历史");
                        }
                    }
                });
    }

    private final class HistoryListView extends LoadingListView {

        public HistoryListView(Context context) {
            super(context);
        }

        @Override
        public void onHeadClicked() {
        }

        @Override
        public void onItemClicked(int index) {
        }

        @Override
        public void onFooterClicked() {
            // Skips the tap while a load is marked as running or when no page remains, which
            // prevents overlapping or useless requests.
            if (!isLoading() && mNextCursor != -1) {
                setFooterLoading(true);
                load(String.valueOf(mNextCursor));
            }
        }
    }

    /**
     * Rows for one challenge each: the contender's avatar, a text block with the nickname, both
     * scores and the stake, and the result label.
     */
    private static final class HistoryAdapter extends DGCBaseAdapter<Challenge> {

        public HistoryAdapter(Profile profile, List<Challenge> list) {
            super(profile, list);
        }

        /**
         * True, so appendMore in the load callback calls notifyDataSetChanged and the new page
         * appears.
         */
        @Override
        protected boolean isUpdatable() {
            return true;
        }

        /**
         * Maps c.state to a label. Any state other than won, lost, draw or rejected, null
         * included, gets the last label, because the literal's equals accepts null.
         */
        private static String result(Challenge c) {
            if ("won".equals(c.state))
                return "胜利";
            if ("lost".equals(c.state))
                return "失败";
            if ("draw".equals(c.state))
                return "平局";
            return "rejected".equals(c.state) ? "已拒绝" : "已逃跑";
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Builds a fresh row on every call and does not reuse convertView.
            Challenge challenge = getObject(position);
            DGCInternal gc = DGCInternal.getInstance();
            final Profile activity = mProfile;
            final float density = Configuration.getDensity(activity);

            // 头像 | 昵称, 得分, 注码 | 结果
            LinearLayout row = new LinearLayout(activity);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setBackgroundDrawable(gc.getDrawable(R.drawable.dgc_list_item_bg_selector));
            row.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
            int pad = (int) (10 * density);
            row.setPadding(pad, pad, pad, pad);

            ImageView icon = new ImageView(activity);
            // Placeholder set before fillImageView is asked for the contender's avatar URL.
            icon.setImageDrawable(gc.getDrawable(R.drawable.dgc_icon_head_defualt_small));
            BitmapRequest.fillImageView(challenge.contender.avatarUrl, icon);
            row.addView(icon, new LinearLayout.LayoutParams((int) (50 * density), (int) (50 * density)));

            // String.valueOf turns a null nickname into "null" where the StringBuilder constructor
            // would throw. The text is three lines: nickname, both scores, stake.
            String text = new StringBuilder(String.valueOf(challenge.contender.nickname)).append("\n挑战得分:")
                    .append(challenge.contenderScore).append("  我的得分:").append(challenge.score).append("\n注码:")
                    .append(challenge.stake).append("乐豆").toString();
            // A text size and gravity of -1 leave both at their defaults.
            TextView info = generateTextView(activity, -1, text, -1.0f, -1, -1, null);
            // Width 0 with weight 1 lets the text take all the width left between the avatar and
            // the result.
            LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
            infoParams.leftMargin = pad;
            row.addView(info, infoParams);

            TextView state = generateTextView(activity, -1, result(challenge), 16.0f, -1, -1, null);
            state.setTextColor(0xff224faa);
            row.addView(state);
            return row;
        }
    }
}
