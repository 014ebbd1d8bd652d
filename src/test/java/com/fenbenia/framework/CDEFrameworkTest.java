/*
 * Boots the CDEFramework activity under Robolectric and checks the widgets of the running scene's
 * first layer. It then drives taps through the real content view, so a check box toggles and a
 * button scales up while pressed and back when released. A second test reads back a colour node's
 * opacity. touch converts design coordinates to view pixels, and run advances the main looper's
 * clock so scheduled actions play.
 */
package com.fenbenia.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.cocos2d.nodes.CocosNode;
import org.cocos2d.nodes.Director;
import org.cocos2d.nodes.Label;
import org.cocos2d.types.CCColor4B;
import org.cocos2d.types.CCSize;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CDEFrameworkTest {

	/** Touches the view at a point of the design space (y up). */
	static void touch(View v, int action, float x, float y) {
		CCSize s = Director.sharedDirector().winSize();
		long now = SystemClock.uptimeMillis();
		// x is scaled by view width over design width, and y is flipped because the design space
		// grows upward while view y grows downward. On a 320x480 design over a 320x480 view, y 470
		// becomes pixel 10, near the top.
		MotionEvent e = MotionEvent.obtain(now, now, action, x * v.getWidth() / s.width, (s.height - y) * v.getHeight() / s.height, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	static void run(double seconds) {
		// Idles the paused main looper for that much simulated time, so 0.5 runs 500 ms of queued
		// and delayed tasks; anything below a millisecond is truncated.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
	}

	@Test
	public void testLayerShowsEachWidgetAndTheyAnswerTaps() throws Exception {
		CDEFramework activity = Robolectric.buildActivity(CDEFramework.class).setup().get();
		View view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// The scene's first child is the layer, and its children are read by index, so the casts
		// below depend on the order the layer added them.
		List<CocosNode> nodes = Director.sharedDirector().getRunningScene().getChildren().get(0).getChildren();
		// The label text is read through reflection on its private string field.
		Field text = Label.class.getDeclaredField("string");
		text.setAccessible(true);
		assertEquals("Hello World!", text.get(nodes.get(0)));
		assertEquals(64, ((SpriteFS) nodes.get(1))._frameStruct._width, 0);
		// The bar's quad ends halfway across its 200-pixel frame.
		assertEquals(100, ((GUIProgressBar) nodes.get(2)).xyz[3], 0);
		GUICheckBox box = (GUICheckBox) nodes.get(3);
		GUIButton button = (GUIButton) nodes.get(4);
		assertEquals("123", ((LabelAtlasFS) nodes.get(5)).getString());

		// A down and then an up at the centre of the 320x480 design space must leave the check box
		// checked.
		touch(view, MotionEvent.ACTION_DOWN, 160, 240);
		touch(view, MotionEvent.ACTION_UP, 160, 240);
		assertTrue(box.checked);
		// The button sits at the top edge of the 320x480 portrait screen.
		touch(view, MotionEvent.ACTION_DOWN, 160, 470);
		// Half a second lets the press action reach its 1.2 scale before the check.
		run(0.5);
		assertEquals(1.2f, button.getScaleX(), 0.001);
		touch(view, MotionEvent.ACTION_UP, 160, 470);
		run(0.5);
		assertEquals(1f, button.getScaleX(), 0.001);
	}

	@Test
	public void colourNodeGivesBackAnOpacityAbove127() {
		// A 10x10 node with a default colour; setting 200 and reading it back checks that values
		// above 127 survive.
		ColorCocosNode node = ColorCocosNode.colorCocosNode(new CCColor4B(), 10, 10);
		node.setOpacity(200);
		assertEquals(200, node.getOpacity());
	}
}
