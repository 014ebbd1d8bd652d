package com.fenbenia.burgeriDream;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fenbenia.framework.LabelAtlasFS;

import java.lang.reflect.Field;
import java.util.IdentityHashMap;
import java.util.Map;

import org.cocos2d.nodes.CocosNode;
import org.cocos2d.nodes.Director;
import org.cocos2d.nodes.Label;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.alipay.AlipayServer;
import stubs.gamecenter.GameCenterServer;
import stubs.gamecenter.Store;
import stubs.sina.SinaServer;

/**
 * Starts the game: does the host's part and no more. It starts the stand-in servers on 127.0.0.1,
 * runs MainActivity in Robolectric (create, start, resume, visible), lets the game run and prints
 * what is on screen. It is not a test and asserts nothing; JUnit only hosts Robolectric here.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	public static void main(String[] args) {
		Result result = new JUnitCore().run(Launcher.class);
		for (Failure failure : result.getFailures())
			System.out.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		new GameCenterServer(new Store(), 8765).start();
		SinaServer.start();
		AlipayServer.start();
		MainActivity activity = TestGame.start().get();
		show(0);
		TestGame.run(3);
		show(3);
		Intent next = shadowOf(activity).getNextStartedActivity();
		System.out.println("== started on top: " + (next == null ? "nothing" : next.getComponent().getShortClassName()));
	}

	private static void show(int second) throws Exception {
		System.out.println("== after " + second + " s: " + GameController.sharedGameController().curSceneType);
		for (CocosNode layer : Director.sharedDirector().getRunningScene().getChildren()) {
			Map<Object, String> names = new IdentityHashMap<Object, String>();
			for (Class<?> c = layer.getClass(); c.getName().startsWith("com.fenbenia"); c = c.getSuperclass())
				for (Field f : c.getDeclaredFields()) {
					f.setAccessible(true);
					names.put(f.get(layer), f.getName());
				}
			System.out.println(layer.getClass().getSimpleName());
			show(layer, names, "  ");
		}
	}

	/** Prints the visible nodes under parent, each with its field name in the layer, if any. */
	private static void show(CocosNode parent, Map<Object, String> names, String indent) throws Exception {
		for (CocosNode n : parent.getChildren()) {
			if (!n.isVisible())
				continue;
			String text = "";
			if (n instanceof LabelAtlasFS)
				text = " \"" + ((LabelAtlasFS) n).getString() + "\"";
			else if (n instanceof Label) {
				Field f = Label.class.getDeclaredField("string");
				f.setAccessible(true);
				text = " \"" + f.get(n) + "\"";
			}
			System.out.println(String.format("%s%s %s at (%.0f,%.0f)%s", indent, n.getClass().getSimpleName(),
					names.containsKey(n) ? names.get(n) : "", n.getPositionX(), n.getPositionY(), text));
			show(n, names, indent + "  ");
		}
	}
}
