/*
 * Checks that a fresh start shows the loading scene, then after 3 s of game time the main menu,
 * clickable, with startBtn and idreambtn visible.
 */
package com.fenbenia.burgeriDream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenbenia.burgeriDream.GameController.SceneType;

import org.cocos2d.nodes.Director;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

	@Test
	public void bootsThroughTheSplashToTheMainMenu() {
		MainActivity activity = TestGame.start().get();
		assertEquals(SceneType.LoadDefaultSceneType, GameController.sharedGameController().curSceneType);
		TestGame.run(3);
		assertEquals(SceneType.MainMenuSceneType, GameController.sharedGameController().curSceneType);
		// The menu layer is taken as the running scene's first child and cast directly.
		MainMenuLayer menu = (MainMenuLayer) Director.sharedDirector().getRunningScene().getChildren().get(0);
		assertTrue(menu.canClick);
		assertTrue(menu.startBtn.isVisible() && menu.idreambtn.isVisible());
	}
}
