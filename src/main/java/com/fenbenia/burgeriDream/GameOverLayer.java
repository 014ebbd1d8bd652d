/*
 * Builds the game-over screen: background, total-score label, and buttons to play again or quit.
 * On entry it submits the total score as a high score. It then either sends a challenge result or,
 * if the score earns a place in the ranking, switches to the ranking scene 1.5 s later. Touch
 * events are passed to the GUI base class, which calls touchEnded for button taps. Both buttons
 * clear the score counters before changing scene.
 */
package com.fenbenia.burgeriDream;

import android.view.MotionEvent;

import com.fenbenia.framework.ExtensionCommon;
import com.fenbenia.framework.GUIBase;
import com.fenbenia.framework.GUIButton;
import com.fenbenia.framework.GUILayer;
import com.fenbenia.framework.LabelAtlasFS;
import com.fenbenia.framework.SpriteFS;

import org.cocos2d.actions.instant.CallFunc;
import org.cocos2d.actions.interval.DelayTime;
import org.cocos2d.actions.interval.Sequence;
import org.cocos2d.nodes.CocosNode;
import org.cocos2d.nodes.Director;
import org.cocos2d.nodes.Label;
import org.cocos2d.nodes.Sprite;
import org.cocos2d.types.CCPoint;

public class GameOverLayer extends GUILayer
{
	
	boolean ented = false;
	
	public static int NUM_HELP_PAGE = 2;

	/**
	 * Position of the first pointer seen by ccTouchesBegan.
	 */
	CCPoint _dragPosition;
	
	CocosNode rootNode;
	
	/**
	 * -1 means no pointer is tracked; the first pointer to touch down is recorded here.
	 */
	int _touchID;
	int _curPage;
	
	
	SpriteFS Report_BG;
	
	GUIButton Play_Btn_Contin;
	GUIButton Play_Btn_Quit;
	
	public GameOverLayer()
	{
		// 允許接受觸控
		this.setIsTouchEnabled(true);
		
		// 播放背景音樂
		SoundMgr.sharedSoundMgr().playBGM(SoundMgr.BGM.BGM_GAMEOVER, true);
		
		Sprite sprite = Sprite.sprite("End_Bad_BG.png");
		
		// 設定圖片位置
		sprite.setPosition(220, 160);
		
		this.addChild(sprite, 1);
		
		// 設定背景
		Report_BG = SpriteFS.spriteFS("Play_End_TotalEarned");
		Report_BG.setPosition(228, 180);
		this.addChild(Report_BG, 1);
		
		
		// 統計報表
		LabelAtlasFS LblTotal_Score = LabelAtlasFS.label( "0", ExtensionCommon.frameStructByKey("Number_Score"), 20, 20, 1, '0');
		LblTotal_Score.setAlignmentType(Label.TextAlignment.LEFT);
		LblTotal_Score.setString(';' + String.format("%d", MainGameLogic.sharedMainGameLogic().Total_Score));
		LblTotal_Score.setPosition(170, 155);
		this.addChild(LblTotal_Score, 10);
		
		
		// 設定重試按鍵
		Play_Btn_Contin = GUIButton.initWithTwoFS("Play_Btn_PlayAgain_01", "Play_Btn_PlayAgain_02");
		// 設定按鍵位置
		Play_Btn_Contin.setPosition( 153, 80 );
    	this.addChild( Play_Btn_Contin, 10);
    	    	
    	// 設定離開按鍵
    	Play_Btn_Quit = GUIButton.initWithTwoFS("Play_Btn_Quit_01", "Play_Btn_Quit_02");
		// 設定按鍵位置
    	Play_Btn_Quit.setPosition( 333, 80 );
		this.addChild( Play_Btn_Quit, 10);
		
    	
    	iDreamLogic.sharediDreamLogic().submitHighScore(MainGameLogic.sharedMainGameLogic().Total_Score);
    	
    	// A challenge that is not a tournament reports its result, and the ranking check below is
    	// skipped.
    	if(MainGameLogic.sharedMainGameLogic().isChallenge && !MainGameLogic.sharedMainGameLogic().isTournament)
    		iDreamLogic.sharediDreamLogic().sendChallengeResult(MainGameLogic.sharedMainGameLogic().Total_Score);
    	else
    	{
    		// 判斷是否可以進入排行榜了
	    	if ( RankingLogic.SharedRankingLogic().ScoreInRanking(MainGameLogic.sharedMainGameLogic().Total_Score) != RankingLogic.MAX_NUM_RECORDS )
	    	{
	    		// goToRank being true blocks the automatic jump to the ranking scene.
	    		if ( MainGameLogic.sharedMainGameLogic().goToRank == false )
	    		{
	    			// 可以進入排行榜
			    	MainGameLogic.sharedMainGameLogic().enterRanking = true;
			    	
			    	// Waits 1.5 s and then calls showRanking by name on this layer. Renaming that
			    	// method breaks the call.
			    	Report_BG.runAction(Sequence.actions(DelayTime.action(1.5f), CallFunc.action(this, "showRanking")));
	    		}
	    	}
    	}
    	
    	// Called after both buttons have been added as children.
    	initGUIList();
    	
    	_touchID = -1;
    	_curPage = 0;
	}

	public void showRanking()
	{
		GameController.sharedGameController().replaceScene( GameController.SceneType.RankingSceneType );
	}
	
	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		
		// Every pointer is passed to the GUI handler, but only the first one, while _touchID is
		// -1, is tracked.
		int pointerCount = event.getPointerCount();
		
		for (int p = 0; p < pointerCount; p++) {
			
			CCPoint convertedLocation = Director.sharedDirector().convertCoordinate(event.getX(p), event.getY(p));
			
			GUITouchesBegan(event.getPointerId(p), convertedLocation);
			
			if ( _touchID == -1 )
			{
				_touchID = event.getPointerId(p);
				_dragPosition = convertedLocation;
			}
		}
		
		return false;
	}
	
	@Override
	public boolean ccTouchesMoved(MotionEvent event) {

		int pointerCount = event.getPointerCount();

		for (int p = 0; p < pointerCount; p++) {
			CCPoint convertedLocation = Director.sharedDirector().convertCoordinate(event.getX(p), event.getY(p));

			GUITouchesMoved(event.getPointerId(p), convertedLocation);

		}

		return false;
	}

	@Override
	public boolean ccTouchesEnded(MotionEvent event) {
		int pointerCount = event.getPointerCount();
		 
		for (int p = 0; p < pointerCount; p++) {
			CCPoint convertedLocation = Director.sharedDirector().convertCoordinate(event.getX(p), event.getY(p));

			GUITouchesEnded(event.getPointerId(p), convertedLocation);
		}
		

		return false;
	}
	
	@Override
	public void onSceneActive()
	{
		// Taps only register after the scene becomes active, which keeps buttons from firing
		// during the fade-in.
		canClick = true;
	}

	/**
	 * Both buttons reset goToRank, Total_Score, Today_Score and Max_Combo before the switch. They
	 * differ only in the sound played and the target scene.
	 */
	@Override
	public void touchEnded(GUIBase guiBase)
	{
		// ----------------------------------------------------------------------
		if (guiBase == Play_Btn_Contin)
		{
			SoundMgr.sharedSoundMgr().playSound( SoundMgr.SoundEffect.SE_Click );
			
			MainGameLogic.sharedMainGameLogic().goToRank = false;
			
			MainGameLogic.sharedMainGameLogic().Total_Score = 0;
			MainGameLogic.sharedMainGameLogic().Today_Score = 0;
			MainGameLogic.sharedMainGameLogic().Max_Combo = 0;
			
			// 回遊戲中
			GameController.sharedGameController().replaceScene(GameController.SceneType.MainGameSceneType);
		}
		else if (guiBase == Play_Btn_Quit )
		{
			SoundMgr.sharedSoundMgr().playSound( SoundMgr.SoundEffect.SE_cancal );
			
			MainGameLogic.sharedMainGameLogic().goToRank = false;
			
			MainGameLogic.sharedMainGameLogic().Total_Score = 0;
			MainGameLogic.sharedMainGameLogic().Today_Score = 0;
			MainGameLogic.sharedMainGameLogic().Max_Combo = 0;
			
			// 回主選單
			GameController.sharedGameController().replaceScene(GameController.SceneType.MainMenuSceneType);
		}
	}
}
