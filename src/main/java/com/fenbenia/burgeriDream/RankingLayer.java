/*
 * Shows a ranking table of name and score labels filled from RankingLogic's stored records. When
 * MainGameLogic.enterRanking is set, it also puts the new Total_Score into its row, opens a text
 * field after three seconds, and then shifts the lower rows, inserts the typed name and saves the
 * ranking. Touches are converted to scene coordinates and passed to the GUILayer button handling,
 * whose touchBegan/touchEnded callbacks play a sound or change scenes. The EnteringName flag
 * connects the two steps: showRankingAnimFinished sets it and textFieldShouldReturn clears it.
 */
package com.fenbenia.burgeriDream;

import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.fenbenia.framework.GUIBase;
import com.fenbenia.framework.GUIButton;
import com.fenbenia.framework.GUILayer;
import com.fenbenia.framework.SpriteFS;

import org.cocos2d.actions.Scheduler;
import org.cocos2d.actions.instant.CallFunc;
import org.cocos2d.actions.interval.DelayTime;
import org.cocos2d.actions.interval.Sequence;
import org.cocos2d.nodes.CocosNode;
import org.cocos2d.nodes.Director;
import org.cocos2d.nodes.Label;
import org.cocos2d.types.CCPoint;

public class RankingLayer extends GUILayer
{
	public static int NUM_HELP_PAGE = 2;
	Boolean CanTag;
	int EnterType;
	int CurType;
	int ShiftedDelta;
	Scheduler.Timer UpdateTimer;
	CCPoint _dragPosition;
	CocosNode root;

	int _curPage;
	SpriteFS Ranking;
	GUIButton Play_Btn_Contin;
	GUIButton Play_Btn_Contin1;
	GUIButton Play_Btn_Quit;
	int _touchID;
CocosNode rootNode;
	
	 
	
	SpriteFS Ranking_List_BG02;
	/**
	 * The loops index these arrays up to RankingLogic.MAX_NUM_RECORDS, so that value must be at
	 * most 8 or the constructor throws ArrayIndexOutOfBoundsException.
	 */
	Label [] ScoreList = new Label[8];
	Label [] NameList = new Label[8];
	
    private InputMethodManager _imm;

	private EditText _editText;
	public RankingLayer()
	{
        setIsTouchEnabled(true);
        
        root = CocosNode.node();
        
        addChild(root, 2);

        SpriteFS ranking_Bg = SpriteFS.spriteFS("Ranking_BG");
        ranking_Bg.setPosition(220, 160);
        addChild(ranking_Bg, 1);
        
        Ranking_List_BG02 = SpriteFS.spriteFS("Ranking_List_BG02");
        Ranking_List_BG02.setPosition(240,148);
        root.addChild(Ranking_List_BG02,1);
        
        Ranking = SpriteFS.spriteFS("Ranking");
        Ranking.setPosition(245, 289);
        root.addChild(Ranking,1);
       
        
        for(int i=0;i<RankingLogic.MAX_NUM_RECORDS;i++)
        {
        	// The placeholder text is overwritten by updateRankingTable later in the constructor.
        	ScoreList[i] = Label.node("1111",100,20,Label.TextAlignment.RIGHT,"Bold", 16);
        	// Rows are 31 units apart going down, so row 0 sits at y 255 and row 7 at y 38; names
        	// and scores share each row's y.
        	ScoreList[i].setPosition(363,255-i*31);
        	root.addChild(ScoreList[i],1);
        	
        	NameList[i] = Label.node("CDE",100,20,Label.TextAlignment.LEFT,"DroidSans", 16);
        	NameList[i].setPosition(145,255-i*31);
        	root.addChild(NameList[i],1);
        }
        
        // Play_Btn_Contin
    	Play_Btn_Contin = GUIButton.initWithTwoFS("Play_Btn_Continuous_01", "Play_Btn_Continuous_02");
    	Play_Btn_Contin.setPosition(153,302);
    	Play_Btn_Contin1 = GUIButton.initWithTwoFS("Play_Btn_Continuous_01", "Play_Btn_Continuous_02");
    	Play_Btn_Contin1.setPosition(53,302);
    	// Play_Btn_Quit
    	Play_Btn_Quit = GUIButton.initWithTwoFS("Btn_Quit_01", "Btn_Quit_02");
    	Play_Btn_Quit.setPosition(377,302);  	
    	root.addChild(Play_Btn_Quit,10);
    	
    	// This must run before the enterRanking block so that block's edits to the new score's row
    	// are not overwritten.
    	updateRankingTable();
    	
    	// Arriving to record a score: Quit stays hidden until a name is entered, and the score's
    	// rank row shows a blank name and the new score. The rows below are not shifted yet;
    	// textFieldShouldReturn does that.
    	if(MainGameLogic.sharedMainGameLogic().enterRanking)
        {
        	MainGameLogic.sharedMainGameLogic().goToRank = true;
        	Play_Btn_Quit.setVisible(false);
        	
	        NameList[RankingLogic.SharedRankingLogic().ScoreInRanking(MainGameLogic.sharedMainGameLogic().Total_Score)]
	        			.setString("");
	        
	        //show score
	        String tmpString = String.format("%d", MainGameLogic.sharedMainGameLogic().Total_Score);
	        ScoreList[RankingLogic.SharedRankingLogic().ScoreInRanking(MainGameLogic.sharedMainGameLogic().Total_Score)]
	        				.setString(tmpString);
	
	        // The 3-second delay is run as an action on the list background, and it ends by
	        // opening the name text field.
	        Ranking_List_BG02.runAction(
	        		Sequence.actions(
	        				DelayTime.action(3.0f),
	        				CallFunc.action(this,"showRankingAnimFinished")
	        	)
	        );
        }
        
        initGUIList();
        
        // -1 means no pointer is tracked yet; the first pointer that goes down is then kept as
        // _touchID and gives the start of _dragPosition.
        _touchID = -1;
       
        _curPage = 0;

	}
	/**
	 * Row i shows RankingLogic's record at index i, with the score written as a plain decimal
	 * integer.
	 */
	public void updateRankingTable()
	{
		for(int i=0;i<RankingLogic.MAX_NUM_RECORDS;i++)
		{
			RankingLogic.PlayerRecord playerRecord = RankingLogic.SharedRankingLogic().GetRankNumber(i);
        	
			NameList[i].setString(playerRecord._name);
			
			// update score
			ScoreList[i].setString(String.format("%d", playerRecord._score));
			
			
		}

	}
	
	@Override
	public boolean ccTouchesBegan(MotionEvent event)
	{

		int count = event.getPointerCount();
		
		for (int i = 0; i < count; i++)
		{
			// Convert touch coordinate system
			CCPoint convertedTouch = Director.sharedDirector().convertCoordinate(
					event.getX(i), event.getY(i));
			
			GUITouchesBegan(event.getPointerId(i),convertedTouch);

			if(_touchID==-1)
			{
				_touchID= event.getPointerId(i);
				_dragPosition = convertedTouch;
			}
		}
		
		return false;
	}
	//拖动监听函数
	@Override
	public boolean ccTouchesMoved(MotionEvent event)
	{

		int count = event.getPointerCount();
		
		for (int i = 0; i < count; i++)
		{
			// Convert touch coordinate system
			CCPoint convertedTouch = Director.sharedDirector().convertCoordinate(
					event.getX(i), event.getY(i));
			
			
			GUITouchesMoved(event.getPointerId(i),convertedTouch);
		}
		
		return false;
	}
	//触屏监听函数
	@Override
	public boolean ccTouchesEnded(MotionEvent event)
	{

		int count = event.getPointerCount();
		
		for (int i = 0; i < count; i++)
		{
			// Convert touch coordinate system
			CCPoint convertedTouch = Director.sharedDirector().convertCoordinate(
					event.getX(i), event.getY(i));


			// While a name is being entered, a touch-up opens the text field again instead of
			// going to the GUI buttons.
			if (EnteringName)
            {
				showRankingAnimFinished();
            }
            else
            {
            	GUITouchesEnded(event.getPointerId(i),convertedTouch);
            }
			GUITouchesEnded(event.getPointerId(i),convertedTouch);
		}
		
		return false;
	}
	
	@Override
	public void onSceneActive()
	{
		// Clicks are enabled again when the scene becomes active. textFieldShouldReturn also sets
		// canClick after a name is entered.
		canClick = true;
	}

	@Override
	public void touchBegan(GUIBase sender) 
	{
		if(sender == Play_Btn_Quit)
		{
			// The cancel sound plays on press, not on release.
			SoundMgr.sharedSoundMgr().playSound(SoundMgr.SoundEffect.SE_cancal);
		}
	}
	
	
	@Override
	public void touchEnded(GUIBase sender)
	{
	    if(sender == Play_Btn_Contin)
	    {
	    	showRankingAnimFinished();
	    }
	    else if(sender == Play_Btn_Quit)
	    {
	    	// When leaving after a score entry, enterRanking is cleared first so the next visit to
	    	// this screen only displays the table.
	    	if (MainGameLogic.sharedMainGameLogic().enterRanking)
            {
                if (MainGameLogic.sharedMainGameLogic().backToGoodEnd)
                {
                    MainGameLogic.sharedMainGameLogic().enterRanking = false;
                    GameController.sharedGameController().replaceScene(GameController.SceneType.GoodEndSceneType);
                }
                else
                {
                    MainGameLogic.sharedMainGameLogic().enterRanking = false;
                    GameController.sharedGameController().replaceScene(GameController.SceneType.GameOverSceneType);
                }
            }
	    	
	    	
	    	GameController.sharedGameController().replaceScene(GameController.SceneType.MainMenuSceneType);
	    }
	}
	

	Boolean textFieldChanged;
	Boolean EnteringName = false;
	Label currentNameLbl;
	int currentScore;
	
	/**
	 * Called with the entered name. Rows below the new score's rank take the record one index
	 * above them from the ranking as it is before insertion. For example, with rank 2, row 3 shows
	 * record 2 and row 4 shows record 3. The table is then saved with the new record added.
	 */
	public void textFieldShouldReturn(String text)
	{
                EnteringName = false;

                int score = MainGameLogic.sharedMainGameLogic().Total_Score;
                int i;
                int rank = RankingLogic.sharedRankingLogic.ScoreInRanking(score);

                // update the ranking
                for (i = rank + 1; i < RankingLogic.MAX_NUM_RECORDS; i++)
                {
                    // The records are read before InsertRecord runs below. If they were read after
                    // it, every shifted row would be off by one.
                    RankingLogic.PlayerRecord record = RankingLogic.SharedRankingLogic().GetRankNumber(i - 1);

                    NameList[i].setString(record._name);

                    String tmpString = String.format("%d", record._score);
                    ScoreList[i].setString(tmpString);
                }

                NameList[rank].setString("");
                
                String tmpString = String.format("%d", score);
                ScoreList[rank].setString(tmpString);
                currentNameLbl = NameList[rank];
                currentScore = score;
                
                // currentNameLbl is the rank row's name label, so the typed name appears where the
                // blank was.
                currentNameLbl.setString(text);
                
                RankingLogic.SharedRankingLogic().InsertRecord(text, score);
                RankingLogic.SharedRankingLogic().saveRanking();

                Play_Btn_Quit.setVisible(true);

                canClick = true;
    }
    
	public void showRankingAnimFinished()
	{
        // The flag is set before the field opens, so touches made until textFieldShouldReturn runs
        // open the field again instead of pressing buttons.
        EnteringName = true;
          GameController.sharedGameController().showTextField(this);
	}

}
