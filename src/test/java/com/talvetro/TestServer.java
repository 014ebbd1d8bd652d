package com.talvetro;

import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.talvetro.gc.CryptUtils;
import com.talvetro.gc.SQLiteHelper;

import java.io.IOException;
import java.net.BindException;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;

import stubs.gamecenter.GameCenterServer;
import stubs.gamecenter.Store;

/**
 * A JUnit rule that runs the game-center stand-in, with a fresh store, for each test on the port
 * of the SDK's setting (res/values/gc_settings.xml), and the Sina stand-in behind the outside-hosts
 * proxy.
 */
public class TestServer extends ExternalResource {

	public static final int PORT = 8765;

	public Store store;

	public GameCenterServer server;

	@Override
	protected void before() throws IOException, InterruptedException {
		store = new Store();
		start();
		stubs.sina.SinaServer.start();
	}

	/** Waits (up to 2 min) while another test run on this machine holds the port. */
	private void start() throws IOException, InterruptedException {
		for (long end = System.currentTimeMillis() + 120000; server == null;) {
			try {
				server = new GameCenterServer(store, PORT).start();
			} catch (BindException e) {
				if (System.currentTimeMillis() > end)
					throw e;
				Thread.sleep(20);
			}
		}
	}

	/** Runs the stand-in again after server.stop(), on the same store and tokens. */
	public void startAgain() throws IOException, InterruptedException {
		GameCenterServer stopped = server;
		server = null;
		start();
		server.tokens.putAll(stopped.tokens);
	}

	@Override
	protected void after() {
		stubs.outside.OutsideServer.stop();
		server.stop();
	}

	/**
	 * Leaves what an earlier login of this account leaves: an access token issued by the server
	 * and stored, encrypted, in the SDK's tokens table.
	 */
	public void signIn(Context context, String login) {
		GameCenterServer.Token token = server.issueToken(store.gameByBundle(context.getPackageName()),
				store.accountByLogin(login), true);
		CryptUtils crypt = new CryptUtils("CHANGEME");
		ContentValues row = new ContentValues();
		row.put("game_pkg", crypt.encrypt(context.getPackageName()));
		row.put("player_id", crypt.encrypt(token.player.id));
		row.put("access_token", crypt.encrypt(token.token));
		row.put("token_secret", crypt.encrypt(token.secret));
		SQLiteDatabase db = SQLiteHelper.getDb(context);
		db.insert("tokens", null, row);
		db.close();
	}

	/** Stores a high score of player on the game's leaderboard, made at time (ms). */
	public void addHighScore(Store.Account player, int score, long time) {
		Store.HighScore row = new Store.HighScore();
		row.board = store.leaderboards.get(0);
		row.player = player;
		row.score = score;
		row.time = time;
		store.highScores.add(row);
	}

	/** Runs the main looper until condition holds, failing after 10 s. */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("condition not met in 10 s");
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
