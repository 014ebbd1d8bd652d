/*
 * Opens dgc.db at version 1 and creates the tokens table on the first open. getDb builds a new
 * helper on every call and returns a writable handle.
 */
package com.talvetro.gc;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's database: table tokens keeps one encrypted access token per game package.
 */
public class SQLiteHelper extends SQLiteOpenHelper {

	private SQLiteHelper(Context context) {
		super(context, "dgc.db", null, 1);
	}

	public static SQLiteDatabase getDb(Context context) {
		return new SQLiteHelper(context).getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Because of ON CONFLICT REPLACE, inserting a package that is already stored replaces its
		// row.
		db.execSQL("CREATE TABLE tokens (game_pkg TEXT PRIMARY KEY ON CONFLICT REPLACE, "
				+ "player_id TEXT, access_token TEXT, token_secret TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
