// Part of the stand-in for the game-center server (a game's server and sign-in service): see GameCenterServer.
package stubs.gamecenter;

import static stubs.gamecenter.GameCenterServer.map;

import java.util.ArrayList;
import java.util.List;

import stubs.gamecenter.GameCenterServer.ApiError;
import stubs.gamecenter.GameCenterServer.Request;

/**
 * What a game registered (the SDK's settings sync) and its update check.
 */
class SettingsApi implements GameCenterServer.Api {

	private GameCenterServer server;

	public void register(GameCenterServer server) {
		this.server = server;
		Store store = server.store;
		server.route("leaderboards", r -> {
			List<Object> list = new ArrayList<Object>();
			for (Store.Leaderboard board : store.leaderboards)
				if (board.game == r.game())
					list.add(map("id", board.id, "title", board.title));
			return list;
		});
		server.route("achievements", r -> {
			List<Object> list = new ArrayList<Object>();
			for (Store.Achievement achievement : store.achievements)
				if (achievement.game == r.game())
					list.add(store.achievementJson(achievement));
			return list;
		});
		server.route("challenge_modes", r -> {
			List<Object> list = new ArrayList<Object>();
			for (Store.ChallengeMode mode : store.challengeModes)
				if (mode.game == r.game())
					list.add(map("id", mode.id, "title", mode.title, "identifier", mode.identifier));
			return list;
		});
		server.route("payment_methods", r -> {
			List<Object> list = new ArrayList<Object>();
			for (Store.PaymentMethod method : store.paymentMethods)
				list.add(map("name", method.name, "iconUrl", method.iconUrl, "identifier", method.identifier,
						"listValues", method.listValues, "actualValues", method.actualValues));
			return list;
		});
		server.route("version/checkupdate", this::checkUpdate);
	}

	/** The first check of a game gives it its download address on this server, which serves its package file. */
	private Object checkUpdate(Request r) throws ApiError {
		Store.Game game = server.store.gameByBundle(r.param("game_uri"));
		if (game == null)
			throw new ApiError(404, "游戏不存在");
		if (game.downloadUrl == null) {
			String path = "packages/" + game.bundleId + ".apk";
			server.route(path, download -> game.packageFile);
			game.downloadUrl = server.url(path);
		}
		return map("url", game.downloadUrl, "version", game.version);
	}
}
