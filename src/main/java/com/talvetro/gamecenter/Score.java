/*
 * Plain public fields with no behavior; rank and score default to 0.
 */
package com.talvetro.gamecenter;

/**
 * 排行榜中的一行
 */
public class Score {
	public int rank;
	public int score;
	public String playerId;
	public String nickname;
}
