/*
 * Keeps a fixed-size high-score table of name and score records in descending score order, reached
 * through a lazily created shared instance. The constructor creates every slot once and fills it
 * with default entries, so no slot is ever null. ScoreInRanking finds where a score would land,
 * and InsertRecord uses that position to place a new record and push the lower ones down. Saving
 * and loading are passed to GameController.
 */
package com.fenbenia.burgeriDream;

public class RankingLogic {
	public static int MAX_NUM_RECORDS = 8;
	
	public class PlayerRecord {
		public String _name;
		public int _score;	
	};

	PlayerRecord[] recordList;
	int	numRecords;
	int	curScore;

	
	static RankingLogic sharedRankingLogic = null;
		
	static RankingLogic SharedRankingLogic()	{
		if (sharedRankingLogic == null) 
			sharedRankingLogic = new RankingLogic();
		
		return sharedRankingLogic;
	}
	
	public RankingLogic() {
		recordList = new PlayerRecord[MAX_NUM_RECORDS];
		
		for (int i = 0 ; i < MAX_NUM_RECORDS; i++) {
			recordList[i] = new PlayerRecord();
		}
		
		resetRanking();
	}
	
	public void resetRanking() {
		for (int i = 0; i < MAX_NUM_RECORDS; i++) {
			// Default scores fall by 500 per slot: 5000 at index 0 down to 1500 at index 7 when
			// MAX_NUM_RECORDS is 8.
			recordList[i]._score = 5000 - i * 500;
			recordList[i]._name = "CDE";
		}
		numRecords = MAX_NUM_RECORDS;
	}

	public void saveRanking() {
		GameController.sharedGameController().saveRanking();
	}
	
	public void loadRanking() {
		GameController.sharedGameController().loadRanking();
		
	}
	
	/**
	 * No bounds check: a position outside 0 to MAX_NUM_RECORDS - 1 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public RankingLogic.PlayerRecord GetRankNumber(int position) {
		return recordList[position]; 
	}
	
	/**
	 * Returns the first index whose score is strictly lower, so a tie ranks below the existing
	 * record; e.g. 4500 against the defaults skips 5000 and 4500 and returns 2.
	 */
	public int ScoreInRanking(int score) {
		for (int i = 0; i < numRecords; i++) {
			if (score > recordList[i]._score) return i;
		}
		return numRecords;
	}
	
	public void InsertRecord(String name, int score) {
		int rank = ScoreInRanking(score);
		
		// A result equal to MAX_NUM_RECORDS means the score is too low and the table is left
		// unchanged.
		if (rank<MAX_NUM_RECORDS) {
			PlayerRecord tmpRecord = new PlayerRecord();
			tmpRecord._name = name;
			tmpRecord._score = score;
			
			// shift the lower records down by one; the last one drops out
			for (int i = rank; i < MAX_NUM_RECORDS; i++) {
				PlayerRecord localTmp = recordList[i];
				recordList[i] = tmpRecord;
				tmpRecord = localTmp;
			}
			
		}
	}
}
