/*
 * Maps the "challenge" JSON resource and wraps the challenge calls. Listing sends game_id, cursor
 * and state and decodes a Challenges page. Accept, begin, reject and escape all go through act,
 * which posts challenge_id to challenges/<action> and decodes the returned Challenge.
 * listAvailableFactors fetches one ChallengeFactor, and each getPropertyClass builds a new factory
 * per call.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;
import com.talvetro.gc.request.JsonRequest;
import com.talvetro.gc.request.ResultCallback;

import java.util.HashMap;
import java.util.List;

/**
 * 挑战：contender 是对方玩家，score 是自己的得分；历史中的 state 为 won/lost/draw/rejected/escaped
 */
public class Challenge extends Property {

	public String id;
	public String context;
	public Player contender;
	public int contenderScore;
	public ChallengeMode challengemode;
	public int chance;
	public boolean isAccepted;
	public int stake;
	public int score;
	public String state;

	public static interface ChallengeCallback extends ResultCallback<Challenge> {
	}

	public static interface ListCallback extends ResultCallback<Challenges> {
	}

	public static interface ListFactorsCB extends ResultCallback<ChallengeFactor> {
	}

	public static PropertyClass getPropertyClass() {
		return new PropertyClass(Challenge.class, "challenge") {
			@Override
			public Property factory() {
				return new Challenge();
			}
		};
	}

	/**
	 * cursor null is the first page; state null lists the open challenges to the player,
	 * "history" the closed ones.
	 */
	public static void listGameChallenges(String gameId, String cursor, String state, ListCallback cb) {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("game_id", gameId);
		// A null cursor or state is still put as a key with a null value.
		data.put("cursor", cursor);
		data.put("state", state);
		// The reply is decoded as a page object, not a list: the challenges plus an int
		// nextCursor, while the cursor argument here is a string.
		JsonRequest.send("GET", "challenges", data, Challenges.getPropertyClass(), cb);
	}

	public static void acceptChallenge(String id, ChallengeCallback cb) {
		act("accept", id, cb);
	}

	public static void beginChallenge(String id, ChallengeCallback cb) {
		act("begin", id, cb);
	}

	public static void rejectChallenge(String id, ChallengeCallback cb) {
		act("reject", id, cb);
	}

	public static void escapeChallenge(String id, ChallengeCallback cb) {
		act("escape", id, cb);
	}

	/**
	 * For example, act("reject", "42", cb) posts challenge_id=42 to challenges/reject; all four
	 * actions share this body and the Challenge decoding.
	 */
	private static void act(String action, String id, ChallengeCallback cb) {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("challenge_id", id);
		JsonRequest.send("POST", "challenges/" + action, data, getPropertyClass(), cb);
	}

	public static void listAvailableFactors(ListFactorsCB cb) {
		// Takes no parameters and decodes a single ChallengeFactor, not a list.
		JsonRequest.send("GET", "challenges/factors", null, ChallengeFactor.getPropertyClass(), cb);
	}

	/**
	 * Holds one page of challenges and the int cursor the server returns with it.
	 */
	public static class Challenges extends Property {
		public int nextCursor;
		public List<Challenge> challenges;

		public static PropertyClass getPropertyClass() {
			return new PropertyClass(Challenges.class, "challenges") {
				@Override
				public Property factory() {
					return new Challenges();
				}
			};
		}
	}

	/**
	 * 桌子：factors 与 zone_names、zone_levels 按位置对应，花费为 base * factor
	 */
	public static class ChallengeFactor extends Property {
		public String[] factors;
		public int base;
		public int max_factor;
		public int min_factor;
		public String[] zone_names;
		public String[] zone_levels;

		public static PropertyClass getPropertyClass() {
			return new PropertyClass(ChallengeFactor.class, "challenge_factor") {
				@Override
				public Property factory() {
					return new ChallengeFactor();
				}
			};
		}
	}
}
