/*
 * Single instance per process holding the game state shared between scenes: scores, day, burger
 * and customer values, name and score arrays, and flags that route between the good end, the
 * ranking, challenges and tournaments. sharedMainGameLogic creates it on first use and runs init,
 * which sets _isInit. newGame and loadGame call initData only while that flag is false. Most
 * fields are public and are written directly by scene classes such as GoodEndLayer.
 */
package com.fenbenia.burgeriDream;

public class MainGameLogic
{
    /**
     * Created on the first sharedMainGameLogic call and reused afterwards.
     */
    private static MainGameLogic sharedLogic;
    protected boolean _isInit = false;
    protected float GameOverTime;
    public boolean IsResume;
   
    public boolean IsResumeMainGame;
    
    public boolean HaveSave = false;

	protected MainGameLayer mainGameLayer;
	MainGameLayer MGL;
	
    public static MainGameLogic sharedMainGameLogic()
    {
        if (sharedLogic == null)
        {
        	sharedLogic = new MainGameLogic();
        	sharedLogic.init();
        }

        return sharedLogic;
    }

    private boolean IsGameOverWalk;
 
    public float LoadPos_Y;
    public boolean IsRetry;

    public MainGameLogic()
    {
    	_isInit = false;
    }
    
    public void setMainGameLayer(MainGameLayer layer)
    {
    	mainGameLayer = layer;
    }
    public void init()
    {
    	initData();
    }
    
    public void initData()
	{
        _isInit = true;
	}
	
	public void newGame()
	{
		if(!_isInit)
		{
			initData();
		}
	}

	/**
	 * mainGameLayer has to be set through setMainGameLayer first, because saveGameData is called
	 * on it.
	 */
	public void passlogicdata()
	{	
		mainGameLayer.saveGameData();
	}
	
	public void saveGame()
	{
	}
	
	public void loadGame()
	{
		if(!_isInit)
			initData();
	}	
	
	/**
	 * Clears the game-over and processing flags before a round starts.
	 */
	public void initGame()
	{
		IsGameOverWalk = false;
		IsProcessing = false;
		
		if(!IsRetry)
		{
		}
	}

	public boolean IsProcessing = false;	

	
	public int Total_Score;
	public int Today_Score;
	public int Max_Combo;
	/**
	 * Starts at 1 here, and the good-end screen sets it back to 1.
	 */
	public int Day = 1;
	public int Burger_Layer;					//バーガーのレイヤ
	public float Main_Clock_Rotate;				//時計の動き係数
	public float Heart_Clock_Rotate;
	public int First_Customer;
	public int Second_Customer;
	public int Third_Customer;
	/**
	 * Both this array and the name and score arrays below have nine slots.
	 */
	public int[] BurgerRecord = new int[9];
	
	public String [] player_name = new String [9];	//プレーヤーの名前
	public int [] player_score = new int [9];		//プレーヤーのtotal(スコア)
	
	
	/**
	 * If goToRank is already set, GoodEndLayer does not queue the ranking switch. Both of its
	 * buttons clear goToRank and backToGoodEnd.
	 */
	public boolean goToRank = false;
	public boolean backToGoodEnd = false;
	
	/**
	 * Set by GoodEndLayer only when it queues the delayed switch to the ranking scene.
	 */
	public boolean enterRanking;
	public boolean GameStart = false;
	/**
	 * On a back-key quit, a save is deleted when isChallenge is true and isTournament is false.
	 */
	public boolean isChallenge = false; //チャリンジ中
	public boolean isTournament = false; // トーナメント中
	public boolean IsSubmitScore = false;
	
	public void pauseGame()
	{
		IsProcessing = false;
	}
	public void gameover()
	{
		IsProcessing = false;
	}
}
