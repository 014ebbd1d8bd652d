/*
 * Shows the end-of-day report screen and moves on to the next day. The constructor stacks two
 * background sprites, builds number labels for the day, today's score, total score and max combo
 * from the shared MainGameLogic, and adds a Next button. It reads those values once, so later
 * changes to MainGameLogic do not update the labels. Each touch callback converts every pointer to
 * cocos coordinates and hands it to the GUILayer touch handlers. touchEnded reacts to the Next
 * button by playing a click, advancing the day and replacing the scene with the main game.
 */
package com.fenbenia.burgeriDream;

import android.view.MotionEvent;

import com.fenbenia.framework.ExtensionCommon;
import com.fenbenia.framework.GUIBase;
import com.fenbenia.framework.GUIButton;
import com.fenbenia.framework.GUILayer;
import com.fenbenia.framework.LabelAtlasFS;
import com.fenbenia.framework.SpriteFS;

import org.cocos2d.nodes.CocosNode;
import org.cocos2d.nodes.Director;
import org.cocos2d.nodes.Label;
import org.cocos2d.nodes.Sprite;
import org.cocos2d.types.CCPoint;

public class ReportLayer extends GUILayer {
	CocosNode 		rootNode;
	SpriteFS Report_BG;
	
	GUIButton		BtnNext;
	
	/**
	 * -1 means no pointer is tracked; ccTouchesBegan stores the first pointer id it sees here and
	 * its position in _dragPosition.
	 */
	int _touchID;
	CCPoint _dragPosition;
	
	public static  int	NUM_HELP_PAGE = 2;
	int _curPage;
	
	public ReportLayer() {
		setIsTouchEnabled(true);
		
		Sprite sprite = Sprite.sprite("Ranking_BG.png");
		sprite.setPosition( 220, 160);
		addChild( sprite, 1 );
	
		Report_BG = SpriteFS.spriteFS("Report_BG");
		Report_BG.setPosition( 220, 160);
		addChild( Report_BG, 1 );
		
		LabelAtlasFS LblDay;
		LblDay = LabelAtlasFS.label("0", ExtensionCommon.frameStructByKey("Number_Day"),24,24,1,'0');
		LblDay.setAlignmentType(Label.TextAlignment.CENTER);
		// The day is formatted as a plain decimal and centred at the label's position.
		LblDay.setString(String.format("%d", MainGameLogic.sharedMainGameLogic().Day));
		LblDay.setPosition(248,230);
		addChild(LblDay,10);
		
		LabelAtlasFS LblToday_Score;
		LblToday_Score = LabelAtlasFS.label("0", ExtensionCommon.frameStructByKey("Number_Score"),20,20,1,'0');
		LblToday_Score.setAlignmentType(Label.TextAlignment.LEFT);
		// A ';' character from the same score atlas is drawn ahead of the number, left-aligned at
		// x 170.
		LblToday_Score.setString(";" + String.format("%d", MainGameLogic.sharedMainGameLogic().Today_Score));
		LblToday_Score.setPosition(170,160);
		addChild(LblToday_Score,10);
		
		LabelAtlasFS LblTotal_Score;
		LblTotal_Score = LabelAtlasFS.label("0", ExtensionCommon.frameStructByKey("Number_Score"),20,20,1,'0');
		LblTotal_Score.setAlignmentType(Label.TextAlignment.LEFT);
		// Same layout as today's score, placed 65 units lower.
		LblTotal_Score.setString(";" + String.format("%d", MainGameLogic.sharedMainGameLogic().Total_Score));
		LblTotal_Score.setPosition(170,95);
		addChild(LblTotal_Score,10);
		
		LabelAtlasFS Max_Combo;
		Max_Combo = LabelAtlasFS.label("0", ExtensionCommon.frameStructByKey("Perform_combo_number"),28,30,1,'0');
		Max_Combo.setAlignmentType(Label.TextAlignment.CENTER);
		Max_Combo.setString(String.format("%d", MainGameLogic.sharedMainGameLogic().Max_Combo));
		Max_Combo.setPosition(288,65);
		addChild(Max_Combo,10);
		
		BtnNext = GUIButton.initWithTwoFS("Btn_Next_01", "Btn_Next_01");
		BtnNext.setPosition(400,20);
		addChild(BtnNext,2);
		
		// Called after the Next button has been added as a child.
		initGUIList();
		
		_touchID = -1;
		_curPage = 0;
		
	}
	
	
	/**
	 * Every pointer in the event is forwarded, not only the one that changed; the handler returns
	 * false for every event.
	 */
	public boolean ccTouchesBegan(MotionEvent event) {
		int pointerCount = event.getPointerCount();
		for (int i = 0; i<pointerCount; i++) {
			CCPoint convertedLocation = Director.sharedDirector().convertCoordinate(event.getX(i), event.getY(i));
			GUITouchesBegan(event.getPointerId(i), convertedLocation);
			
			// Only when nothing is tracked yet is the pointer captured, so later pointers in the
			// same or later events do not replace it.
			if (_touchID == -1) {
				_touchID = event.getPointerId(i);
				_dragPosition = convertedLocation;
			}
		}
		
		return false;
	}
	
	public boolean ccTouchesMoved(MotionEvent event) {
		int pointerCount = event.getPointerCount();
		for (int i = 0; i<pointerCount; i++) {
			CCPoint convertedLocation = Director.sharedDirector().convertCoordinate(event.getX(i), event.getY(i));
			GUITouchesMoved(event.getPointerId(i), convertedLocation);
		}
		
		return false;
	}

	public boolean ccTouchesEnded(MotionEvent event) {
		int pointerCount = event.getPointerCount();
		for (int i = 0; i<pointerCount; i++) {
			CCPoint convertedLocation = Director.sharedDirector().convertCoordinate(event.getX(i), event.getY(i));
			
			GUITouchesEnded(event.getPointerId(i), convertedLocation); 
		}
		
		return false;
	}
	
	/**
	 * Sets canClick, inherited from GUILayer, to true.
	 */
	public void onSceneActive() {
		canClick = true;
	}
	
	public void touchEnded(GUIBase sender) {
		if (sender == BtnNext) {
			SoundMgr.sharedSoundMgr().playSound(SoundMgr.SoundEffect.SE_Click);
			// The day is incremented before the scene change is requested, so the increment is
			// already in place when the main game scene is requested.
			MainGameLogic.sharedMainGameLogic().Day ++;
			GameController.sharedGameController().replaceScene(GameController.SceneType.MainGameSceneType);
		}	
	}
	
}
