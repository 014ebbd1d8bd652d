/*
 * Base class for game center callbacks. Every method is empty or returns null, so a game
 * subclasses it, overrides only the events it needs, and passes the instance to DGC.initialize.
 */
package com.talvetro.gamecenter;

import java.util.ArrayList;
import java.util.HashMap;

public class DGCDelegate {
	/**
	 * 该方法回调时可返回自定义的键值对
	 */

	public HashMap<String, String> onChallengeCreate(String challengeId) {
		// By default, no custom key-value pairs are added for a new challenge.
		return null;
	}
	/**
	 * 挑战开始时回调
	 */
	public void onChallengeStart(String challengeId, Contender contender,
			HashMap<String, String> arguments) {
	}
	/**
	 * 在Dashboard打开时回调
	 */
	public void onDashboardAppear() {
	}
	/**
	 * 在Dashboard关闭时回调
	 */
	public void onDashboardDisappear() {

	}
	/**
	 * 好友排行榜获取后回调
	 */
	public void onFriendsLeaderboardFetched(String leaderboardID,
			int timeScope, int start, int range, ArrayList<Score> scoreList) {
	}

	/**
	 * 全球排行榜获取后回调
	 */
	public void onGlobalLeaderboardFetched(String leaderboardID, int range,
			int start, int timeScope, ArrayList<Score> scoreList) {
	}
	/**
	 * 新浪微博状态更新后回调
	 */
	public void onSinaStatusUpdated() {

	}
	/**
	 * 当用户登录时回调
	 */
	public void onUserLoggedIn() {

	}
	/**
	 * 当用户登出时回调
	 */
	public void onUserLoggedOut() {

	}

}
