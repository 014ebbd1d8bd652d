package com.talvetro.gamecenter.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbenia.burgeriDream.MainActivity;
import com.fenbenia.burgeriDream.TestGame;
import com.talvetro.TestServer;
import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.DGCDelegate;
import com.talvetro.gamecenter.DGCSettings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.gamecenter.Store;

/**
 * The dashboard as a player reaches it: alice signed in against the stand-in, a game activity,
 * then a DGC.show* call opens Profile. Helpers tap views and find the view on top.
 */
public class Dashboard {

	final TestServer server;

	public final Store.Account alice, bob, carol;

	Activity game;

	Profile profile;

	public Dashboard(TestServer server) {
		this.server = server;
		alice = server.store.addAccount("alice", "secret", "Alice");
		bob = server.store.addAccount("bob", "secret", "Bob");
		carol = server.store.addAccount("carol", "secret", "Carol");
	}

	/**
	 * Alice has earned "first" (120 points), one of the game's two achievements with "second".
	 * Each has the icons "icon:<id>-locked" and "icon:<id>-unlocked".
	 */
	void aliceEarnsFirstOfTwoAchievements() {
		Store.Game burger = server.store.games.get(0);
		Store.Progress progress = new Store.Progress();
		progress.player = alice;
		progress.achievement = server.store.addAchievement(burger, "first", "First", 120);
		progress.percentage = 1;
		server.store.progress.add(progress);
		server.store.addAchievement(burger, "second", "Second", 10);
		for (Store.Achievement a : server.store.achievements) {
			a.lockedIconUrl = "icon:" + a.id + "-locked";
			a.unlockedIconUrl = "icon:" + a.id + "-unlocked";
		}
	}

	/** The achievement icons that the image views under root were given, depth first. */
	static List<Object> icons(View root) {
		List<Object> icons = new ArrayList<Object>();
		for (ImageView image : all(root, ImageView.class))
			if (String.valueOf(image.getTag()).startsWith("icon:"))
				icons.add(image.getTag());
		return icons;
	}

	/** Signs alice in on the stand-in, then the game hands DGC the delegate, as a game's start does. */
	public void signIn(Activity game, DGCDelegate delegate) {
		this.game = game;
		server.signIn(RuntimeEnvironment.getApplication(), "alice");
		DGC.initialize(game, new DGCSettings("YOUR_DGC_PRODUCT_KEY", "YOUR_DGC_PRODUCT_SECRET"), delegate);
		TestServer.await(DGC::isPlayerAuthenticated);
	}

	/** Signs alice in, then runs show (a DGC.show* call) and starts the Profile it asks for. */
	Profile open(Runnable show) {
		signIn(Robolectric.buildActivity(Activity.class).setup().get(), new DGCDelegate());
		show.run();
		return started();
	}

	/** Signs alice in and starts the game to its main menu, then runs show and starts the Profile it asks for. */
	Profile openFromTheGame(Runnable show) {
		server.signIn(RuntimeEnvironment.getApplication(), "alice");
		game = TestGame.start().get();
		TestServer.await(DGC::isPlayerAuthenticated);
		TestGame.run(3);
		show.run();
		return started();
	}

	/** The dashboard as the main menu's logo opens it. */
	Profile openFromTheMenu() {
		return openFromTheGame(() -> TestGame.tap((MainActivity) game, 414, 23));
	}

	private Profile started() {
		profile = Robolectric.buildActivity(Profile.class, shadowOf(game).getNextStartedActivity()).setup().get();
		settle();
		return profile;
	}

	/** Lets the animations end and the answers arrive. */
	static void settle() {
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The attached view of that class: the one on top of the current tab. */
	<T extends AbstractView> T shown(Class<T> cls) {
		for (AbstractView view : profile.getViewStrategy().getAllViews(cls))
			if (view.getContentView().getParent() != null)
				return cls.cast(view);
		return null;
	}

	<T extends AbstractView> T until(Class<T> cls) {
		TestServer.await(() -> shown(cls) != null);
		settle();
		return shown(cls);
	}

	/**
	 * The first view under root (depth first) of that class whose text or hint is text, or of that
	 * class when text is null.
	 */
	public static <T extends View> T find(View root, Class<T> cls, String text) {
		if (cls.isInstance(root) && (text == null || root instanceof TextView && (text.equals(((TextView) root).getText().toString())
				|| text.equals(String.valueOf(((TextView) root).getHint())))))
			return cls.cast(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), cls, text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Every view under root of that class, depth first. */
	public static <T extends View> List<T> all(View root, Class<T> cls) {
		List<T> list = new ArrayList<T>();
		if (cls.isInstance(root))
			list.add(cls.cast(root));
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				list.addAll(all(((ViewGroup) root).getChildAt(i), cls));
		return list;
	}

	/** Taps the row at position of the list in view. */
	static void tapRow(AbstractView view, int position) {
		ListView list = find(view.getContentView(), ListView.class, null);
		list.performItemClick(null, position + list.getHeaderViewsCount(), 0);
		settle();
	}

	/** The text of the view with that id in the view's content. */
	static String text(AbstractView view, int id) {
		return ((TextView) view.getContentView().findViewById(id)).getText().toString();
	}

	/** Alice's own settings: her card on the home tab, then the settings button of her profile. */
	EditProfileView openSettings() {
		open(DGC::showDashboard);
		tap(until(HomeView.class).getContentView().findViewById(8));
		tap(until(ProfileView.class).getContentView().findViewById(117));
		return until(EditProfileView.class);
	}

	static void tap(View view) {
		view.performClick();
		settle();
	}
}
