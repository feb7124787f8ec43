/*
 * Runs the app's SQL for accounts and SpO2/pulse records through one database handle that is
 * opened in the constructor. Person rows go into the person table, while records go into a table
 * named by MenuActivity.Table_num that is created when first needed. Query methods take raw SQL
 * and map cursor columns by name onto Person or Record objects.
 */
package com.special.iOximeter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DBManager {

	/**
	 * Static, so every constructor call replaces the helper and handle for all instances, and the
	 * static delete uses whichever was opened last.
	 */
	private static DBHelper helper;
	private static SQLiteDatabase db;

	public DBManager(Context context) {
		helper = new DBHelper(context);
		db = helper.getWritableDatabase();
	}

	/**
	 * @param persons 要添加的用户
	 */
	public void add(List<Person> persons) {

		// All inserts share one transaction; if any insert throws, setTransactionSuccessful is
		// skipped and endTransaction rolls back the whole batch.
		db.beginTransaction();
		try {
			for (Person person : persons) {
				db.execSQL("INSERT INTO person VALUES(null,?,?)",
						new Object[] { person.email, person.pwd });
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {

		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 
	 * @param sql
	 */
	public void updatePerson(String sql) {
		db.beginTransaction();
		try {
			db.execSQL(sql);
			db.setTransactionSuccessful();
		} catch (Exception e) {

		} finally {
			db.endTransaction();
		}
	}

	/**
	 * @param records 要添加的记录
	 */
	public void addRecord(List<Record> records) {
		db = helper.getWritableDatabase();
		// The target table is created on demand with the same columns as record.
		db.execSQL("CREATE TABLE IF NOT EXISTS '"
				+ MenuActivity.Table_num
				+ "'(_id INTEGER PRIMARY KEY AUTOINCREMENT,email VARCHAR, spo2 INTEGER , pulseRate INTEGER,recordDate TEXT)");
		db.beginTransaction();
		try {
			for (Record record : records) {
				// Records are inserted in list order inside one transaction, so a failure on any
				// one rolls back the batch.
				db.execSQL(
						"INSERT INTO '" + MenuActivity.Table_num
								+ "'VALUES(null,?,?,?,?)",
						new Object[] { record.email, record.spo2,
								record.pulseRate, record.recordDate });
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	public List<Person> query(String sql) {
		ArrayList<Person> persons = new ArrayList<Person>();
		Cursor c = queryTheCursor(sql);
		// An empty result gives null, not an empty list, so callers must check for null.
		if (c.getCount() > 0) {
			while (c.moveToNext()) {
				Person person = new Person();
				person._id = c.getInt(c.getColumnIndex("_id"));
				person.email = c.getString(c.getColumnIndex("email"));
				person.pwd = c.getString(c.getColumnIndex("pwd"));
				persons.add(person);
			}
			c.close();
		} else {
			c.close();
			persons = null;
		}

		return persons;
	}

	/**
	 * Unlike query, this gives an empty list when no rows match.
	 */
	public List<Record> query_record(String sql) {
		ArrayList<Record> records = new ArrayList<Record>();
		Cursor c = queryTheCursor(sql);
		while (c.moveToNext()) {
			Record record = new Record();

			record.email = c.getString(c.getColumnIndex("email"));
			record.spo2 = c.getInt(c.getColumnIndex("spo2"));
			record.pulseRate = c.getInt(c.getColumnIndex("pulseRate"));
			record.recordDate = c.getString(c.getColumnIndex("recordDate"));

			records.add(record);
		}
		c.close();
		return records;
	}

	public List<Record> query_spo2_pr_date(String sql) {
		ArrayList<Record> records = new ArrayList<Record>();
		Cursor c = queryTheCursor(sql);
		if (c.moveToFirst()) {
			do {
				Record record = new Record();
				record.email = c.getString(c.getColumnIndex("email"));
				record.spo2 = c.getInt(c.getColumnIndex("spo2"));
				record.pulseRate = c.getInt(c.getColumnIndex("pulseRate"));
				record.recordDate = c.getString(c.getColumnIndex("recordDate"));

				records.add(record);
			} while (c.moveToNext());
		}

		c.close();
		return records;
	}

	public static void delete(Integer id) {
		db = helper.getWritableDatabase();
		// The id is quoted and used as a table name, and the null where clause deletes every row
		// of that table.
		db.delete("'" + id + "'", null, null);
	}

	/**
	 * 
	 * @param sql
	 * @return Cursor
	 */
	public Cursor queryTheCursor(String sql) {
		return db.rawQuery(sql, null);
	}

	/**
	 * Closes the shared static handle, which affects every DBManager instance.
	 */
	public void closeDB() {
		// 释放数据库资源
		db.close();
	}
}
