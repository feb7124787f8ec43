/*
 * SQLite helper for the database "text.sqlite" that holds accounts and measurement records.
 */
package com.special.iOximeter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "text.sqlite";
	private static final int DATABASE_VERSION = 1;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS person(_id INTEGER PRIMARY KEY AUTOINCREMENT,email VARCHAR,pwd VARCHAR)");
		// The record layout is repeated for the per-table records created in DBManager.addRecord.
		db.execSQL("CREATE TABLE IF NOT EXISTS record(_id INTEGER PRIMARY KEY AUTOINCREMENT,email VARCHAR, spo2 INTEGER , pulseRate INTEGER,recordDate TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Raising DATABASE_VERSION runs this ALTER, which adds an "other" column to person.
		db.execSQL("ALTER TABLE person ADD COLUMN other STRING");
	}

}
