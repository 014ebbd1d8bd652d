/*
 * Shows a player's achievements across all games in a scrolling vertical list, with one BookStore
 * block per game. enrichContent puts a vertical LinearLayout inside the ScrollView that
 * returnParent creates. onFinishInit shows the profile's loading state and requests the data with
 * mFirstCB. That callback releases loading and then either builds one block per game or, on
 * failure or an empty result, a single empty block. The blocks use the shared mLinearLayout and
 * density-based margins.
 */
package com.talvetro.gamecenter.ui;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talvetro.gamecenter.Configuration;
import com.talvetro.gamecenter.resource.Achievement;
import com.talvetro.gamecenter.resource.PAInAllGames;
import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gamecenter.resource.PlayerAchievement;
import com.talvetro.gamecenter.service.R;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.request.BitmapRequest;

import java.util.ArrayList;
import java.util.List;

final class MoreAchievementsView extends AbstractView {
	
	/**
	 * Only its id is read, as the player whose achievements onFinishInit requests.
	 */
	private Player mPlayer;
	/**
	 * Set in enrichContent and used as the parent of every BookStore; initEmpty and
	 * initFirstBookStores read it, so they need enrichContent to have run first.
	 */
	private LinearLayout mLinearLayout;
	
	public MoreAchievementsView(Player player, Profile profile) {
		super(profile);
		mPlayer = player;
	}
	
	@Override
	protected ViewGroup returnParent(Profile profile) {
		return new ScrollView(profile);
	}


	@Override
	public void enrichContent(ViewGroup container) {
		Profile profile = mProfile;
		LinearLayout linearLayout = new LinearLayout(profile);
		mLinearLayout = linearLayout;
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		((ScrollView) container).addView(linearLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
	
	@Override
	protected void onFinishInit() {
		super.onFinishInit();
		mProfile.setLoading(null);
		// The first argument is passed as -1. The result arrives in mFirstCB, which releases the
		// loading state set just above on both success and failure.
		PAInAllGames.listPAInAllGames(-1, mPlayer.id, mFirstCB);
	}
	
	private PAInAllGames.ListPAInAllGamesCB mFirstCB = new PAInAllGames.ListPAInAllGamesCB() {
		
		@Override
		public void onSuccess(PAInAllGames games) {
			MoreAchievementsView.this.mProfile.releaseLoading();
			initFirstBookStores(games);
		}
		
		@Override
		public void onFail(String error) {
			MoreAchievementsView.this.mProfile.releaseLoading();
			initEmpty();
		}
	};
	
	/**
	 * Adds one block whose item factories return null and give it an empty list, so no achievement
	 * rows are built.
	 */
	private void initEmpty() {
		Profile profile = mProfile;
		float density = Configuration.getDensity(profile);
		LinearLayout linearLayout = mLinearLayout;
		// The side margins are 7 density-independent pixels.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Margins scale with screen density and are truncated to int, e.g. 7 at density 1.5 gives
		// 10.
		layoutParams.leftMargin = (int)(7 * density);
		layoutParams.rightMargin = (int)(7 * density);
		BookStore<PlayerAchievement> bookStore = new BookStore<PlayerAchievement>(profile) {

			@Override
			public View generateLineItem() {
				return null;
			}

			@Override
			public void bindLineItem(PlayerAchievement pa, View view) {
			}

			@Override
			public View generateHiddenItem() {
				return null;
			}

			@Override
			public void bindHiddenItem(PlayerAchievement pa, View view) {
			}
		};
		bookStore.addToParent(linearLayout, layoutParams);
		bookStore.assignObjects(new ArrayList<PlayerAchievement>());
	}
	
	/**
	 * Builds one BookStore per game in list order, then sets each block's heading to "name
	 * (unlocked/total)".
	 */
	private void initFirstBookStores(PAInAllGames games) {
		final List<PAInAllGames.PAInOneGame> pas = games.pas;
		final int max = pas.size();
		// A successful but empty result is shown the same way as a failure.
		if (max <= 0) {
			initEmpty();
			return;
		}
		final Profile profile = mProfile;
		final float density = Configuration.getDensity(profile);
		LinearLayout linearLayout = mLinearLayout;
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = (int)(7 * density);
		layoutParams.rightMargin = (int)(7 * density);
		
		// Filled by index in each block's onInitializeTop, so the loop below can retitle the
		// heading after the block is added.
		final TextView[] heads = new TextView[max];
		
		for (int i = 0; i < max; i++) {
			final int index = i;
			final List<PlayerAchievement> pasInOneGame = pas.get(i).pasInOneGame;
			BookStore<PlayerAchievement> bookStore = new BookStore<PlayerAchievement>(profile) {

				@Override
				protected Drawable getTopBackground() {
					// Only the first block keeps BookStore's default top background; every later
					// block uses dgc_bg_book_top2.
					if (index == 0) {
						return super.getTopBackground();
					}
					return DGCInternal.getInstance().getDrawable(R.drawable.dgc_bg_book_top2);
				}
				
				@Override
				protected Drawable getBottomBackground() {
					// Only the last block gets the default bottom background; the others return
					// null.
					if (max - 1 == index) {
						return super.getBottomBackground();
					}
					return null;
				}
				
				@Override
				public View generateLineItem() {
					ImageView imageView = new ImageView(profile);
					float density = Configuration.getDensity(MoreAchievementsView.this.mProfile);
					imageView.setPadding((int)(4 * density), 
							(int)(3 * density),
							(int)(6 * density),
							(int)(6 * density));
					
					imageView.setBackgroundDrawable(DGCInternal.getInstance().getDrawable(R.drawable.dgc_icon_acv_default_mask));
					Drawable d = DGCInternal.getInstance().getDrawable(R.drawable.dgc_icon_acv_default);
					imageView.setImageDrawable(d);
					return imageView;
				}

				@Override
				public void bindLineItem(PlayerAchievement pa, View view) {
					Achievement achievement = pa.achievement;
					// A percentage of at least 1.0 counts as unlocked and selects the unlocked
					// icon URL; below that the locked URL is used.
					String uri = (pa.percentage >= 1.0f) ? 
							Achievement.getUnlockedIconUrl(achievement) : 
							Achievement.getLockedIconUrl(achievement);
					ImageView imageView = (ImageView)view;
					// A locked item first gets the grey placeholder, which stays visible until
					// fillImageView supplies the bitmap.
					if (pa.percentage < 1.0f) {
						Drawable d = DGCInternal.getInstance().getDrawable(R.drawable.dgc_icon_acv_default_grey);
						imageView.setImageDrawable(d);
					}
					BitmapRequest.fillImageView(uri, imageView);					
				}

				@Override
				public void onInitializeTop(RelativeLayout container) {
					super.onInitializeTop(container);
					float density = Configuration.getDensity(profile);
					// Reads the game name from the first achievement, so an empty per-game list
					// throws IndexOutOfBoundsException here.
					String gameName = pasInOneGame.get(0).achievement.game.name;
					int count = pasInOneGame.size();
					// The heading first shows only the total count, e.g. "Name (5)".
					// initFirstBookStores replaces it with the unlocked/total form.
					TextView nameView = MoreAchievementsView.generateTextView(profile, -1, gameName + " (" + count +")", 15.0f, -1, -1, null);
					heads[index] = nameView;
					nameView.setTextColor(0xFF573A1C);
					nameView.setShadowLayer(1.0f, 0.0f, 1.0f, 0xFFF0DDC5);
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
					layoutParams.leftMargin = (int)(20 * density);		
					container.addView(nameView, layoutParams);
				}

				@Override
				public View generateHiddenItem() {
					RelativeLayout relativeLayout = new RelativeLayout(profile);
					// The ids 16, 17 and 18 are what the relative rules refer to. The title sits
					// left of the points view (18), and the description goes below the title (16)
					// and lines up with its right edge.
					TextView titleView = MoreAchievementsView.generateTextView(profile, 16, null, 15.0f, -1, -1, null);
					titleView.setSingleLine();
					titleView.setTextColor(0xFFD7B073);
					titleView.setEllipsize(TextUtils.TruncateAt.END);
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.addRule(RelativeLayout.LEFT_OF, 18);
					layoutParams.leftMargin = (int)(22 * density);
					layoutParams.topMargin = (int)(5 * density);
					relativeLayout.addView(titleView, layoutParams);
					
					TextView descriptionView = MoreAchievementsView.generateTextView(profile, 17, null, 13.0f, -1, -1, null);
					descriptionView.setMaxLines(2);
					descriptionView.setTextColor(0xFFC49957);
					layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.leftMargin = (int)(60 * density);
					layoutParams.addRule(RelativeLayout.BELOW, 16);
					layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, 16);
					relativeLayout.addView(descriptionView, layoutParams);
					
					TextView pointsView = MoreAchievementsView.generateTextView(profile, 18, null, -1.0f, Gravity.CENTER, -1, null);
					pointsView.setTextColor(0xFFFFCD83);
					layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					layoutParams.rightMargin = (int)(27 * density);
					relativeLayout.addView(pointsView, layoutParams);	
					
					// The arrow is not added to the layout here; it is only kept in the holder,
					// and onClickOver places it.
					ImageView imageView = new ImageView(profile);
					imageView.setImageDrawable(DGCInternal.getInstance().getDrawable(R.drawable.dgc_img_arrowdown));
					BookStore.HiddenHolder holder = new BookStore.HiddenHolder();
					holder.line1 = titleView;
					holder.line2 = descriptionView;
					holder.right = pointsView;
					holder.arrow = imageView;
					relativeLayout.setTag(holder);
					layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					relativeLayout.setLayoutParams(layoutParams);
					return relativeLayout;
				}

				@Override
				public void bindHiddenItem(PlayerAchievement pa, View view) {
					Achievement achievement = pa.achievement;
					BookStore.HiddenHolder holder = (BookStore.HiddenHolder)(view.getTag());					
					StringBuilder title = new StringBuilder();
					String a = "未知";
					if (null != achievement.title) {
						a = achievement.title;
					}
					title.append("《").append(a).append("》");
					holder.line1.setText(title);
					// For hidden achievements, earned_sec is shown only once they are unlocked;
					// before that, pre_earned_desc is shown.
					holder.line2.setText((!achievement.is_hidden ||
							pa.percentage >= 1.0f) ? 
							achievement.earned_sec : 
								achievement.pre_earned_desc);
					holder.right.setText("成长值 " + achievement.points);
				}
				
				@Override
				protected void onClickOver(View container, int leftMargin) {
					if (null == container) {
						return;
					}
					RelativeLayout layout = (RelativeLayout)(container);
					BookStore.HiddenHolder holder = (BookStore.HiddenHolder)(container.getTag());					
					ImageView imageView = holder.arrow;
					// The arrow is taken off before it is added again, because a View can have
					// only one parent.
					if (null != imageView.getParent()) {
						layout.removeView(imageView);
					}
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					// 箭头对准被点击的图标
					layoutParams.leftMargin = leftMargin - (int)(12 * density);
					layout.addView(imageView, layoutParams);
				}
			};
			bookStore.addToParent(linearLayout, layoutParams);
			int pasSize = pasInOneGame.size();
			int count = 0;
			// Counts the entries with percentage of at least 1.0 as unlocked. For example, 3 of 5
			// gives "Name (3/5)".
			for (int j = 0; j < pasSize; j++) {
				float percentage = pasInOneGame.get(j).percentage;
				if (percentage >= 1.0f) {
					count++;
				}
			}
			String gameName = pasInOneGame.get(0).achievement.game.name;
			StringBuilder buff = new StringBuilder().append(gameName).append(" (").append(count).append("/").append(pasSize).append(")");
			// heads[i] is only assigned in onInitializeTop, so it must have run for this block by
			// now, or heads[i] is null.
			heads[i].setText(buff);
			bookStore.assignObjects(pasInOneGame);
		}
	}
}
