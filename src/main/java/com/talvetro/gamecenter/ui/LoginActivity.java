/*
 * Runs a game-center sign-in screen that is built entirely in code on one RelativeLayout root. On
 * creation it asks for an unauthorized OAuth request token and shows a spinner; on success it
 * swaps in a username/password form, and from that form the user can open a Sina Weibo form.
 * Submitting a form turns the request token into an authorized one and then into an access token
 * through mOAuthRequest, whose callbacks arrive in mAuthDelegate. The access token starts account
 * verification, which fills the shared DGCInternal singleton, starts a session, writes encrypted
 * tokens to SQLite and syncs developer settings; when the sync finishes, a pending submit intent
 * is launched or a start-game screen appears. Every screen builder clears the root first and
 * records mState, which onConfigurationChanged uses to rebuild the current screen; in landscape
 * only the spinner is rebuilt.
 */
package com.talvetro.gamecenter.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetro.gamecenter.Configuration;
import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.DGCDelegate;
import com.talvetro.gamecenter.resource.Account;
import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gamecenter.resource.PlayerOptions;
import com.talvetro.gamecenter.resource.Session;
import com.talvetro.gamecenter.service.R;
import com.talvetro.gc.CryptUtils;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.DevSettingsSynchronizer;
import com.talvetro.gc.LogUtil;
import com.talvetro.gc.OAuthRequest;
import com.talvetro.gc.SQLiteHelper;
import com.talvetro.gc.request.BitmapRequest;
import com.talvetro.gc.social.api.SinaWeiboProx;
import com.talvetro.gc.social.api.SocialProx;
import com.talvetro.gc.social.api.User;
import com.talvetro.gc.social.net.BaseOauthRequest;
import com.talvetro.gc.social.net.OAuthConstant;
import com.talvetro.gc.social.net.SinaWeiboOauthRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class LoginActivity extends Activity {

	/**
	 * TAG tags the sync-failure log and the Sina failure log; TAG_REMOTE below tags only the log
	 * lines about inserting into the tokens table.
	 */
	private static final String TAG = "LoginActivity";

	private static final String TAG_REMOTE = "RemoteDGCService";

	/**
	 * Fallback toast text for every OAuth failure whose reason is not exactly "resolve error".
	 */
	private static final String MSG_NET_ERROR = "无法连接到乐逗服务器，请检查网络";

	/**
	 * These codes are passed to makeErrorToast so each failure toast shows which step failed: 0x10
	 * request token, 0x20 authorization, 0x30 access token, 0x40 account lookup.
	 */
	private static final int ERROR_REQUEST_TOKEN = 0x10;

	private static final int ERROR_AUTHORIZE_TOKEN = 0x20;

	private static final int ERROR_ACCESS_TOKEN = 0x30;

	private static final int ERROR_INIT_PLAYER_AND_GAME = 0x40;

	/**
	 * The screen-state values stored in mState; onConfigurationChanged switches on them to rebuild
	 * the current screen.
	 */
	private static final int STATE_LOGIN_LOADING = 1;

	private static final int STATE_LOGIN_USERNAME_LOGIN = 2;

	private static final int STATE_LOGIN_SUCCESS = 3;

	private static final int STATE_LOGIN_SUCCESS_FIRST = 4;

	private static final int STATE_LOGIN_SINA = 5;

	/**
	 * View ids are set on generated views and read back with findViewById on mRoot. They must stay
	 * distinct from each other and from the literal anchor ids the builders use (0x36, 0x62, 0x63,
	 * 0x64, 0x72, 0x74, 0xd3), or a lookup could return the wrong view.
	 */
	private static final int ID_EDIT_NICKNAME = 0x398;

	private static final int ID_EDIT_NICKNAME_DESC = 0x399;

	private static final int ID_LOGIN_USERNAME = 0x21;

	private static final int ID_LOGIN_USERNAME_SINA = 0x31;

	private static final int ID_LOGIN_PASSWORD_SINA = 0x32;

	private static final int ID_LOGIN_PASSWORD = 0x22;

	/**
	 * Used only to encrypt the four column values written to the tokens table in
	 * retrieveAccountInfo.
	 */
	private final CryptUtils mCryptUtils = new CryptUtils("CHANGEME");

	/**
	 * Shared synchronizer; retrieveAccountInfo registers mSyncDelegate on it before starting any
	 * sync.
	 */
	private final DevSettingsSynchronizer mSynchronizer = DevSettingsSynchronizer
			.getInstance();

	/**
	 * Assigned in onCreate. loadDrawable and every callback dereference it, so no builder or
	 * listener may run before onCreate.
	 */
	private DGCInternal mInternal;

	/**
	 * May be null; startGame checks it before reporting the login.
	 */
	private DGCDelegate mDGCDelegate;

	/**
	 * Single content root. Every builder adds its views here, and the listeners look fields up
	 * here by id.
	 */
	private RelativeLayout mRoot;

	/**
	 * The last screen built. It stays 0 until the first builder runs, and onConfigurationChanged
	 * ignores it through its default branch.
	 */
	private int mState;

	/**
	 * Recomputed in onCreate and onConfigurationChanged. When it is true, most callbacks skip
	 * rebuilding the portrait-only forms.
	 */
	private boolean mIsLand;

	/**
	 * Read only in onAuthorizeRequestTokenFail; the only assignment in this class sets it to
	 * false.
	 */
	private boolean mQuickLogin;

	/**
	 * Set to true only by the username listener. startGame uses it to choose the read-only
	 * nickname screen over the editable first-login screen.
	 */
	private boolean mLoginBefore;

	/**
	 * Null until onRetrieveRequestTokenSuccess runs. Both the username login and the Sina login
	 * send this token to be authorized.
	 */
	private String mUnauthorizedToken;

	/**
	 * Must be declared before mOAuthRequest, because instance fields initialize in text order and
	 * that constructor receives this delegate.
	 */
	private OAuthRequest.OAuthDelegate mAuthDelegate = new OAuthRequest.OAuthDelegate() {

		// The request secret is parked in mInternal's access-token-secret slot.
		// onRetrieveAccessTokenSuccess later overwrites it with the real access secret.
		public void onRetrieveRequestTokenSuccess(String token, String secret) {
			mUnauthorizedToken = token;
			mInternal.setAccessTokenSecret(secret);
			if(!mIsLand)
			{
				setupUsernameLogin();
			}
		}

		// Request-token failure always ends the activity, because there is no token to log in
		// with.
		public void onRetrieveRequestTokenFail(String reason) {
			mInternal.releaseLoading();
			finish();

			// Only an exact match on "resolve error" gives the step-specific text. Any other
			// reason, including null, gives the network message.
			String text =
			"resolve error".equals(reason) ? "获取request token失败" : MSG_NET_ERROR;
			mInternal.makeErrorToast(text, ERROR_REQUEST_TOKEN);
		}

		// The authorized token and secret go straight into the access-token exchange with no
		// screen change, so the spinner stays up.
		public void onAuthorizeRequestTokenSuccess(String token, String secret) {
			mOAuthRequest.retrieveAccessToken(token, secret);
		}

		// Unlike the other failures, this one can keep the activity open. It finishes when
		// mQuickLogin is set or the server is unreachable; otherwise, in portrait, the form is
		// rebuilt so the user can retry with the same mUnauthorizedToken.
		public void onAuthorizeRequestTokenFail(String reason) {
			mInternal.releaseLoading();
			if(mQuickLogin || !mInternal.isServerReachable())
			{
				finish();
			}
			else
			{
				if(!mIsLand)
				{
					setupUsernameLogin();
				}
			}
			String text =
			"resolve error".equals(reason) ? "登录验证失败" : MSG_NET_ERROR;
			mInternal.makeErrorToast(text, ERROR_AUTHORIZE_TOKEN);
		}

		// Token and secret are stored before verifying, because retrieveAccountInfo reads both
		// back from mInternal to save them.
		public void onRetrieveAccessTokenSuccess(String token, String secret) {
			mInternal.setAccessToken(token);
			mInternal.setAccessTokenSecret(secret);
			mInternal.notifyAccessTokenReady(true);
			retrieveAccountInfo(true);
		}

		// Failure at the last OAuth step also ends the activity.
		public void onRetrieveAccessTokenFail(String reason) {
			mInternal.releaseLoading();
			finish();

			String text =
			"resolve error".equals(reason) ? "获取access token失败" : MSG_NET_ERROR;
			mInternal.makeErrorToast(text, ERROR_ACCESS_TOKEN);
		}
	};

	/**
	 * Shared by the username and Sina paths. It is created with mAuthDelegate, which is already
	 * initialized at this point.
	 */
	private OAuthRequest mOAuthRequest = new OAuthRequest(mAuthDelegate);

	/**
	 * In landscape a click does nothing, because the Sina form is built only in portrait.
	 */
	private View.OnClickListener mSinaWeiboListener = new View.OnClickListener()
	{
		public void onClick(View view)
		{
			if(!mIsLand)
			{
				setupSinaLogin();
			}
		}
	};

	/**
	 * Both inputs are trimmed before checking and sending; for example "  bob " is sent as "bob",
	 * and whitespace-only input counts as empty.
	 */
	private View.OnClickListener mUsernameLoginListener = new View.OnClickListener()
	{
		public void onClick(View view)
		{
			RelativeLayout content = mRoot;
			EditText usernameET = (EditText) content.findViewById(ID_LOGIN_USERNAME);
			EditText passwordET = (EditText) content.findViewById(ID_LOGIN_PASSWORD);
			String username = usernameET.getText().toString().trim();
			String password = passwordET.getText().toString().trim();

			if (username.length() <= 0)
			{
				mInternal.makeToast("请输入用户名或手机号码");
			}
			else if (password.length() <= 0)
			{
				mInternal.makeToast("密码不能为空");
			}
			else
			{
				// The spinner replaces the form before the request starts. mLoginBefore then
				// selects the returning-user screen once the sync finishes.
				if(mIsLand)
				{
					setupLoadingLand();
				}
				else
				{
					setupLoading();
				}
				mLoginBefore = true;
				mQuickLogin = false;
				mOAuthRequest.userLoginForAuthorizedRequestToken(
						mUnauthorizedToken, username, password, 0);
			}
		}
	};

	/**
	 * The view with ID_EDIT_NICKNAME is an EditText only on the first-login screen and a plain
	 * TextView on the returning screen. Because EditText extends TextView, the cast below works
	 * for both.
	 */
	private View.OnClickListener mQuickPlayStartListener =
			new View.OnClickListener()
	{
		public void onClick(View view)
		{
			TextView viewToFind = (TextView) mRoot.
					findViewById(ID_EDIT_NICKNAME);

			if (viewToFind instanceof EditText)
			{
				String newNickname = viewToFind.getText().toString();
				int length;

				// Length measured in GBK bytes, so CJK characters count double
				try {
					// Each GBK byte becomes one ISO8859_1 char, so length equals the byte count.
					// For example, "ab" plus one CJK character gives 2 + 2 = 4.
					length = new String(newNickname.getBytes("GBK"), "ISO8859_1").length();
				} catch ( UnsupportedEncodingException e) {
					length = newNickname.length();
				}

				// Accepted lengths are 1 to 45 bytes. An empty name (0) is rejected, and so is a
				// name of 23 CJK characters (46 bytes). -1 cannot come from a String length.
				if (!(-1 == length || length <= 45 && length >= 1))
				{
					mInternal.makeToast("用户名长度应在1到45字符之间，修改被忽略");
				}
				else
				{
					// Only the nickname key is sent to the profile update.
					HashMap<String, String> nicknamePair =
							new HashMap<String, String>();
					nicknamePair.put("nickname", newNickname);

					Account.updateProfile(nicknamePair,
							new Account.UpdateAccountCallback()
					{
						// The server's copies of the player and options replace the ones held in
						// mInternal, listeners are told, and the screen closes.
						public void onSuccess(PlayerOptions playerOptions)
						{
							mInternal.copyPlayer(playerOptions.player);
							mInternal.copyOptions(playerOptions.options);
							mInternal.notifyPlayerChanged(playerOptions.player);
							finish();
						}

						// The descriptor exists only on the first-login screen, which is the only
						// screen that reaches this branch, so its text turns into the red failure
						// reason.
						public void onFail(String reason)
						{
							if (null != mRoot)
							{
								TextView descriptor = (TextView)
										mRoot.findViewById(ID_EDIT_NICKNAME_DESC);
								descriptor.setTextColor(Color.RED);
								descriptor.setText(reason);
							}
						}
					});
				}
			}
			else
			{
				// On the returning-user screen the start button only closes the activity.
				finish();
			}
		}
	};

	/**
	 * Both onSyncSucceeded and onSyncCompleted go to startGame. A failure only logs, so the
	 * spinner screen stays.
	 */
	private DevSettingsSynchronizer.SyncDelegate mSyncDelegate =
			new DevSettingsSynchronizer.SyncDelegate() {

		@Override
		public void onSyncSucceeded() {
			startGame();
		}

		@Override
		public void onSyncFailed(String errorMessage, int code) {
			Log.e(TAG, "Sync settings failed, code: " + code);
		}

		@Override
		public void onSyncCompleted() {
			startGame();
		}

		// A pending submit intent takes precedence: the activity finishes and launches it. Without
		// one, portrait shows a success screen, and landscape builds nothing further.
		private void startGame() {
			if (null != mDGCDelegate) {
				mDGCDelegate.onUserLoggedIn();
			}

			if (null != mInternal.getSubmitIntent()) {
				finish();
				startActivity(mInternal.getSubmitIntent());
			} else if (!mIsLand) {
				if (mLoginBefore) {
					setupLoginSuccess();
				} else {
					setupLoginSuccessFirst();
				}
			}
		}
	};

    interface CheckCallback
    {
        public void onUpdateRequired();

        public void onUpdateNotRequired();

        public void onLatest();

        public void onCheckFail();
    }

    /**
     * Always sets the id, because the listeners read these fields back by id.
     */
    private EditText generateEditText(Activity activity, int id)
    {
       EditText textView = new EditText(activity);
       textView.setId(id);
       return textView;
    }

    /**
     * An id of 0 or below leaves the view's default id, so such a view cannot serve as a layout
     * anchor.
     */
    private TextView generateTextView(Activity activity, int id, String text)
    {
        TextView textView = new TextView(activity);
        if (id > 0)
        {
            textView.setId(id);
        }
        textView.setText(text);
        return textView;
    }

    /**
     * Full width and wrapped height; used for the wrapper layouts and the portrait spinner.
     */
    private RelativeLayout.LayoutParams generateFillParams()
    {
        return new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private RelativeLayout.LayoutParams generateWrapParams() {
		return new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Both spinner builders cast this drawable to AnimationDrawable, so the resource must load as
	 * one.
	 */
	private ImageView prepareLoadingImage()
	{
		ImageView imageView = new ImageView(this);
		imageView.setImageDrawable(loadDrawable(R.drawable.dgc_login_loading));
		return imageView;
	}

	/**
	 * Every drawable in this screen is loaded through mInternal rather than the activity's own
	 * resources.
	 */
	private Drawable loadDrawable(int resourceId) {
		return mInternal.getDrawable(resourceId);
	}
	private void resetBackground(boolean isLand) {
		float density = Configuration.getDensity(this);
		if(!isLand)
		{
			mRoot.setBackgroundDrawable(loadDrawable(R.drawable.dgc_bg_login_vertical));
			ImageView copyrightView = new ImageView(this);
			copyrightView.setImageDrawable(loadDrawable(R.drawable.dgc_copyright));
			android.widget.RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					(int) (248 * density),
					(int) (18 * density));
			layoutParams.bottomMargin = (int)(20*density);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			mRoot.addView(copyrightView, layoutParams);
		}
	}
    /**
     * Reads the orientation from the current resources rather than from the configuration object
     * passed in.
     */
    private boolean determineIsLand()
    {
        return this.getResources().getConfiguration().orientation ==
                android.content.res.Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Rebuilds the screen named by mState for the new orientation. In landscape only the loading
     * state is rebuilt; all other screens keep their views.
     */
    public void onConfigurationChanged(android.content.res.Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        mIsLand = this.determineIsLand();

        switch (mState)
        {
            case STATE_LOGIN_LOADING:
                if(mIsLand)
                {
                    this.setupLoadingLand();
                }
                else
                {
                    this.setupLoading();
                }
                break;
            case STATE_LOGIN_USERNAME_LOGIN:
                if(!mIsLand){
                	this.setupUsernameLogin();
                }
                break;
            case STATE_LOGIN_SUCCESS:
            	if(!mIsLand){
            		this.setupLoginSuccess();
            	}
                break;
            case STATE_LOGIN_SUCCESS_FIRST:
            	if(!mIsLand)
            	{
            		this.setupLoginSuccessFirst();
            	}
                break;
            case STATE_LOGIN_SINA:
            	if(!mIsLand)
            	{
            		setupSinaLogin();
            	}
                break;

            default:
                break;
        }
    }

    /**
     * The root is created and set as content before the token request, because the request's
     * callbacks call builders that add views to mRoot.
     */
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mInternal = DGCInternal.getInstance();
        mDGCDelegate = mInternal.getDelegate();

        mIsLand = this.determineIsLand();

        mRoot = new RelativeLayout(this);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
        		ViewGroup.LayoutParams.FILL_PARENT);
        mRoot.setLayoutParams(params);
        setContentView(mRoot);

        // Ask for an unauthorized request token
        mOAuthRequest.retrieveRequestToken();

        if(mIsLand)
        {
            this.setupLoadingLand();
        }
        else
        {
            this.setupLoading();
        }
    }

    /**
     * Worked example: with 800 px screen height and density 1.5, topMargin = 400 + 60 = 460 px.
     */
    private void setupLoading()
    {
        this.clearContent();

        ImageView spinnerView = prepareLoadingImage();
        spinnerView.setId(0x36);
        RelativeLayout.LayoutParams layoutParams =
                this.generateFillParams();

        float density = Configuration.getDensity(this);

        // Places the spinner 40dp below the middle of the screen
        layoutParams.topMargin = (this.getResources().getDisplayMetrics().heightPixels/2)+
        		(int)(40*density);


        // The start is posted so it runs after the view is added and attached. The null check
        // covers a drawable that did not load.
        final AnimationDrawable animation = (AnimationDrawable) spinnerView.getDrawable();
        spinnerView.post( new Runnable()
        {
			@Override
			public void run() {
				if(null != animation){
					animation.start();
				}
			}
		});

        mRoot.addView(spinnerView, layoutParams);

        mState = STATE_LOGIN_LOADING;
    }
    /**
     * Landscape spinner: vertically centred and right-aligned, 115 dp in from the right edge,
     * which is 230 px at density 2.
     */
    private void setupLoadingLand()
    {
        this.clearContent();
        float density = Configuration.getDensity(this);

        ImageView spinnerView = prepareLoadingImage();
        spinnerView.setId(0x36);
        RelativeLayout.LayoutParams layoutParams =
                this.generateWrapParams();
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        layoutParams.rightMargin = (int)(115 * density);

        final AnimationDrawable animation = (AnimationDrawable) spinnerView.getDrawable();

        spinnerView.post( new Runnable()
        {
			@Override
			public void run() {
				if(null != animation)
				{
					animation.start();
				}
			}
		});

        mRoot.addView(spinnerView, layoutParams);

        mState = STATE_LOGIN_LOADING;
    }

    /**
     * Verifies the account with the current access token and, on success, fills mInternal, starts
     * a session, syncs settings and optionally stores the tokens.
     */
    private void retrieveAccountInfo(final boolean saveToDatabase)
    {
        Account.verifyAccount(new Account.AccountCallback() {

			@Override
			public void onSuccess(Account account) {
				mInternal.releaseLoading();

				mInternal.setCurrentPlayer(account.player);
				mInternal.setCurrentGame(account.game);
				mInternal.setCurrentOptions(account.options);
				mInternal.setCurrentSecurity(account.security);
				mInternal.setCurPlayerSinaInfo(account.sina);
				mInternal.setCurrentChannel(account.channel);

				mInternal.notifyAuthorized(true);

				Account.startSession(new Account.SessionCallBack() {

					@Override
					public void onSuccess(Session sess) {
						DGCInternal.getInstance().setSession(sess);
					}

					@Override
					public void onFail(String reason) {

					}
				});

				// The delegate is registered before the four sync calls so their results reach
				// mSyncDelegate and lead to startGame.
				mSynchronizer.prepareDelegate(mSyncDelegate);
				mSynchronizer.syncAchievements();
				mSynchronizer.syncChallengeModes();
				mSynchronizer.syncLeaderboards();
				mSynchronizer.syncPaymentMethods();

				// Stores the encrypted package name, player id, token and secret as one row;
				// insert returns -1 on failure, which is logged.
				if (saveToDatabase) {
					final ContentValues values = new ContentValues();
					values.put("game_pkg", mCryptUtils.encrypt(
							getPackageName()));
					values.put("player_id", mCryptUtils.encrypt(
							mInternal.getCurrentPlayer().id));
					values.put("access_token", mCryptUtils.encrypt(
							mInternal.getAccessToken()));
					values.put("token_secret", mCryptUtils.encrypt(
							mInternal.getAccessTokenSecret()));

					SQLiteDatabase db;
					try {
						db = SQLiteHelper.getDb(LoginActivity.this);
						final long rowId = db.insert("tokens", null, values);

						if (-1 == rowId) {
							Log.e(TAG_REMOTE, "Insert into tokens fail.");
						} else {
							Log.i(TAG_REMOTE, "Insert success, row id: " + rowId);
						}
					} catch (SQLiteException e) {
					}
				}
			}

			// Always finishes and shows an error toast. Only when saveToDatabase is false and the
			// server is reachable are the stored token and secret cleared and listeners told that
			// the token is not ready.
			@Override
			public void onFail(String reason) {
				mInternal.releaseLoading();
				finish();

				if (!saveToDatabase) {
					DGCInternal internal = mInternal;
					if (internal.isServerReachable()) {
						internal.clearAccessToken();

						internal.setAccessToken(null);
						internal.setAccessTokenSecret(null);

						internal.notifyAccessTokenReady(false);
					}
				}

				mInternal.makeErrorToast("无法获取当前用户信息", ERROR_INIT_PLAYER_AND_GAME);
			}

		});
    }

    /**
     * Returning-user screen: a welcome line over a read-only nickname and an avatar fetched from
     * the player's avatarUrl. The start button (0x63) anchors the info block above it.
     */
    private void setupLoginSuccess()
    {
        this.clearContent();

        Player currentPlayer = this.mInternal.getCurrentPlayer();
        float density = Configuration.getDensity(this);
        String nickname = currentPlayer.nickname;

        RelativeLayout startButtonWrapper = new RelativeLayout(this);
        RelativeLayout.LayoutParams wrapperParams = generateFillParams();
        wrapperParams.bottomMargin = (int)(80 * density);
        wrapperParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        mRoot.addView(startButtonWrapper, wrapperParams);

        TextView startButton = generateTextView(this, 0x63, "开始游戏");
        startButton.setGravity(Gravity.CENTER);
        startButton.setTextColor(0xFF393939);
        startButton.setTextSize(16.0f);
        startButton.setBackgroundDrawable(loadDrawable(R.drawable.dgc_btn_addfriend));
        startButton.setOnClickListener(mQuickPlayStartListener);

        RelativeLayout.LayoutParams startButtonPram = new RelativeLayout.LayoutParams((int)(381 * density),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        startButtonPram.addRule(RelativeLayout.CENTER_HORIZONTAL);
        startButtonPram.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        startButtonWrapper.addView(startButton, startButtonPram);

        LinearLayout userInfoWrapper = new LinearLayout(this);
        userInfoWrapper.setBackgroundDrawable(mInternal.getDrawable(R.drawable.dgc_bg_userinfo));

        RelativeLayout.LayoutParams userInfoWrapperParams = new RelativeLayout.LayoutParams((int)(369 * density),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        userInfoWrapperParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        userInfoWrapperParams.bottomMargin = (int)(20 * density);
        userInfoWrapperParams.addRule(RelativeLayout.ABOVE, 0x63);

        startButtonWrapper.addView(userInfoWrapper, userInfoWrapperParams);

        ImageView avatarView = new ImageView(this);
        avatarView.setImageDrawable(mInternal.getDrawable(R.drawable.dgc_icon_head_defualt_small));
        avatarView.setBackgroundDrawable(
                mInternal.getDrawable(R.drawable.dgc_icon_head_nomask_below_3_1_4_6));
        avatarView.setPadding(Math.round(3 * density), 1, Math.round(4 * density), Math.round(6 * density));

        LinearLayout.LayoutParams avatarViewPram = new LinearLayout.LayoutParams(
                (int) (65 * density),
                (int) (65 * density));
        avatarViewPram.leftMargin = (int)(20 * density);
        avatarViewPram.gravity = Gravity.CENTER_VERTICAL;

        userInfoWrapper.addView(avatarView, avatarViewPram);
        BitmapRequest.fillImageView(currentPlayer.avatarUrl, avatarView);

        RelativeLayout textWrapper = new RelativeLayout(this);

        LinearLayout.LayoutParams wrapPram = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = (int)(20 * density);
        int marginVertical = (int)(10 * density);
        wrapPram.setMargins(margin, marginVertical, margin, marginVertical);
        wrapPram.gravity = Gravity.CENTER_VERTICAL;

        userInfoWrapper.addView(textWrapper, wrapPram);

        TextView welcomeTextView = generateTextView(this, 0xd3, "欢迎回到乐逗空间！");
        welcomeTextView.setTextColor(0xFF616261);
        welcomeTextView.setTextSize(14.0f);

        RelativeLayout.LayoutParams welcomeTextPram = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textWrapper.addView(welcomeTextView, welcomeTextPram);

        TextView nicknameTextView = new TextView(this);
        nicknameTextView.setId(ID_EDIT_NICKNAME);
        nicknameTextView.setSingleLine();
        nicknameTextView.setText(nickname);
        nicknameTextView.setTextColor(0xFF27526B);
        nicknameTextView.setTextSize(14.0f);

        RelativeLayout.LayoutParams nicknameTextPram = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nicknameTextPram.addRule(RelativeLayout.BELOW, 0xd3);

        textWrapper.addView(nicknameTextView, nicknameTextPram);

        mState = STATE_LOGIN_SUCCESS;
    }

    /**
     * First-login screen: same frame as setupLoginSuccess, but the nickname is an editable field
     * filled with the current name, and a descriptor (ID_EDIT_NICKNAME_DESC) receives update
     * errors.
     */
    private void setupLoginSuccessFirst()
    {
        this.clearContent();

        Player currentPlayer = this.mInternal.getCurrentPlayer();
        float density = Configuration.getDensity(this);
        String nickname = currentPlayer.nickname;

        RelativeLayout startButtonWrapper = new RelativeLayout(this);
        RelativeLayout.LayoutParams wrapperParams = generateFillParams();
        wrapperParams.bottomMargin = (int)(80 * density);
        wrapperParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        mRoot.addView(startButtonWrapper, wrapperParams);

        TextView startButton = generateTextView(this, 0x63, "开始游戏");
        startButton.setGravity(Gravity.CENTER);
        startButton.setTextColor(0xFF393939);
        startButton.setTextSize(16.0f);
        startButton.setBackgroundDrawable(loadDrawable(R.drawable.dgc_btn_addfriend));
        startButton.setOnClickListener(mQuickPlayStartListener);

        RelativeLayout.LayoutParams startButtonPram = new RelativeLayout.LayoutParams((int)(381 * density),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        startButtonPram.addRule(RelativeLayout.CENTER_HORIZONTAL);
        startButtonPram.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        startButtonWrapper.addView(startButton, startButtonPram);

        LinearLayout userInfoWrapper = new LinearLayout(this);
        RelativeLayout.LayoutParams userInfoWrapperParams = new RelativeLayout.LayoutParams((int)(369 * density),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        userInfoWrapperParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        userInfoWrapperParams.bottomMargin = (int)(20 * density);
        userInfoWrapperParams.addRule(RelativeLayout.ABOVE, 0x63);

        startButtonWrapper.addView(userInfoWrapper, userInfoWrapperParams);

        RelativeLayout textWrapper = new RelativeLayout(this);
        LinearLayout.LayoutParams wrapPram = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        wrapPram.gravity = Gravity.CENTER_VERTICAL;
        userInfoWrapper.addView(textWrapper, wrapPram);

        TextView welcomeTextView = generateTextView(this, 0xd3, "用户名");
        welcomeTextView.setTextColor(0xFF54A4D6);
        welcomeTextView.setTextSize(17.0f);

        RelativeLayout.LayoutParams welcomeTextPram = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textWrapper.addView(welcomeTextView, welcomeTextPram);

        TextView descriptor = generateTextView(this, ID_EDIT_NICKNAME_DESC, "设置您自己的用户名");
        descriptor.setSingleLine(true);
        descriptor.setTextColor(0xFF679DBB);
        descriptor.setTextSize(13.0f);

        RelativeLayout.LayoutParams nicknameDescPram = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nicknameDescPram.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        textWrapper.addView(descriptor, nicknameDescPram);

        EditText nicknameText = new EditText(this);
        nicknameText.setId(ID_EDIT_NICKNAME);
        nicknameText.setSingleLine();
        nicknameText.setText(nickname);
        nicknameText.setBackgroundDrawable(loadDrawable(R.drawable.dgc_bg_userinfo2));

        RelativeLayout.LayoutParams nicknameTextPram = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nicknameTextPram.addRule(RelativeLayout.BELOW, 0xd3);

        textWrapper.addView(nicknameText, nicknameTextPram);

        mState = STATE_LOGIN_SUCCESS_FIRST;
    }

    private void clearContent()
    {
        final RelativeLayout viewGroup = this.mRoot;
        if (0 != viewGroup.getChildCount())
        {
            viewGroup.removeAllViews();
        }
        this.resetBackground(mIsLand);
    }

    /**
     * Builds the portrait username/password form. Its wrapper sits 50 dp above the bottom, and
     * each row anchors on the view below it.
     */
    private void setupUsernameLogin()
    {
        this.clearContent();

        float density = Configuration.getDensity(this);

        RelativeLayout loginWrapper = new RelativeLayout(this);
        RelativeLayout.LayoutParams wrapperParams = generateFillParams();
        wrapperParams.bottomMargin = (int)(50 * density);
        wrapperParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        mRoot.addView(loginWrapper, wrapperParams);

        TextView sinaLoginBtn = generateTextView(this, 0x64, "新浪微博账号登录");
        sinaLoginBtn.setGravity(Gravity.CENTER);
        sinaLoginBtn.setTextColor(0xFF393939);
        sinaLoginBtn.setTextSize(16.0f);
        sinaLoginBtn.setBackgroundDrawable(
                loadDrawable(R.drawable.dgc_btn_long_blue));
        sinaLoginBtn.setOnClickListener(mSinaWeiboListener);

        RelativeLayout.LayoutParams sinaLoginPram = new RelativeLayout.LayoutParams(
                (int) (369 * density), ViewGroup.LayoutParams.WRAP_CONTENT);
        sinaLoginPram.addRule(RelativeLayout.CENTER_HORIZONTAL);
        sinaLoginPram.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        loginWrapper.addView(sinaLoginBtn, sinaLoginPram);

        TextView loginBtn = generateTextView(this, 0x62, "登录");
        loginBtn.setGravity(Gravity.CENTER);
        loginBtn.setTextColor(0xFF393939);
        loginBtn.setTextSize(16.0f);
        loginBtn.setBackgroundDrawable(loadDrawable(R.drawable.dgc_btn_addfriend));
        loginBtn.setOnClickListener(mUsernameLoginListener);

        RelativeLayout.LayoutParams loginBtnPram = new RelativeLayout.LayoutParams((int)(369 * density),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        loginBtnPram.addRule(RelativeLayout.CENTER_HORIZONTAL);
        loginBtnPram.addRule(RelativeLayout.ABOVE, 0x64);
        loginBtnPram.bottomMargin = (int)(10 * density);

        loginWrapper.addView(loginBtn, loginBtnPram);

        // mUsernameLoginListener reads ID_LOGIN_PASSWORD back. The ABOVE chain
        // goes bottom to top: Sina button 0x64, login 0x62, password 0x22, username 0x21.
        EditText passwordText = generateEditText(this, ID_LOGIN_PASSWORD);
        passwordText.setSingleLine();
        passwordText.setHint("密码");
        passwordText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordText.setCompoundDrawablePadding((int)(10 * density));

        RelativeLayout.LayoutParams passwordTextPram = new RelativeLayout.LayoutParams((int)(369 * density),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        passwordTextPram.addRule(RelativeLayout.CENTER_HORIZONTAL);
        passwordTextPram.addRule(RelativeLayout.ABOVE, 0x62);
        passwordTextPram.bottomMargin = (int)(10 * density);


        loginWrapper.addView(passwordText, passwordTextPram);

        // mUsernameLoginListener reads ID_LOGIN_USERNAME back.
        EditText usernameText = this.generateEditText(this, ID_LOGIN_USERNAME);
        usernameText.setHint("用户名/手机号码");
        usernameText.setSingleLine();
        usernameText.setCompoundDrawablePadding((int)(10 * density));

        RelativeLayout.LayoutParams usernameTextPram = new RelativeLayout.LayoutParams((int)(369 * density),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        usernameTextPram.addRule(RelativeLayout.CENTER_HORIZONTAL);
        usernameTextPram.bottomMargin = (int)(10 * density);
        usernameTextPram.addRule(RelativeLayout.ABOVE, ID_LOGIN_PASSWORD);


        loginWrapper.addView(usernameText, usernameTextPram);

        this.mState = STATE_LOGIN_USERNAME_LOGIN;
    }

    /**
     * Builds the Sina form with the same bottom-up chain: register 0x74, login 0x72, password,
     * username, then the hint above the username. It reassigns sinaSureBtn, mPassword and
     * mUserName each time, so the xAuth listener always reads the newest views.
     */
    private void setupSinaLogin()
    {
        this.clearContent();

        float density = Configuration.getDensity(this);

        RelativeLayout sinaWrapper = new RelativeLayout(this);
        RelativeLayout.LayoutParams wrapperParams = generateFillParams();
        wrapperParams.bottomMargin = (int)(50 * density);
        wrapperParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        mRoot.addView(sinaWrapper, wrapperParams);

        TextView sinaRegisterBtn = generateTextView(this, 0x74, "新浪微博账号註冊");
        sinaRegisterBtn.setGravity(Gravity.CENTER);
        sinaRegisterBtn.setTextColor(0xFF393939);
        sinaRegisterBtn.setTextSize(16.0f);
        sinaRegisterBtn.setBackgroundDrawable(
                loadDrawable(R.drawable.dgc_btn_long_blue));
        sinaRegisterBtn.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View arg0) {
				DGCInternal.getInstance().showSinaRegister();
			}
		});

        RelativeLayout.LayoutParams sinaLoginPram = new RelativeLayout.LayoutParams(
                (int) (369 * density),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        sinaLoginPram.addRule(RelativeLayout.CENTER_HORIZONTAL);
        sinaLoginPram.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        sinaWrapper.addView(sinaRegisterBtn,sinaLoginPram);

        sinaSureBtn = generateTextView(this, 0x72, "登录");
        sinaSureBtn.setGravity(Gravity.CENTER); 
        sinaSureBtn.setTextColor(0xFF393939);
        sinaSureBtn.setTextSize(16.0f);
        sinaSureBtn.setBackgroundDrawable(loadDrawable(R.drawable.dgc_btn_addfriend));
        sinaSureBtn.setOnClickListener(mSinaXAuthClickListener);

        RelativeLayout.LayoutParams loginBtnPram = new RelativeLayout.LayoutParams((int)(369 * density),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        loginBtnPram.addRule(RelativeLayout.CENTER_HORIZONTAL);
        loginBtnPram.addRule(RelativeLayout.ABOVE, 0x74);
        loginBtnPram.bottomMargin = (int)(10 * density);

        sinaWrapper.addView(sinaSureBtn, loginBtnPram);

        mPassword = generateEditText(this, ID_LOGIN_PASSWORD_SINA);
        mPassword.setSingleLine();
        mPassword.setHint("密码");
        mPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mPassword.setCompoundDrawablePadding((int)(10 * density));

        RelativeLayout.LayoutParams passwordTextPram = new RelativeLayout.LayoutParams((int)(369 * density),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        passwordTextPram.addRule(RelativeLayout.CENTER_HORIZONTAL);
        passwordTextPram.addRule(RelativeLayout.ABOVE, 0x72);
        passwordTextPram.bottomMargin = (int)(10 * density);


        sinaWrapper.addView(mPassword, passwordTextPram);

        mUserName = generateEditText(this, ID_LOGIN_USERNAME_SINA);
        mUserName.setHint("输入新浪账号");
        mUserName.setSingleLine();
        mUserName.setCompoundDrawablePadding((int)(10 * density));

        RelativeLayout.LayoutParams usernameTextPram = new RelativeLayout.LayoutParams((int)(369 * density),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        usernameTextPram.bottomMargin = (int)(10 * density);
        usernameTextPram.addRule(RelativeLayout.CENTER_HORIZONTAL);
        
        // The username field sits above the password field.
        usernameTextPram.addRule(RelativeLayout.ABOVE, ID_LOGIN_PASSWORD_SINA);


        sinaWrapper.addView(mUserName, usernameTextPram);
        TextView sinaHintView = new TextView(this);
        sinaHintView.setText("新浪微博账号登录");
        sinaHintView.setTextColor(Color.GRAY);
        sinaHintView.setTextSize(15);
        sinaHintView.setCompoundDrawablesWithIntrinsicBounds(
        		mInternal.getDrawable(R.drawable.dgc_ico_sina_s),null, null, null);
        RelativeLayout.LayoutParams relLayoutParams = new RelativeLayout.LayoutParams(
        		ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        relLayoutParams.leftMargin = (int)(60 * density);
        relLayoutParams.addRule(RelativeLayout.ABOVE ,ID_LOGIN_USERNAME_SINA);
        sinaWrapper.addView(sinaHintView,relLayoutParams);
        this.mState = STATE_LOGIN_SINA;
    }

    /**
     * Null until setupSinaLogin runs. blockBtn and unblockBtn dereference it, so they must only be
     * called after that form exists.
     */
    private TextView sinaSureBtn;
    /**
     * Disables the Sina login button while the xAuth request is in flight, so repeated taps don't
     * send it again. The failure callbacks re-enable it.
     */
    private void blockBtn(){
    	sinaSureBtn.setClickable(false);
    }
    private void unblockBtn(){
    	sinaSureBtn.setClickable(true);

    }
    private EditText mUserName;
    private EditText mPassword;
    /**
     * Sends the Sina credentials through xAuth. On success it fetches the Sina user and then asks
     * mOAuthRequest to authorize mUnauthorizedToken with that profile and the Sina tokens.
     */
    View.OnClickListener mSinaXAuthClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String userName = mUserName.getText().toString();
			// Trimming is only for the empty check; the untrimmed user name and password are sent.
			// Whitespace-only input is rejected here.
			if("".equals(userName.trim())){
				mInternal.makeToast("用户名不能为空");
				return ;
			}
			String userPassword = mPassword.getText().toString();
			if("".equals(userPassword.trim())){
				mInternal.makeToast("密码不能为空");
				return ;
			}
			blockBtn();
			mInternal.setLoading(null);
			// "sina" is selected first, because both the request fetched next and the proxy
			// fetched in the callback are cast to Sina types.
			OAuthConstant sinaWeiboConstant = OAuthConstant.getInstance();
			sinaWeiboConstant.setCurWeibo("sina");
			SinaWeiboOauthRequest sinaWeiboOauthRequest = (SinaWeiboOauthRequest)sinaWeiboConstant.getOauthRequest();
			sinaWeiboOauthRequest.retrieveAccessTokenByXAuth(
					userName, 
					userPassword, 
					new BaseOauthRequest.AccessTokenCallback() {
						
						@Override
						public void onRetrieveAccessTokenSuccess(final String accessToken,final String secret) {
							// The Sina token and secret are stored in OAuthConstant before
							// currentUser is called, and the final closures pass them on as well.
							OAuthConstant sinaWeiboOAuthConstant = OAuthConstant.getInstance();
							sinaWeiboOAuthConstant.setAccessToken(accessToken);
							sinaWeiboOAuthConstant.setAccessTokenSecret(secret);
							SinaWeiboProx sina = (SinaWeiboProx) sinaWeiboOAuthConstant.getCurWeibo();
							
							sina.currentUser(new SocialProx.GetUserCallback() {

								// Releases the loading state and re-enables the button. When the
								// server is reachable, portrait rebuilds the Sina form; otherwise
								// the activity ends.
								@Override
								public void onFail(String reason) {
									mInternal.releaseLoading();
									unblockBtn();
									Log.e("LoginActivity", "get use info faild");
									if(mInternal.isServerReachable()){
										if(!mIsLand)
										{
											setupSinaLogin();
										}
									}else{
										finish();
									}
								}

								@Override
								public void onSuccess(User user) {
									mOAuthRequest.userLoginForAuthorizedRequestTokenWithSina(
											mUnauthorizedToken,
											user.user_id, 
											user.user_image_url,
									  		user.user_screen_name, 
									  		user.gender, 
									  		3, 
									  		accessToken, 
									  		secret);
								}
							});
						}
						
						// Shows the failure text it receives, then recovers in the same way as a
						// failed user lookup.
						@Override
						public void onRetrieveAccessTokenFail(String info) {
							LogUtil.e(TAG, "onRetrieveAccessTokenFail");
							mInternal.releaseLoading();
							unblockBtn();
							mInternal.makeToast(info);
							if(mInternal.isServerReachable()){
								if(!mIsLand)
								{
									setupSinaLogin();
								}
							}else{
								finish();
							}
						}
					});
		
			
		}
	};

    /**
     * Registers this activity as DGC's current activity on every resume.
     */
    protected void onResume()
    {
        super.onResume();

        DGC.setCurrentActivity(this);
    }

    /**
     * Other keys, and Back on any other screen, get the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
    	boolean result;

        // Back returns from the Sina form to the username form and
        // is consumed, even in landscape.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (this.mState == STATE_LOGIN_SINA))
        {
        	if(!mIsLand)
        	{
        		this.setupUsernameLogin();
        	}
            result = true;
        }
        else
        {

            result = super.onKeyDown(keyCode, keyEvent);
        }
        return result;
    }
}
