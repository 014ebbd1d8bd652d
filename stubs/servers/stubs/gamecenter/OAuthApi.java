// Part of the stand-in for the game-center server (a game's server and sign-in service): see GameCenterServer.
package stubs.gamecenter;

import static stubs.gamecenter.GameCenterServer.form;

import stubs.gamecenter.GameCenterServer.ApiError;
import stubs.gamecenter.GameCenterServer.Request;
import stubs.gamecenter.GameCenterServer.Token;

/**
 * OAuth 1.0a sign-in: request token (signed by the game) → authenticate (login name and password
 * sent with the request token) → access token (signed with the request token and its verifier)
 * → unauthenticate. Token answers are form-encoded.
 */
class OAuthApi implements GameCenterServer.Api {

	private GameCenterServer server;

	public void register(GameCenterServer server) {
		this.server = server;
		server.route("oauth/request_token", this::requestToken);
		server.route("oauth/authenticate", this::authenticate);
		server.route("oauth/access_token", this::accessToken);
		server.route("oauth/unauthenticate", this::unauthenticate);
		server.loginTypes.put("0", r -> {
			Store.Account account = server.store.accountByLogin(r.param("login_name"));
			return account != null && r.param("login_password").equals(account.password) ? account : null;
		});
	}

	private Object requestToken(Request r) throws ApiError {
		Token token = server.issueToken(r.game(), null, false);
		return form("oauth_token", token.token, "oauth_token_secret", token.secret, "oauth_callback_confirmed", "true");
	}

	/**
	 * A refused login is answered 200 with oauth_problem and no token: the SDK then tells the
	 * player that the login was refused, and keeps error statuses for failures of the service.
	 */
	private Object authenticate(Request r) throws ApiError {
		Token token = server.tokens.get(r.param("oauth_token"));
		if (token == null || token.access || token.player != null)
			throw new ApiError(401, "无效的令牌");
		GameCenterServer.Handler login = server.loginTypes.get(r.param("login_type"));
		Store.Account account = login == null ? null : (Store.Account) login.handle(r);
		if (account == null)
			return form("oauth_problem", "permission_denied");
		token.player = account;
		token.verifier = GameCenterServer.randomHex();
		token.channel = r.params.getOrDefault("channel_id", "");
		return form("oauth_token", token.token, "oauth_verifier", token.verifier);
	}

	private Object accessToken(Request r) throws ApiError {
		Token request = r.token;
		if (request == null || request.access || request.player == null
				|| !request.verifier.equals(r.oauth.get("oauth_verifier")))
			throw new ApiError(401, "无效的令牌");
		server.tokens.remove(request.token);
		Token token = server.issueToken(request.game, request.player, true);
		token.channel = request.channel;
		return form("oauth_token", token.token, "oauth_token_secret", token.secret);
	}

	private Object unauthenticate(Request r) throws ApiError {
		r.player();
		server.tokens.remove(r.token.token);
		return "";
	}
}
