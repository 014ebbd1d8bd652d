/*
 * Runs one day of a burger-stacking game on a cocos2d layer. Three customers queue, the front
 * one's order appears as a stack in a bubble, and the player builds it on the making area with
 * eight ingredient buttons, then taps the serving box. The constructor builds every sprite and
 * either restores a saved mid-day state from the MainGameLogic singleton or starts the intro, then
 * schedules update, which drives the hearts, the countdown sounds and the day's end from two
 * rotating clock pins. Timed action callbacks carry control onward: opening_tip calls opening,
 * opening and nextcustomer call ShowOrder, and Wrong, if_Correct and timeout each call
 * nextcustomer after a short delay. Results go back to MainGameLogic through passToLogic, and
 * saved state through saveGameData.
 */
package com.fenbenia.burgeriDream;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;

import com.fenbenia.framework.ExtensionCommon;
import com.fenbenia.framework.GUIBase;
import com.fenbenia.framework.GUIButton;
import com.fenbenia.framework.GUILayer;
import com.fenbenia.framework.LabelAtlasFS;
import com.fenbenia.framework.SpriteFS;

import java.util.Random;

import org.cocos2d.actions.base.RepeatForever;
import org.cocos2d.actions.instant.CallFunc;
import org.cocos2d.actions.interval.DelayTime;
import org.cocos2d.actions.interval.FadeOut;
import org.cocos2d.actions.interval.MoveBy;
import org.cocos2d.actions.interval.RotateBy;
import org.cocos2d.actions.interval.ScaleTo;
import org.cocos2d.actions.interval.Sequence;
import org.cocos2d.nodes.Director;
import org.cocos2d.nodes.Label;
import org.cocos2d.types.CCPoint;

/**
 * The constructor registers the layer with MainGameLogic. Fields declared further down hold the
 * sprites, buttons, labels and per-order counters that the methods share.
 */
public class MainGameLayer extends GUILayer{

	Random random = new Random();
	
	//漢堡素材
	SpriteFS [] BurgerItems = new SpriteFS[8];
	/**
	 * BurgerItems above holds the order stack shown in the bubble: index 0 is the bottom bun,
	 * 1..layer are the fillings and layer+1 is the top bun, so 8 slots fit the largest order of 6
	 * fillings. Burgerunder is the bottom bun on the making area. ShowOrder and the restore branch
	 * make a new one for each order.
	 */
	SpriteFS Burgerunder = new SpriteFS();
	/**
	 * BurgerItems_1 holds the sprites the player has placed. Each touch handler indexes it with
	 * layerrecord before incrementing, so slot 0 is the first layer above Burgerunder.
	 */
	SpriteFS [] BurgerItems_1 = new SpriteFS[9];
	SpriteFS [] BurgerItems_2 = new SpriteFS[9];
	SpriteFS [] BurgerItems_3 = new SpriteFS[9];
	SpriteFS [] BurgerItems_4 = new SpriteFS[9];
	SpriteFS [] BurgerItems_5 = new SpriteFS[9];
	SpriteFS [] BurgerItems_6 = new SpriteFS[9];
	SpriteFS [] BurgerItems_7 = new SpriteFS[9];
	SpriteFS [] BurgerItems_8 = new SpriteFS[9];
	SpriteFS [] burgerclean = new   SpriteFS[9];
	
	//血
	SpriteFS [] Heart = new   SpriteFS[5];
	/**
	 * Each Heart sprite is a child of its Heart_bg at (14,13), so hiding a background also hides
	 * the heart drawn on it.
	 */
	SpriteFS [] Heart_bg = new   SpriteFS[5];
	
	/**
	 * Maps an ingredient code to its art. Index 0 is the top bun art, 1..7 are the fillings and 8
	 * is the bottom bun. Orders store fillings as codes 1..7 that index this table directly, while
	 * the top bun is recorded as code 8 but drawn from index 0.
	 */
	String [] BurgerItems_big = new String[9];
	/**
	 * The three tables run in parallel: the same index gives one customer's normal, happy and
	 * angry art. firstcust_f, secondcust_f and thirdcust_f hold these indices. Positions are
	 * chosen per group of three indices (0-2, 3-5, 6-8).
	 */
	String [] customer = new String[9];
	String [] customerhappy = new String[9];
	String [] customerangry = new String[9];
	
	/**
	 * Read once when the layer is built; the restore branch reads it again. It indexes Goal, which
	 * is filled for days 1 to 30.
	 */
	int day=MainGameLogic.sharedMainGameLogic().Day;
	/**
	 * Y of each level of the order stack in the bubble. Drawing fillings 3 or 4 lowers every entry
	 * by 5, so ShowOrder and the restore branch reset the table before each stack.
	 */
	int [] itemposy = new int [9];
	//大
	int [] Bitemposy = new int [9];
	
	/**
	 * Taps per ingredient button for the current order. cleanMaking zeroes all eight.
	 */
	int item_1_times = 0;
	int item_2_times = 0;
	int item_3_times = 0;
	int item_4_times = 0;
	int item_5_times = 0;
	int item_6_times = 0;
	int item_7_times = 0;
	int item_8_times = 0;
	
	/**
	 * The current order by level. Index 0 stays -1, 1..layer hold filling codes 1..7, layer+1
	 * holds 8 for the top bun, and the rest are -1. check skips the -1 entries.
	 */
	int [] BurgerRecord = new int [9];
	/**
	 * Codes the player has placed, indexed like BurgerRecord: the n-th tap writes index n, and
	 * index 0 is set to -1 for each order.
	 */
	int [] BurgerInput = new int [9];
	
	/**
	 * Number of fillings in the current order, between 2 and 6 when ShowOrder draws it.
	 */
	int layer = 0;
	/**
	 * Count of ingredients placed for this order. It selects the next BurgerItems_1 slot and
	 * Bitemposy height.
	 */
	int layerrecord = 0;
	
	/**
	 * True while the day clock runs. update clears it once at the day's end, and after that
	 * ShowOrder returns at once.
	 */
	boolean clockstarted = false;
	
	/**
	 * Daily score targets. Index 0 is unused, and the constructor fills 1..30.
	 */
	int [] Goal = new int [31];
	
	/**
	 * Highest run of good serves today. It is restored from a save and passed to MainGameLogic by
	 * passToLogic and saveGameData.
	 */
	int Max_Combo = 0;
	/**
	 * One flag per countdown tick in the day's last five seconds. update clears each flag when its
	 * tick sounds, so every tick plays once.
	 */
	boolean [] count_5_time = new boolean[5];
	
	/**
	 * Builds the whole scene in one pass. Overlays sit at z 10 and start hidden. Every gameplay
	 * button (the eight items, touchBtn and pauseBtn) is disabled at the end, and only ShowOrder
	 * or Play_Btn_Contin enables them again.
	 */
	MainGameLayer(){

		for(int i=0;i<5;i++){
			count_5_time[i] = true;
		}
		setIsTouchEnabled(true);
		
		// Cleared until an order is on screen. ShowOrder and Play_Btn_Contin set it to true.
		MainGameLogic.sharedMainGameLogic().GameStart=false;
		
		BurgerItems_big[0]="Main_Food_big_08";
		BurgerItems_big[1]="Main_Food_big_01";
		BurgerItems_big[2]="Main_Food_big_02";
		BurgerItems_big[3]="Main_Food_big_03";
		BurgerItems_big[4]="Main_Food_big_04";
		BurgerItems_big[5]="Main_Food_big_05";
		BurgerItems_big[6]="Main_Food_big_06";
		BurgerItems_big[7]="Main_Food_big_07";
		BurgerItems_big[8]="Main_Food_big_09";
	
		customer[0]="b1_normal";
		customerhappy[0]="b1_happy";
		customerangry[0]="b1_angry";
		customer[1]="b2_normal";
		customerhappy[1]="b2_happy";
		customerangry[1]="b2_angry";
		customer[2]="b3_normal";
		customerhappy[2]="b3_happy";
		customerangry[2]="b3_angry";
		customer[3]="g1_normal";
		customerhappy[3]="g1_happy";
		customerangry[3]="g1_angry";
		customer[4]="g2_normal";
		customerhappy[4]="g2_happy";
		customerangry[4]="g2_angry";
		customer[5]="g3_normal";
		customerhappy[5]="g3_happy";
		customerangry[5]="g3_angry";
		customer[6]="m1_normal";
		customerhappy[6]="m1_happy";
		customerangry[6]="m1_angry";
		customer[7]="m2_normal";
		customerhappy[7]="m2_happy";
		customerangry[7]="m2_angry";
		customer[8]="m3_normal";
		customerhappy[8]="m3_happy";
		customerangry[8]="m3_angry";
		
		// Bitemposy below places the player's layers on the making area 10 apart, starting at y
		// 165 for slot 0.
		itemposx=140;
		itemposy [0]=200;
		itemposy [1]=205;
		itemposy [2]=215;
		itemposy [3]=225;
		itemposy [4]=235;
		itemposy [5]=245;
		itemposy [6]=255;
		itemposy [7]=265;
		itemposy [8]=275;
		
		Bitemposy [0]=165;
		Bitemposy [1]=175;
		Bitemposy [2]=185;
		Bitemposy [3]=195;
		Bitemposy [4]=205;
		Bitemposy [5]=215;
		Bitemposy [6]=225;
		Bitemposy [7]=235;
		Bitemposy [8]=245;
		
		//主程式**********************************************************
		
		for(int i=0;i<9;i++){
			// Marks every level as no order, so check ignores them until ShowOrder fills the
			// current order.
			BurgerRecord[i]=-1;
		}
		
		//把MainGame這個Class設定給MainGameLogic
		MainGameLogic.sharedMainGameLogic().setMainGameLayer(this);
		
		// Eight ingredient buttons in two rows of four, at y 85 and y 29. touchBegan gives each
		// button a fixed ingredient code.
		item01 = GUIButton.initWithOneFS("Main_Frame");
		item01.setPosition(64,85);
		this.addChild(item01,0);
		
		item02 = GUIButton.initWithOneFS("Main_Frame");
		item02.setPosition(183,85);
		this.addChild(item02,0);
	
		item03 = GUIButton.initWithOneFS("Main_Frame");
		item03.setPosition(302,85);
		this.addChild(item03,0);
		
		item04 = GUIButton.initWithOneFS("Main_Frame");
		item04.setPosition(421,85);
		this.addChild(item04,0);
		
		item05 = GUIButton.initWithOneFS("Main_Frame");
		item05.setPosition(64,29);
		this.addChild(item05,0);
		
		item06 = GUIButton.initWithOneFS("Main_Frame");
		item06.setPosition(183,29);
		this.addChild(item06,0);
		
		item07 = GUIButton.initWithOneFS("Main_Frame");
		item07.setPosition(302,29);
		this.addChild(item07,0);
		
		item08 = GUIButton.initWithOneFS("Main_Frame");
		item08.setPosition(421,29);
		this.addChild(item08,0);
		
//終止畫面
	
		Ending_Bg=SpriteFS.spriteFS("Opening_BG");
		// The good-end overlay stays hidden until showGoodEnd. Its OK button then calls
		// moveTo_GoodEndPage.
		Ending_Bg.setPosition(240,160);
		this.addChild(Ending_Bg,10);
		
		
		Ending_Text=SpriteFS.spriteFS("Text_GoodEnd");
		Ending_Text.setPosition(240,160);
		this.addChild(Ending_Text,10);
		
		Ending_Button = GUIButton.initWithTwoFS("Btn_OK_01", "Btn_OK_02");
		Ending_Button.setPosition(240,85);
		this.addChild(Ending_Button,10);
		
		Ending_Bg.setVisible(false);
		Ending_Button.setVisible(false);
		Ending_Text.setVisible(false);
		
//暫停畫面
			
		//暫停背景
		Play_pause_BG=SpriteFS.spriteFS("Play_pause_BG");
		// The pause overlay is shown by pauseBtn and by the restore branch. While it is visible,
		// update re-disables the gameplay buttons every frame.
		Play_pause_BG.setPosition(240,160);
		this.addChild(Play_pause_BG,10);
		
		//繼續遊戲
		Play_Btn_Contin = GUIButton.initWithTwoFS("Play_Btn_Continuous_01", "Play_Btn_Continuous_02");
		Play_Btn_Contin.setPosition(153,125);
		this.addChild(Play_Btn_Contin,10);
		
		//退出遊戲
		Play_Btn_Quit = GUIButton.initWithTwoFS("Play_Btn_Quit_01", "Play_Btn_Quit_02");
		Play_Btn_Quit.setPosition(333,125);
		this.addChild(Play_Btn_Quit,10);
		
		Play_pause_BG.setVisible(false);
		Play_Btn_Contin.setVisible(false);
		Play_Btn_Quit.setVisible(false);
		
//暫停/退出畫面	
		//暫停背景
		Play_quit_BG=SpriteFS.spriteFS("Play_quit_BG");
		// The quit confirmation overlay. Play_Btn_Quit opens it, quit_No returns to the pause
		// overlay, and quit_Yes leaves for the main menu.
		Play_quit_BG.setPosition(240,160);
		this.addChild(Play_quit_BG,10);
		
		//退出遊戲
		quit_Yes = GUIButton.initWithTwoFS("Play_quit_Btn_YES_01", "Play_quit_Btn_YES_02");
		quit_Yes.setPosition(170,125);
		this.addChild(quit_Yes,10);
		
		quit_No = GUIButton.initWithTwoFS("Play_quit_Btn_NO_01", "Play_quit_Btn_NO_02");
		quit_No.setPosition(304,125);
		this.addChild(quit_No,10);
		
		Play_quit_BG.setVisible(false);
		quit_Yes.setVisible(false);
		quit_No.setVisible(false);

		
//START鍵		
		Tips_Open=SpriteFS.spriteFS("Tips_Open");
		// Tips_Open and Tips_Close start at x 640, right of the centred overlays at x 240.
		// opening_tip and closingtips slide them 400 to the left.
		Tips_Open.setPosition(640,160);
		Tips_Open.setVisible(false);
		this.addChild(Tips_Open,10);
		
		Tips_Close=SpriteFS.spriteFS("Tips_Close");
		Tips_Close.setPosition(640,160);
		Tips_Close.setVisible(false);
		this.addChild(Tips_Close,10);
		
		tips_TodayGoal=SpriteFS.spriteFS("Tips_TodayGoal");
		// The goal card and its START button start at x 840. Each 600-unit move slides them first
		// to x 240, then off to x -360.
		tips_TodayGoal.setPosition(840,160);
		this.addChild(tips_TodayGoal,3);
		

		tipsBtn = GUIButton.initWithTwoFS("Tips_Btn_START_01", "Tips_Btn_START_02");
		tipsBtn.setPosition(840,128);
		this.addChild(tipsBtn,3);
		
//鬧鐘
		clock_pin = SpriteFS.spriteFS("Main_Clock_Stitch");
		// Anchored at its base so it turns about the clock centre. startclock turns it 360 degrees
		// in 200 s, which is one day.
		clock_pin.setPosition(35,285);
		clock_pin.setTransformAnchor(clock_pin.getTransformAnchorX(), 0);
		this.addChild(clock_pin,2);
//血條		
		clock_pin_HT = SpriteFS.spriteFS("Main_Clock_Stitch");
		// A hidden pin used only as a timer. count_heart_clock turns it 35 degrees in 35 s, so its
		// rotation equals the seconds the front customer has waited. update reads it to take
		// hearts away.
		clock_pin_HT.setPosition(50,285);
		clock_pin_HT.setTransformAnchor(clock_pin_HT.getTransformAnchorX(), 0);
		clock_pin_HT.setVisible(false);
		this.addChild(clock_pin_HT,2);
		
		// The order bubble. The restore branch and ShowOrder show it, and nextcustomer and
		// cleanMaking hide it.
		bubble = SpriteFS.spriteFS("Main_Bubble");
		bubble.setPosition(148,220);
		bubble.setVisible(false);
		this.addChild(bubble,1);
		
		pauseBtn = GUIButton.initWithTwoFS("Main_Pause01", "Main_Pause02");
		pauseBtn.setPosition(58, 159);
		this.addChild(pauseBtn, 2);
		
		// The serving box. Tapping it runs the serve logic in touchBegan.
		touchBtn = GUIButton.initWithOneFS("Main_TouchBox");
		touchBtn.setPosition(225,156);
		this.addChild(touchBtn,1);	

		// The five heart backgrounds sit 17 apart from x 232, so they span x 232 to 300.
		int posx = 232;
		for(int i=0;i<5;i++){
			Heart[i] = SpriteFS.spriteFS("Main_Heart01");
			Heart_bg[i] = SpriteFS.spriteFS("Main_Heart02");
			
			Heart_bg[i].setPosition(posx,282);
			Heart[i].setPosition(14,13);
			Heart[i].setVisible(false);
			Heart_bg[i].setVisible(false);
			
			this.addChild(Heart_bg[i],1);
			(Heart_bg[i]).addChild(Heart[i],2);
			posx +=17;
		}
		
		// Rebuilds a saved mid-day state from the fields saveGameData writes, then leaves the game
		// paused. Both pins are started and stopped at once and the pause overlay is shown, so
		// play resumes only through Play_Btn_Contin.
		if(MainGameLogic.sharedMainGameLogic().HaveSave){

			day     			    = MainGameLogic.sharedMainGameLogic().Day;
			record					= MainGameLogic.sharedMainGameLogic().Today_Score;
			Max_Combo 			    = MainGameLogic.sharedMainGameLogic().Max_Combo;
			firstcust_f			    = MainGameLogic.sharedMainGameLogic().First_Customer;
			secondcust_f 			= MainGameLogic.sharedMainGameLogic().Second_Customer;
			thirdcust_f 			    = MainGameLogic.sharedMainGameLogic().Third_Customer;
			// The pins take their saved angles, so the clock face and the heart timer continue
			// from where they were.
			clock_pin.setRotation(MainGameLogic.sharedMainGameLogic().Main_Clock_Rotate);  
			clock_pin_HT.setRotation(MainGameLogic.sharedMainGameLogic().Heart_Clock_Rotate);
			
			//堆漢堡圖層
			layer=MainGameLogic.sharedMainGameLogic().Burger_Layer;	
			
			bubble.setVisible(true);	
			
			// Resets the stack heights before the saved order is redrawn, because thin fillings
			// shift them as the stack is drawn.
			itemposx=140;
			itemposy [0]=200;
			itemposy [1]=205;
			itemposy [2]=215;
			itemposy [3]=225;
			itemposy [4]=235;
			itemposy [5]=245;
			itemposy [6]=255;
			itemposy [7]=265;
			itemposy [8]=275;
			bubble.setVisible(true);
			
			// The bottom bun uses BurgerItems_big[8] at a fixed y of 195, below itemposy[1].
			BurgerItems[0]=SpriteFS.spriteFS(BurgerItems_big[8]);
			BurgerItems[0].setPosition(140,195);
			BurgerItems[0].setScale(0.8f);
			BurgerItems[0].setVisible(true);
			this.addChild(BurgerItems[0],1);
			
			// Levels 1..layer are redrawn from the saved codes, with draw order i+1 so higher
			// layers cover lower ones.
			for(int i=1;i<=layer;i++){
				int items=MainGameLogic.sharedMainGameLogic().BurgerRecord[i];
				// A save taken between two customers holds no order: the next one is drawn here as in
				// ShowOrder.
				if(items==-1)
					items=random.nextInt(7)+1;
				BurgerRecord[i]=items;
				BurgerItems[i]=SpriteFS.spriteFS(BurgerItems_big[items]);
				BurgerItems[i].setPosition(itemposx,itemposy[i]);
				BurgerItems[i].setVisible(true);
				BurgerItems[i].setScale(0.8f);
				this.addChild(BurgerItems[i],i+1);
				// Codes 3 and 4 are thin, so every later level drops 5. For an order of 3 then 1:
				// level 1 is drawn at 205, level 2 at 215-5=210, and the top bun at 225-5=220.
				if (items==4||items==3){
					for (int y=0;y<=8;y++){
					itemposy [y]-=5;
					}
				}
			}
			
			// The top bun is drawn from index 0 but recorded as 8, the code item01 writes into
			// BurgerInput.
			BurgerItems[layer+1]=SpriteFS.spriteFS(BurgerItems_big[0]);//this is TOP side bun
			BurgerItems[layer+1].setPosition(itemposx,itemposy[layer+1]);
			BurgerItems[layer+1].setScale(0.86f);
			BurgerRecord[layer+1]=8;
			this.addChild(BurgerItems[layer+1],9);
					
			// The saved customers stand at the queue spots directly: the front at x about 264-273,
			// then about 394-398, then about 494-498.
			Burgerunder=SpriteFS.spriteFS("Main_Food_big_09");
			Burgerunder.setPosition(396, 155);
			Burgerunder.setVisible(true);
			this.addChild(Burgerunder,3);
			BurgerInput[0]=-1;
			
			//第一客人
			int Ran=firstcust_f;
			firstcust=SpriteFS.spriteFS(customer[Ran]);
			if(Ran==0||Ran==1||Ran==2){
				firstcust.setPosition(264, 218);
			}
			if(Ran==3||Ran==4||Ran==5){
				firstcust.setPosition(273, 216);
			}
			if(Ran==6||Ran==7||Ran==8){
				firstcust.setPosition(272, 215);
			}
			this.addChild(firstcust,1);
			
			//第二客人
			int Ran1=secondcust_f;
			secondcust=SpriteFS.spriteFS(customer[Ran1]);
			if(Ran1==0||Ran1==1||Ran1==2){
				secondcust.setPosition(394, 218);
			}
			if(Ran1==3||Ran1==4||Ran1==5){
				secondcust.setPosition(398, 216);
			}
			if(Ran1==6||Ran1==7||Ran1==8){
				secondcust.setPosition(397, 215);
			}
			this.addChild(secondcust,1);		

			//第三客人
			int Ran2=thirdcust_f;
			thirdcust=SpriteFS.spriteFS(customer[Ran2]);
			if(Ran2==0||Ran2==1||Ran2==2){
				thirdcust.setPosition(494, 218);
			}
			if(Ran2==3||Ran2==4||Ran2==5){
				thirdcust.setPosition(498, 216);
			}
			if(Ran2==6||Ran2==7||Ran2==8){
				thirdcust.setPosition(497, 215);
			}
			this.addChild(thirdcust,1);
			
			
			// Converts the saved angle back to elapsed seconds at 1.8 degrees per second and runs
			// the rest of the turn in the remaining time. For a saved angle of 90: time is 50, so
			// the pin turns 270 degrees over 150 s.
			float time=(float) ((MainGameLogic.sharedMainGameLogic().Main_Clock_Rotate)/1.8);
			clock_pin.runAction(Sequence.actions(RotateBy.action(200-time, 360-MainGameLogic.sharedMainGameLogic().Main_Clock_Rotate)));
			clockstarted=true;
			
			// The hearts start full as in ShowOrder. Those whose threshold in update the saved pin has
			// passed before the current one stay hidden, and update takes the current one.
			heart=5;
			// For a saved heart pin of 16, Heart[4] is hidden (16 is not below 14), and Heart[3],
			// Heart[2] and Heart[1] show (16 is below 21, 28 and 35). update then hides Heart[3]
			// and sets heart to 3.
			float [] lost={35,28,21,14,3};
			for(int i=0;i<5;i++){			
				Heart_bg[i].setVisible(true);
				Heart[i].setVisible(i==0||clock_pin_HT.getRotation()<lost[i-1]);
			}
			
			// These actions are stopped again at the end of this branch; the pins only move after
			// Play_Btn_Contin restarts them.
			clock_pin_HT.runAction(Sequence.actions(RotateBy.action(36-MainGameLogic.sharedMainGameLogic().Heart_Clock_Rotate, 36-MainGameLogic.sharedMainGameLogic().Heart_Clock_Rotate)));
			
			Play_pause_BG.setVisible(true);
			Play_Btn_Contin.setVisible(true);
			Play_Btn_Quit.setVisible(true);
			
			Enablebutton_f();
			clock_pin.stopAllActions();
			clock_pin_HT.stopAllActions();
		}
		
		// On a fresh day 1 the intro card is shown first. Its OK button slides the goal card in.
		if(day==1&&MainGameLogic.sharedMainGameLogic().HaveSave==false){

			opening_Bg = SpriteFS.spriteFS("Opening_BG");
			opening_Bg.setPosition(240, 160);
			this.addChild(opening_Bg, 3);
			
			opening_Text=SpriteFS.spriteFS("Text_Opening");
			opening_Text.setPosition(240,160);
			this.addChild(opening_Text,3);
			
			opening_Button = GUIButton.initWithTwoFS("Btn_OK_01", "Btn_OK_02");
			opening_Button.setPosition(240,85);
			this.addChild(opening_Button,3);
				
			
		}else if(day>=2&&MainGameLogic.sharedMainGameLogic().HaveSave==false){
			// From day 2 on, without a save, the goal card slides straight in to x 240.
			tips_TodayGoal.runAction(Sequence.actions(DelayTime.action(0.4f),MoveBy.action(1, -600, 0)));
			tipsBtn.runAction(Sequence.actions(DelayTime.action(0.4f),MoveBy.action(1, -600, 0)));
		}
		
		//背景圖
		SpriteFS bg = SpriteFS.spriteFS("Main_BG");
		bg.setPosition(240, 160);
		this.addChild(bg,0);
		
		//背景選單
		SpriteFS bg_select = SpriteFS.spriteFS("Main_Select");
		bg_select.setPosition(240,78);
		this.addChild(bg_select,1);
		
		//背景顧客資訊欄
		SpriteFS bg_state = SpriteFS.spriteFS("Main_InfoBar");
		bg_state.setPosition(240,308);
		this.addChild(bg_state,0);
		
		//背景製作區
		SpriteFS bg_makingBox = SpriteFS.spriteFS("Main_MakingBox");
		bg_makingBox.setPosition(394,203);
		this.addChild(bg_makingBox,2);
		
		//正確接口
		Perform_1_correct=SpriteFS.spriteFS("Perform_1_correct");
		// Correct and wrong marks sit over the making area. Wrong and if_Correct show them, and
		// nextcustomer hides them.
		Perform_1_correct.setPosition(396,205);
		this.addChild(Perform_1_correct,10);
		
		//錯誤接口
		Perform_2_wrong=SpriteFS.spriteFS("Perform_2_wrong");
		Perform_2_wrong.setPosition(396,205);
		this.addChild(Perform_2_wrong,10);
		
		Perform_1_correct.setVisible(false);
		Perform_2_wrong.setVisible(false);
		
		//選單背景
		select_box=SpriteFS.spriteFS("Main_Frame");
		select_box.setPosition(51,220);
		select_box.setVisible(false);
		this.addChild(select_box,0);
		
		//觸碰區
		touch_photo=SpriteFS.spriteFS("Main_TouchBox");
		touch_photo.setPosition(225,156);
		this.addChild(touch_photo,2);
		//不動的時鐘
		clock=SpriteFS.spriteFS("Main_Clock_BG");
		clock.setPosition(36,285);
		this.addChild(clock);
		
		//選取項目時閃光效果
		selecting_Item = GUIButton.initWithOneFS("Main_Frame");
		// Kept off-screen at first. Each ingredient tap moves it onto the tapped button to mark
		// the choice.
		selecting_Item.setPosition(-100,-100);

		this.addChild(selecting_Item, 3);
		
	
	
		// Goal[i] = 1000 + 100*(i-1): day 1 needs 1000, day 10 needs 1900, day 30 needs 3900.
		int Base_goal=1000;
		for(int i=1;i<=30;i++){
			Goal[i]=Base_goal;
			Base_goal+=100;
		}
		
		//COMBO字樣
		Perform_combo=SpriteFS.spriteFS("Perform_combo");
		Perform_combo.setPosition(300,237);
		Perform_combo.setVisible(false);
		this.addChild(Perform_combo,3);
		
		//COMBO次數
	 	LblComboTime = LabelAtlasFS.label("0",ExtensionCommon.frameStructByKey("Perform_combo_number"),28,30,1,'0');
    	// This label is built hidden with the goal text. if_Correct replaces it with a new label
    	// whenever a combo of 2 or more is shown.
    	LblComboTime.setAlignmentType(Label.TextAlignment.CENTER);
    	LblComboTime.setString( ";"+String.format("%d",(Goal[day])));
    	LblComboTime.setPosition(432,237);
    	LblComboTime.setVisible(false);
    	this.addChild(LblComboTime,10);

    	//每日目標
    	LblGoal = LabelAtlasFS.label("0",ExtensionCommon.frameStructByKey("Number_Score"),20,20,1,'0');
    	// Added as a child of the goal card, so it slides in and out with the card.
    	LblGoal.setAlignmentType(Label.TextAlignment.CENTER);
    	LblGoal.setString( ";"+String.format("%d",(Goal[day])));
    	LblGoal.setPosition(93,62);
    	tips_TodayGoal.addChild(LblGoal,10);
    	
    	//天
    	LblDay = LabelAtlasFS.label("0",ExtensionCommon.frameStructByKey("Number_Day"),24,24,1,'0');
    	LblDay.setAlignmentType(Label.TextAlignment.CENTER);
    	LblDay.setString(String.format("%d",(day)));
    	LblDay.setPosition(137,307);
    	this.addChild(LblDay,2);

    	//頂坐標的目標分數
    	
    	LblGoal_TL = LabelAtlasFS.label("0",ExtensionCommon.frameStructByKey("Number_Goal"),20,20,1,'0');
    	LblGoal_TL.setAlignmentType(Label.TextAlignment.CENTER);
    	LblGoal_TL.setString( ";"+String.format("%d",(Goal[day])));
    	LblGoal_TL.setPosition(403,307);
    	this.addChild(LblGoal_TL,2);
    	
    	score=0;

    	// Shows record: 0 on a fresh day, or the saved Today_Score. if_Correct updates it after
    	// each serve.
    	LblScore = LabelAtlasFS.label("0",ExtensionCommon.frameStructByKey("Number_Score"),20,20,1,'0');
    	LblScore.setAlignmentType(Label.TextAlignment.LEFT);
    	LblScore.setString(String.format("%d",(record)));
    	LblScore.setPosition(183,307);
    	this.addChild(LblScore,2);
    	
    	//Combo LABEL(完美/還不錯score)
    	LblCombo = LabelAtlasFS.label("0",ExtensionCommon.frameStructByKey("Perform_perfect-poor"),128,26,1,'0');
    	LblCombo.setAlignmentType(Label.TextAlignment.LEFT);
    	LblCombo.setString( String.format("%d",(score)));
    	LblCombo.setVisible(false);
    	this.addChild(LblCombo,10);
    	
    	//加總後的分數(利潤)
    	LblDisplayScore = LabelAtlasFS.label("0",ExtensionCommon.frameStructByKey("Number_Score"),20,20,1,'0');
    	LblDisplayScore.setAlignmentType(Label.TextAlignment.LEFT);
    	LblDisplayScore.setPosition(211,197);
    	LblDisplayScore.setVisible(false);
    	this.addChild(LblDisplayScore,10);
    	
		// Nothing can be tapped until an order is shown, or until Play_Btn_Contin is pressed after
		// a restore.
		item01.setEnable(false);
		item02.setEnable(false);
		item03.setEnable(false);
		item04.setEnable(false);
		item05.setEnable(false);
		item06.setEnable(false);
		item07.setEnable(false);
		item08.setEnable(false);
		touchBtn.setEnable(false);
		pauseBtn.setEnable(false);
    	// The serving box hint pulses between scale 1 and 1.2, one second each way, for as long as
    	// the layer lives.
    	touch_photo.runAction(RepeatForever.action
    			(Sequence.actions(ScaleTo.action(1, 1.2f),ScaleTo.action(1, 1))));
    	// The save has been consumed. Clearing the flag makes the next layer start fresh unless
    	// saveGameData sets it again.
    	MainGameLogic.sharedMainGameLogic().HaveSave=false;
    	// Runs update every frame from now on. The heart and countdown checks depend on it.
    	schedule("update");
		initGUIList();	
	}
	
	@Override
	public void onSceneActive() {
		canClick = true;
	}
	
	/**
	 * Polls the two pins each frame. The heart pin turns into lost hearts and a timeout, and the
	 * day pin into countdown ticks and the day's end. It also holds the buttons off while paused.
	 */
	public void update(float dt){
		//血表演包
		//第四滴血
		if(clock_pin_HT.getRotation() >=3 && clock_pin_HT.getRotation()<14){
			// Bands of the heart pin: [3,14) hides Heart[4], [14,21) Heart[3], [21,28) Heart[2],
			// [28,35) Heart[1]. The isVisible test makes each band act once, and heart keeps the
			// count that if_Correct uses for the price.
			if(Heart[4].isVisible()==true){
				Heart[4].setVisible(false);
			heart=4;
			}
		//第三滴血
		}else if(clock_pin_HT.getRotation() >=14 && clock_pin_HT.getRotation()<21){
			if(Heart[3].isVisible()==true){
				Heart[3].setVisible(false);
			heart=3;
			}
		//第二滴血
		}else if(clock_pin_HT.getRotation() >=21 && clock_pin_HT.getRotation()<28){
			if(Heart[2].isVisible()==true){
					Heart[2].setVisible(false);
				heart=2;
					
				// At two hearts left, the front customer turns angry. setfaceposition_HT places
				// the face without moving the queue indices, since this customer is still waiting.
				firstcust_face=SpriteFS.spriteFS(customerangry[(firstcust_f)]);
				setfaceposition_HT();
				}
		//第一滴血		
		}else if(clock_pin_HT.getRotation() >=28 && clock_pin_HT.getRotation()<35){
			if(Heart[1].isVisible()==true){
				Heart[1].setVisible(false);
			heart=1;
			}
		}
		//帶太久...
		if(clock_pin_HT.getRotation() == 35){
			clock_pin_HT.setRotation(0);
			Heart[0].setVisible(false);
			SoundMgr.sharedSoundMgr().playSound(SoundMgr.SoundEffect.SE_bad);
			timeout();
		}
		if(Play_pause_BG.isVisible() == true){
			// Re-disabled every frame while the pause overlay is up. This undoes any Enablebutton_t
			// fired by a callback already in flight, such as ShowOrder.
			Enablebutton_f();
		}
		
		// Ticks fall at 351, 352.8, 354.6, 356.4 and 358.2 degrees, one per second of the last
		// five (351 / 1.8 = 195 s). The break limits it to one tick per frame.
		for(int i=0;i<count_5_time.length;i++) {
			if(clock_pin.getRotation() > 351 + i * 1.8 && count_5_time[i]){
				count_5_time[i] = !count_5_time[i];
				SoundMgr.sharedSoundMgr().playSound(SoundMgr.SoundEffect.SE_countdown);
				break;
			}
		}
		// Past 359 degrees the day is over. Flipping clockstarted makes this run once and stops
		// any pending ShowOrder from opening a new order.
		if(clock_pin.getRotation() > 359f && clockstarted) {
			SoundMgr.sharedSoundMgr().playSound(SoundMgr.SoundEffect.SE_end);
			closingtips();
			clock_pin_HT.stopAllActions();
			clockstarted = !clockstarted;
		}
		
	}
	
//起始動畫	
	public void opening(){
		// Starts the day's clock and draws three customers with nextInt(8), giving indices 0 to 7.
		SoundMgr.sharedSoundMgr().playSound(SoundMgr.SoundEffect.SE_door_bell);
		startclock();
		int Ran=random.nextInt(8);
		int Ran1=random.nextInt(8);
		int Ran2=random.nextInt(8);
		
		//第一客人
		firstcust=SpriteFS.spriteFS(customer[Ran]);
		firstcust_f=(Ran);
		// The customers start 400 to the right of their queue spots, and the MoveBy of -400 below
		// walks them in to about 264, 394 and 494.
		if(Ran==0||Ran==1||Ran==2){
			firstcust.setPosition(664, 218);
		}
		if(Ran==3||Ran==4||Ran==5){
			firstcust.setPosition(673, 216);
		}
		if(Ran==6||Ran==7||Ran==8){
			firstcust.setPosition(672, 215);
		}
		this.addChild(firstcust,1);
		
		//第二客人
		secondcust=SpriteFS.spriteFS(customer[Ran1]);
		secondcust_f=(Ran1);
		if(Ran1==0||Ran1==1||Ran1==2){
			secondcust.setPosition(794, 218);
		}
		if(Ran1==3||Ran1==4||Ran1==5){
			secondcust.setPosition(798, 216);
		}
		if(Ran1==6||Ran1==7||Ran1==8){
			secondcust.setPosition(797, 215);
		}
		this.addChild(secondcust,1);		

		//第三客人
		thirdcust=SpriteFS.spriteFS(customer[Ran2]);
		thirdcust_f=(Ran2);
		if(Ran2==0||Ran2==1||Ran2==2){
			thirdcust.setPosition(894, 218);
		}
		if(Ran2==3||Ran2==4||Ran2==5){
			thirdcust.setPosition(898, 216);
		}
		if(Ran2==6||Ran2==7||Ran2==8){
			thirdcust.setPosition(897, 215);
		}
		this.addChild(thirdcust,1);
		
		//前往隊伍的動畫
		firstcust.runAction(Sequence.actions(DelayTime.action(0.4f),MoveBy.action(1, -400, 0)));
		secondcust.runAction(Sequence.actions(DelayTime.action(0.4f),MoveBy.action(1, -400, 0)));
		// The third customer's sequence calls ShowOrder after 1 s, before its walk, so the first
		// order appears while the queue is still arriving.
		thirdcust.runAction(Sequence.actions(DelayTime.action(1),CallFunc.action(this, "ShowOrder"),MoveBy.action(1, -400, 0)));
	}

	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		// Each pointer's position is converted by the Director and passed, with its pointer id, to
		// the GUILayer touch routing, which calls touchBegan and the other handlers.
		final int count = event.getPointerCount();
		for(int i=0;i<count;i++)
		{
			//點擊左下角點
			CCPoint pt = Director.sharedDirector().convertCoordinate(event.getX(i), event.getY(i));
			GUITouchesBegan(event.getPointerId(i), pt);
		}
		return false;
	}

	@Override
	public boolean ccTouchesMoved(MotionEvent event) {
		final int count = event.getPointerCount();
		for(int i=0;i<count;i++)
		{
			//點擊左下角點
			CCPoint pt = Director.sharedDirector().convertCoordinate(event.getX(i), event.getY(i));
			GUITouchesMoved(event.getPointerId(i), pt);
		}
		return false;
	}

	@Override
	public boolean ccTouchesEnded(MotionEvent event) {
		
		final int count = event.getPointerCount();
		for(int i=0;i<count;i++)
		{
			//點擊左下角點
			CCPoint pt = Director.sharedDirector().convertCoordinate(event.getX(i), event.getY(i));
			GUITouchesEnded(event.getPointerId(i), pt);
		}
		return false;
	}
	
	@Override
	public void touchBegan(GUIBase source)
	{	
		// Fires when a touch begins. The intro, START, pause, ingredient, quit-yes, serve and
		// ending buttons act here, while Continue, Quit and No act in touchEffectEnded.
		if(source == opening_Button){
			opening_Button.setEnable(false);
			clicksound();
			opening_Bg.setVisible(false);
			opening_Text.setVisible(false);
			opening_Button.setVisible(false);
			// Slides the goal card and START button in from x 840 to x 240.
			tips_TodayGoal.runAction(Sequence.actions(DelayTime.action(0.4f),MoveBy.action(1, -600, 0)));
			tipsBtn.runAction(Sequence.actions(DelayTime.action(0.4f),MoveBy.action(1, -600, 0)));
		
		}else if(source == tipsBtn){			
			clicksound();
			tipsBtn.setEnable(false);
			// Slides the card and button out to x -360. opening_tip then runs opening 3 s later.
			tips_TodayGoal.runAction(Sequence.actions(DelayTime.action(0.4f),MoveBy.action(1, -600, 0)));
			tipsBtn.runAction(Sequence.actions(DelayTime.action(0.4f),MoveBy.action(1, -600, 0)));
			opening_tip();
		
		}else if(source == pauseBtn){	
			clicksound();
			Play_pause_BG.setVisible(true);
			Play_Btn_Contin.setVisible(true);
			Play_Btn_Quit.setVisible(true);
			Enablebutton_f();
			pauseBtn.setEnable(false);
			// Stopping the pins freezes the day and the wait timer. Their angles go to
			// MainGameLogic so Play_Btn_Contin can resume from them.
			clock_pin.stopAllActions();
			clock_pin_HT.stopAllActions();
			MainGameLogic.sharedMainGameLogic().Main_Clock_Rotate = clock_pin.getRotation();
			MainGameLogic.sharedMainGameLogic().Heart_Clock_Rotate = clock_pin_HT.getRotation();
		}else if(source == rankingBtn){
			playMenuSound();
			
		}else if(source == helpBtn){
			playMenuSound();
			
		}else if(source == backBtn){
			playMenuSound();
			
		
	}else if(source==item01){
		// item01 places the top bun, code 8. closeburger is set after check, so this check still
		// sees the state before the bun. Any later tap then reaches check with closeburger true
		// and ends in Wrong.
		makesound();
		selecting_Item.setPosition(item01.getPositionX(), item01.getPositionY());
		BurgerItems_1[layerrecord]=SpriteFS.spriteFS("Main_Food_big_08");
		BurgerItems_1[layerrecord].setPosition(396,Bitemposy[layerrecord]);
		BurgerItems_1[layerrecord].setVisible(true);
		this.addChild(BurgerItems_1[layerrecord],3);
		// The n-th placed layer goes to BurgerInput[n], lining up with BurgerRecord. For an order
		// of 3 then 5, the taps item04, item07 and item01 write 3, 5 and 8 into indices 1, 2 and
		// 3.
		BurgerInput[layerrecord+1]=8;
		item_1_times+=1;
		layerrecord+=1;
		check();
		closeburger = true;
	}else if(source==item02){
		// The other buttons place fillings. The codes match the sprite numbers: item02→1,
		// item03→2, item04→3, item05→6, item06→7, item07→5, item08→4.
		makesound();
		selecting_Item.setPosition(item02.getPositionX(), item02.getPositionY());
		BurgerItems_1[layerrecord]=SpriteFS.spriteFS("Main_Food_big_01");
		BurgerItems_1[layerrecord].setPosition(396,Bitemposy[layerrecord]);
		BurgerItems_1[layerrecord].setVisible(true);
		this.addChild(BurgerItems_1[layerrecord],3);
		BurgerInput[layerrecord+1]=1;
		item_2_times+=1;
		layerrecord+=1;
		check();
	}else if(source==item03){
		makesound();
		selecting_Item.setPosition(item03.getPositionX(), item03.getPositionY());
		BurgerItems_1[layerrecord]=SpriteFS.spriteFS("Main_Food_big_02");
		BurgerItems_1[layerrecord].setPosition(396,Bitemposy[layerrecord]);
		BurgerItems_1[layerrecord].setVisible(true);
		this.addChild(BurgerItems_1[layerrecord],3);
		BurgerInput[layerrecord+1]=2;
		item_3_times+=1;
		layerrecord+=1;
		check();
	}else if(source==item04){
		makesound();
		selecting_Item.setPosition(item04.getPositionX(), item04.getPositionY());
		BurgerItems_1[layerrecord]=SpriteFS.spriteFS("Main_Food_big_03");
		BurgerItems_1[layerrecord].setPosition(396,Bitemposy[layerrecord]);
		BurgerItems_1[layerrecord].setVisible(true);
		this.addChild(BurgerItems_1[layerrecord],3);
		BurgerInput[layerrecord+1]=3;
		item_4_times+=1;
		layerrecord+=1;
		check();
	}else if(source==item05){
		makesound();
		selecting_Item.setPosition(item05.getPositionX(), item05.getPositionY());
		BurgerItems_1[layerrecord]=SpriteFS.spriteFS("Main_Food_big_06");
		BurgerItems_1[layerrecord].setPosition(396,Bitemposy[layerrecord]);
		BurgerItems_1[layerrecord].setVisible(true);
		this.addChild(BurgerItems_1[layerrecord],3);
		BurgerInput[layerrecord+1]=6;
		item_5_times+=1;
		layerrecord+=1;
		check();
	}else if(source==item06){
		makesound();
		selecting_Item.setPosition(item06.getPositionX(), item06.getPositionY());
		BurgerItems_1[layerrecord]=SpriteFS.spriteFS("Main_Food_big_07");
		BurgerItems_1[layerrecord].setPosition(396,Bitemposy[layerrecord]);
		BurgerItems_1[layerrecord].setVisible(true);
		this.addChild(BurgerItems_1[layerrecord],3);
		BurgerInput[layerrecord+1]=7;
		item_6_times+=1;
		layerrecord+=1;
		check();
	}else if(source==item07){
		makesound();
		selecting_Item.setPosition(item07.getPositionX(), item07.getPositionY());
		BurgerItems_1[layerrecord]=SpriteFS.spriteFS("Main_Food_big_05");
		BurgerItems_1[layerrecord].setPosition(396,Bitemposy[layerrecord]);
		BurgerItems_1[layerrecord].setVisible(true);
		this.addChild(BurgerItems_1[layerrecord],3);
		BurgerInput[layerrecord+1]=5;
		item_7_times+=1;
		layerrecord+=1;
		check();
	}else if(source==item08){
		makesound();
		selecting_Item.setPosition(item08.getPositionX(), item08.getPositionY());
		BurgerItems_1[layerrecord]=SpriteFS.spriteFS("Main_Food_big_04");
		BurgerItems_1[layerrecord].setPosition(396,Bitemposy[layerrecord]);
		BurgerItems_1[layerrecord].setVisible(true);
		this.addChild(BurgerItems_1[layerrecord],3);
		BurgerInput[layerrecord+1]=4;
		item_8_times+=1;
		layerrecord+=1;
		check();
	}else if(source == quit_Yes){

			// Writes HaveSave false to the PREF_GJ preferences with a synchronous commit, then
			// saves through GameController and returns to the main menu.
			SharedPreferences setting = Director.sharedDirector().getActivity().getSharedPreferences("PREF_GJ", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = setting.edit();
			editor.putBoolean("HaveSave", false);
			editor.commit();
			
			clicksound();
			GameController.sharedGameController().save();
			MainGameLogic.sharedMainGameLogic().HaveSave = false;
			GameController.sharedGameController().replaceScene(GameController.SceneType.MainMenuSceneType);

	}else if(source==touchBtn){
		// With no top bun placed, the serve counts as wrong. Otherwise the serve goes to
		// if_Correct, because any wrong layer has already gone to Wrong through check.
		touchBtn.setEnable(false);
		if(!closeburger){
			Wrong();
		}else if(closeburger){
			// Index 0 of both arrays holds -1 while an order is open, so the first pass of this
			// loop matches and calls if_Correct.
			for(int i=0; i<layer; i++){
				if(BurgerRecord[i]==BurgerInput[i]){
					if_Correct();
					break;
				}
			}
			closeburger = false;
			return;
		}
	}else if(source == Ending_Button){
		// The ending OK button records the day's results and switches to the good-end scene.
		moveTo_GoodEndPage();
		}
	}
		
	@Override
	public void touchEnded(GUIBase source){
		
	}    

	public void playMenuSound(){

	}

	@Override
	public void touchEffectEnded(GUIBase source){
		// Fires when a button's touch effect ends. Continue restarts both pins from the angles
		// stored in MainGameLogic, clears the overlay and enables the buttons again.
		if(source == Play_Btn_Contin){
			MainGameLogic.sharedMainGameLogic().GameStart=true;
			clicksound();
			// Same conversion as in the restore branch: a stored 180 degrees gives 100 s left for
			// the remaining 180 degrees. The heart pin turns its remaining degrees at 1 degree per
			// second.
			float time=(float) ((MainGameLogic.sharedMainGameLogic().Main_Clock_Rotate)/1.8);
			clock_pin.runAction(Sequence.actions(RotateBy.action(200-time, 360-MainGameLogic.sharedMainGameLogic().Main_Clock_Rotate)));
			clock_pin_HT.runAction(Sequence.actions(RotateBy.action(35-MainGameLogic.sharedMainGameLogic().Heart_Clock_Rotate, 35-MainGameLogic.sharedMainGameLogic().Heart_Clock_Rotate)));
			Play_pause_BG.setVisible(false);
			Play_Btn_Contin.setVisible(false);
			Play_Btn_Quit.setVisible(false);
			pauseBtn.setEnable(true);
			touchBtn.setEnable(true);
			Enablebutton_t();

	}else if(source == Play_Btn_Quit){
			clicksound();
			Play_pause_BG.setVisible(false);
			Play_Btn_Contin.setVisible(false);
			Play_Btn_Quit.setVisible(false);
			Play_quit_BG.setVisible(true);		
			quit_Yes.setVisible(true);
			quit_No.setVisible(true);
		
	}else if(source == quit_No){
			clicksound();
			Play_pause_BG.setVisible(true);
			Play_Btn_Contin.setVisible(true);
			Play_Btn_Quit.setVisible(true);
			Play_quit_BG.setVisible(false);
			quit_Yes.setVisible(false);
			quit_No.setVisible(false);
		
	}
	
	}	
	
	/**
	 * Clears the served order and moves the queue up one place, then adds a new last customer.
	 * Callers must run setfaceposition first, so the indices are already shifted when thirdcust_f
	 * gets its new value here.
	 */
	public void nextcustomer(){
		cleanMaking();
		bubble.setVisible(false);
		Perform_1_correct.setVisible(false);
		Perform_2_wrong.setVisible(false);
		// The served customer walks off 375 to the left, and CleanCust hides it once the walk
		// ends.
		firstcust.runAction(Sequence.actions(DelayTime.action(0.4f),MoveBy.action(1, -375, 0),CallFunc.action(this, "CleanCust")));
		// cleanCust keeps the leaving sprite so CleanCust can reach it after firstcust has been
		// reassigned.
		cleanCust = firstcust;
		firstcust = secondcust;
		
		firstcust.runAction(Sequence.actions(DelayTime.action(1),MoveBy.action(1, -125, 0)));
		secondcust = thirdcust;

		secondcust.runAction(Sequence.actions(DelayTime.action(1),MoveBy.action(1, -100, 0)));
		
		// The new customer enters from about x 594 and walks 100 left to the back spot.
		int Ran2 = random.nextInt(8);
		thirdcust = SpriteFS.spriteFS(customer[Ran2]);
		thirdcust_f = Ran2; 
		if(Ran2 == 0 || Ran2 == 1 || Ran2 == 2)
			thirdcust.setPosition(594, 218);
		if(Ran2 == 3 || Ran2 == 4 || Ran2 == 5)
			thirdcust.setPosition(598, 216);
		if(Ran2 == 6 || Ran2 == 7 || Ran2 == 8)
			thirdcust.setPosition(597, 215);
		this.addChild(thirdcust, 1); 
		thirdcust.runAction(Sequence.actions(DelayTime.action(1),MoveBy.action(1, -100, 0)));

		// The next order appears 2.4 s later, after the queue walks have finished.
		thirdcust.runAction(Sequence.actions(DelayTime.action(1.4f + 1),CallFunc.action(this, "ShowOrder")));
	}
	//新的訂單
	public void ShowOrder()
	{
		// Once the day has ended (update clears clockstarted), an order still pending shows nothing.
		if(!clockstarted)
			return;
		// Each order starts with five hearts and a fresh 35 s wait on the heart pin.
		heart = 5;
		count_heart_clock();
		itemposx = 140;
		itemposy [0]=200;
		itemposy [1]=205;
		itemposy [2]=215;
		itemposy [3]=225;
		itemposy [4]=235;
		itemposy [5]=245;
		itemposy [6]=255;
		itemposy [7]=265;
		itemposy [8]=275;
		// Hides the previous order's sprites. The first pass already hides the buns, and the later
		// passes repeat it.
		for(int i=1;i<=layer;i++){
			BurgerItems[0].setVisible(false);//this is BOTTOM side bun
			BurgerItems[i].setVisible(false);
			BurgerItems[layer+1].setVisible(false);
			Burgerunder.setVisible(false);
		}
		bubble.setVisible(true);
		// nextInt(5)+2 gives 2 to 6 fillings, so the top bun index layer+1 stays within
		// BurgerItems' 8 slots.
		layer=random.nextInt(5);
		layer+=2;
		BurgerItems[0]=SpriteFS.spriteFS(BurgerItems_big[8]);//this is BOTTOM side bun
		BurgerItems[0].setPosition(itemposx,195);
		BurgerItems[0].setScale(0.8f);
		BurgerItems[0].setVisible(true);
		this.addChild(BurgerItems[0],1);
		
		for(int i=1;i<=layer;i++){
			// Filling codes run from 1 to 7 and never produce a bun code.
			int items=random.nextInt(7)+1;
			BurgerItems[i]=SpriteFS.spriteFS(BurgerItems_big[items]);
			BurgerItems[i].setPosition(itemposx,itemposy[i]);
			BurgerItems[i].setVisible(true);
			BurgerItems[i].setScale(0.8f);
			this.addChild(BurgerItems[i],i+1);
			BurgerRecord[i]=items;
			if (items==4||items==3){
				for (int y=0;y<=8;y++){
				itemposy [y]-=5;
				}
			}
		}
		
		BurgerItems[layer+1]=SpriteFS.spriteFS(BurgerItems_big[0]);//this is TOP side bun
		BurgerItems[layer+1].setPosition(itemposx,itemposy[layer+1]);
		BurgerItems[layer+1].setScale(0.86f);
		// The top bun is recorded at layer+1, so the player must finish with item01 at exactly
		// that layer.
		BurgerRecord[layer+1]=8;
		this.addChild(BurgerItems[layer+1],9);
				
		Burgerunder=SpriteFS.spriteFS("Main_Food_big_09");
		Burgerunder.setPosition(396, 155);
		Burgerunder.setVisible(true);
		this.addChild(Burgerunder,2);
		// Makes index 0 equal in both arrays before anything is placed.
		BurgerInput[0]=-1;
		MainGameLogic.sharedMainGameLogic().GameStart=true;
		// The ingredient, serve and pause buttons become tappable only once the order is fully
		// drawn.
		Enablebutton_t();
	}

//檢查放上的材料是否正確
	public void check(){
		// Runs after each placed layer. It compares placed layers 1..layerrecord with the order
		// and calls Wrong on any mismatch, but not where the order holds -1, so layers beyond the
		// top bun's index are not compared here.
		if(closeburger==false){
			for(int i=1;i<layerrecord+1;i++)
			{
				if(BurgerRecord[i]!=-1){

					if(BurgerRecord[i]!=BurgerInput[i]){	
						Wrong();
					}
				}
			}
		}
		// A layer added after the top bun always counts as wrong.
		if(closeburger==true){
			Wrong();
			closeburger=false;
		}
	}
//做錯
	public void Wrong()
	{
		// Resets both the combo count and the combo bonus.
		combo_times = 0;
		combo = 0; 
		SoundMgr.sharedSoundMgr().playSound(SoundMgr.SoundEffect.SE_wrong);
		touchBtn.setEnable(false);
		Enablebutton_f();
		hide_Heart();
		clock_pin_HT.stopAllActions();
		clock_pin_HT.setRotation(0);	
		// The angry art is chosen from firstcust_f before setfaceposition shifts the queue
		// indices.
		firstcust_face=SpriteFS.spriteFS(customerangry[(firstcust_f)]);
		setfaceposition();
		Perform_2_wrong.setVisible(true);
		// The face sprite's action serves as a 0.4 s timer before nextcustomer runs.
		firstcust_face.runAction(Sequence.actions(DelayTime.action(0.4f),CallFunc.action(this, "nextcustomer")));
	}
	
//設定表情的位置_血條
	public void setfaceposition_HT(){
		// Places the face on the front customer using the offset for its art group. The queue
		// indices are left as they are.
		if(firstcust_f==0||firstcust_f==1||firstcust_f==2){
			firstcust_face.setPosition(38,67);
			firstcust.addChild(firstcust_face,2);
		}
		if(firstcust_f==3||firstcust_f==4||firstcust_f==5){
			firstcust_face.setPosition(29,69);
			firstcust.addChild(firstcust_face,2);
		}
		if(firstcust_f==6||firstcust_f==7||firstcust_f==8){
			firstcust_face.setPosition(78,65);
			firstcust.addChild(firstcust_face,2);
		}
	}
//設定表情的位置	
	public void setfaceposition(){
		// The same placement as setfaceposition_HT, followed by the queue shift.
		if(firstcust_f==0||firstcust_f==1||firstcust_f==2){
			firstcust_face.setPosition(38,67);
			firstcust.addChild(firstcust_face,2);
		}
		if(firstcust_f==3||firstcust_f==4||firstcust_f==5){
			firstcust_face.setPosition(29,69);
			firstcust.addChild(firstcust_face,2);
		}
		if(firstcust_f==6||firstcust_f==7||firstcust_f==8){
			firstcust_face.setPosition(78,65);
			firstcust.addChild(firstcust_face,2);
		}
		// Shifts the queue indices one step. This must run exactly once per served customer and
		// before nextcustomer picks a new thirdcust_f. Otherwise the next face or position lookup
		// uses the wrong customer's art.
		firstcust_f=secondcust_f;
		secondcust_f=thirdcust_f;
	}
//清除桌面漢堡
	public void cleanMaking(){
		// Hides the order stack (0..layer+1) and the placed layers, then clears both code arrays
		// and the placement state for the next order.
		for(int i=0;i<=layer+1;i++){
			BurgerItems[i].setVisible(false);
		}
		for(int i=0;i<layerrecord;i++){
			Burgerunder.setVisible(false);
			BurgerItems[0].setVisible(false);//this is BOTTOM side bun
			BurgerItems_1[i].setVisible(false);
			bubble.setVisible(false);
		}
		for(int i=0;i<9;i++){
			layerrecord=0;
			BurgerRecord[i]=-1;
			BurgerInput[i]=-1;
			closeburger=false;
		}

		item_1_times=0;
		item_2_times=0;
		item_3_times=0;
		item_4_times=0;
		item_5_times=0;
		item_6_times=0;
		item_7_times=0;
		item_8_times=0;
	}
//做對: 依剩餘血量給評價、combo與分數
	public void if_Correct()
	{
		// Rates a served burger by the hearts left, then updates the combo, the score and the
		// customer's face.
		touchBtn.setEnable(false);
		Enablebutton_f();
		hide_Heart();
		clock_pin_HT.stopAllActions();
		clock_pin_HT.setRotation(0);
		
		LblCombo = LabelAtlasFS.label("0",ExtensionCommon.frameStructByKey("Perform_perfect-poor"),128,26,1,'0');
		LblCombo.setAlignmentType(Label.TextAlignment.CENTER);
		// The digit 6-heart selects a frame of the rating atlas: 5 hearts give "1" and 1 heart
		// gives "5".
		LblCombo.setString(String.format("%d",(6-heart)));
		LblCombo.setPosition(240,258);
		LblCombo.setVisible(true);
		this.addChild(LblCombo,10);
		LblCombo.runAction(Sequence.actions(MoveBy.action(1, 0, 30),FadeOut.action(1)));
		
		// Three or more hearts count as a good serve and extend the combo. The banner shows from
		// the second good serve in a row.
		if(heart>=3){
			SoundMgr.sharedSoundMgr().playSound(SoundMgr.SoundEffect.SE_yeah);
			combo_times+=1;
			if(combo_times>Max_Combo){
				Max_Combo=combo_times;
			}
			if(combo_times>=2){
				LblComboTime = LabelAtlasFS.label("0",ExtensionCommon.frameStructByKey("Perform_combo_number"),28,30,1,'0');
				LblComboTime.setAlignmentType(Label.TextAlignment.CENTER);
				LblComboTime.setString(String.format("%d",(combo_times)));
				LblComboTime.setPosition(432,237);
				LblComboTime.setVisible(true);
				this.addChild(LblComboTime,10);
				
				Perform_combo=SpriteFS.spriteFS("Perform_combo");
				Perform_combo.setPosition(300,237);
				Perform_combo.setVisible(true);
				this.addChild(Perform_combo,3);
				
				Perform_combo.runAction(Sequence.actions(MoveBy.action(1, 0, 30),FadeOut.action(1)));
				LblComboTime.runAction(Sequence.actions(MoveBy.action(1, 0, 30),FadeOut.action(1)));
			}
			firstcust_face=SpriteFS.spriteFS(customerhappy[(firstcust_f)]);
			setfaceposition();
		}else{
			firstcust_face=SpriteFS.spriteFS(customerangry[(firstcust_f)]);
			setfaceposition();
			SoundMgr.sharedSoundMgr().playSound(SoundMgr.SoundEffect.SE_bad);
			combo_times=0;
			combo=0;
		}
		
		// For 4 fillings and 5 hearts with no combo, combo becomes 5 and the price is 4*5+5=25. A
		// second good serve with 4 hearts then gives 4*4+10=26. A serve with fewer than 3 hearts
		// resets combo, so its bonus is 5.
		combo+=5;
		price=layer*heart+combo;
		record+=price;
		LblScore.setString(String.format("%d",(record)));
		
		LblDisplayScore = LabelAtlasFS.label("0",ExtensionCommon.frameStructByKey("Number_Score"),20,20,1,'0');
		LblDisplayScore.setAlignmentType(Label.TextAlignment.LEFT);
		// The price label has a leading ':' character before its digits.
		LblDisplayScore.setString(":"+String.format("%d",(price)));
		LblDisplayScore.setPosition(211,197);
		LblDisplayScore.setVisible(true);
		this.addChild(LblDisplayScore,10);
		// The money sound plays when the price label finishes rising, then the label fades out.
		LblDisplayScore.runAction(Sequence.actions(MoveBy.action(1, 0, 30),CallFunc.action(this, "moneysound"),FadeOut.action(1)));
		
		// Like Wrong, the face sprite's action times the move to the next customer.
		firstcust_face.runAction(Sequence.actions(DelayTime.action(0.4f),CallFunc.action(this, "nextcustomer")));
		Perform_1_correct.setVisible(true);
	}
	int itemposx;
	GUIButton item01;		
	GUIButton item02;		
	GUIButton item03;
	GUIButton item04;
	GUIButton item05;
	GUIButton item06;
	GUIButton item07;
	GUIButton item08;
	
//結束畫面	***********************************************************************
	SpriteFS Ending_Bg;
	SpriteFS Ending_Text;
	GUIButton Ending_Button;
	
	//開始畫面	
	SpriteFS opening_Bg;
	SpriteFS opening_Text;
	GUIButton opening_Button;

	
//暫停

	SpriteFS Play_pause_BG;
	GUIButton Play_Btn_Contin;
	GUIButton Play_Btn_Quit;	
	
	SpriteFS Play_quit_BG;
	GUIButton quit_Yes;
	GUIButton quit_No;
	
//提示
SpriteFS Tips_Open;
SpriteFS Tips_Close;
SpriteFS tips_TodayGoal;
GUIButton tipsBtn;

	//起始鍵	
	GUIButton helpBtn;
	GUIButton rankingBtn;
	GUIButton backBtn;
	GUIButton bgm;
	GUIButton sound;
	GUIButton openFeintButton;
	SpriteFS header,copyRight,option_bg,BGBtn;
	
	SpriteFS clock;
	SpriteFS clock_pin;
	//血條
	SpriteFS clock_pin_HT;
	SpriteFS bubble;
//暫停鍵
	GUIButton pauseBtn;
	GUIButton touchBtn;
	//客人表情
	SpriteFS secondcust_face;
	/**
	 * The face sprite over the front customer. Wrong and if_Correct also use its actions as the
	 * delay before nextcustomer.
	 */
	SpriteFS firstcust_face;
	SpriteFS thirdcust_face;

	//客人圖示
	SpriteFS firstcust,secondcust,thirdcust;
	SpriteFS Perform_1_correct, Perform_2_wrong,Perform_combo;
	SpriteFS select_box;
	SpriteFS touch_photo;
	//製作區選取物品框
	GUIButton selecting_Item;
	
	
	LabelAtlasFS  LblComboTime;
	LabelAtlasFS  LblGoal;
	LabelAtlasFS  LblDay;
	LabelAtlasFS LblGoal_TL;
	LabelAtlasFS  LblCombo;
	//目前分數
	LabelAtlasFS LblScore;
	
	//當下獲得的分數
	LabelAtlasFS LblDisplayScore;

	/**
	 * record is today's running score. heart is the hearts left (5..1). combo is the bonus added
	 * to each price, and combo_times is the current run of good serves.
	 */
	int record,firstcust_f,secondcust_f,thirdcust_f,score,combo,price,combo_times,heart;
	/**
	 * True once the top bun has been placed for this order. cleanMaking clears it, and so do check
	 * and the serve branch.
	 */
	boolean closeburger;
	
	public void clicksound(){
		SoundMgr.sharedSoundMgr().playSound(SoundMgr.SoundEffect.SE_Click);
	}

	public void makesound(){
		SoundMgr.sharedSoundMgr().playSound(SoundMgr.SoundEffect.SE_materials);
	}
	
	public void moneysound(){
		SoundMgr.sharedSoundMgr().playSound(SoundMgr.SoundEffect.SE_money);
	}
	
	
//停用所有按鈕
	public void Enablebutton_f(){
		// Turns off every gameplay button, including serve and pause.
		item01.setEnable(false);
		item02.setEnable(false);
		item03.setEnable(false);
		item04.setEnable(false);
		item05.setEnable(false);
		item06.setEnable(false);
		item07.setEnable(false);
		item08.setEnable(false);
		touchBtn.setEnable(false);
		pauseBtn.setEnable(false);
	}
	
	public void Enablebutton_t(){
		// Turns every gameplay button back on.
		item01.setEnable(true);
		item02.setEnable(true);
		item03.setEnable(true);
		item04.setEnable(true);
		item05.setEnable(true);
		item06.setEnable(true);
		item07.setEnable(true);
		item08.setEnable(true);
		touchBtn.setEnable(true);
		pauseBtn.setEnable(true);
	}
	
	//打開提示
	public void opening_tip(){
		// The four actions run side by side: the tip slides in after 1 s, fades and grows from 2
		// s, and opening runs at 3 s.
		Tips_Open.setVisible(true);
		Tips_Open.runAction(Sequence.actions(DelayTime.action(1),MoveBy.action(1, -400, 0)));
		Tips_Open.runAction(Sequence.actions(DelayTime.action(2),FadeOut.action(1)));
		Tips_Open.runAction(Sequence.actions(DelayTime.action(2),ScaleTo.action(1, 2)));
		Tips_Open.runAction(Sequence.actions(DelayTime.action(3),CallFunc.action(this, "opening")));
	}
	
	//關閉提示
	public void closingtips(){
		// Freezes input and shows the closing tip. After 3 s the day ends one of three ways,
		// chosen by comparing record with Goal[day].
		Enablebutton_f();
		Tips_Close.setVisible(true);
		Tips_Close.runAction(Sequence.actions(DelayTime.action(1),MoveBy.action(1, -400, 0)));
		Tips_Close.runAction(Sequence.actions(DelayTime.action(2),FadeOut.action(1)));
		Tips_Close.runAction(Sequence.actions(DelayTime.action(2),ScaleTo.action(1, 2)));
		
		// For example, on day 30 a record of 3900 or more shows the good ending. On another day,
		// reaching the goal opens the report and falling short opens game over.
		if(record >=Goal[day] && day == 30) {
			Tips_Close.runAction(Sequence.actions(DelayTime.action(3),CallFunc.action(this, "showGoodEnd")));					
		}
		else if(record >=Goal[day])
			Tips_Close.runAction(Sequence.actions(DelayTime.action(3),CallFunc.action(this, "moveTo_ReportPage")));
		else if(record <Goal[day])
			Tips_Close.runAction(Sequence.actions(DelayTime.action(3),CallFunc.action(this, "moveTo_GameOverPage")));
	}
	
	//時鐘開始動
	public void startclock(){
		// A full turn over 200 s is 1.8 degrees per second. update ends the day past 359 degrees.
		clock_pin.runAction(Sequence.actions(RotateBy.action(200, 360)));
		clockstarted=true;
	}
	//血點開始動
	public void count_heart_clock(){
		// The heart pin counts the wait at 1 degree per second for 35 s. update reads the angle
		// against its heart bands.
		for(int i=0;i<5;i++){			
			Heart_bg[i].setVisible(true);
			Heart[i].setVisible(true);
		}
		clock_pin_HT.runAction(Sequence.actions(RotateBy.action(35, 35)));
	}
	
	//血點消失
	public void hide_Heart(){	
		// Hides all five hearts; the heart pin is stopped separately by callers.
		for(int i=0;i<5;i++){
			Heart_bg[i].setVisible(false);
			Heart[i].setVisible(false);
		}
	}
	
	

/**
 * Same queue shift as a wrong or correct burger, so the indices advance once, and the combo ends
 * as after a wrong burger. The heart pin is reused only to carry the 1 s delay before nextcustomer.
 */
public void timeout(){
	combo_times = 0;
	combo = 0;
	clock_pin_HT.stopAllActions();
	clock_pin_HT.setRotation(0);
	hide_Heart();
	// No new face is made here. setfaceposition reuses firstcust_face as it stands and shifts the
	// queue indices.
	setfaceposition();	
	touchBtn.setEnable(false);
	Enablebutton_f();
	// Waits 1 s before nextcustomer, using the heart pin's actions as the timer.
	clock_pin_HT.runAction(Sequence.actions(DelayTime.action(1),CallFunc.action(this, "nextcustomer")));
}

	//報表頁面
	public void moveTo_ReportPage()
	{
		// passToLogic runs before each scene change, so the next scene reads today's results from
		// MainGameLogic.
		passToLogic();
		GameController.sharedGameController().replaceScene(GameController.SceneType.ReportSceneType);
	}

	public void moveTo_GameOverPage()
	{
		
		passToLogic();
		GameController.sharedGameController().replaceScene(GameController.SceneType.GameOverSceneType);
	
	}
	
	public void moveTo_GoodEndPage()
	{
		passToLogic();
		GameController.sharedGameController().replaceScene(GameController.SceneType.GoodEndSceneType);
	
	}
	public void passToLogic(){
			// The total grows by today's score. The other fields are replaced.
			MainGameLogic.sharedMainGameLogic().Total_Score += record;
			MainGameLogic.sharedMainGameLogic().Today_Score = record;
			MainGameLogic.sharedMainGameLogic().Day = day;
			MainGameLogic.sharedMainGameLogic().Max_Combo = this.Max_Combo;
		
	}
	public void saveGameData(){
		
		
		// Writes every field the constructor's restore branch reads, and sets HaveSave so the next
		// MainGameLayer rebuilds this state.
		MainGameLogic.sharedMainGameLogic().HaveSave =true;
		MainGameLogic.sharedMainGameLogic().First_Customer   =  firstcust_f;
		
		MainGameLogic.sharedMainGameLogic().Second_Customer  = secondcust_f;
		MainGameLogic.sharedMainGameLogic().Third_Customer   =  thirdcust_f;
		
		// The pin angles are taken as they are now. A restore converts the main pin's angle back
		// to elapsed time at 1.8 degrees per second.
		MainGameLogic.sharedMainGameLogic().Main_Clock_Rotate   =  clock_pin.getRotation();
		MainGameLogic.sharedMainGameLogic().Heart_Clock_Rotate  = clock_pin_HT.getRotation();
		
		//當前天數
		MainGameLogic.sharedMainGameLogic().Day = day;
		// 總分數
		MainGameLogic.sharedMainGameLogic().Total_Score  = MainGameLogic.sharedMainGameLogic().Total_Score;
		//今日得分
		MainGameLogic.sharedMainGameLogic().Today_Score  = record;
		//最高combo數
		MainGameLogic.sharedMainGameLogic().Max_Combo = this.Max_Combo;	
		//把做好的漢堡紀錄送給LOGIC
		for(int i=0;i<9;i++){
			// The whole order, -1 entries included, is copied so the restore branch can redraw
			// levels 1..layer.
			MainGameLogic.sharedMainGameLogic().BurgerRecord[i]=BurgerRecord[i];
		}	
		//把漢堡層數紀錄送給LOGIC
		MainGameLogic.sharedMainGameLogic().Burger_Layer=layer;
	}

	public void CleanCust() {
		// Runs at the end of the leaving customer's walk. It hides the sprite and drops the
		// reference.
		cleanCust.setVisible(false);
		cleanCust = null;
	}
	SpriteFS cleanCust;
	SpriteFS cleanCustFace;
	
	public void showGoodEnd() {
		// Shows the good-end overlay. Its OK button moves on to the good-end scene.
		Ending_Bg.setVisible(true);
		Ending_Button.setVisible(true);
		Ending_Text.setVisible(true);
	}
	
}
