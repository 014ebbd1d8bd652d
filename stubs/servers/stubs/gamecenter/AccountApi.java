// Part of the stand-in for the game-center server (a game's server and sign-in service): see GameCenterServer.
package stubs.gamecenter;

import static stubs.gamecenter.GameCenterServer.map;

import java.time.LocalDate;
import java.time.ZoneId;

import stubs.gamecenter.GameCenterServer.ApiError;
import stubs.gamecenter.GameCenterServer.Request;

/**
 * The logged-in account: verify (player, game and settings), session start, profile update.
 */
class AccountApi implements GameCenterServer.Api {

	private GameCenterServer server;

	public void register(GameCenterServer server) {
		this.server = server;
		server.route("account/verify", this::verify);
		server.route("session/start", this::startSession);
		server.route("account/update_profile", this::updateProfile);
	}

	private Object verify(Request r) throws ApiError {
		Store.Account player = r.player();
		return map("player", server.store.playerJson(player, player), "game", server.store.gameJson(r.game),
				"options", map(), "security", server.store.securityJson(player), "sina", player.sinaId == null ? null
						: map("sinaId", player.sinaId, "sinaToken", player.sinaToken, "sinaSecret", player.sinaSecret), "channel",
				map("identifier", r.token.channel));
	}

	private Object startSession(Request r) throws ApiError {
		Store.Session session = new Store.Session();
		session.id = String.valueOf(server.store.sessions.size() + 1);
		session.player = r.player();
		session.game = r.game;
		session.started = System.currentTimeMillis();
		server.store.sessions.add(session);
		return map("id", session.id, "started", session.started);
	}

	/** Any of nickname (unique), gender, message, birth_year + birth_month + birth_day. */
	private Object updateProfile(Request r) throws ApiError {
		Store.Account player = r.player();
		String nickname = r.params.get("nickname");
		if (nickname != null) {
			Store.Account holder = server.store.accounts.stream().filter(a -> nickname.equals(a.nickname)).findFirst()
					.orElse(player);
			if (nickname.trim().isEmpty() || holder != player)
				throw new ApiError(400, nickname.trim().isEmpty() ? "昵称不能为空" : "该昵称已被使用");
			player.nickname = nickname;
		}
		if (r.params.containsKey("gender"))
			player.gender = Integer.parseInt(r.params.get("gender"));
		if (r.params.containsKey("message"))
			player.message = r.params.get("message");
		if (r.params.containsKey("birth_year"))
			player.birthday = LocalDate.of(Integer.parseInt(r.param("birth_year")), Integer.parseInt(r.param("birth_month")),
					Integer.parseInt(r.param("birth_day"))).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
		return server.store.playerOptionsJson(player);
	}
}
