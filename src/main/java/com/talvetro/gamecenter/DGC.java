/*
 * Static front for the game center: every method forwards to the shared DGCInternal instance, so
 * callers never hold it themselves. initialize hands over the activity, settings and the
 * DGCDelegate. The other methods cover login state, score reporting, leaderboards, achievements,
 * challenges, the dashboard and Weibo posts. Only the argument-free updateSinaStatus does work of
 * its own, composing a message from the current game before posting it.
 */
package com.talvetro.gamecenter;

import android.app.Activity;

import com.talvetro.gamecenter.resource.Game;
import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gamecenter.resource.UpdateInfo;
import com.talvetro.gc.DGCInternal;

public class DGC {
	public static void fetchFriendsLeaderboard(String leaderboardID,
			int timeScope, int range, int start) {
		DGCInternal.getInstance().fetchFriendsLeaderboard(leaderboardID, timeScope, range, start);
	}

	public static void fetchGlobalLeaderboard(String leaderboardID,
			int timeScope, int range, int start) {
		DGCInternal.getInstance().fetchGlobalLeaderboard(leaderboardID, timeScope, range, start);
	}

	public static void finishChallenge(int score) {
		DGCInternal.getInstance().finishChallenge(score);
	}

	/**
	 * 返回当前玩家
	 */
	public static Player getCurrentPlayer() {
		return DGCInternal.getInstance().getCurrentPlayer();
	}

	/**
	 * 游戏初始化
	 */
	public static void initialize(Activity a, DGCSettings settings,
			DGCDelegate gameDelegate) {
		// Always passes true as the final argument.
		DGCInternal.getInstance().initialize(a, settings, gameDelegate, true);
	}
	/**
	 * 判断玩家是否已经登录
	 */
	public static boolean isPlayerAuthenticated() {
		return DGCInternal.getInstance().isAuthorized();
	}
	/**
	 * 游戏内登出
	 */
	public static void logout() {
		DGCInternal.getInstance().logout();
	}
	/**
	 * 上报分数
	 */
	public static void reportScore(int score, String leaderboardID) {
		DGCInternal.getInstance().reportScore(score, leaderboardID);
	}
	/**
	 * 设置当前的Activity
	 */
	public static void setCurrentActivity(Activity a){
		DGCInternal.getInstance().setCurrActivity(a);
	}
	 /**
     * 打开成就列表
     */
    public static void showAchievements (){
    	DGCInternal.getInstance().showAchievements();
    }
    /**
     * 跳转到挑战列表
     */
    public static void showChallenges (){
    	DGCInternal.getInstance().showChallenges();
    }
    /**
     * 打开Dashboard
     */
    public static void showDashboard (){
    	DGCInternal.getInstance().showDashboard();
    }
    /**
     * 展示某个排行榜
     */
    public static boolean showLeaderboard (String leaderboardID){
    	// Returns whatever boolean DGCInternal reports for the given leaderboard.
    	return DGCInternal.getInstance().showLeaderboard(leaderboardID);
    }

    /**
     * 打开排行榜列表
     */
    public static void showLeaderboards (){
    	DGCInternal.getInstance().showLeaderboards();
    }
    /**
     * 更新成就
     */
    public static void updateAchievement (float percentComplete, String achievementID){
    	DGCInternal.getInstance().updateAchievement(percentComplete, achievementID);
    }
    /**
     * 更新微博信息
     */
    public static void updateSinaStatus (){
    	DGCInternal dgc = DGCInternal.getInstance();
    	Game g = dgc.getCurrentGame();
    	UpdateInfo ui = dgc.getUpdateInfo();
    	// If there is a current game, its abbreviated name goes between # marks. The update URL is
    	// appended only when both the update info and its url are non-null. With no current game,
    	// a generic message without a name is used.
    	String update = null;
    	if(g != null){
    		update = "我正在玩@星光工作室 中的#"+g.abbreviated_name+"#，有没有人要过来跟我一起玩吖～ ";
    		if(ui !=null){
    			if(ui.url != null)
    				update += ui.url;
    		}
    	}else{
    		update = "我正在玩@星光工作室 ，有没有人要过来跟我一起玩吖～ ";
    	}
    	// update is non-null on every path, so a post is always attempted.
    	dgc.postSinaWeiboMsg(update);
    }
    /**
     * 发送自定义的微博文本
     */
    public static void updateSinaStatus (String text){
    	DGCInternal.getInstance().postSinaWeiboMsg(text);
    }
}
