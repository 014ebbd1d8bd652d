package com.fenbenia.framework;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.cocos2d.nodes.CocosNode;
import org.cocos2d.nodes.Director;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The example: res/raw/example_object.xml defines an object of two parts and an animation of two
 * frames; this loads it and plays the animation through MObjectInstance.
 */
@RunWith(RobolectricTestRunner.class)
public class MObjectInstanceTest {

	@Test
	public void exampleObjectPlaysItsAnimationFromTheDefinitionFile() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		Director.sharedDirector().setActivity(activity);
		ExtensionCommon.initData();
		ExtensionCommon.addImageDefFile(activity.getResources().getIdentifier("example_object", "raw", activity.getPackageName()));
		// Containers get all their children and are registered at their end tag.
		assertEquals(2, ExtensionCommon.objectByKey("Example").parts.size());
		assertEquals(2, ExtensionCommon.animByKey("Wave").frames.size());
		assertEquals(2, ExtensionCommon.animByKey("Wave").frames.get(1).partStates.size());

		MObjectInstance example = MObjectInstance.initWithName("Example");
		example.setAnimationByFrame(true);
		example.setAnimation("Wave", false, false);
		CocosNode arm = example.getPartNode("arm");
		assertEquals(100, arm.getPositionX(), 0);
		assertEquals(0, arm.getPositionY(), 0);
		assertEquals(255, arm.getOpacity());

		example.update(0.5f);
		assertEquals(10, arm.getPositionY(), 0.01);
		assertEquals(45, arm.getRotation(), 0.01);
		assertEquals(10, example.getPartNode("body").getPositionY(), 0.01);
		assertEquals(326f / 480, ((SpriteFS) arm)._frameStruct._textCoords.get(0), 1e-6);

		example.update(0.6f);
		assertEquals(20, arm.getPositionY(), 0);
		assertEquals(90, arm.getRotation(), 0);
		assertEquals(128, arm.getOpacity());
		// Frame 1 shows the part's second image.
		assertEquals(360f / 480, ((SpriteFS) arm)._frameStruct._textCoords.get(0), 1e-6);
	}
}
