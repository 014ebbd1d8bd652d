/*
 * Plain mutable holder pairing a player with a score and a finished flag.
 */
package com.talvetro.gamecenter;

import com.talvetro.gamecenter.resource.Player;

/**
 * 挑战对手
 */
public class Contender {
	public Player player;
	public int score;
	public boolean isFinished;
}
