/*
 * Keeps one process-wide SDK state object that the game and the SDK's screens reach through
 * getInstance. initialize must run first, because most methods read mContext. It starts an update
 * check and looks up this game's encrypted token row in SQLite. A stored token leads to
 * loginWithStoredToken, which fills the current player, game, options, security, Sina info and
 * channel, then starts a session and a round of four settings syncs. The end of that round tells
 * the delegate the user is in and opens any dashboard intent kept while logged out. Score,
 * achievement and challenge calls send JSON requests and report back through the delegate or the
 * registered listeners.
 */
package com.talvetro.gc;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import com.talvetro.gamecenter.DGCDelegate;
import com.talvetro.gamecenter.DGCSettings;
import com.talvetro.gamecenter.Score;
import com.talvetro.gamecenter.resource.Account;
import com.talvetro.gamecenter.resource.Challenge;
import com.talvetro.gamecenter.resource.Channel;
import com.talvetro.gamecenter.resource.Game;
import com.talvetro.gamecenter.resource.HighScore;
import com.talvetro.gamecenter.resource.Options;
import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gamecenter.resource.PlayerAchievement;
import com.talvetro.gamecenter.resource.Security;
import com.talvetro.gamecenter.resource.Session;
import com.talvetro.gamecenter.resource.Sina;
import com.talvetro.gamecenter.resource.SocialConnection;
import com.talvetro.gamecenter.resource.UpdateInfo;
import com.talvetro.gamecenter.service.R;
import com.talvetro.gamecenter.ui.LoginActivity;
import com.talvetro.gamecenter.ui.Profile;
import com.talvetro.gamecenter.ui.SinaWeiboLoginDialog;
import com.talvetro.gamecenter.ui.SinaWeiboRegisterDialog;
import com.talvetro.gc.request.BitmapRequest;
import com.talvetro.gc.request.JsonRequest;
import com.talvetro.gc.request.ResultCallback;
import com.talvetro.gc.social.api.RegisterResult;
import com.talvetro.gc.social.api.SinaWeiboProx;
import com.talvetro.gc.social.api.SocialProx;
import com.talvetro.gc.social.net.OAuthConstant;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The SDK's state for the running game: settings, delegate, tokens, the logged-in player and the
 * screens it opens. Everything here runs on the UI thread.
 */
public class DGCInternal {

	public interface PlayerChangedListener {
		public void onPlayerChanged(Player player);
	}

	public interface ChallengeUpdateListener {
		public void onChallengeUpdateSucceed(Challenge challenge);

		public void onChallengeUpdateFail();
	}

	private static final String TAG = "DGC";

	private static final DGCInternal sInstance = new DGCInternal();

	/**
	 * Encrypts both the package name used as the row key and the token columns of the tokens
	 * table, so every read and delete must encrypt the key with this same passphrase to match
	 * stored rows.
	 */
	private final CryptUtils mCryptUtils = new CryptUtils("CHANGEME");

	DGCSettings mSettings;
	private Context mContext;
	private Activity mCurrActivity;
	private DGCDelegate mDelegate;
	private boolean mShowLogin;
	private String mAccessToken;
	private String mAccessTokenSecret;
	/**
	 * Set by notifyAuthorized; isAuthorized also needs a non-null token, so a flag left true after
	 * the token is cleared does not count.
	 */
	private boolean mAuthorized;
	/**
	 * Starts true; loginWithStoredToken discards a refused token only while this is true.
	 */
	private boolean mServerReachable = true;
	private Player mCurrentPlayer;
	private Game mCurrentGame;
	private Options mCurrentOptions;
	private Security mCurrentSecurity;
	private Sina mCurPlayerSinaInfo;
	private Channel mCurrentChannel;
	private Session mSession;
	private UpdateInfo mUpdateInfo;
	/**
	 * Dashboard intent kept by showProfile while not authorized, and started by onLoggedIn after a
	 * silent login; cleared on initialize and logout.
	 */
	private Intent mSubmitIntent;
	private ProgressDialog mLoading;
	/**
	 * Endpoint of the challenge set up by setUpdateMode or setCreateMode; null means none is
	 * pending.
	 */
	private String mChallengePath;
	private HashMap<String, String> mChallengeData;
	/**
	 * Registered by screens; logout clears both lists.
	 */
	private final List<PlayerChangedListener> mPlayerListeners = new ArrayList<PlayerChangedListener>();
	private final List<ChallengeUpdateListener> mChallengeListeners = new ArrayList<ChallengeUpdateListener>();

	public static DGCInternal getInstance() {
		return sInstance;
	}

	public static int getMinPasswordLength() {
		return 6;
	}

	public static int getMaxPasswordLength() {
		return 16;
	}

	/**
	 * Each call makes a Handler on the main looper, so the runnable runs on the UI thread whatever
	 * thread posts it.
	 */
	public static void postDelayed(Runnable runnable, long delayMillis) {
		new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
	}

	/**
	 * Starts the SDK for the game: a stored token of this game logs in silently, otherwise (when
	 * showLogin) LoginActivity opens.
	 */
	public void initialize(Activity activity, DGCSettings settings, DGCDelegate delegate, boolean showLogin) {
		// The application context outlives the activity; it backs database, resource and
		// preference access while mCurrActivity may change.
		mContext = activity.getApplicationContext();
		mCurrActivity = activity;
		mSettings = settings;
		mDelegate = delegate;
		mShowLogin = showLogin;
		// Login state from an earlier initialize is reset before the stored token is checked.
		mAuthorized = false;
		mCurrentPlayer = null;
		mSubmitIntent = null;
		R.drawable.init(mContext);
		checkUpdate();

		SQLiteDatabase db = SQLiteHelper.getDb(mContext);
		// game_pkg holds the encrypted package name, so the query encrypts the key rather than
		// decrypting each row.
		Cursor row = db.query("tokens", new String[] { "access_token", "token_secret" }, "game_pkg = ?",
				new String[] { mCryptUtils.encrypt(getPackageName()) }, null, null, null);
		// moveToFirst is false when there is no row; with several rows only the first is used.
		boolean stored = row.moveToFirst();
		mAccessToken = stored ? mCryptUtils.decrypt(row.getString(0)) : null;
		mAccessTokenSecret = stored ? mCryptUtils.decrypt(row.getString(1)) : null;
		// Cursor and database are closed before any network call starts.
		row.close();
		db.close();
		// Without a stored token and with showLogin false, nothing opens and the player stays
		// logged out until a dashboard call or switchAccount opens LoginActivity.
		if (stored)
			loginWithStoredToken();
		else if (showLogin)
			startActivity(new Intent(mContext, LoginActivity.class));
	}

	private void checkUpdate() {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("game_uri", getPackageName());
		data.put("channel_id", "");
		// The result is only stored for getUpdateInfo; a failure is logged and leaves the earlier
		// value.
		JsonRequest.send("GET", "version/checkupdate", data, UpdateInfo.getResourceClass(),
				new ResultCallback<UpdateInfo>() {
					public void onSuccess(UpdateInfo info) {
						mUpdateInfo = info;
					}

					public void onFail(String reason) {
						LogUtil.e(TAG, "check update: " + reason);
					}
				});
	}

	/**
	 * The same steps as LoginActivity after its token exchange, without screens. A token that the
	 * reachable server refuses is dropped and the login screen opens.
	 */
	private void loginWithStoredToken() {
		// All six current objects are set before notifyAuthorized, so code that checks
		// isAuthorized finds them filled.
		Account.verifyAccount(new Account.AccountCallback() {
			public void onSuccess(Account account) {
				setCurrentPlayer(account.player);
				setCurrentGame(account.game);
				setCurrentOptions(account.options);
				setCurrentSecurity(account.security);
				setCurPlayerSinaInfo(account.sina);
				setCurrentChannel(account.channel);
				notifyAuthorized(true);
				// Session failures are ignored; the login goes on without a session.
				Account.startSession(new Account.SessionCallBack() {
					public void onSuccess(Session session) {
						setSession(session);
					}

					public void onFail(String reason) {
					}
				});
				DevSettingsSynchronizer synchronizer = DevSettingsSynchronizer.getInstance();
				// prepareDelegate resets the pending count and failure bits, so it has to run
				// before the four sync calls below.
				synchronizer.prepareDelegate(new DevSettingsSynchronizer.SyncDelegate() {
					public void onSyncSucceeded() {
						// onLoggedIn runs both when all syncs succeed and, through onSyncCompleted
						// after onSyncFailed, when some fail; only the failure code is logged.
						onLoggedIn();
					}

					public void onSyncFailed(String errorMessage, int code) {
						LogUtil.e(TAG, "Sync settings failed, code: " + code);
					}

					public void onSyncCompleted() {
						onLoggedIn();
					}
				});
				synchronizer.syncAchievements();
				synchronizer.syncChallengeModes();
				synchronizer.syncLeaderboards();
				synchronizer.syncPaymentMethods();
			}

			public void onFail(String reason) {
				// With the server unreachable the failure may not mean a bad token, so the stored
				// row and the tokens are kept for a later try.
				if (mServerReachable) {
					// Deleting the row keyed by this game's package stops the next initialize from
					// trying the refused token again.
					clearAccessToken();
					mAccessToken = null;
					mAccessTokenSecret = null;
					notifyAccessTokenReady(false);
					if (mShowLogin)
						startActivity(new Intent(mContext, LoginActivity.class));
				}
			}
		});
	}

	private void onLoggedIn() {
		mDelegate.onUserLoggedIn();
		// mSubmitIntent is set only by showProfile before login, so this opens the screen the game
		// asked for.
		if (mSubmitIntent != null)
			startActivity(mSubmitIntent);
	}

	private void startActivity(Intent intent) {
		// Starting from an application context needs FLAG_ACTIVITY_NEW_TASK, while the current
		// activity starts screens in its own task without it.
		if (mCurrActivity != null) {
			mCurrActivity.startActivity(intent);
		} else {
			mContext.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}

	public boolean isAuthorized() {
		return mAuthorized && mAccessToken != null;
	}

	/**
	 * Ends the login on the server and here: the stored token, the tokens, the current player and
	 * the listeners are dropped.
	 */
	public void logout() {
		// The server logout is sent only while a token is held; the local reset below happens
		// either way.
		if (mAccessToken != null)
			new OAuthRequest(null).requestLogout(getDeviceId(), null);
		clearAccessToken();
		mAccessToken = null;
		mAccessTokenSecret = null;
		mAuthorized = false;
		mCurrentPlayer = null;
		mCurrentGame = null;
		mCurPlayerSinaInfo = null;
		mSubmitIntent = null;
		// Listeners are dropped so screens of the old player get no further callbacks.
		clearListeners();
		// mDelegate is used without a check, so logout needs initialize to have run.
		mDelegate.onUserLoggedOut();
	}

	public void switchAccount() {
		logout();
		// logout runs first, so LoginActivity opens with no token and no current player.
		startActivity(new Intent(mContext, LoginActivity.class));
	}

	/**
	 * leaderboardID is the id the game registered the leaderboard with. Ignored before login.
	 */
	public void reportScore(int score, String leaderboardID) {
		// Before login the score is dropped, not queued; failures after sending are only logged.
		if (!isAuthorized())
			return;
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("leaderboard_id", leaderboardID);
		data.put("score", String.valueOf(score));
		JsonRequest.send("POST", "high_scores/create", data, HighScore.getPropertyClass(), logFailure("report score"));
	}

	public void updateAchievement(float percentComplete, String achievementID) {
		if (!isAuthorized())
			return;
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("achievement_id", achievementID);
		data.put("percentage", String.valueOf(percentComplete));
		JsonRequest.send("POST", "player_achievements/update", data, PlayerAchievement.getPropertyClass(),
				logFailure("update achievement"));
	}

	/**
	 * Failures are logged under the given label and successes ignored, so the game hears nothing
	 * back from these posts.
	 */
	private static <T> ResultCallback<T> logFailure(final String what) {
		return new ResultCallback<T>() {
			public void onSuccess(T result) {
			}

			public void onFail(String reason) {
				LogUtil.e(TAG, what + ": " + reason);
			}
		};
	}

	public void fetchFriendsLeaderboard(String leaderboardID, int timeScope, int range, int start) {
		fetchLeaderboard(true, leaderboardID, timeScope, range, start);
	}

	public void fetchGlobalLeaderboard(String leaderboardID, int timeScope, int range, int start) {
		fetchLeaderboard(false, leaderboardID, timeScope, range, start);
	}

	/**
	 * timeScope: 0 all time, 1 today, 2 this week. start is the 0-based offset in the ranking,
	 * range the number of rows.
	 */
	private void fetchLeaderboard(final boolean friends, final String leaderboardID, final int timeScope,
			final int range, final int start) {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("leaderboard_id", leaderboardID);
		// Example: start 20, range 10 and timeScope 1 ask for today's ranking rows 21 to 30.
		data.put("scope", String.valueOf(timeScope));
		data.put("start", String.valueOf(start));
		data.put("count", String.valueOf(range));
		data.put("friends", friends ? "1" : "0");
		JsonRequest.send("GET", "high_scores", data, HighScore.getPropertyClass(),
				new ResultCallback<List<HighScore>>() {
					public void onSuccess(List<HighScore> highScores) {
						ArrayList<Score> scores = new ArrayList<Score>();
						// Scores keep the server's order, and an empty list still reaches the
						// delegate.
						for (HighScore highScore : highScores) {
							Score score = new Score();
							score.rank = highScore.rank_at_all;
							score.score = highScore.score;
							score.playerId = highScore.player.id;
							score.nickname = highScore.player.nickname;
							scores.add(score);
						}
						// Each delegate method takes the same four values in its own argument
						// order.
						if (friends)
							mDelegate.onFriendsLeaderboardFetched(leaderboardID, timeScope, start, range, scores);
						else
							mDelegate.onGlobalLeaderboardFetched(leaderboardID, range, start, timeScope, scores);
					}

					// A failure reaches neither delegate method, only the log.
					public void onFail(String reason) {
						LogUtil.e(TAG, "fetch leaderboard: " + reason);
					}
				});
	}

	/**
	 * Submits the score of the challenge set up by setUpdateMode or setCreateMode, then tells the
	 * challenge listeners.
	 */
	public void finishChallenge(int score) {
		if (mChallengePath == null)
			return;
		// The map built at setup is used directly and gains the score entry.
		HashMap<String, String> data = mChallengeData;
		data.put("score", String.valueOf(score));
		String path = mChallengePath;
		// Clearing the path before sending makes a second call without a new setup return early,
		// so each setup submits one score.
		mChallengePath = null;
		JsonRequest.send("POST", path, data, Challenge.getPropertyClass(), new ResultCallback<Challenge>() {
			public void onSuccess(Challenge challenge) {
				// Listeners are iterated over a copy so one can unregister from inside its
				// callback.
				for (ChallengeUpdateListener listener : new ArrayList<ChallengeUpdateListener>(mChallengeListeners))
					listener.onChallengeUpdateSucceed(challenge);
			}

			public void onFail(String reason) {
				for (ChallengeUpdateListener listener : new ArrayList<ChallengeUpdateListener>(mChallengeListeners))
					listener.onChallengeUpdateFail();
			}
		});
	}

	public void setUpdateMode(String challengeId) {
		// Each setup replaces any challenge still pending from an earlier setup.
		mChallengePath = "challenges/finish";
		mChallengeData = new HashMap<String, String>();
		mChallengeData.put("challenge_id", challengeId);
	}

	public void setCreateMode(String challengeModeId, int bet, String type, String targetPlayerId, String context) {
		mChallengePath = "challenges/create";
		mChallengeData = new HashMap<String, String>();
		mChallengeData.put("challenge_mode_id", challengeModeId);
		mChallengeData.put("bet", String.valueOf(bet));
		mChallengeData.put("type", type);
		mChallengeData.put("target_player_id", targetPlayerId);
		mChallengeData.put("context", context);
	}

	public void setCurrActivity(Activity activity) {
		mCurrActivity = activity;
	}

	public void showDashboard() {
		showProfile(Profile.CMD_HOME, null);
	}

	public void showAchievements() {
		showProfile(Profile.CMD_ACHIEVEMENT_LIST, null);
	}

	public void showChallenges() {
		showProfile(Profile.CMD_CHALLENGE_LIST, null);
	}

	public void showLeaderboards() {
		showProfile(Profile.CMD_LEADERBOARD_LIST, null);
	}

	/**
	 * False when the id is not among the game's synced leaderboards.
	 */
	public boolean showLeaderboard(String leaderboardID) {
		// getLeaderboard also returns null before the leaderboards have been synced, so this
		// returns false until then.
		if (DevSettingsSynchronizer.getInstance().getLeaderboard(leaderboardID) == null)
			return false;
		showProfile(Profile.CMD_LEADERBOARD, leaderboardID);
		return true;
	}

	/**
	 * Opens the dashboard; before login the intent is kept and LoginActivity opens, which starts
	 * it once the player is in.
	 */
	private void showProfile(int command, String leaderboardID) {
		Intent intent = new Intent(mContext, Profile.class).putExtra(Profile.EXTRAS_CMD, command);
		// Only the single-leaderboard command carries leaderboard_id.
		if (leaderboardID != null)
			intent.putExtra("leaderboard_id", leaderboardID);
		if (isAuthorized()) {
			startActivity(intent);
		} else {
			// Only the latest request is kept; an earlier kept intent is replaced.
			mSubmitIntent = intent;
			startActivity(new Intent(mContext, LoginActivity.class));
		}
	}

	public Intent getSubmitIntent() {
		return mSubmitIntent;
	}

	public DGCDelegate getDelegate() {
		return mDelegate;
	}

	/**
	 * Posts msg with the player's bound Sina account, binding one first when there is none.
	 */
	public void postSinaWeiboMsg(final String msg) {
		Sina sina = mCurPlayerSinaInfo;
		// A Sina record without sinaToken counts as unbound.
		if (sina == null || sina.sinaToken == null) {
			// Not bound yet: the Sina login dialog binds the account first, then the message is posted.
			final SinaWeiboLoginDialog dialog = new SinaWeiboLoginDialog(mCurrActivity);
			dialog.setBindCallback(new SocialConnection.SCCallback() {
				public void onSuccess(SocialConnection sc) {
					dialog.dismiss();
					// Calling itself again repeats the bound check with the current Sina info
					// before posting.
					postSinaWeiboMsg(msg);
				}

				public void onFail(String reason) {
					dialog.dismiss();
					makeToast(reason);
				}
			});
			dialog.show();
			return;
		}
		OAuthConstant oauth = OAuthConstant.getInstance();
		// OAuthConstant holds one current weibo, so it is set to the player's Sina token and
		// secret before each post.
		oauth.setCurWeibo("sina", sina.sinaToken, sina.sinaSecret);
		oauth.getCurWeibo().postMessage(msg, new SocialProx.PostMessageCallback() {
			public void onSuccess() {
				// Only success reaches the delegate; failures are logged.
				mDelegate.onSinaStatusUpdated();
			}

			public void onFail(String reason) {
				LogUtil.e(TAG, "post weibo: " + reason);
			}
		});
	}

	/**
	 * Sina registration: captcha and phone number, then the code sent by SMS, nickname, password
	 * and gender. The preference sina_reg_uncompleted (read by HomeView) is set from the start
	 * until the registration succeeds or is given up.
	 */
	public void showSinaRegister() {
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		// commit writes synchronously, so the flag is stored before the dialog opens and stays set
		// if the process ends mid-registration.
		preferences.edit().putBoolean("sina_reg_uncompleted", true).commit();
		final SinaWeiboProx prox = new SinaWeiboProx();
		final SinaWeiboRegisterDialog dialog = new SinaWeiboRegisterDialog(mCurrActivity, prox);
		// Refreshing the captcha stores the new code record in the dialog and loads its picture
		// into the dialog's image view.
		dialog.setOnChangeAuthCodeListener(new View.OnClickListener() {
			public void onClick(View v) {
				prox.getAuthCode(new SinaWeiboProx.GetAuthCodeCallBack() {
					public void onSuccess(SinaWeiboProx.AuthCode authCode) {
						dialog.setCurrentAuthCode(authCode);
						BitmapRequest.fillImageView(authCode.picUrl, dialog.getAuthCodeImageView());
					}

					public void onFail(String reason) {
						makeToast(reason);
					}
				});
			}
		});
		dialog.setOnAuthCodeBtnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The phone number, the stored captcha record and the typed code are checked
				// together; success switches the dialog to the register view.
				prox.verifyAuthCode(dialog.getTel(), dialog.getCurrentAuthCode(), dialog.getAuthCode(),
						new SinaWeiboProx.VerifyAuthCodeCallBack() {
							public void onSuccess() {
								dialog.showRegisterView();
							}

							public void onFail(String reason) {
								makeToast(reason);
							}
						});
			}
		});
		dialog.setOnRegisterBtnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				prox.register(dialog.getPassword(), dialog.getActivationCode(), dialog.getTel(), dialog.getGender(),
						dialog.getUserName(), new SinaWeiboProx.RegisterCallBack() {
							public void onSuccess(RegisterResult result) {
								// Only success or giving up clears the flag; a failed register
								// keeps the dialog open for another try.
								preferences.edit().putBoolean("sina_reg_uncompleted", false).commit();
								dialog.dismiss();
								makeToast("注册成功，请用手机号码登录新浪微博");
							}

							public void onFail(String reason) {
								makeToast(reason);
							}
						});
			}
		});
		dialog.setOnGiveUpListener(new View.OnClickListener() {
			public void onClick(View v) {
				preferences.edit().putBoolean("sina_reg_uncompleted", false).commit();
				dialog.dismiss();
			}
		});
		dialog.firstShow();
	}

	/**
	 * Opens the registration again when one was left uncompleted.
	 */
	public void showSinaRegisterJustOnce() {
		// The default is false, so without an earlier unfinished registration nothing opens.
		if (PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("sina_reg_uncompleted", false))
			showSinaRegister();
	}

	public String getServerUrl() {
		Resources resources = mContext.getResources();
		// The name is looked up in the game's own package, so the game must define the string
		// dgc_server_url; without it getIdentifier gives 0 and getString throws
		// Resources.NotFoundException.
		return resources.getString(resources.getIdentifier("dgc_server_url", "string", mContext.getPackageName()));
	}

	public Context getApplicationContext() {
		return mContext;
	}

	public String getPackageName() {
		return mContext.getPackageName();
	}

	public String getResolutionAsString() {
		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
		return metrics.widthPixels + "x" + metrics.heightPixels;
	}

	public String getDeviceId() {
		String id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		// ANDROID_ID may be null; callers get an empty string instead.
		return id == null ? "" : id;
	}

	public String getChannelIdentifier() {
		// Null until a login has set the channel.
		return mCurrentChannel == null ? null : mCurrentChannel.identifier;
	}

	/**
	 * The highest CPU frequency in kHz, or "" where the system does not tell it.
	 */
	public String getCpuFre() {
		try {
			// Reads the first line of the cpu0 cpufreq file; a missing or unreadable file raises
			// IOException and so yields an empty string.
			BufferedReader reader = new BufferedReader(new FileReader(
					"/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
			String frequency = reader.readLine();
			reader.close();
			return frequency == null ? "" : frequency.trim();
		} catch (IOException e) {
			return "";
		}
	}

	public String getAccountInfo() {
		android.accounts.Account[] accounts = AccountManager.get(mContext).getAccountsByType("com.google");
		// Only the first Google account is reported; having none gives an empty string.
		return accounts.length > 0 ? accounts[0].name : "";
	}

	public String getPhoneNum() {
		try {
			// Without the phone permission the lookup throws SecurityException, which gives an
			// empty string just like a null number.
			String number = ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE))
					.getLine1Number();
			return number == null ? "" : number;
		} catch (SecurityException e) {
			return "";
		}
	}

	public Drawable getDrawable(int id) {
		return mContext.getResources().getDrawable(id);
	}

	/**
	 * Formats like String.format when arguments are given.
	 */
	public void makeToast(String format, Object... args) {
		// Without arguments the text is shown as is, so a literal % in it is not taken as a format
		// code.
		Toast.makeText(mContext, args.length == 0 ? format : String.format(format, args), Toast.LENGTH_SHORT)
				.show();
	}

	public void makeErrorToast(String text, int code) {
		// Example: code 255 shows the text followed by (0xff).
		makeToast("%s (0x%x)", text, code);
	}

	public void setLoading(String msg) {
		// Dismissing the earlier dialog first keeps at most one loading dialog open.
		releaseLoading();
		// The dialog is shown on mCurrActivity, so a current activity is needed; a null msg shows
		// the default waiting text.
		mLoading = ProgressDialog.show(mCurrActivity, null, msg == null ? "请稍候..." : msg);
	}

	public void releaseLoading() {
		if (mLoading != null)
			mLoading.dismiss();
		mLoading = null;
	}

	/**
	 * Whether the last request got an answer from its server.
	 */
	public boolean isServerReachable() {
		return mServerReachable;
	}

	public void setServerReachable(boolean reachable) {
		mServerReachable = reachable;
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	public String getAccessTokenSecret() {
		return mAccessTokenSecret;
	}

	public void setAccessTokenSecret(String secret) {
		mAccessTokenSecret = secret;
	}

	/**
	 * Deletes this game's stored token.
	 */
	public void clearAccessToken() {
		SQLiteDatabase db = SQLiteHelper.getDb(mContext);
		// The key is encrypted the same way as in initialize, so this deletes the rows that lookup
		// reads.
		db.delete("tokens", "game_pkg = ?", new String[] { mCryptUtils.encrypt(getPackageName()) });
		db.close();
	}

	public void notifyAccessTokenReady(boolean ready) {
		// Only false changes state; true leaves authorization to notifyAuthorized.
		if (!ready)
			mAuthorized = false;
	}

	public void notifyAuthorized(boolean authorized) {
		mAuthorized = authorized;
	}

	public void setSession(Session session) {
		mSession = session;
	}

	public Player getCurrentPlayer() {
		return mCurrentPlayer;
	}

	public void setCurrentPlayer(Player player) {
		mCurrentPlayer = player;
	}

	public Game getCurrentGame() {
		return mCurrentGame;
	}

	public void setCurrentGame(Game game) {
		mCurrentGame = game;
	}

	public Options getCurrentOptions() {
		return mCurrentOptions;
	}

	public void setCurrentOptions(Options options) {
		mCurrentOptions = options;
	}

	public Security getCurrentSecurity() {
		return mCurrentSecurity;
	}

	public void setCurrentSecurity(Security security) {
		mCurrentSecurity = security;
	}

	public Sina getCurPlayerSinaInfo() {
		return mCurPlayerSinaInfo;
	}

	public void setCurPlayerSinaInfo(Sina sina) {
		mCurPlayerSinaInfo = sina;
	}

	public void setCurrentChannel(Channel channel) {
		mCurrentChannel = channel;
	}

	public UpdateInfo getUpdateInfo() {
		return mUpdateInfo;
	}

	/** The copy methods update the shared current objects in place. */
	public void copyPlayer(Player player) {
		// Needs a current player to be set; each copy method reads its current object without a
		// null check.
		mCurrentPlayer.shallowCopy(player);
	}

	public void copyOptions(Options options) {
		mCurrentOptions.shallowCopy(options);
	}

	public void copyGame(Game game) {
		mCurrentGame.shallowCopy(game);
	}

	public void copyChannel(Channel channel) {
		mCurrentChannel.shallowCopy(channel);
	}

	public boolean isCurrentGame(Game game) {
		// Games match by id; null on either side gives false.
		return game != null && mCurrentGame != null && mCurrentGame.id.equals(game.id);
	}

	public boolean isCurrentPlayer(Player player) {
		return player != null && mCurrentPlayer != null && mCurrentPlayer.id.equals(player.id);
	}

	public void registerPlayerChangedListener(PlayerChangedListener listener) {
		mPlayerListeners.add(listener);
	}

	public void unregisterPlayerChangedListener(PlayerChangedListener listener) {
		mPlayerListeners.remove(listener);
	}

	public void notifyPlayerChanged(Player player) {
		for (PlayerChangedListener listener : new ArrayList<PlayerChangedListener>(mPlayerListeners))
			listener.onPlayerChanged(player);
	}

	public void registerChallengeUpdateListener(ChallengeUpdateListener listener) {
		mChallengeListeners.add(listener);
	}

	public void unregisterChallengeUpdateListener(ChallengeUpdateListener listener) {
		mChallengeListeners.remove(listener);
	}

	public void clearListeners() {
		// Called from logout; screens must register again after a new login.
		mPlayerListeners.clear();
		mChallengeListeners.clear();
	}
}
