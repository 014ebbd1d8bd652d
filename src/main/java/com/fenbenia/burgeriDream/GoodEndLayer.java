/*
 * Builds the good-ending screen: a background, a total-earned panel, a score label read from the
 * shared MainGameLogic, and continue and quit buttons. While it is constructed it also sets
 * backToGoodEnd, plays a cheer, and may schedule a switch to the ranking scene 1.5 seconds later.
 * That delayed switch is an action run on Report_BG that calls showRanking. Touch events are
 * converted to GL coordinates and passed to GUILayer, which reports button releases to touchEnded;
 * touchEnded resets the run state and changes scene.
 */
package com.fenbenia.burgeriDream;

import android.view.MotionEvent;

import com.fenbenia.burgeriDream.GameController.SceneType;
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

public class GoodEndLayer extends GUILayer
{
	CocosNode rootNode;
	/**
	 * Pointer id of the first finger to go down, or -1 until one does; it is paired with
	 * _dragPosition.
	 */
	int _touchID;
	public static int NUM_HELP_PAGE = 2;
	int _curPage;
	
	SpriteFS Report_BG;//report背景
	
	GUIButton Play_Btn_Contin;//再挑戦ボタン
	GUIButton Play_Btn_Quit;//終了ボタン

	public GoodEndLayer()
	{
		this.setIsTouchEnabled(true);
		Sprite endBackground = Sprite.sprite("End_Good_BG.png");//背景
		endBackground.setPosition(220, 160);
		this.addChild(endBackground, 1);
		
		// Kept as a field because, besides being drawn, it carries the delayed ranking action.
		Report_BG = SpriteFS.spriteFS("Play_End_TotalEarned");//report背景
		Report_BG.setPosition(228, 220);
		this.addChild(Report_BG, 1);
		
		//スコアの表示
		LabelAtlasFS LblTotal_Score = LabelAtlasFS.label("0", ExtensionCommon.frameStructByKey("Number_Score"),20,20,1,'0');
		LblTotal_Score.setAlignmentType(Label.TextAlignment.LEFT);
		// The score is written with %d after a ';' character, so a Total_Score of 1234 sets the
		// string ";1234".
		LblTotal_Score.setString(";" + String.format("%d", MainGameLogic.sharedMainGameLogic().Total_Score));
		LblTotal_Score.setPosition(160+10, 175+16);
		// The background and panel use z 1, and the score and buttons use z 10, so the score and
		// buttons draw on top.
		this.addChild(LblTotal_Score, 10);
		
		Play_Btn_Contin = GUIButton.initWithTwoFS("Play_Btn_Continuous_01", "Play_Btn_Continuous_02");//再チャレンジ
		Play_Btn_Contin.setPosition(153, 80);
		this.addChild(Play_Btn_Contin, 10);
		
		Play_Btn_Quit = GUIButton.initWithTwoFS("Play_Btn_Quit_01", "Play_Btn_Quit_02");//終了
		Play_Btn_Quit.setPosition(333, 80);
		this.addChild(Play_Btn_Quit, 10);
		
		//ranking に入ることを判断
		MainGameLogic.sharedMainGameLogic().backToGoodEnd = true;
		// The ranking scene is queued only when ScoreInRanking returns anything other than MAX_NUM_RECORDS and
		// goToRank is not already set. backToGoodEnd is set to true in either case.
		if(RankingLogic.SharedRankingLogic().ScoreInRanking(MainGameLogic.sharedMainGameLogic().Total_Score) !=RankingLogic.MAX_NUM_RECORDS 
				&& !MainGameLogic.sharedMainGameLogic().goToRank){
			
			// enterRanking is set only on this path, together with the delayed scene switch below.
			MainGameLogic.sharedMainGameLogic().enterRanking = true;
			// Example: with goToRank false and a placing score, showRanking runs 1.5 seconds after
			// construction unless the scene is replaced first.
			Report_BG.runAction(Sequence.actions(DelayTime.action(1.5f),CallFunc.action(this, "showRanking")));
		}
		
		//歓声
		SoundMgr.sharedSoundMgr().playSound(SoundMgr.SoundEffect.SE_cheer);
		
		initGUIList();

		_touchID = -1;
		_curPage = 0;
	}
	
	/**
	 * Every pointer in the event is converted and passed to GUITouchesBegan. Only the first
	 * pointer seen while _touchID is -1 is remembered, with its start point.
	 */
	public boolean ccTouchesBegan(MotionEvent event) 
	{
		int count = event.getPointerCount();
		for(int i = 0; i < count; i++)
		{
        	CCPoint touchPoint = Director.sharedDirector().convertCoordinate(	event.getX(i),
																				event.getY(i));
            
            GUITouchesBegan(event.getPointerId(i), touchPoint);
    		
			if(_touchID == -1)
			{
				_touchID = event.getPointerId(i);
				_dragPosition = touchPoint;
			}
		}
		
		return false;
	}
	
	/**
	 * Start point of the pointer stored in _touchID, set when that pointer goes down.
	 */
	CCPoint _dragPosition;
	
	/**
	 * Only forwards each pointer to GUILayer; this screen has no dragging.
	 */
	public boolean ccTouchesMoved(MotionEvent event) 
	{
		int count = event.getPointerCount();
		for(int i = 0; i < count; i++)
		{
        	CCPoint touchPoint = Director.sharedDirector().convertCoordinate(	event.getX(i),
																				event.getY(i));
        	
        	GUITouchesMoved(event.getPointerId(i), touchPoint);
		}
		
		return false;
	}

	/**
	 * Forwards each released pointer to GUILayer, which is how a button release reaches
	 * touchEnded.
	 */
	public boolean ccTouchesEnded(MotionEvent event) 
	{		
		int count = event.getPointerCount();
		for(int i = 0; i < count; i++)
		{			
        	CCPoint touchPoint = Director.sharedDirector().convertCoordinate(	event.getX(i),
																				event.getY(i));
        
			GUITouchesEnded(event.getPointerId(i), touchPoint);
		}

		return false;
	}
	
	/**
	 * Sets the canClick flag inherited from GUILayer back to true.
	 */
	public void onSceneActive()
	{
		canClick = true;
	}
	
	/**
	 * Both buttons clear backToGoodEnd and goToRank, set Day back to 1 and reset Total_Score, Today_Score and
	 * Max_Combo to 0 before changing scene. Continue goes to the main game, Quit to the main menu.
	 */
	public void touchEnded(GUIBase base) 
	{
		
		if(base == Play_Btn_Contin)
		{
			MainGameLogic.sharedMainGameLogic().backToGoodEnd = false;
			MainGameLogic.sharedMainGameLogic().goToRank = false;
			MainGameLogic.sharedMainGameLogic().Day = 1;
			MainGameLogic.sharedMainGameLogic().Total_Score = 0;
			MainGameLogic.sharedMainGameLogic().Today_Score = 0;
			MainGameLogic.sharedMainGameLogic().Max_Combo = 0;	
			
			GameController.sharedGameController().replaceScene(SceneType.MainGameSceneType);
		}
		else if(base == Play_Btn_Quit)
		{
			MainGameLogic.sharedMainGameLogic().backToGoodEnd = false;
			MainGameLogic.sharedMainGameLogic().goToRank = false;
			MainGameLogic.sharedMainGameLogic().Day = 1;
			MainGameLogic.sharedMainGameLogic().Total_Score = 0;
			MainGameLogic.sharedMainGameLogic().Today_Score = 0;
			MainGameLogic.sharedMainGameLogic().Max_Combo = 0;
			GameController.sharedGameController().replaceScene(SceneType.MainMenuSceneType);
		}
	}
	
    /**
     * Called by name through the CallFunc queued in the constructor, so it has to stay public,
     * take no arguments and keep this name.
     */
    public void  showRanking() {
    	
    	GameController.sharedGameController().replaceScene(SceneType.RankingSceneType);
    	   
    }
	
	
}
