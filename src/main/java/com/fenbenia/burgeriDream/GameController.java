/*
 * Runs scene changes and saved data as one shared controller. The first call to
 * sharedGameController builds it and registers its update method with the shared cocos2d
 * scheduler. After that, replaceScene only records a request, and update counts it down before the
 * fade transition runs. Scores for the ranking, and one resumable main-game save, go into the
 * private "PREF_GJ" preferences. The rest of the class drives the soft keyboard for the ranking
 * name field. Call initData before the first replaceScene, and call setEditText before any of the
 * text-field methods.
 */
package com.fenbenia.burgeriDream;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import org.cocos2d.actions.Scheduler;
import org.cocos2d.nodes.Director;
import org.cocos2d.nodes.Scene;
import org.cocos2d.transitions.FadeTransition;
import org.cocos2d.types.CCColor3B;

public class GameController {

	public enum SceneType {
		NoSceneType, 
		LoadDefaultSceneType,
		MainMenuSceneType, 
		HelpSceneType, 
		MainGameSceneType,
		ReportSceneType,
		GameOverSceneType,
		GoodEndSceneType,
		RankingSceneType
	}

	public enum PlayerState {
		Player_at_Menu, 
		Player_at_MainGame
	}

	/**
	 * Public static banner settings; no code in this class reads them.
	 */
	public static boolean haveBanner = true;
	public static String bannerName = "090104N_ADC.png";
	
	/**
	 * Set by createNextScene on every switch; save and checkInMainGame read it to tell whether the
	 * main game is the active scene.
	 */
	public SceneType curSceneType;
	
	/**
	 * NoSceneType in nextActiveScene means no switch is pending, and update does nothing while
	 * that holds.
	 */
	SceneType curActiveScene;
	SceneType nextActiveScene;
	/**
	 * Seconds left before the pending switch runs; initData sets it to -1 while nothing is
	 * pending.
	 */
	float nextSceneTimeLeft;
	Scene nextScene;
	boolean isPaused;
	/**
	 * pauseGame and resumeGame act on the Director only when this is Player_at_MainGame.
	 */
	PlayerState playerState;

	private static GameController _sharedGameController = null;
	
	private EditText _editText;
	RankingLayer _rankingLayer;
	private InputMethodManager _imm;
	boolean _isShowEditText = false;

	/**
	 * Runs once, from sharedGameController, so update is registered with the scheduler a single
	 * time.
	 */
	protected GameController() {

		synchronized (GameController.class) {

			schedule("update");
		}
	}

	/**
	 * Lazily creates the single instance under the class lock, so concurrent first calls cannot
	 * build two controllers.
	 */
	public static GameController sharedGameController() {

		synchronized (GameController.class) {
			if (_sharedGameController == null) {
				_sharedGameController = new GameController();
			}
			return _sharedGameController;
		}
	}

	public void schedule(String selector) {
		this.schedule(selector, 0);
	}

	/**
	 * The timer calls the method named by selector on this object. The asserts run only when Java
	 * assertions are enabled.
	 */
	public void schedule(String selector, float interval) {

		assert selector != null : "Argument selector must be non-null";
		assert interval >= 0 : "Argument interval must be positive";

		Scheduler.Timer timer = new Scheduler.Timer(this, selector, interval);

		Scheduler.sharedScheduler().schedule(timer);
	}

	// 按了返回鍵
	public boolean onBackButton() {
		// While the name field is shown, back submits the typed text to the ranking layer and
		// returns false; otherwise it returns true.
		if (_isShowEditText == true) {
			_rankingLayer.textFieldShouldReturn(_editText.getText().toString());
			return false;
		}
		return true;
	}

	/**
	 * Puts both scene trackers at NoSceneType, so the next replaceScene counts as the first scene.
	 */
	public void initData() {
		curActiveScene = SceneType.NoSceneType;
		nextActiveScene = SceneType.NoSceneType;
		nextScene = null;
		nextSceneTimeLeft = -1;
	}

	/**
	 * Requests made while another switch is pending are dropped. The first scene is built and
	 * started at once. Later scenes wait 0.2 s: with frames of 0.1 s, update takes the timer to
	 * 0.1, then about 0, then below zero, so the switch fires at roughly the third frame.
	 */
	public void replaceScene(SceneType sceneType) {

		if (nextActiveScene == SceneType.NoSceneType) {

			nextActiveScene = sceneType;

			if (curActiveScene == SceneType.NoSceneType) {
				createNextScene(sceneType);
				Director.sharedDirector().runWithScene(nextScene);
				curActiveScene = sceneType;
				nextActiveScene = SceneType.NoSceneType;
			} else {
				// 由update計時後再切換場景
				nextSceneTimeLeft = 0.2f;
			}
		}
	}

	public void update(float dt) {
		if (nextActiveScene != SceneType.NoSceneType) {
			nextSceneTimeLeft -= dt;
			// The switch fires only once the timer is below zero, not when it reaches exactly
			// zero.
			if (nextSceneTimeLeft < 0) {
				replaceNextScene();
			}
		}
	}

	/**
	 * Clears the pending request before building the scene, so later update calls stop counting
	 * down. The new scene fades in over 1 second through white.
	 */
	protected void replaceNextScene() {
		curActiveScene = nextActiveScene;
		nextActiveScene = SceneType.NoSceneType;

		createNextScene(curActiveScene);

		Director.sharedDirector().replaceScene(
				FadeTransition.transition(1.f, nextScene, new CCColor3B(255,
						255, 255)));
	}

	/**
	 * Stores the built scene in nextScene and records curSceneType. NoSceneType falls to the
	 * default case and leaves the previous nextScene unchanged.
	 */
	protected void createNextScene(SceneType sceneType) {
		
		curSceneType = sceneType;
		switch (sceneType) {
		case LoadDefaultSceneType:
			nextScene = new LoadDefaultScene();
			break;
		case MainMenuSceneType:
			nextScene = new MainMenuScene();
			break;
		case HelpSceneType:
			nextScene = new HelpScene();
			break;
		case MainGameSceneType:
			nextScene = new MainGameScene();
			break;
		case ReportSceneType:
			nextScene = new ReportScene();
			break;
		case GameOverSceneType:
			nextScene = new GameOverScene();
			break;
		case GoodEndSceneType:
			nextScene = new GoodEndScene();
			break;
		case RankingSceneType:
			nextScene = new RankingScene();
			break;
		default:
			break;
		}
	}

	public void stopLoadingAnimation() {
	}

	public void startLoadingAnimation() {
	}

	// -------------------------------------------------

	public void pauseGame() {

		// isPaused stays true only when the Director was really paused; outside the main game it
		// is reset to false.
		this.isPaused = true;
		
		// 只有在遊戲中才會暫停
		if (playerState == PlayerState.Player_at_MainGame) {
			Director.sharedDirector().pause();
		} else {
			this.isPaused = false;
		}
	}

	public void resumeGame() {

		this.isPaused = false;
		
		// 只有在遊戲中才會恢復
		if (playerState == PlayerState.Player_at_MainGame) {
			Director.sharedDirector().resume();
		}
	}

	/**
	 * 儲存Ranking資訊
	 */
	public void saveRanking()
	{
		// Writes each record's score and name under keys indexed by rank. The record count is
		// written under every index, but loadRanking reads it only from index 0. When numRecords
		// is 0, nothing is written, not even the count.
		SharedPreferences settings = Director.sharedDirector().getActivity().getSharedPreferences("PREF_GJ", Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = settings.edit();
		
		RankingLogic rankingLogic = RankingLogic.SharedRankingLogic();
		
		int numberRecord = rankingLogic.numRecords;
		
		for (int i = 0; i < numberRecord; i++) {
					
			RankingLogic.PlayerRecord playerRecord = rankingLogic.GetRankNumber(i);
		
			editor.putInt(String.format("Rank_Score_%d", i), playerRecord._score);
			editor.putString(String.format("Rank_Name_%d", i), playerRecord._name);
			
			editor.putInt(String.format("Rank_NumRecord_%d", i), numberRecord);
		}
		
		editor.commit();
	}
	
	/**
	 * 讀取Ranking資訊
	 */
	public void loadRanking()
	{
		SharedPreferences settings = Director.sharedDirector().getActivity().getSharedPreferences("PREF_GJ", Context.MODE_PRIVATE);
		
		// load sets the same "gameData" flag. On a fresh install, whichever of the two runs first
		// resets or sets up the data, and the other then takes the saved-data branch.
		boolean gameData = settings.getBoolean("gameData", false);
		
		if( gameData == false )
		{
			RankingLogic.SharedRankingLogic().resetRanking();
			
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("gameData", true);
			editor.commit();
		}
		else
		{
			RankingLogic rankingLogic = RankingLogic.SharedRankingLogic();
			
			// Entries that are missing fall back to defaults: score 5000 - i*500 (4000 at index 2)
			// and name "CDE".
			int numberRecord = settings.getInt(String.format("Rank_NumRecord_%d", 0), RankingLogic.MAX_NUM_RECORDS);
			
			rankingLogic.numRecords = numberRecord;
			
			for (int i = 0; i < numberRecord; i++) {
						
				RankingLogic.PlayerRecord playerRecord = rankingLogic.GetRankNumber(i);
		
				playerRecord._score = settings.getInt(String.format("Rank_Score_%d", i), 5000 - i * 500);
				playerRecord._name = settings.getString(String.format("Rank_Name_%d", i), "CDE");
			}
		}
	}
	
	/**
	 * 存資料
	 */
	protected void save() {		
		// passlogicdata runs before the fields are read, so the logic object's fields hold the
		// current game before they are written. Outside the main game only HaveSave=false is
		// stored.
		SharedPreferences settings = Director.sharedDirector().getActivity().getSharedPreferences("PREF_GJ", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		if (curSceneType == SceneType.MainGameSceneType) {
			
			// 保存邏輯資料
			MainGameLogic.sharedMainGameLogic().passlogicdata();
			
			editor.putInt("First_Customer", MainGameLogic.sharedMainGameLogic().First_Customer);
			editor.putInt("Second_Customer", MainGameLogic.sharedMainGameLogic().Second_Customer);
			editor.putInt("Third_Customer", MainGameLogic.sharedMainGameLogic().Third_Customer);
			
			editor.putFloat("Main_Clock_Rotate", MainGameLogic.sharedMainGameLogic().Main_Clock_Rotate);
			// The key is spelled "Hreat_Clock_Rotate", and load reads that same spelling. Both
			// must change together.
			editor.putFloat("Hreat_Clock_Rotate", MainGameLogic.sharedMainGameLogic().Heart_Clock_Rotate);
			
			editor.putInt("Day", MainGameLogic.sharedMainGameLogic().Day);
			editor.putInt("Total_Score", MainGameLogic.sharedMainGameLogic().Total_Score);
			editor.putInt("Today_Score", MainGameLogic.sharedMainGameLogic().Today_Score);
			editor.putInt("Max_Combo", MainGameLogic.sharedMainGameLogic().Max_Combo);
			
			for(int i=0;i<9;i++)
				editor.putInt("BurgerRecord_"+Integer.toString(i), MainGameLogic.sharedMainGameLogic().BurgerRecord[i]);
			
			editor.putInt("Burger_Layer", MainGameLogic.sharedMainGameLogic().Burger_Layer);
					
			editor.putBoolean("HaveSave", true);
			
		} else {
			
			editor.putBoolean("HaveSave", false);
			editor.commit();			
		}
		
		editor.commit();
	}

	
	
	/**
	 * Clears only the HaveSave flag. The other saved keys stay, but load ignores them while the
	 * flag is false.
	 */
	public void delsave()
	{
		SharedPreferences settings = Director.sharedDirector().getActivity().getSharedPreferences("PREF_GJ", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		
			editor.putBoolean("HaveSave", false);
			editor.commit();	
	}
	
	/**
	 * 讀取資料
	 */
	protected SceneType load() {
		// Returns the scene to start in: MainMenuSceneType on a first run or when there is no
		// save, and MainGameSceneType after the save is restored into the logic object.
		SharedPreferences settings = Director.sharedDirector().getActivity().getSharedPreferences("PREF_GJ", Context.MODE_PRIVATE);

		boolean gameData = settings.getBoolean("gameData", false);
		
		SceneType ReturnSceneType;
		
		if( gameData == false )
		{
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("gameData", true);
			editor.commit();
			
			ReturnSceneType = SceneType.MainMenuSceneType;
		}
		else
		{
			boolean HaveSave = settings.getBoolean("HaveSave", false);
			
			ReturnSceneType = SceneType.MainMenuSceneType;
			
			if (HaveSave == true) {
				
				MainGameLogic.sharedMainGameLogic();
				
				// 讀取邏輯資料
				MainGameLogic.sharedMainGameLogic().HaveSave = settings.getBoolean("HaveSave", false);
				MainGameLogic.sharedMainGameLogic().First_Customer = settings.getInt("First_Customer", 0);
				MainGameLogic.sharedMainGameLogic().Second_Customer = settings.getInt("Second_Customer", 0);
				MainGameLogic.sharedMainGameLogic().Third_Customer = settings.getInt("Third_Customer", 0);
				
				// 時鐘角度
				MainGameLogic.sharedMainGameLogic().Main_Clock_Rotate = settings.getFloat("Main_Clock_Rotate", 0);
				MainGameLogic.sharedMainGameLogic().Heart_Clock_Rotate = settings.getFloat("Hreat_Clock_Rotate", 0);
				
				// 其他資料
				MainGameLogic.sharedMainGameLogic().Day = settings.getInt("Day", 0);
				MainGameLogic.sharedMainGameLogic().Total_Score = settings.getInt("Total_Score", 0);
				MainGameLogic.sharedMainGameLogic().Today_Score = settings.getInt("Today_Score", 0);
				MainGameLogic.sharedMainGameLogic().Max_Combo = settings.getInt("Max_Combo", 0);
				
				for(int i=0;i<9;i++)
					MainGameLogic.sharedMainGameLogic().BurgerRecord[i] = settings.getInt("BurgerRecord_"+Integer.toString(i),0);

				MainGameLogic.sharedMainGameLogic().Burger_Layer = settings.getInt("Burger_Layer", 0);
			
				// 改變場景
				ReturnSceneType = SceneType.MainGameSceneType;
			}
			
			// The save is used up once it is read, so a single save resumes at most one launch.
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("HaveSave", false);
			editor.commit();
		}

		return ReturnSceneType;
	}
	
	// 設定EditText
	public void setEditText(EditText textField, InputMethodManager imm)
	{
		_editText = textField;
		_imm = imm;
	}

	/**
	 * Clears the field, asks for the soft keyboard and remembers which layer gets the text when
	 * input ends.
	 */
	public  void showTextField(RankingLayer Layer)
	{
		_editText.setText("");
		_imm.showSoftInput(_editText, 0);
		_isShowEditText = true;
		_rankingLayer = Layer;
	}

	public  void hideTextField()
	{
		
		// Submits the current text to the layer before the keyboard is hidden. This needs
		// showTextField to have run first, so that _rankingLayer is set.
		_rankingLayer.textFieldShouldReturn(_editText.getText().toString());
		
		  _imm.hideSoftInputFromWindow(_editText.getWindowToken(), 0);
		  _isShowEditText = false;
		  
	 
	}
	
	public boolean checkInMainGame() {

		// True only while the main game scene is current and the game logic reports that play has
		// started.
		return (curSceneType == SceneType.MainGameSceneType 
				&& MainGameLogic.sharedMainGameLogic().GameStart == true);
	}
	
	public String getTextFieldString()
	{
		return _editText.getText().toString();
	}
}
