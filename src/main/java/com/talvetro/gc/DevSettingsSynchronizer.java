/*
 * Fetches the game's server-side settings lists by path and keeps each one under its path, also
 * keeping payment methods as an array. Each sync call raises a pending count and each answer
 * lowers it. When the count reaches zero, the delegate hears the outcome of the round once.
 * prepareDelegate must run before the syncs of a round, since it resets the count and the failure
 * bits.
 */
package com.talvetro.gc;

import com.talvetro.gamecenter.resource.Achievement;
import com.talvetro.gamecenter.resource.ChallengeMode;
import com.talvetro.gamecenter.resource.Leaderboard;
import com.talvetro.gamecenter.resource.PaymentMethod;
import com.talvetro.gc.property.PropertyClass;
import com.talvetro.gc.request.JsonRequest;
import com.talvetro.gc.request.ResultCallback;

import java.util.HashMap;
import java.util.List;

/**
 * Caches what the game registered on the server: its achievements, challenge modes, leaderboards
 * and payment methods. The syncs started after prepareDelegate form one round, which ends with
 * onSyncSucceeded when all succeeded, else with onSyncFailed then onSyncCompleted.
 */
public class DevSettingsSynchronizer {

	public interface SyncDelegate {
		public void onSyncSucceeded();

		/**
		 * code has one bit per failed sync: 1 achievements, 2 challenge modes, 4 leaderboards,
		 * 8 payment methods.
		 */
		public void onSyncFailed(String errorMessage, int code);

		public void onSyncCompleted();
	}

	private static final DevSettingsSynchronizer sInstance = new DevSettingsSynchronizer();

	private final HashMap<String, List<?>> mSettings = new HashMap<String, List<?>>();
	private PaymentMethod[] mPaymentMethods;
	private SyncDelegate mDelegate;
	/**
	 * Requests still open in the current round; done reports when it falls to zero.
	 */
	private int mPending;
	/**
	 * OR of the bits of failed syncs; example: achievements and leaderboards failing give 1 | 4 =
	 * 5.
	 */
	private int mFailed;
	/**
	 * Holds the reason of the latest failure only and is not reset between rounds.
	 */
	private String mError;

	public static DevSettingsSynchronizer getInstance() {
		return sInstance;
	}

	public void prepareDelegate(SyncDelegate delegate) {
		mDelegate = delegate;
		mPending = 0;
		mFailed = 0;
	}

	public void syncAchievements() {
		sync("achievements", Achievement.getPropertyClass(), 1);
	}

	public void syncChallengeModes() {
		sync("challenge_modes", ChallengeMode.getPropertyClass(), 2);
	}

	public void syncLeaderboards() {
		sync("leaderboards", Leaderboard.getPropertyClass(), 4);
	}

	public void syncPaymentMethods() {
		sync("payment_methods", PaymentMethod.getPropertyClass(), 8);
	}

	public boolean isPaymentMethodsSynced() {
		return mPaymentMethods != null;
	}

	public PaymentMethod[] getPaymentMethods() {
		return mPaymentMethods;
	}

	public void setPaymentMethods(PaymentMethod[] methods) {
		mPaymentMethods = methods;
	}

	/**
	 * The synced leaderboard with this id, or null.
	 */
	Leaderboard getLeaderboard(String id) {
		List<?> boards = mSettings.get("leaderboards");
		// A path with no successful sync yet has no list, which gives null.
		for (int i = 0; boards != null && i < boards.size(); i++) {
			if (((Leaderboard) boards.get(i)).id.equals(id))
				return (Leaderboard) boards.get(i);
		}
		return null;
	}

	private void sync(final String path, PropertyClass klass, final int bit) {
		mPending++;
		JsonRequest.send("GET", path, null, klass, new ResultCallback<List<?>>() {
			public void onSuccess(List<?> list) {
				// A new list replaces the one from an earlier sync of the same path.
				mSettings.put(path, list);
				// Bit 8 marks the payment-method sync, whose list also fills the array read by
				// getPaymentMethods.
				if (bit == 8)
					mPaymentMethods = list.toArray(new PaymentMethod[list.size()]);
				done();
			}

			public void onFail(String reason) {
				mFailed |= bit;
				mError = reason;
				done();
			}
		});
	}

	private void done() {
		// Without a delegate the round ends silently, though the lists are still stored.
		if (--mPending > 0 || mDelegate == null)
			return;
		if (mFailed == 0) {
			mDelegate.onSyncSucceeded();
		} else {
			mDelegate.onSyncFailed(mError, mFailed);
			mDelegate.onSyncCompleted();
		}
	}
}
