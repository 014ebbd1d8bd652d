/*
 * Lists the current player's Sina Weibo friends in a paged list and lets the player post an
 * invitation that mentions a chosen friend. enrichContent only adds an empty list. onFinishInit
 * then binds the stored Sina token and secret to OAuthConstant's current weibo, fetches the friend
 * id list to work out the page count mAllPages, and loads the first page only after that. Later
 * pages come from the list footer through handleMore and updateFriend, which share mCurrentCursor
 * and mAllPages with the first load. FriendsAdapter renders each User as a row with an avatar and
 * a screen name.
 */
package com.talvetro.gamecenter.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetro.gamecenter.Configuration;
import com.talvetro.gamecenter.resource.UpdateInfo;
import com.talvetro.gamecenter.service.R;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.LogUtil;
import com.talvetro.gc.request.BitmapRequest;
import com.talvetro.gc.social.api.SinaWeiboProx;
import com.talvetro.gc.social.api.SocialProx;
import com.talvetro.gc.social.api.User;
import com.talvetro.gc.social.net.OAuthConstant;

import java.util.ArrayList;
import java.util.List;

final class SinaFriendListView extends AbstractView implements View.OnClickListener {
	private final static String TAG = "SinaFriendListView";
	/**
	 * Placeholder adapter over an empty list, set on the list before any friend data arrives.
	 */
	private FriendsAdapter mEmptyAdapter;
	private LinearLayout mRootLayout;
	private FriendsAdapter mFriendsAdapter;
	private PlayerListView mListView;
	private DGCInternal mDgcInternal;
	/**
	 * Friends from the first loaded page; item clicks look up a friend in this list by position.
	 */
	private List<User> mFriends = null;

	private SinaWeiboProx mProx;
	private String mGameName;
	/**
	 * Optional download-link text appended to invitation posts; it is empty when there is no
	 * usable update URL.
	 */
	private String mSuffixFinal;

	/**
	 * Page size for every friends request and for the page count.
	 */
	private static final int PER_QUERY_COUNT = 20;
	/**
	 * mAllPages is the number of pages implied by the friend id count; mCurrentCursor counts the
	 * pages loaded so far and is the index of the next page to fetch.
	 */
	private int mAllPages;
	private int mCurrentCursor;

	public SinaFriendListView(Profile profile) {
		super(profile);
		mEmptyAdapter = new FriendsAdapter(profile, new ArrayList<User>());
	}

	private void addView() {
		float density = Configuration.getDensity(mProfile);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = (int) (25 * density);
		params.leftMargin = (int) (10 * density);
		params.rightMargin = (int) (10 * density);
		mListView = new PlayerListView(mProfile);
		mListView.setAdapter(mEmptyAdapter);
		mRootLayout.addView(mListView, params);
	}

	/**
	 * List whose item clicks open the invitation dialog and whose footer loads the next page; head
	 * clicks do nothing.
	 */
	private final class PlayerListView extends LoadingListView {
		public PlayerListView(Context context) {
			super(context);
		}

		@Override
		public void onHeadClicked() {
		}

		@Override
		public void onItemClicked(final int position) {
			// Confirming posts a weibo message that names the game, mentions the friend at this
			// position and ends with mSuffixFinal; only success shows a toast.
			new AlertDialog.Builder(mProfile).setMessage("是否确定邀请您微博的好友和你一起玩游戏")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							final User friend = mFriends.get(position);

							SinaWeiboProx prox = (SinaWeiboProx) OAuthConstant
									.getInstance().getCurWeibo();
							prox.postMessage("微博、游戏，一个都不能少！#乐逗游戏##" + 
										mGameName  + "#很时尚也很好玩。@" + friend.user_name
										+ "，赶快加入我的队伍，感受#" + mGameName
										+ "#的别样精彩吧。#" + mGameName + "#" + mSuffixFinal, 
									new SocialProx.PostMessageCallback() {
										@Override
										public void onSuccess() {
											DGCInternal.getInstance()
													.makeToast("恭喜您，邀请好友成功");
										}

										@Override
										public void onFail(String errMsg) {
										}
									});
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
		}

		@Override
		public void onFooterClicked() {
			// Footer taps are ignored while a load is running, so a tap during a load does not
			// start another request.
			if (!isLoading()) {
				handleMore();
			}
		}
	}

	private void handleMore() {
		int cursor = mCurrentCursor;
		// When every page is loaded, the footer shows loading for 200 ms and then clears, which
		// gives feedback without a request; with mAllPages 3 and cursor 3, for example, nothing is
		// fetched.
		if (cursor >= mAllPages) {
			final PlayerListView plv = mListView;
			plv.setFooterLoading(true);
			plv.postDelayed(new Runnable() {
				@Override
				public void run() {
					plv.setFooterLoading(false);
				}
			}, 200);
			return;
		} else {
			mListView.setFooterLoading(true);
			updateFriend(cursor);
		}

	}

	private void updateFriend(final int cursor) {
		// The start index counts from 1: cursor 1 requests start 21 and count 20, that is friends
		// 21 to 40, and cursor 2 starts at 41.
		mProx.getCurUserFriends(String.valueOf(cursor * PER_QUERY_COUNT + 1),
				String.valueOf(PER_QUERY_COUNT), new SocialProx.GetFriendsCallback() {
					@Override
					public void onSuccess(List<User> friends) {
						// A null or empty page leaves the cursor unchanged, so a later footer tap
						// asks for the same page again.
						if (friends != null && friends.size() > 0) {
							mCurrentCursor++;
							FriendsAdapter adapter = mFriendsAdapter;
							// If the first load found no friends there is no adapter yet, so this
							// page creates it and becomes mFriends; otherwise the page is appended
							// to the existing adapter.
							if (adapter != null) {
								adapter.appendMore(friends);
							} else {
								adapter = mFriendsAdapter = new FriendsAdapter(mProfile, mFriends = friends);
								mListView.setAdapter(adapter);
							}

							if (adapter.getCount() > 0) {
								mListView.setDataListNotEmpty();
							} else {
								mListView.setNoData();
								mListView.setNoDataDescription("你好像什么都不关注！");
							}
						}
						// The footer spinner is cleared on every outcome, an empty page included.
						mListView.setFooterLoading(false);
					}

					@Override
					public void onFail(String errMsg) {
						mListView.setFooterLoading(false);
					}
				});
	}

	@Override
	public void enrichContent(ViewGroup rootView) {
		// The cast relies on rootView being the vertical LinearLayout that returnParent builds.
		mRootLayout = (LinearLayout) rootView;
		addView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	@Override
	protected void onFinishInit() {
		super.onFinishInit();
		this.mDgcInternal = DGCInternal.getInstance();
		this.mGameName = mDgcInternal.getCurrentGame().name;

		UpdateInfo updateInfo = mDgcInternal.getUpdateInfo();
		String suffix = "";
		if (updateInfo != null) {
			String url = updateInfo.url;
			// Only a non-empty URL starting with "http" produces the download suffix; any other
			// value leaves the suffix empty.
			if (url != null && !"".equals(url) && url.startsWith("http")) {
				suffix = "下载地址：" + url;
			}
		}
		mSuffixFinal = suffix;

		OAuthConstant oAuthConstant = OAuthConstant.getInstance();
		// Binds OAuthConstant's current weibo to the player's Sina credentials; the invitation
		// dialog reads OAuthConstant's current weibo again when it posts.
		oAuthConstant.setCurWeibo("sina", DGCInternal.getInstance()
				.getCurPlayerSinaInfo().sinaToken, DGCInternal.getInstance()
				.getCurPlayerSinaInfo().sinaSecret);
		final SinaWeiboProx prox = (SinaWeiboProx) oAuthConstant.getCurWeibo();
		mProx = prox;

		// The id list is fetched only to size the paging, and the first page request sits inside
		// its success callback, so mAllPages is set before the first page is shown.
		mProx.getFriendsIds(new SocialProx.GetFriendIdsCallback() {
			@Override
			public void onSuccess(List<String> friendIds) {
				int size = friendIds.size();
				LogUtil.e(TAG, "size:" + size);
				// Ceiling division: 45 ids give 45 % 20 = 5, so 45 / 20 + 1 = 3 pages; 40 ids give
				// exactly 2, and no ids give 0.
				mAllPages = size % PER_QUERY_COUNT > 0 ? size / PER_QUERY_COUNT + 1
						: size / PER_QUERY_COUNT;
				LogUtil.e(TAG, "size:" + mAllPages);

				// The first page is requested with start "-1" rather than an index; on success the
				// cursor becomes 1, so the next footer load starts at 21.
				prox.getCurUserFriends("-1", "" + PER_QUERY_COUNT,
						new SocialProx.GetFriendsCallback() {
							@Override
							public void onSuccess(List<User> friends) {
								if (friends != null && friends.size() > 0) {
									mCurrentCursor = 1;
									mListView.setDataListNotEmpty();
									mFriends = friends;
									mFriendsAdapter = new FriendsAdapter(
											mProfile, mFriends);
									mListView.setAdapter(mFriendsAdapter);
								} else {
									mListView.setNoData();
									mListView.setNoDataDescription("你好像什么都不关注！");
								}
							}

							@Override
							public void onFail(String errMsg) {
								// Either request failing puts the list into the same network error
								// state.
								mListView.setNetError();
								mListView.setNetErrorDescription("获取好友信息失败");
							}
						});

			}

			@Override
			public void onFail(String errMsg) {
				mListView.setNetError();
				mListView.setNetErrorDescription("获取好友信息失败");
			}
		});
	}
	
	@Override
	protected ViewGroup returnParent(Profile profile) {
		LinearLayout layout = new LinearLayout(profile);
		layout.setOrientation(LinearLayout.VERTICAL);
		return layout;
	}

	/**
	 * Adapter over User rows; ID_ICON lets the nickname be placed to the right of the avatar in
	 * the RelativeLayout.
	 */
	static class FriendsAdapter extends DGCBaseAdapter<User> {
		private static final int ID_ICON = 64;
		private static final int ID_NICKNAME = 65;

		public FriendsAdapter(Profile profile, List<User> datas) {
			super(profile, datas);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Profile profile = this.mProfile;
			DGCInternal sdk = DGCInternal.getInstance();

			User friend = getObject(position);

			ViewHolder viewHolder;
			View view;

			// A new row is built only when no recycled view is passed in; the holder stored as its
			// tag lets a reused row skip building its views again.
			if (convertView == null) {
				float density = Configuration.getDensity(profile);
				RelativeLayout rlMember = new RelativeLayout(profile);
				rlMember.setBackgroundDrawable(sdk
						.getDrawable(R.drawable.dgc_list_item_bg_selector));

				ImageView icon = new ImageView(profile);
				icon.setId(ID_ICON);
				icon.setImageDrawable(sdk
						.getDrawable(R.drawable.dgc_icon_head_defualt_small));
				icon.setBackgroundDrawable(sdk
						.getDrawable(R.drawable.dgc_icon_head_nomask_below_3_1_4_6));
				icon.setPadding(Math.round(3 * density), 1,
						Math.round(4 * density), Math.round(6 * density));
				RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
						(int) (65 * density), (int) (65 * density));
				params1.leftMargin = (int) (12 * density);
				params1.topMargin = (int) (12 * density);
				rlMember.addView(icon, params1);
				// The avatar is loaded from the friend's image URL over the default placeholder
				// set above.
				BitmapRequest.fillImageView(friend.user_image_url, icon);

				float size = Profile.getDefaultTextSize();
				TextView nickname = SinaFriendListView.generateTextView(profile, ID_NICKNAME,
						friend.user_screen_name, size, -1, -1, null);
				nickname.setTextColor(0xFF224FAA);
				nickname.setShadowLayer(1f, 0f, 1f, 0xFFF6F6F6);
				params1 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				params1.addRule(RelativeLayout.RIGHT_OF, ID_ICON);
				params1.leftMargin = (int) (10 * density);
				params1.topMargin = (int) (10 * density);
				rlMember.addView(nickname, params1);

				ImageView iv = new ImageView(profile);
				iv.setImageDrawable(sdk
						.getDrawable(R.drawable.dgc_img_goleft));
				params1 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				params1.addRule(RelativeLayout.CENTER_VERTICAL);
				params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				rlMember.addView(iv, params1);

				viewHolder = new ViewHolder();
				viewHolder.icon = icon;
				viewHolder.nickname = nickname;
				rlMember.setTag(viewHolder);
				view = rlMember;

				view.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						AbsListView.LayoutParams.WRAP_CONTENT));
			} else {
				view = convertView;
				viewHolder = (ViewHolder) convertView.getTag();

				// A recycled row gets this position's name and is reset to the default avatar
				// before the friend's image is requested, so it does not keep the previous
				// friend's picture.
				viewHolder.nickname.setText(friend.user_screen_name);

				ImageView icon = viewHolder.icon;
				icon.setImageDrawable(sdk
						.getDrawable(R.drawable.dgc_icon_head_defualt_small));
				BitmapRequest.fillImageView(friend.user_image_url, icon);
			}
			return view;
		}

		@Override
		protected boolean isUpdatable() {
			return true;
		}

	}

	/**
	 * Holds a row's avatar and name views and is stored as the row's tag so the row can be reused.
	 */
	static class ViewHolder {
		ImageView icon;
		TextView nickname;
	}

}
