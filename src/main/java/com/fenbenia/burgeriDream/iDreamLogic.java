/*
 * Connects the game to the DGC game-center library. A lazily created shared instance passes itself
 * as the delegate in initializeDream, which must run before the other DGC calls here; the
 * remaining public methods wrap dashboard, leaderboard, score and achievement calls. As a delegate
 * it answers challenge and tournament creation with a map of random values. On challenge start it
 * sets the MainGameLogic mode flags and switches to the main game scene, and sendChallengeResult
 * reports the final score.
 */
package com.fenbenia.burgeriDream;

import android.app.Activity;
import android.content.Intent;
import android.text.format.DateFormat;

import com.talvetro.gamecenter.Contender;
import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.DGCDelegate;
import com.talvetro.gamecenter.DGCSettings;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class iDreamLogic extends DGCDelegate {
	private static iDreamLogic _sharediDreamLogic;
	private String kDGCProductKey = "YOUR_DGC_PRODUCT_KEY";
	private String kDGCProductSecret  = "YOUR_DGC_PRODUCT_SECRET";
	private String kDGCDisplayName    = "A+burger"       ;
	private String kDGCShortDisplayName   = "A+burger"   ; 

	
	public static iDreamLogic sharediDreamLogic()
	{
		synchronized (iDreamLogic.class) {
			if (_sharediDreamLogic == null) {
				_sharediDreamLogic = new iDreamLogic();
			}
			return _sharediDreamLogic;
		}
	}
	
	public void initializeDream(Activity activity) {
		// Settings are built from the product key and secret fields; this instance is passed as
		// the delegate for the callbacks below.
		DGCSettings settings = new DGCSettings(kDGCProductKey, kDGCProductSecret);
		DGC.initialize(activity, settings, this);
	}

	public void launchDashboard() {
		DGC.showDashboard();
	}

	public void launchDashboardWithLeaderboard(String boardID) {
		DGC.showLeaderboard(boardID);
	}

	public void launchDashboardWithLeaderboardList() {
		DGC.showLeaderboards();
	}

	public void submitHighScore(int score) {
		// All scores go to one fixed board id.
		String boardID = "com.fenbenia.burger.ranking";
		DGC.reportScore(score, boardID);
	}


	void unlockAchievement(String achievementID) {
		// The progress value is fixed at 1.0f.
		DGC.updateAchievement(1.0f, achievementID);
	}
	
	public HashMap<String, String> onChallengeCreate(String challengeModeIdentifier) {
		super.onChallengeCreate(challengeModeIdentifier);
		Random random = new Random();
		HashMap<String, String> data = new HashMap<String, String>();
		// A random number from 0 to 99 is joined to a 12-hour timestamp with no separator; e.g. 42
		// yields "42" immediately followed by the date and time.
		data.put("Expression", "" + new Random().nextInt(100) + DateFormat.format("yyyy-MM-dd hh:mm:ss", new Date()));
		// value1 and value2 are each independent random integers from 0 to 9999.
		data.put("value1", String.valueOf(random.nextInt(10000)));
		data.put("value2", String.valueOf(random.nextInt(10000)));

		return data;
	}

	public void onDashboardAppear() {
		super.onDashboardAppear();
	}

	public HashMap<String, String> onTournamentCreate(String challengeModeIdentifier) {
		// Builds its map the same way as onChallengeCreate.
		super.onChallengeCreate(challengeModeIdentifier);
		Random random = new Random();
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("Expression", "" + new Random().nextInt(100) + DateFormat.format("yyyy-MM-dd hh:mm:ss", new Date()));
		data.put("value1", String.valueOf(random.nextInt(10000)));
		data.put("value2", String.valueOf(random.nextInt(10000)));

		return data;
	}	
		
	public void onChallengeStart(String challengeModeIdentifier, Contender opponent, HashMap<String, String> data ) {
		super.onChallengeStart(challengeModeIdentifier, opponent, data);
		// Game Start

		MainGameLogic.sharedMainGameLogic().isChallenge = true;
		// Both flags are set before the scene change, so they are in place when the main game
		// scene is requested.
		MainGameLogic.sharedMainGameLogic().isTournament = false;
		
		GameController.sharedGameController().replaceScene(GameController.SceneType.MainGameSceneType);

	}

	private void startActivity(Intent intent) {
	}
	
	/**
	 * Only switches to the main game scene; neither mode flag is changed here.
	 */
	public void onTournamentStart(String challengeModeIdentifier, List<Contender> opponents, HashMap<String, String> data ) {
		// Game Start

		GameController.sharedGameController().replaceScene(GameController.SceneType.MainGameSceneType);
	}
	
	
	public void sendChallengeResult(int score) {
		
		// Passes the score to DGC to finish the current challenge.
		DGC.finishChallenge(score);
	}
	
	public void sendTournamentResult(int score) {
		
	}
	
	public void showTournaments() {
        
	}
}
