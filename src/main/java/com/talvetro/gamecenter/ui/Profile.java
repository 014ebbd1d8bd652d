/*
 * Runs the game-center dashboard as a full-screen portrait Activity whose whole view tree is built
 * in code: a title band with a message-count badge, the player's nickname, peas and coins counters
 * and a close button, a pull-down panel listing popup messages, a bottom bar of three tab buttons,
 * and a content frame between them. The integer "command" extra picks both the starting tab (from
 * its low four bits) and the first view pushed onto that tab. Tab stacks are kept by a
 * ViewStrategy. The message adapter, the badge, coins and peas are refreshed by asynchronous
 * callbacks, both on start and by a handler loop that runs only between onResume and onPause.
 * onCreate must build the views before it creates the strategy, because the strategy's content
 * frame is the container that preparePublicView returns.
 */
package com.talvetro.gamecenter.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetro.gamecenter.Configuration;
import com.talvetro.gamecenter.DGCDelegate;
import com.talvetro.gamecenter.resource.Account;
import com.talvetro.gamecenter.resource.Challenge;
import com.talvetro.gamecenter.resource.Coins;
import com.talvetro.gamecenter.resource.Game;
import com.talvetro.gamecenter.resource.Leaderboard;
import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gamecenter.resource.PopupMessage;
import com.talvetro.gamecenter.service.R;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.DGCUtils;

import java.util.ArrayList;
import java.util.List;

public class Profile extends Activity {
	/**
	 * Tab keys passed to ViewStrategy. onCreate maps the low four bits of the command to one of
	 * them, and preparePublicView maps them to a tab button.
	 */
	static final int TAB_HOME = 16;
	static final int TAB_FRIENDS = 17;
	static final int TAB_GAME = 18;
	
	/**
	 * View ids. ID_EDIT_PROFILE_AVATAR is looked up in onActivityResult. ID_HOME, ID_FRIENDS and
	 * ID_GAME are compared in mTabListener and found again in performTabClicked.
	 */
	public static final int ID_NOTIFY_NUM = 10;
	public static final int ID_EDIT_PROFILE_AVATAR = 8881;
	private static final int ID_CLOSE_PANEL = 9;
	private static final int ID_HOME = 32;
	private static final int ID_FRIENDS = 33;
	private static final int ID_GAME = 34;

	/**
	 * onCreate ANDs the command with MASK to read its tab bits. MASK_NO_TAB (0x9) is accepted as
	 * "no tab", which leaves the tab key at -1 and no tab button selected.
	 */
	private static final int MASK = 0xf;
	private static final int MASK_HOME = 0x1;
	private static final int MASK_FRIENDS = 0x2;
	private static final int MASK_GAME = 0x4;
	private static final int MASK_NO_TAB = 0x9;
	
	// cmd codes
	public static final int CMD_HOME = 0x11;
	/**
	 * Each command keeps its tab bits in the low nibble and a view selector above them. For
	 * example, CMD_LEADERBOARD is 0x04 | 0x50 = 0x54: 0x54 & 0xf = 0x4 selects TAB_GAME, and the
	 * full value 0x54 then selects the leaderboard case. CMD_HOME is written directly as 0x11,
	 * whose low nibble is MASK_HOME.
	 */
	public static final int CMD_FRIENDS = MASK_FRIENDS | 0x10;
	public static final int CMD_GAME = MASK_GAME | 0x10;
	/**
	 * Equals 0x9, so its low nibble is MASK_NO_TAB and the payment window opens with no tab
	 * selected.
	 */
	public static final int CMD_PAYMENT = MASK_NO_TAB | 0x0;
	public static final int CMD_SETTINGS = MASK_GAME | 0x70;
	public static final int CMD_CHALLENGE_LIST = MASK_GAME | 0x20;
	public static final int CMD_ACHIEVEMENT_LIST = MASK_GAME | 0x30;
	public static final int CMD_LEADERBOARD_LIST = MASK_GAME | 0x40;
	public static final int CMD_LEADERBOARD = MASK_GAME | 0x50;
	public static final int CMD_TOURNAMENTS = MASK_GAME | 0x60;
	
	// extra data identifier : command
	public static final String EXTRAS_CMD = "command";
	
	// background color
	public static final int BG_COLOR = 0xFFDED9D0;
	
	// a static duration for all animations
	public static final long NORMAL_OUT_IN_DURATION = 400L;
	
	// colors
	private static final int TEXT_COLOR_FIRST_LINE = 0xFF434343;
	/**
	 * These getters return the constants unchanged. Inside this class, getView reads the default
	 * text size and the shadow color through them.
	 */
	public static final int getFirstLineTextColor() {
		return TEXT_COLOR_FIRST_LINE;
	}
	private static final int TEXT_COLOR_SECOND_LINE = 0xFF909090;
	public static final int getSecondLineTextColor() {
		return TEXT_COLOR_SECOND_LINE;
	}
	private static final int TEXT_COLOR_SHADOW = 0xFF333333;
	public static final int getShadowTextColor() {
		return TEXT_COLOR_SHADOW;
	}
	
	// default size of text (sp)
	private static final float DEFAULT_TEXT_SIZE = 15F;
	public static final float getDefaultTextSize() {
		return DEFAULT_TEXT_SIZE;
	}
	
	/**
	 * Subtracted from the default size in getView: message content is 15 - 2 = 13sp, and the time
	 * label is 15 - 2*2 = 11sp.
	 */
	private static final float DEFAULT_TEXT_SIZE_GRADIENT = 2F;
	public static final float getDefaultTextSizeGradient() {
		return DEFAULT_TEXT_SIZE_GRADIENT;
	}
	
	private static final int DEFAULT_TD_PADDING = 20;
	public static final int getDefaultPadding() {
		return DEFAULT_TD_PADDING;
	}
	
	// delay of reward action. (ms)
	private static final int DELAY_BEANS_GIFT = 800;
	
	/**
	 * Upper bound used when syncing messages. The first sync asks for 6, and each periodic tick
	 * asks only for 6 minus the current count.
	 */
	private static final int POP_MSG_NUM = 6; 
	
	// interval of periodic updates (ms)
	private static final long UPDATE_INTERVAL = 600000L;
	
	/**
	 * The inner frame returned by preparePublicView. It is also the ViewStrategy content frame, so
	 * the payment view and the bean-gift icon are added to the same container as tab views.
	 */
	private ViewGroup mViewContainer;
	
	private LinearLayout mTitleLayout;
	
	private LinearLayout mTabLayout;
	/**
	 * The selected tab button. It stays null when the launch command carries no tab, so every use
	 * checks for null.
	 */
	private View mCurrentTab;
	private TextView mTextPeas;
	private TextView mTextCoins;
	private TitleBar mTitleBar;
	private ImageView mIconBeansGift;
	
	/**
	 * Built in addSlidingPanel during onCreate. onKeyDown, the payment listener and item clicks
	 * use it without a null check.
	 */
	private Panel2 mPanel;
	
	/**
	 * Zero means no refresh has been done yet. updatePlayerInfo compares against it to throttle
	 * account checks.
	 */
	private long mLastUpdateTime = 0;
	
	/**
	 * Registered in onCreate after preparePublicView has created mTopHeadNickname. It keeps the
	 * title nickname in step with each player notification from DGCInternal.
	 */
	private DGCInternal.PlayerChangedListener mPlayerChangedListener = new DGCInternal.PlayerChangedListener() {
		public void onPlayerChanged(Player player) {
			mTopHeadNickname.setText(player.nickname);
		}
	};
	private TextView mTopHeadNickname;
	private ViewStrategy mViewStrategy;
	/**
	 * Starts empty so the list has an adapter before any data arrives. The first sync in
	 * addSlidingPanel replaces it.
	 */
	private PopupMessageAdapter mMsgAdapter = new PopupMessageAdapter(this, new ArrayList<PopupMessage>());
	private PaymentView mPaymentView;
	private TextView mNotifyNum;
	
	/**
	 * The coins counter toggles the payment window. The window counts as open while its content
	 * view has a parent, so an open window is closed, and otherwise the message panel is shut
	 * before opening it.
	 */
	private View.OnClickListener mPaymentListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (null != mPaymentView && null != mPaymentView.getContentView().getParent()) {
				tryClosePaymentWindow();
			} else {
				if (mPanel.isOpen()) {
					mPanel.setOpen(false, false);
				}
				tryOpenPaymentWindow();
			}
		}
	};
	
	/**
	 * The close button ends the whole Activity rather than closing a single view.
	 */
	private View.OnClickListener mCloseListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	/**
	 * Handles all three tab buttons. The same tab clicked again returns that tab to its bottom
	 * view. A different tab switches, creating and initializing its root view on the first visit,
	 * and then moves the selected state.
	 */
	private View.OnClickListener mTabListener = new View.OnClickListener() {
		public void onClick(View v) {
			final int viewId = v.getId();
			final ViewStrategy strategy = mViewStrategy;
			
			// Clicks that arrive while a transition is still running are dropped, so two switches
			// never overlap.
			if (!strategy.isAnimationOver()) {
				return;
			}
			
			// If current tab is clicked twice.
			if (v == mCurrentTab) {
				if (ID_HOME == viewId) {
					strategy.bringBottomToFront(TAB_HOME);
				} else if (ID_FRIENDS == viewId) {
					strategy.bringBottomToFront(TAB_FRIENDS);
				} else {
					strategy.bringBottomToFront(TAB_GAME);
				}
				return;
			}
			
			// Close payment window if it is still opening.
			PaymentView payView;
			// The payment view sits in the shared content frame, so it is closed before switching.
			// Otherwise it would stay over the new tab.
			if (null != (payView = mPaymentView) && null != payView.getContentView().getParent()) {
				tryClosePaymentWindow();
			}
			
			if (viewId == ID_HOME) {
				// A tab with zero views has never been opened. It gets a fresh root view through
				// switchToEmptyTab, while later visits reuse the stack through switchToTab.
				if (0 == strategy.getTabViewCount(TAB_HOME)) {
					final HomeView home = new HomeView(Profile.this);
					home.initializeIfNecessary();
					strategy.switchToEmptyTab(TAB_HOME, home);
				} else {
					strategy.switchToTab(TAB_HOME);
				}
			} else if (ID_FRIENDS == viewId) {
				if (0 == strategy.getTabViewCount(TAB_FRIENDS)) {
					final FriendTabView friends = new FriendTabView(Profile.this);
					friends.initializeIfNecessary();
					strategy.switchToEmptyTab(TAB_FRIENDS, friends);
				} else {
					strategy.switchToTab(TAB_FRIENDS);
				}
			} else {
				if (0 == strategy.getTabViewCount(TAB_GAME)) {
					final GameView game = new GameView(Profile.this, DGCInternal.getInstance().getCurrentGame());
					game.initializeIfNecessary();
					strategy.switchToEmptyTab(TAB_GAME, game);
				} else {
					strategy.switchToTab(TAB_GAME);
				}
			}

			// Null when the Activity started without a tab, for example with CMD_PAYMENT. In that
			// case only the clicked button becomes selected.
			if (null != mCurrentTab) {
				mCurrentTab.setSelected(false);
			}
			v.setSelected(true); // Change background
			mCurrentTab = v;
		}
	};
	
	/**
	 * Static flag set to 1 after a photo result is shown in the avatar view. It is shared by every
	 * instance of this class.
	 */
	public static int avatarSet = 0;
	
	/**
	 * Request codes that onActivityResult compares. Only a result with RESULT_OK is used.
	 */
	public static final int TAKE_PHOTO = 198;

    public static final int CHOOSE_PHOTO = 199;
	
	/**
	 * Set in onCreate and cleared in the first onResume. It makes the first periodic tick wait a
	 * full interval, because onCreate has just refreshed coins and messages itself.
	 */
	private boolean mIsFirstCreated = false;
	/**
	 * Each tick refreshes coins, tops up the message list and re-posts itself after
	 * UPDATE_INTERVAL (600000 ms, ten minutes). onPause removes pending what=0 messages and
	 * onResume posts one again, so the loop runs only while the Activity is resumed.
	 */
	private Handler mUpdateHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			updateCoinsBox();
			
			// Example: with 4 messages listed, 6 - 4 = 2 more are requested. With 6 or more
			// listed, no sync is made on this tick.
			final int leftMsgNum = POP_MSG_NUM - mMsgAdapter.getCount();
			if (leftMsgNum > 0) {
				PopupMessage.sync(leftMsgNum, new PopupMessage.SyncCallback() {
					public void onFail(String errorMessage) {
					}
					public void onNewMessages(List<PopupMessage> list) {
						mMsgAdapter.appendMoreFromTop(list);
						// New messages are inserted at the top. The badge turns to the colored
						// bubble only when messages exist; deleteTheItem is where it goes back to
						// grey.
						mNotifyNum.setText(""+ mMsgAdapter.getCount());
						if(mMsgAdapter.getCount() > 0) {
							mNotifyNum.setBackgroundDrawable(DGCInternal.getInstance().getDrawable(R.drawable.dgc_img_info_bubble));
						}
					}
				});
			}
			
			// Update every 10 minutes
			sendEmptyMessageDelayed(0, UPDATE_INTERVAL);
		}
	};
	private ListView mPopupMsgListView;
	/**
	 * Created lazily by checkTopInAnimation and checkTopOutAnimation. Each instance is reused for
	 * every open or close of the payment window.
	 */
	private Animation mTopInAnimation;
	private Animation mTopOutAnimation;
	private BroadcastReceiver mBroadcastReceiver;
	/**
	 * The last playerBeans value from updateCoinsBox, truncated to int. It stays 0 until the first
	 * successful call and is read through getCurPlayerBeans.
	 */
	private int mPlayerBeans;
	
	/**
	 * Static helper that appends a white subtitle-style TextView to toAdd and returns it. An id is
	 * set only when it is positive, and null params become full width with wrapped height. Because
	 * of the "" + str concatenation, a null str is shown as the text "null".
	 */
	public static final TextView addHeadView(Profile context, ViewGroup toAdd, ViewGroup.LayoutParams toSet, String str, int id) {
		final float density = Configuration.getDensity(context);
		final TextView tv = new TextView(context);
		if(id>0)
			tv.setId(id);
		tv.setTextColor(0xFFFFFFFF);
		tv.setShadowLayer(1, 0, -1, 0xFF67A2D6);
		tv.setText(""+str);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setPadding((int)(15F*density), 0, 0, 0);
		tv.setTextSize(16F);
		tv.setBackgroundDrawable(DGCInternal.getInstance().getDrawable(R.drawable.dgc_bg_subtitle));
		
		if (null == toSet) toSet = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		toAdd.addView(tv, toSet);
		return tv;
	}
	
	/**
	 * Builds the message panel: a list inside a RelativeLayout, wrapped by a Panel2 that also owns
	 * the drag handle. It reads mTitleLayout's layout height and writes into mTitleBar, so both
	 * must exist before the call. The panel is stored in mPanel and linked into the title bar and
	 * the handle.
	 */
	private View addSlidingPanel() {
		final float density = Configuration.getDensity(this);
		final DGCInternal gc = DGCInternal.getInstance();
		
		final DragHandle handle = new DragHandle(this);
		handle.setBackgroundDrawable(gc.getDrawable(R.drawable.dgc_img_info_handle_02));
		
		final RelativeLayout rl = new RelativeLayout(this);
		rl.setBackgroundDrawable(gc.getDrawable(R.drawable.dgc_img_info_line));
		final ListView lvp = new ListView(this);
		lvp.setVerticalScrollBarEnabled(false);
		mPopupMsgListView = lvp;
		lvp.setOnItemClickListener(mItemClickListener);
		// A transparent cache color hint lets the panel's background image show through while the
		// list scrolls.
		lvp.setCacheColorHint(0);
		lvp.setAdapter(mMsgAdapter);
		rl.addView(lvp, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		
		final Profile profile = this;
		// The first sync asks for up to POP_MSG_NUM messages and shows a toast when any arrive.
		// Failures are ignored, so the empty adapter and the grey "0" badge stay.
		PopupMessage.sync(POP_MSG_NUM, new PopupMessage.SyncCallback() {
			public void onFail(String errorMessage) {
			}
			public void onNewMessages(List<PopupMessage> msgs) {
				final DGCInternal dgc = DGCInternal.getInstance();
				// Create adapter.
				mMsgAdapter = new PopupMessageAdapter(profile, msgs);
				// The list view starts with the empty adapter, which this first sync replaces.
				// The later appends in mUpdateHandler go to whichever adapter mMsgAdapter holds at
				// the time, the one the list shows.
				mPopupMsgListView.setAdapter(mMsgAdapter);
				final int messageCount = mMsgAdapter.getCount();
				// An empty result sets the text to "0" and leaves the badge background unchanged.
				if (messageCount <= 0) mNotifyNum.setText("0");
				else {
						mNotifyNum.setText("" + messageCount);
						mNotifyNum.setBackgroundDrawable(dgc.getDrawable(R.drawable.dgc_img_info_bubble));
						DGCInternal.getInstance().makeToast("有新消息，请查收");
				} 
			}
		});
		
		// The title height is passed in so the panel can size itself relative to the title band
		// that covers its top.
		final Panel2 panel = new Panel2(this, handle, rl, density, gc.getDrawable(R.drawable.dgc_img_info_handle_02), mTitleLayout.getLayoutParams().height);
		mTitleBar.mPanel = panel;
		handle.mPanel = panel;
		
		panel.setOrientation(LinearLayout.VERTICAL);
		// The 97dp bottom padding is kept clear inside the panel below its content.
		panel.setPadding(0, 0, 0, (int)(97F*density));
		panel.setBackgroundColor(0);
		mPanel = panel;
		return panel;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Portrait is forced, and both the title bar and the status bar are hidden.
		// requestWindowFeature only takes effect before content is set.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// Register BroadcastReceiver
		registerReceiver();
		
		mIsFirstCreated = true;

		final Intent intent = getIntent();
		// A missing extra reads as -1. Since -1 & 0xf = 0xf matches no case, the Activity throws
		// IllegalArgumentException.
		final int cmd = intent.getIntExtra(EXTRAS_CMD, -1);
		int tabCmd = -1;
		switch (cmd & MASK) {
		case MASK_HOME:
			tabCmd = TAB_HOME;
			break;
		case MASK_FRIENDS:
			tabCmd = TAB_FRIENDS;
			break;
		case MASK_GAME:
			tabCmd = TAB_GAME;
			break;
		case MASK_NO_TAB:
			break;
		default:
			throw new IllegalArgumentException("Unexpected cmd: " + cmd);
		}
		
		// Builds the whole layout and selects the tab button for tabCmd. It returns the frame that
		// becomes both mViewContainer and the strategy's content frame.
		final ViewGroup contentView = preparePublicView(tabCmd);
		mViewContainer = contentView;
		// The anonymous subclass hands ViewStrategy the frame built above. tryOpenPaymentWindow
		// adds its view to that same frame.
		final ViewStrategy strategy = new ViewStrategy(this) {
			public ViewGroup getContentFrame() {
				return contentView;
			}
		};
		setViewStrategy(strategy);
		strategy.addTab(TAB_HOME);
		strategy.addTab(TAB_FRIENDS);
		strategy.addTab(TAB_GAME);
		if (null != mCurrentTab) {
			mCurrentTab.setSelected(true); // Change background
		}
		// For payment launches this receives -1, since no tab bit was set.
		mViewStrategy.switchToTab(tabCmd);
		
		final Game game = DGCInternal.getInstance().getCurrentGame();
		// The full command value picks what to show first. Tab commands push their tab's root view
		// and keep the tab bar, while every other command except tournaments hides the tab bar. A
		// value whose tab bits were valid but whose full value matches no case, such as 0x21,
		// still throws here.
		switch (cmd) {
		case CMD_HOME:
			new HomeView(Profile.this).bringSelfToFront();
			break;
		case CMD_FRIENDS:
			new FriendTabView(this).bringSelfToFront();
			break;
		case CMD_GAME:
			new GameView(this, DGCInternal.getInstance().getCurrentGame()).bringSelfToFront();
			break;
		case CMD_PAYMENT:
			tryOpenPaymentWindow();
			hideTabLayout();
			break;
		case CMD_SETTINGS:
			new EditProfileView(this).bringSelfToFront();
			hideTabLayout();
			break;
		case CMD_CHALLENGE_LIST:
			// The challenge view is shown only after the list call succeeds. If it fails, a toast
			// tells why nothing opens, and the tab bar is still hidden.
			Challenge.listGameChallenges(game.id, null, null, new Challenge.ListCallback() {
				// The fetched list is not passed on; ChallengeView is built from the game alone.
				public void onSuccess(Challenge.Challenges challengeList) {
					new ChallengeView(Profile.this, game).bringSelfToFront();
				}
				public void onFail(String errorMessage) {
					DGCInternal.getInstance().makeToast("获取挑战列表失败，%s", errorMessage);
				}
			});
			hideTabLayout();
			break;
		case CMD_ACHIEVEMENT_LIST:
			new GameDetailView(this, game).bringSelfToFront();
			hideTabLayout();
			break;
		case CMD_LEADERBOARD_LIST:
			new LeaderboardListView(this, game).bringSelfToFront();
			hideTabLayout();
			break;
		case CMD_LEADERBOARD:
			// The leaderboard is looked up by the "leaderboard_id" extra and shown only if loading
			// succeeds; otherwise a toast tells why nothing opens.
			Leaderboard.loadLeaderboard(intent.getStringExtra("leaderboard_id"), new Leaderboard.LeaderboardCallback() {
				public void onSuccess(Leaderboard lb) {
					new LeaderboardView(Profile.this, lb).bringSelfToFront();
				}
				public void onFail(String errorMessage) {
					DGCInternal.getInstance().makeToast("获取排行榜失败，%s", errorMessage);
				}
			});
			hideTabLayout();
			break;
		case CMD_TOURNAMENTS:
			break;
		default:
			throw new IllegalArgumentException("Unexpected cmd: " + cmd);
		}
		
		// Add listener
		DGCInternal.getInstance().registerPlayerChangedListener(mPlayerChangedListener);
		
		// Update player info
		updatePlayerInfo(System.currentTimeMillis());
		
		// Update coins
		updateCoinsBox();
	}

	/**
	 * Slides the target from one of its own heights above into place over 400 ms. fillAfter keeps
	 * the end position after the animation finishes.
	 */
	public Animation checkTopInAnimation() {
		Animation anim = mTopInAnimation;
		if (null == anim) {
			anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, 0F,
					Animation.RELATIVE_TO_SELF, -1F, Animation.RELATIVE_TO_SELF, 0F);
			anim.setDuration(NORMAL_OUT_IN_DURATION);
			anim.setFillAfter(true);
			mTopInAnimation = anim;
		}
		return anim;
	}
	
	/**
	 * The reverse of the top-in animation: it ends one height above, and fillAfter holds it there
	 * until tryClosePaymentWindow removes the view.
	 */
	public Animation checkTopOutAnimation() {
		Animation anim = mTopOutAnimation;
		if (null == anim) {
			anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, 0F,
					Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, -1F);
			anim.setDuration(NORMAL_OUT_IN_DURATION);
			anim.setFillAfter(true);
			mTopOutAnimation = anim;
		}
		return anim;
	}
	
	/**
	 * GONE removes the title from layout, not only from view.
	 */
	public void hideTitle() {
		if (null != mTitleLayout) {
			mTitleLayout.setVisibility(View.GONE);
		}
	}
	
	public void hideTabLayout() {
		if (null != mTabLayout) {
			mTabLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Delete message in ListView
	 * @param position
	 */
	private void deleteTheItem(int position) {
		// position is an adapter index from the click listener. The badge count is recalculated,
		// and it turns grey with "0" when the list empties.
		mMsgAdapter.remove(position);
		
		final int messageCount = mMsgAdapter.getCount();
		if (messageCount <= 0) {
			mNotifyNum.setText("0");
			mNotifyNum.setBackgroundDrawable(DGCInternal.getInstance().getDrawable(R.drawable.dgc_img_info_bubble_grey));
		} else {
			mNotifyNum.setText("" + messageCount);
		}
	}
	
	/**
	 * Lays out a RelativeLayout root. The content frame sits between the title (id 222) and the
	 * tab bar (id 221), and the sliding panel starts 26dp from the top. The rules refer to ids
	 * whose views are added later, which RelativeLayout resolves at layout time. defaultTabId only
	 * chooses which button becomes mCurrentTab.
	 */
	private ViewGroup preparePublicView(int defaultTabId) {

		final float density = Configuration.getDensity(Profile.this);
		final RelativeLayout background = new RelativeLayout(this);
		background.setBackgroundColor(BG_COLOR);
		background.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		final DGCInternal instance = DGCInternal.getInstance();
		
		{
			// Content is set before the children are added, so onCreate's window feature requests
			// must come before this method.
			setContentView(background);
			// content frame, between the title layout (222) and the tab layout (221)
			final FrameLayout contentFrame = new FrameLayout(Profile.this);
			final RelativeLayout.LayoutParams contentFrameParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			contentFrameParams.addRule(RelativeLayout.ABOVE, 221);
			contentFrameParams.addRule(RelativeLayout.BELOW, 222);
			background.addView(contentFrame, contentFrameParams);
			
			final FrameLayout frame = new FrameLayout(Profile.this);
			contentFrame.addView(frame, new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
			
			// Title layout
			final LinearLayout titleLayout = new LinearLayout(this);
			titleLayout.setId(222);
			mTitleLayout = titleLayout;
			// 54dp tall. addSlidingPanel reads this height, so it must be set before that call.
			titleLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, (int)(54F*density)));
			
			//Add title bar
			final TitleBar tb = new TitleBar(this);
			mTitleBar = tb;
			titleLayout.addView(tb, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT, 1));
			
			final RelativeLayout.LayoutParams slidingPanelLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			slidingPanelLayoutParams.topMargin = (int)(26.0F * density);
			// This call needs mTitleLayout's height and mTitleBar, so both must be set above it. The
			// panel is added before the title layout, so the title is drawn over the panel's top.
			background.addView(addSlidingPanel(), slidingPanelLayoutParams);
			background.addView(titleLayout);
			// Notify Number
			final TextView tv = new TextView(Profile.this);
			mNotifyNum = tv;
			tv.setId(ID_NOTIFY_NUM);
			tv.setBackgroundDrawable(instance.getDrawable(R.drawable.dgc_img_info_bubble_grey));
			tv.setTextColor(0xFFFFFFFF);
			tv.setTextSize(14F);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding((int)(10F*density), 0, 0, (int)(7F*density));
			// The badge has a fixed width of 70dp and weight 0, while the nickname next to it has
			// weight 1 and takes the rest of the title bar.
			tb.addView(tv, new LinearLayout.LayoutParams((int)(70F*density), LinearLayout.LayoutParams.FILL_PARENT,0));
			// HeadPhoto and NickName
			final TextView headNickText = new TextView(Profile.this);
			mTopHeadNickname = headNickText;
			// Starts with the cached player's name. mPlayerChangedListener replaces it after each
			// account refresh.
			headNickText.setText(instance.getCurrentPlayer().nickname);
			headNickText.setEllipsize(TextUtils.TruncateAt.END);
			headNickText.setSingleLine();
			headNickText.setTextSize(16F);
			headNickText.setTextColor(0xFFFFD242);
			headNickText.setBackgroundDrawable(instance.getDrawable(R.drawable.dgc_bg_topininfo_left));
			headNickText.setPadding((int)(20F*density),(int)(4F*density),0, 0);
			tb.addView(headNickText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1));
			// Number of Peas and Coins
			final LinearLayout priceLayout = new LinearLayout(Profile.this);
			priceLayout.setGravity(Gravity.RIGHT);
			priceLayout.setBackgroundDrawable(instance.getDrawable(R.drawable.dgc_bg_topininfo_right));
			titleLayout.addView(priceLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT, 0));
			// Peas
			final TextView tv4Peas = new TextView(Profile.this);
			mTextPeas = tv4Peas;
			tv4Peas.setTextColor(0xFFFFFFFF);
			tv4Peas.setText("0");
			tv4Peas.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
			tv4Peas.setBackgroundDrawable(instance.getDrawable(R.drawable.dgc_bg_top_number));
			tv4Peas.setCompoundDrawablesWithIntrinsicBounds(instance.getDrawable(R.drawable.dgc_img_lb), null, null, null);
			tv4Peas.setCompoundDrawablePadding(2);
			final LinearLayout.LayoutParams lpPeas = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int)(30F*density));
			lpPeas.rightMargin = (int)(5F*density);
			lpPeas.gravity = Gravity.CENTER_VERTICAL;
			priceLayout.addView(tv4Peas, lpPeas);
			// Coins
			final TextView tv4Coins = new TextView(Profile.this);
			mTextCoins = tv4Coins;
			// Only the coins counter is clickable. The peas counter has no listener.
			tv4Coins.setOnClickListener(mPaymentListener);
			tv4Coins.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
			tv4Coins.setTextColor(0xFFFFFFFF);
			tv4Coins.setText("0");
			tv4Coins.setBackgroundDrawable(instance.getDrawable(R.drawable.dgc_bg_top_number));
			tv4Coins.setCompoundDrawablesWithIntrinsicBounds(instance.getDrawable(R.drawable.dgc_img_lc), null, null, null);
			tv4Coins.setCompoundDrawablePadding(2);
			final LinearLayout.LayoutParams lpCoins = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int)(30F*density));
			lpCoins.rightMargin = (int)(13F*density);
			lpCoins.gravity = Gravity.CENTER_VERTICAL;
			priceLayout.addView(tv4Coins, lpCoins);
			// Close Button
			final ImageView closeBtn = new ImageView(Profile.this);
			closeBtn.setId(ID_CLOSE_PANEL);
			closeBtn.setOnClickListener(mCloseListener);
			closeBtn.setImageDrawable(instance.getDrawable(R.drawable.dgc_btn_close_main));
			titleLayout.addView(closeBtn, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.FILL_PARENT, 0));
			
			// Tab layout
			final LinearLayout tabLayout = new LinearLayout(Profile.this);
			// Must stay 221 to match the ABOVE rule on the content frame.
			tabLayout.setId(221);
			mTabLayout = tabLayout;
	
			// Home Button
			final ImageView homeBtn = new ImageView(Profile.this);
			homeBtn.setId(ID_HOME);
			homeBtn.setOnClickListener(mTabListener);
			homeBtn.setBackgroundDrawable(instance.getDrawable(R.drawable.dgc_menu_home_selector));
			// With equal weights of 1, the three buttons share the bar width equally.
			homeBtn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1));
			tabLayout.addView(homeBtn);
			
			// Friends Button
			final ImageView friendsBtn = new ImageView(Profile.this);
			friendsBtn.setId(ID_FRIENDS);
			friendsBtn.setOnClickListener(mTabListener);
			friendsBtn.setBackgroundDrawable(instance.getDrawable(R.drawable.dgc_menu_friend_selector));
			friendsBtn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1));
			tabLayout.addView(friendsBtn);
			
			// Games Button
			final ImageView gameBtn = new ImageView(Profile.this);
			gameBtn.setId(ID_GAME);
			gameBtn.setOnClickListener(mTabListener);
			gameBtn.setBackgroundDrawable(instance.getDrawable(R.drawable.dgc_menu_game_selector));
			gameBtn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1));
			tabLayout.addView(gameBtn);
			
			RelativeLayout.LayoutParams lpBottomTab = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);			                 
			lpBottomTab.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lpBottomTab.addRule(RelativeLayout.CENTER_HORIZONTAL);
			background.addView(tabLayout, lpBottomTab);
			
			// Any other value, including -1 from a no-tab command, leaves mCurrentTab null.
			switch (defaultTabId) {
			case TAB_HOME:
				mCurrentTab = homeBtn;
				break;
			case TAB_GAME:
				mCurrentTab = gameBtn;
				break;
			case TAB_FRIENDS:
				mCurrentTab = friendsBtn;
				break;
			}
			
			// Returns the inner frame rather than contentFrame. Tab views, the payment view and
			// the bean-gift icon all live in this frame.
			return frame;
		}
	}
	
	/**
	 * ListView adapter of PopupMessage.
	 *
	 */
	private class PopupMessageAdapter extends DGCBaseAdapter<PopupMessage> {

		public PopupMessageAdapter(Profile profile, List<PopupMessage> list) {
			super(profile, list);
		}

		@Override
		public View getView(final int pos, View viewToRecycle, ViewGroup parent) {
			final PopupMessage popMsg = getObject(pos);
			final int type = popMsg.type;
			final String content = popMsg.content;
			
			final Profile profile = this.mProfile;
			final boolean isViewToRecycleNull = null == viewToRecycle;
			
			boolean isViewToRecycleAccepted = false;
			if (!isViewToRecycleNull) {
				isViewToRecycleAccepted = viewToRecycle.getTag() instanceof ViewHolder;
			}
			
			final boolean needCreateNewView = isViewToRecycleNull || !isViewToRecycleAccepted;
			
			final DGCInternal instance = DGCInternal.getInstance();
			
			if (!needCreateNewView) {
				final ViewHolder holder = (ViewHolder) viewToRecycle.getTag();
				holder.content.setText(content);
				holder.icon.setImageDrawable(instance.getDrawable(getIcon(type)));
				holder.time.setText(DGCUtils.getHowLongStr(popMsg.created));
				return viewToRecycle;
			}
			
			// child view ids: 1 icon, 2 divider, 3 content, 4 time
			final ViewHolder holder = new ViewHolder();
			final float density = Configuration.getDensity(profile);
			final RelativeLayout rl = new RelativeLayout(profile);
			final ImageView icon = new ImageView(profile);
			icon.setId(1);
			// 30dp square icon, vertically centered and inset 22dp from the left.
			final RelativeLayout.LayoutParams lpIcon = new RelativeLayout.LayoutParams((int)(30F*density),(int)(30F*density));
			lpIcon.leftMargin = (int)(22F*density);
			lpIcon.addRule(RelativeLayout.CENTER_VERTICAL);
			icon.setImageDrawable(instance.getDrawable(getIcon(type)));
			rl.addView(icon, lpIcon);
			
			final TextView tvTime = new TextView(profile);
			tvTime.setId(4);
			tvTime.setTextSize(getDefaultTextSize()-DEFAULT_TEXT_SIZE_GRADIENT*2);
			tvTime.setTextColor(0xFF000000);
			tvTime.setText(DGCUtils.getHowLongStr(popMsg.created));
			final RelativeLayout.LayoutParams lpTime = new RelativeLayout.LayoutParams((int)(90F*density),RelativeLayout.LayoutParams.WRAP_CONTENT);
			lpTime.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lpTime.addRule(RelativeLayout.CENTER_VERTICAL);
			lpTime.leftMargin = (int)(10F*density);
			lpTime.rightMargin = (int)(10F*density);
			rl.addView(tvTime, lpTime);
			
			final ImageView divider = new ImageView(profile);
			divider.setId(2);
			divider.setImageDrawable(instance.getDrawable(R.drawable.dgc_img_info_line2));
			final RelativeLayout.LayoutParams lpLine2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.FILL_PARENT);
			lpLine2.setMargins((int)(10F*density), (int)(10F*density), 0, (int)(10F*density));
			// The divider sits just left of the time label, which is pinned to the right edge.
			lpLine2.addRule(RelativeLayout.LEFT_OF, 4);
			lpLine2.addRule(RelativeLayout.CENTER_VERTICAL);
			rl.addView(divider, lpLine2);
			
			final TextView tvContent = new TextView(profile);
			tvContent.setId(3);
			tvContent.setTextSize(getDefaultTextSize()-DEFAULT_TEXT_SIZE_GRADIENT);
			tvContent.setTextColor(getShadowTextColor());
			tvContent.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			tvContent.setText(content);
			final RelativeLayout.LayoutParams lpContent = new RelativeLayout.LayoutParams((int)(300F*density),RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The content is placed between the icon (id 1) and the divider (id 2).
			lpContent.addRule(RelativeLayout.RIGHT_OF, 1);
			lpContent.addRule(RelativeLayout.LEFT_OF, 2);
			lpContent.addRule(RelativeLayout.CENTER_VERTICAL);
			lpContent.leftMargin = (int)(45F*density);
			lpContent.rightMargin = (int)(12F*density);
			rl.addView(tvContent, lpContent);
			
			holder.icon = icon;
			holder.content = tvContent;
			holder.time = tvTime;
			rl.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int)(90F*density)));
			rl.setTag(holder);

			return rl;
		}
		
		/**
		 * Type 1 maps to the friend icon and type 2 to the challenge icon. Every other type, for
		 * example 3, gets the talk icon.
		 */
		private int getIcon(int type) {
			final int id;
			switch(type) {
			case 1: // friend
				id = R.drawable.dgc_img_ico_friend;
				break;
			case 2: // challenge
				id = R.drawable.dgc_img_ico_challenge;
				break;
			default:
				id = R.drawable.dgc_img_ico_talk;
			}
			return id;
		}
		
		@Override
		protected boolean isUpdatable() {
			return true;
		}
	}
	
	/**
	 * Stored as each row's tag. getView's instanceof test on the tag decides whether a row can be
	 * recycled.
	 */
	class ViewHolder {
		TextView content;
		TextView time;
		ImageView icon;
		ImageView divider;
	}
	
	/**
	 * Type 3 messages are handled here: they are removed and the payment history opens. Other
	 * messages are handed to PopupNavigator with their link and are removed, with the panel
	 * closed, only when navigation succeeds. A failed navigation leaves the message in place.
	 */
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, final int position, final long id) {
			final PopupMessage item = mMsgAdapter.getObject(position);
			// Type 3 is a payment message.
			if (3 == item.type) {
				// Delete message
				deleteTheItem(position);
				// Close Panel
				mPanel.setOpen(false, false);
				// Open History
				new PaymentHistoryView(Profile.this).bringSelfToFront();
			} else {
				PopupNavigator.navigate(Profile.this, item.link, new PopupNavigator.NavigateListener() {
					public void onSuccess() {
						// Delete message
						deleteTheItem(position);
						// Close Panel
						mPanel.setOpen(false, false);
					}
					public void onFail() {
					}
				});
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handledEvent = false;
		if (KeyEvent.KEYCODE_BACK == keyCode && mPanel.isOpen()) {
			// Close panel, if opened.
			mPanel.setOpen(false, false);
			handledEvent = true;
		} else {
			// If Payment is open?
			if (KeyEvent.KEYCODE_BACK != keyCode || null == mPaymentView || null == mPaymentView.getContentView().getParent()) {
				// Prior processing : If Back button is pressed.
				if (KeyEvent.KEYCODE_BACK == keyCode && mViewStrategy.backToPreviousView()) {
					return true;
				}
			} else if (-1 != mViewStrategy.getCurrentTab()) {
				// Go back to main window.
				tryClosePaymentWindow();
				return true;
			}
			handledEvent = super.onKeyDown(keyCode, event);
		}
		return handledEvent;
	}
	
	/**
	 * Both photo paths read the "data" bitmap extra into the view with id ID_EDIT_PROFILE_AVATAR.
	 * avatarSet is static, so the flag is shared by all instances and is never reset here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==CHOOSE_PHOTO&&resultCode==RESULT_OK){
            if(data!=null){
            	Bundle bundle = data.getExtras();
            	if(bundle != null)
            	{
            		Bitmap bm = bundle.getParcelable("data");
    				ImageView avatar = (ImageView)findViewById(ID_EDIT_PROFILE_AVATAR);
    				avatar.setImageBitmap(bm);
    				avatarSet = 1;
            	}
            }
            
        }
        if(requestCode==TAKE_PHOTO&&resultCode==RESULT_OK){
            if(data!=null){
            	Bundle bundle = data.getExtras();
            	if(bundle != null)
            	{
            		Bitmap bm = bundle.getParcelable("data");
    				ImageView avatar = (ImageView)findViewById(ID_EDIT_PROFILE_AVATAR);
    				avatar.setImageBitmap(bm);
    				avatarSet = 1;
            	}
            }
            
        }
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Unregister broadcast receiver.
		safeUnregisterReceiver();
		
		// Remove all listeners, includes:
		// 1. OnPlayerInfoLisenters.
		DGCInternal.getInstance().clearListeners();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// stop update every 10 minutes		
		mUpdateHandler.removeMessages(0);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		DGCInternal.getInstance().setCurrActivity(this);
		
		updatePlayerInfo(System.currentTimeMillis());
		
		// Update every 10 minutes
		mUpdateHandler.sendEmptyMessageDelayed(0, mIsFirstCreated ? UPDATE_INTERVAL : 0);
		
		if (mIsFirstCreated) { // If isFirstCreated, pass.
			mIsFirstCreated = false;
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		// Tell the delegate whether the dashboard is visible.
		final DGCDelegate delegate = DGCInternal.getInstance().getDelegate();
		if (null != delegate) {
			if (hasFocus) {
				delegate.onDashboardAppear();
			} else {
				delegate.onDashboardDisappear();
			}
		}
	}
	
	/**
	 * Update information of all views.
	 * @param now
	 */
	void updatePlayerInfo(long now) {
		if (0 == mLastUpdateTime) {
			mLastUpdateTime = now;
		}
		
		if (!((now - mLastUpdateTime) != 0 && ((now - mLastUpdateTime)/1000 < 60))) {
			mLastUpdateTime = now;
			
			// Do update! (go through network)
			Account.verifyAccount(new Account.AccountCallback() {
				
				@Override
				public void onSuccess(Account account) {
					DGCInternal instance = DGCInternal.getInstance();
					instance.copyPlayer(account.player);
					instance.copyGame(account.game);
					instance.copyOptions(account.options);
					instance.copyChannel(account.channel);
					
					instance.notifyPlayerChanged(account.player);
				}
				
				@Override
				public void onFail(String errorMessage) {
				}
			});
		}
	}
	
	/**
	 * Registers one receiver for package-added broadcasts with the "package" data scheme. The
	 * guard keeps repeated calls from registering twice.
	 */
	private void registerReceiver() {
		if (null == mBroadcastReceiver) {
			mBroadcastReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					// For a "package:" URI, the scheme-specific part is the package name that was
					// installed.
					final Uri uri = intent.getData();
					if(null == uri) return; 
					final String packageName = uri.getSchemeSpecificPart();
					Profile.this.handlePackageAdded(packageName);
				}

			};
			
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addDataScheme("package");
			intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
			registerReceiver(mBroadcastReceiver, intentFilter);
		}
	}
	
	/**
	 * Exceptions from unregistering, for example when the receiver is not registered, are
	 * swallowed. The field is cleared so a second call does nothing.
	 */
	private void safeUnregisterReceiver() {
		try {
			if (null != mBroadcastReceiver) {
				unregisterReceiver(mBroadcastReceiver);
				mBroadcastReceiver = null;
			}
		} catch (Exception e) {
			// do nothing.
		}
	}
	
	/**
	 * Passes the installed package name to every GameDetailView that the strategy currently holds.
	 */
	private void handlePackageAdded(String packageName) {
		if (null == packageName) {
			return;
		}
		
		final List<AbstractView> list = mViewStrategy.getAllViews(GameDetailView.class);
		for (final AbstractView abstractView : list) {
			((GameDetailView) abstractView).updateStartIfNecessary(packageName);
		}
	}
	
	/**
	 * Update the box for game coins and game peas.
	 */
	public void updateCoinsBox() {
		Coins.showCoins(new Coins.ShowCallback() {
			
			@Override
			public void onSuccess(Coins coins) {
				mTextCoins.setText(String.valueOf((int) coins.playerCoins));
				mTextPeas.setText(String.valueOf((int) coins.playerBeans));
				mPlayerBeans = (int)coins.playerBeans;
				// Peas Gift
				float beansGifted;
				if (0 != (beansGifted = coins.beansGifted)) {
					onBeansGifted(beansGifted);
				}
			}
			
			@Override
			public void onFail(String errorMessage) {
			}
		});
	}
	
	/**
	 * Shows an animation when the player is gifted beans.
	 * @param beans
	 */
	private void onBeansGifted(float beans) {
		ImageView image = mIconBeansGift;
		if (null == image) {
			image = new ImageView(this);
			mIconBeansGift = image;
			image.setImageDrawable(DGCInternal.getInstance().getDrawable(R.drawable.dgc_img_add1k));
			final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, (int) (100F * Configuration.getDensity(this)));
			lp.gravity = Gravity.CENTER_HORIZONTAL;
			image.setLayoutParams(lp);
		}
		
		// If already has an animation, release it and make it over.
		final Animation anim = image.getAnimation();
		if(null != anim) {
			image.clearAnimation();
		}
		
		final ImageView beanIcon = image;
		
		final ViewParent parent = beanIcon.getParent();
		if (null != parent) {
			mViewContainer.removeView(beanIcon);
		}
		
		mViewContainer.addView(beanIcon);
		
		// Drop from sky, whoosh...
		Animation moveDown = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, 0F,
				Animation.RELATIVE_TO_SELF, -1F, Animation.RELATIVE_TO_SELF, 0F);
		moveDown.setDuration(DELAY_BEANS_GIFT);
		moveDown.setInterpolator(new DecelerateInterpolator());
		moveDown.setFillAfter(true);
		
		beanIcon.startAnimation(moveDown);
		
		beanIcon.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Fly up, bang...
				Animation moveUp = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, 0F,
						Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, -1F);
				moveUp.setDuration(DELAY_BEANS_GIFT);
				moveUp.setInterpolator(new AccelerateInterpolator());
				moveUp.setFillAfter(true);
				
				beanIcon.startAnimation(moveUp);
			}
		}, 1400L);
	}
	
	public void setLoading(String message) {
		DGCInternal.getInstance().setLoading(message);
	}
	
	public void releaseLoading() {
		DGCInternal.getInstance().releaseLoading();
	}
	
	/**
	 * Creates and initializes the payment view once, then restores its state on every call. The
	 * view is attached and slid in only when it has no parent, so a second call while it is open
	 * does not add it twice.
	 */
	public void tryOpenPaymentWindow() {
		PaymentView pv = mPaymentView;
		if (null == pv) {
			pv = new PaymentView(this);
			pv.initializeIfNecessary();
			mPaymentView = pv;
		}
		pv.restorePaymentView();
		
		final View paymentContent = pv.getContentView();
		if (null == paymentContent.getParent()) {
			getViewStrategy().getContentFrame().addView(paymentContent);
			paymentContent.startAnimation(checkTopInAnimation());
		}
	}
	
	public void tryClosePaymentWindow() {
		// Requires mPaymentView to exist and be attached, because the parent frame is read here.
		// Callers check this before calling.
		final View paymentContent = mPaymentView.getContentView();
		final ViewGroup frame = (ViewGroup) paymentContent.getParent();
		paymentContent.startAnimation(checkTopOutAnimation());
		// The view is removed only after the 400 ms slide-out. Until then it still has a parent,
		// so the open checks elsewhere still treat the window as open.
		paymentContent.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				frame.removeView(paymentContent);
			}
		}, NORMAL_OUT_IN_DURATION);
	}
	
	private void setViewStrategy(ViewStrategy strategy) {
		mViewStrategy = strategy;
	}	
	
	/**
	 * Simulates a tap on the matching tab button, so the switch goes through mTabListener with its
	 * animation check and lazy view creation. An unknown tab key does nothing.
	 */
	public void performTabClicked(int tab) {
		View view = null;
		if (TAB_HOME == tab) {
			view = mTabLayout.findViewById(ID_HOME);
		} else if (TAB_FRIENDS == tab) {
			view = mTabLayout.findViewById(ID_FRIENDS);
		} else if (TAB_GAME == tab) {
			view = mTabLayout.findViewById(ID_GAME);
		}
		
		if (null != view) {
			view.performClick();
		}
	}
	
	public ViewStrategy getViewStrategy() {
		return mViewStrategy;
	}
	
	public int getCurPlayerBeans() {
		return mPlayerBeans;
	}
	
	/**
	 * Hides the message badge together with the panel, since the badge only reflects the panel's
	 * contents.
	 */
	void hideSlidingPanel() {
		if (null != mPanel) {
			mPanel.setVisibility(View.GONE);
			mNotifyNum.setVisibility(View.GONE);
		}
	}

}
