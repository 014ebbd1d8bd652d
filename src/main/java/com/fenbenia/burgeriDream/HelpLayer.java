/*
 * Help screen with two full-width pages placed side by side on rootNode, plus a back button. The
 * first finger down drives a drag: while it moves, rootNode follows its horizontal offset. On
 * release, a swipe of more than 96 units turns the page, and the page is clamped to the valid
 * range. A 0.1-second MoveTo then snaps rootNode into place. GUI clicks are disabled during the
 * snap and turned back on by onSceneActive at the end of the action.
 */
package com.fenbenia.burgeriDream;

import android.view.MotionEvent;

import com.fenbenia.burgeriDream.GameController.SceneType;
import com.fenbenia.burgeriDream.SoundMgr.SoundEffect;
import com.fenbenia.framework.GUIBase;
import com.fenbenia.framework.GUIButton;
import com.fenbenia.framework.GUILayer;
import com.fenbenia.framework.SpriteFS;

import org.cocos2d.actions.base.Action;
import org.cocos2d.actions.instant.CallFunc;
import org.cocos2d.actions.interval.MoveTo;
import org.cocos2d.actions.interval.Sequence;
import org.cocos2d.nodes.CocosNode;
import org.cocos2d.nodes.Director;
import org.cocos2d.types.CCPoint;

public class HelpLayer extends GUILayer
{
	/**
	 * Container for every help page; moving it to x = -page*480 brings that page into view.
	 */
	CocosNode rootNode;
	int _touchID;
	/**
	 * Upper bound for _curPage, matching the two page images added in the constructor.
	 */
	public static int NUM_HELP_PAGE = 2;
	/**
	 * Zero-based index of the page currently shown.
	 */
	int _curPage;
	
	GUIButton BtnBack;

	public HelpLayer()
	{		
		this.setIsTouchEnabled(true);
		
		rootNode = CocosNode.node();
		this.addChild(rootNode, 0);

		SpriteFS backdropSprite;
		
		backdropSprite = SpriteFS.spriteFS("Help_01");
		backdropSprite.setPosition(240, 160);
		rootNode.addChild(backdropSprite, 1);

		backdropSprite = SpriteFS.spriteFS("Help_02");
		// Placed one screen width (480) to the right of the first page, so page 1 shows when
		// rootNode is at x = -480.
		backdropSprite.setPosition(720, 160);
		rootNode.addChild(backdropSprite, 1);
		
		BtnBack = GUIButton.initWithTwoFS("Btn_Quit_01", "Btn_Quit_02");
		BtnBack.setPosition(400, 20);
		this.addChild(BtnBack, 2);

		initGUIList();

		_touchID = -1;
		_curPage = 0;
	}
	
	public boolean ccTouchesBegan(MotionEvent event) 
	{
		int count = event.getPointerCount();
		for(int i = 0; i < count; i++)
		{
        	CCPoint touchPoint = Director.sharedDirector().convertCoordinate(	event.getX(i),
																				event.getY(i));
            
            GUITouchesBegan(event.getPointerId(i), touchPoint);
    		
			// The first finger down claims the drag; other fingers only reach the GUI.
			if(_touchID == -1)
			{
				_touchID = event.getPointerId(i);
				_dragPosition = touchPoint;
			}
		}
		
		return false;
	}
	
	CCPoint _dragPosition;
	
	public boolean ccTouchesMoved(MotionEvent event) 
	{
		int count = event.getPointerCount();
		for(int i = 0; i < count; i++)
		{
        	CCPoint touchPoint = Director.sharedDirector().convertCoordinate(	event.getX(i),
																				event.getY(i));
        	
        	GUITouchesMoved(event.getPointerId(i), touchPoint);

			if(_touchID == event.getPointerId(i))
			{
				float Diff = touchPoint.x - _dragPosition.x;
				
				// Example: on page 1 with the finger 50 to the right of its start, rootNode moves
				// to -480 + 50 = -430.
				rootNode.setPosition(-_curPage*480 + Diff, 0);
			}
		}
		
		return false;
	}

	public boolean ccTouchesEnded(MotionEvent event) 
	{		
		int count = event.getPointerCount();
		for(int i = 0; i < count; i++)
		{			
        	CCPoint touchPoint = Director.sharedDirector().convertCoordinate(	event.getX(i),
																				event.getY(i));
        
			// The page logic runs only when GUITouchesEnded returns false for this pointer.
			if(GUITouchesEnded(event.getPointerId(i), touchPoint) == false)
			{
				if(_touchID == event.getPointerId(i))
				{
					float Diff = touchPoint.x - _dragPosition.x;
					
					// Example: releasing 120 left of the start gives Diff -120, which goes to the
					// next page; a move of 80 either way keeps the page and just snaps back.
					if(Math.abs(Diff) > 96)
					{
						if(Diff < 0)
							_curPage++;
						else
							_curPage--;
					}
					
					// Clamping turns a swipe past the first or last page into a snap back to that
					// same page.
					if(_curPage >= NUM_HELP_PAGE)
						_curPage = NUM_HELP_PAGE - 1;
					else if(_curPage < 0)
						_curPage = 0;

					// Clicks stay blocked until the MoveTo finishes and CallFunc calls
					// onSceneActive, which must stay public and keep its name.
					canClick = false;
					
					Action action = Sequence.actions(MoveTo.action(0.1f, -_curPage*480, 0), 
									CallFunc.action(this, "onSceneActive"));
					rootNode.runAction(action);

					// Frees the drag so the next finger to go down can claim it.
					_touchID = -1;
				}
			}
		}

		return false;
	}
	
	public void onSceneActive()
	{
		canClick = true;
	}
	
	/**
	 * The cancel sound plays on press; the scene change waits for release in touchEnded.
	 */
	public void touchBegan(GUIBase base) 
	{
		if(base == BtnBack)
			SoundMgr.sharedSoundMgr().playSound(SoundEffect.SE_cancal);
	}
	
	public void touchEnded(GUIBase base) 
	{
		if(base == BtnBack)
			GameController.sharedGameController().replaceScene(SceneType.MainMenuSceneType);
	}
}
