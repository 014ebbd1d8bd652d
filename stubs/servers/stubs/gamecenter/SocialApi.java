// Part of the stand-in for the game-center server (a game's server and sign-in service): see GameCenterServer.
package stubs.gamecenter;

import static stubs.gamecenter.GameCenterServer.map;

import java.util.Arrays;
import java.util.List;

import stubs.gamecenter.GameCenterServer.ApiError;
import stubs.gamecenter.GameCenterServer.Request;

/**
 * Sina Weibo on the game-center side: login with a Sina account (login_type 3, the identity as
 * the client sends it), binding and unbinding the player's Sina account, and making friends of
 * the players whose bound Sina accounts the player follows.
 */
class SocialApi implements GameCenterServer.Api {

	private GameCenterServer server;

	public void register(GameCenterServer server) {
		this.server = server;
		server.route("social_connections/bind", this::bind);
		server.route("social_connections/unbind", this::unbind);
		server.route("social_connections/import_friends", this::importFriends);
		server.loginTypes.put("3", this::sinaLogin);
	}

	private Store.Account bySina(String sinaId) {
		for (Store.Account account : server.store.accounts)
			if (sinaId.equals(account.sinaId))
				return account;
		return null;
	}

	/** The account bound to the Sina account, or a new one made from it. */
	private Store.Account sinaLogin(Request r) throws ApiError {
		Store.Account account = bySina(r.param("sina_id"));
		if (account == null) {
			account = server.store.addAccount(null, null, r.param("sina_screen_name"));
			account.avatarUrl = r.params.get("sina_avatar_url");
			account.gender = "m".equals(r.params.get("sina_gender")) ? 1 : "f".equals(r.params.get("sina_gender")) ? 2 : 0;
			account.sinaId = r.param("sina_id");
		}
		account.sinaToken = r.param("sina_token");
		account.sinaSecret = r.param("sina_secret");
		return account;
	}

	private Object bind(Request r) throws ApiError {
		Store.Account player = r.player();
		Store.Account holder = bySina(r.param("sina_id"));
		if (holder != null && holder != player)
			throw new ApiError(400, "该微博账号已绑定其他账号");
		player.sinaId = r.param("sina_id");
		player.sinaToken = r.param("sina_token");
		player.sinaSecret = r.param("sina_secret");
		return map("type", "sina", "sina_id", player.sinaId);
	}

	private Object unbind(Request r) throws ApiError {
		Store.Account player = r.player();
		if (!r.param("sina_id").equals(player.sinaId))
			throw new ApiError(400, "没有绑定这个微博账号");
		player.sinaId = player.sinaToken = player.sinaSecret = null;
		return map("type", "sina", "sina_id", r.param("sina_id"));
	}

	private Object importFriends(Request r) throws ApiError {
		Store.Account player = r.player();
		List<String> ids = Arrays.asList(r.param("sina_ids").split(","));
		int count = 0;
		for (Store.Account account : server.store.accounts) {
			if (account != player && account.sinaId != null && ids.contains(account.sinaId)) {
				server.store.addFriendship(player, account);
				count++;
			}
		}
		return map("imported", count);
	}
}
