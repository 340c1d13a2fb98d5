/*
 * Static helpers that run SQL against the single DatabaseHelper database, opening it readable for
 * queries and writable for changes. Write errors are caught and printed rather than thrown.
 */
package com.solviro.reader.common.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class Database {

	/**
	 * The returned Cursor stays open, and the caller must close it.
	 */
	public static Cursor findAllBySql(String sql) {
		SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
		return db.rawQuery(sql, null);
	}

	public static Cursor findAllBySql(String sql, String[] params) {
		SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
		return db.rawQuery(sql, params);
	}

	public static long insert(String table, String nullColumnHack,
			ContentValues values) {
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		// The result is the new row id, -1 when SQLiteDatabase.insert reports failure, or 0 if it
		// threw.
		long back = 0;
		try {
			back = db.insert(table, nullColumnHack, values);
		} catch (Exception e) {
			System.out.println("SQL insert err");
		}
		return back;
	}

	public static void execSql(String sql) {
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		try {
			db.execSQL(sql);
		} catch (Exception e) {
			System.out.println("SQL execSql err");
		}
	}

	public static void execSql(String sql, Object[] bindArgs) {
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		try {
			db.execSQL(sql, bindArgs);
		} catch (Exception e) {
			System.out.println("SQL execSql err");
		}
	}

}
