/*
 * Builds the main menu screen: a background, start, ranking and help buttons that slide up into
 * view, an option button, a logo button, and a hidden options panel with sound and BGM toggles.
 * Raw cocos2d touch events are converted to scene coordinates and passed to the inherited
 * GUITouches methods, which call back touchBegan for click sounds and toggles and touchEffectEnded
 * for what each button does. Opening options hides the main buttons and shows the panel, and the
 * back button reverses this. Start, ranking and help each disable the pressed button and then ask
 * GameController for a new scene.
 */
package com.fenbenia.burgeriDream;

import android.view.MotionEvent;

import com.fenbenia.framework.GUIBase;
import com.fenbenia.framework.GUIButton;
import com.fenbenia.framework.GUILayer;
import com.fenbenia.framework.SpriteFS;

import org.cocos2d.actions.interval.DelayTime;
import org.cocos2d.actions.interval.MoveBy;
import org.cocos2d.actions.interval.Sequence;
import org.cocos2d.nodes.Director;
import org.cocos2d.types.CCPoint;

public class MainMenuLayer extends GUILayer {
	
	SpriteFS header;
	SpriteFS copyRight;
	SpriteFS BGBtn;
	SpriteFS firstcust=new SpriteFS();
	SpriteFS secondcust=new SpriteFS();
	SpriteFS thirdcust=new SpriteFS();
	SpriteFS firstcust_face=new SpriteFS();
	SpriteFS secondcust_face=new SpriteFS();
	SpriteFS thirdcust_face=new SpriteFS();
	
	// 메뉴 버튼
	GUIButton startBtn;
	GUIButton optionBtn;
	GUIButton rankingBtn;
	GUIButton idreambtn;
	GUIButton helpBtn;
	
	// 옵션 창 버튼
	SpriteFS option_bg;
	GUIButton sound;
	GUIButton bgm;
	GUIButton sound_off;
	GUIButton bgm_off;
	GUIButton backBtn;
	
	GUIButton openFeintButton;
	MainMenuLayer() {
		
		setIsTouchEnabled(true);
		
		// 배경
		SpriteFS bg = SpriteFS.spriteFS("Menu_BG");
		bg.setPosition(240,160);
		addChild(bg, 0);
		
		
		// 메뉴 버튼들
		startBtn = GUIButton.initWithTwoFS("Menu_Btn_START_01", "Menu_Btn_START_02");
		// Starts below the screen at y=-60 and, after the 1s delay and 1s MoveBy of 200, rests at
		// y=140; ranking goes from -107 to 93 and help from -154 to 46.
		startBtn.setPosition(248, -60) ;
		addChild(startBtn, 2);
		
	

		// 옵션 버튼
		optionBtn = GUIButton.initWithOneFS("btn_option");
		optionBtn.setPosition(21,47) ;
		optionBtn.setTouchMargin(30);
		addChild(optionBtn, 2);
		
		// 랭킹 버튼
		rankingBtn = GUIButton.initWithTwoFS("Menu_Btn_RANKING_01", "Menu_Btn_RANKING_02");
		
		rankingBtn.setPosition(248, -107);
		addChild(rankingBtn, 2);
		
		// iDreamLogo 버튼
		idreambtn = GUIButton.initWithOneFS("ids_logo_02");
		idreambtn.setPosition(414, 23);
		addChild(idreambtn,1);
		
		// 도움말 버튼
		helpBtn = GUIButton.initWithTwoFS("Menu_Btn_HELP_01","Menu_Btn_HELP_02");
		helpBtn.setPosition(248, -154) ;
		addChild(helpBtn, 2);
		
		// 옵션 창
		option_bg = SpriteFS.spriteFS("option(menu)_bg");
		option_bg.setPosition(240,160);
		option_bg.setVisible(false);
		// The panel sits at z-order 2 so the toggle and back buttons at z-order 3 draw above it.
		addChild(option_bg, 2);
		
		// 사운드 버튼
		sound = GUIButton.initWithOneFS("btn_sound_on");
		sound.setPosition(240,238);
		sound.setVisible(false);
		addChild(sound,3);

		bgm = GUIButton.initWithOneFS("btn_bgm_on");
		bgm.setPosition(240,198);
		bgm.setVisible(false);
		addChild(bgm,3);

		sound_off = GUIButton.initWithOneFS("btn_sound_off");
		// Each on/off pair shares one position (240,238 for sound, 240,198 for BGM), so showing
		// only one of the pair looks like a single button changing state.
		sound_off.setPosition(240,238);
		sound_off.setVisible(false);
		addChild(sound_off,3);

		bgm_off = GUIButton.initWithOneFS("btn_bgm_off");
		bgm_off.setPosition(240,198);
		bgm_off.setVisible(false);
		addChild(bgm_off,3);
		
		backBtn = GUIButton.initWithOneFS("btn_back1");
		backBtn.setPosition(240, 80);
		backBtn.setVisible(false);
		addChild(backBtn,3);
		
		SoundMgr.sharedSoundMgr().playBGM(SoundMgr.BGM.BGM_MAIN,false);
		startBtn.runAction(Sequence.actions(
				DelayTime.action(1f)
				,MoveBy.action(1f, 0, 200f)
				));
		rankingBtn.runAction(Sequence.actions(
				DelayTime.action(1f)
				,MoveBy.action(1f, 0, 200f)
				));
		helpBtn.runAction(Sequence.actions(
				DelayTime.action(1f)
				,MoveBy.action(1f, 0, 200f)
				));
		// Called last, once every button has been added as a child.
		initGUIList();
	}
	
	public void showPage1()
	{
		
	}
	public void hidePage1()
	{
		
	}
	public void showPage2()
	{
	}
	
	// 옵션창
	public void hideMenuMainBtn()
	{
		// Opens the options view; disabling optionBtn keeps it from reopening the panel while the
		// panel is up.
		startBtn.setVisible(false);
		
		rankingBtn.setVisible(false);
		helpBtn.setVisible(false);
		optionBtn.setEnable(false);
		// 배경
		option_bg.setVisible(true);
		
		// 사운드
		if(SoundMgr.sharedSoundMgr().isBGMOn)
			bgm_off.setVisible(true);
		else if(!SoundMgr.sharedSoundMgr().isBGMOn)
			bgm.setVisible(true);
		// As with BGM, the off button is shown while sound effects are on, and the on button while
		// they are off.
		if(SoundMgr.sharedSoundMgr().isSEOn)
			sound_off.setVisible(true);
		else if(!SoundMgr.sharedSoundMgr().isSEOn)
			sound.setVisible(true);
		// 뒤로
		backBtn.setVisible(true);
		
	}
	public void showMenuMainBtn()
	{
		// Hides all four toggles whatever their state, since hideMenuMainBtn picks which ones to
		// show again from SoundMgr each time it opens.
		startBtn.setVisible(true);
		
		rankingBtn.setVisible(true);
		helpBtn.setVisible(true);
		optionBtn.setEnable(true);
		optionBtn.setEnable(true);
		
		// 배경
		sound.setVisible(false);
		option_bg.setVisible(false);

		bgm.setVisible(false);
		bgm_off.setVisible(false);
		sound_off.setVisible(false);

		backBtn.setVisible(false);

	}
	
	@Override
	public void onSceneActive() {
		// canClick is inherited GUILayer state, turned on here once the scene becomes active.
		canClick = true;
	}
	
	@Override
	public boolean ccTouchesBegan(MotionEvent event){
		int pointerNumber = event.getPointerCount();
		for (int i = 0; i < pointerNumber; i++) {
			// Each pointer is converted with Director into scene coordinates and passed with its
			// pointer id, so the GUI layer can follow every finger of a multi-touch event
			// separately.
			CCPoint pt = Director.sharedDirector().convertCoordinate(event.getX(i), event.getY(i));
			GUITouchesBegan(event.getPointerId(i), pt);
		}
		return false;
	}
	
	@Override
	public boolean ccTouchesMoved(MotionEvent event){
		int pointerNumber = event.getPointerCount();
		for (int i = 0; i < pointerNumber; i++) {
			CCPoint pt = Director.sharedDirector().convertCoordinate(event.getX(i), event.getY(i));
			GUITouchesMoved(event.getPointerId(i), pt);
		}
		return false;
	}
	
	@Override
	public boolean ccTouchesEnded(MotionEvent event){
		int pointerNumber = event.getPointerCount();
		for (int i = 0; i < pointerNumber; i++) {
			CCPoint pt = Director.sharedDirector().convertCoordinate(event.getX(i), event.getY(i));
			GUITouchesEnded(event.getPointerId(i), pt);
		}
		return false;
	}
	
	@Override
	public void touchBegan(GUIBase sender) {	//사운드 처리를 위한 함수
		// Only sounds and toggle swaps happen on touch start; navigation waits for
		// touchEffectEnded.
		if(sender == startBtn){	//시작버튼
			clicksound();
		}else if(sender == optionBtn){	//옵션 버튼
			clicksound();
		}else if(sender == rankingBtn){	//랭킹 버튼
			clicksound();
		}else if(sender == helpBtn){	//도움말 버튼

		}else if(sender == backBtn){	//뒤로 가기 버튼
			SoundMgr.sharedSoundMgr().playSound(SoundMgr.SoundEffect.SE_cancal);
		}else if(sender == sound){	//사운드 온
			// Swaps the on button for its off twin and flips the SoundMgr flag, matching the
			// choice made in hideMenuMainBtn.
			sound.setVisible(false);
			sound_off.setVisible(true);
			SoundMgr.sharedSoundMgr().SwitchSE_OnOff();
		}else if(sender == bgm){	//bgm 온
			bgm.setVisible(false);
			bgm_off.setVisible(true);
			SoundMgr.sharedSoundMgr().SwitchBGM_OnOff();
		}else if(sender == sound_off){	//사운드 오프
			sound_off.setVisible(false);
			sound.setVisible(true);
			SoundMgr.sharedSoundMgr().SwitchSE_OnOff();
		}else if(sender == bgm_off){	//bgm 오프
			bgm_off.setVisible(false);
			bgm.setVisible(true);
			SoundMgr.sharedSoundMgr().SwitchBGM_OnOff();
		}else if(sender == idreambtn){	//idream 버튼
			clicksound();
		}
	}
	
	@Override
	public void touchEnded(GUIBase sender) {
	}
	
	public void playMenuSound(){
		
	}
	
	@Override
	public void touchEffectEnded(GUIBase sender) {	//버튼 터치시의 효과와 버튼 누른 후 일어나는 일...
		 if(sender == startBtn){	//시작 버튼
			 // Disabled before the scene change so a second tap during the transition does not
			 // request it again.
			 startBtn.setEnable(false);
			 // Clears both mode flags so the game starts in neither challenge nor tournament mode.
			 MainGameLogic.sharedMainGameLogic().isChallenge = false;
			 MainGameLogic.sharedMainGameLogic().isTournament=false;
			 GameController.sharedGameController().replaceScene(GameController.SceneType.MainGameSceneType);
		}else if(sender == optionBtn){	//옵션 버튼
			// The logo button stays disabled while the options panel is open; the back branch
			// turns it on again.
			idreambtn.setEnable(false);
			hideMenuMainBtn();
		}else if(sender == backBtn){	//뒤로가기 버튼
			idreambtn.setEnable(true);
			showMenuMainBtn();
		}else if(sender == rankingBtn){	//랭킹 버튼
			rankingBtn.setEnable(false);
			GameController.sharedGameController().replaceScene(GameController.SceneType.RankingSceneType);
		}else if(sender == helpBtn){	//도움말 버튼
			helpBtn.setEnable(false);
			GameController.sharedGameController().replaceScene(GameController.SceneType.HelpSceneType);
			
		}else if(sender == idreambtn){	//idream Btn
			iDreamLogic.sharediDreamLogic().launchDashboard();
		}
	}
	
	public void clicksound(){
		SoundMgr.sharedSoundMgr().playSound(SoundMgr.SoundEffect.SE_Click);
	}

}
