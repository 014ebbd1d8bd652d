/*
 * Shows a splash image and, after 0.5 seconds of scheduled updates, does the start-up loading
 * once. It resets ExtensionCommon and registers every image definition resource. It then loads the
 * ranking data and game state, and replaces the scene with the type that GameController.load
 * returns.
 */
package com.fenbenia.burgeriDream;

import android.app.Activity;
import android.view.Display;

import com.fenbenia.burgeriDream.GameController.SceneType;
import com.fenbenia.framework.ExtensionCommon;
import com.fenbenia.framework.GUILayer;

import org.cocos2d.nodes.Director;
import org.cocos2d.nodes.Sprite;

public class LoadDefaultLayer extends GUILayer
{
	/**
	 * Stays true until the loading block has run, so later update calls do nothing.
	 */
	boolean isStart;			//加载第一个场景
	/**
	 * Seconds left before loading starts, counted down by the frame delta.
	 */
	float startTime;			//加载第一个场景的时间
	
	LoadDefaultLayer()
	{
		//defaulページを描画する
		Sprite bg = Sprite.sprite("default.png");
		this.addChild(bg, 1);
	
		Activity activity = Director.sharedDirector().getActivity(); //モバイル画面のサイズ
		Display displayer = activity.getWindowManager().getDefaultDisplay();
		displayer.getWidth();
		displayer.getHeight();

		// Places the splash so that its top-left corner is at the origin.
		CommonFunc.SET_POSITION_BY_TOP_LEFT(bg, 0, 0);

		isStart = true;
		startTime = 0.5f;
		this.schedule("update");
	}

	public void update(float dt) 
	{
		if(isStart)
		{
			// Example: at 60 frames per second, dt is about 0.0167, so loading starts after about
			// 30 updates.
			startTime -= dt;							//0.5秒続く
			
			if(startTime <= 0)
			{
				// Cleared before the slow loading work so that this block runs only once.
				isStart = false;

				ExtensionCommon.initData();
				
				ExtensionCommon.addImageDefFile(R.raw.customers_image);
				ExtensionCommon.addImageDefFile(R.raw.end_image);
				ExtensionCommon.addImageDefFile(R.raw.food_image);
				ExtensionCommon.addImageDefFile(R.raw.help_image);
				ExtensionCommon.addImageDefFile(R.raw.main_image);
				ExtensionCommon.addImageDefFile(R.raw.menu_image);
				ExtensionCommon.addImageDefFile(R.raw.opening_image);
				ExtensionCommon.addImageDefFile(R.raw.pause_image);
				ExtensionCommon.addImageDefFile(R.raw.option_image);
				ExtensionCommon.addImageDefFile(R.raw.perform_image);
				ExtensionCommon.addImageDefFile(R.raw.ranking_image);
				ExtensionCommon.addImageDefFile(R.raw.report_image);
				ExtensionCommon.addImageDefFile(R.raw.tips_image);
				
			    //ランキングデータ読み込む
			    GameController.sharedGameController().loadRanking();
				
				// The next scene depends on the state that load reads, not on a fixed type.
				SceneType NextSceneType = GameController.sharedGameController().load();
				
				GameController.sharedGameController().replaceScene(NextSceneType);
			}
		}
	}
}
