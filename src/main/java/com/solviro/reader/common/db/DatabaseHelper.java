/*
 * Opens the app's SQLite database at schema version 1 through one shared instance, created on
 * first use and built on the application context. onCreate builds the full schema when the
 * database file is first created. onUpgrade only writes a debug message, so a version change never
 * alters existing tables.
 */
package com.solviro.reader.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.LogUtil;

/**
 * 书城数据库基础类 继承自SQLiteOpenHelper
 */

public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String TAG = "DatabaseHelper";

	private static DatabaseHelper dbHelper = null;
	private Context mContext;

	private DatabaseHelper(Context context) {
		super(context, Constants.ANDROID_DB_NAME, null, 1);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Book holds shelf entries keyed by bookId, and BookHistory repeats its columns and adds
		// readTime. Bookmark's key is bookId alone, so each book keeps one bookmark, while
		// ChapterVisitor keys on the book and chapter pair.
		db.execSQL("CREATE TABLE IF NOT EXISTS Book (bookId int, bookName varchar(64), "
				+ "authorId int,  authorName varchar(64), iconUrlSmall varchar(64), updateTime datetime, lastChapterId int"
				+ ", lastChapterName varchar(255), introduce varchar(2000), notifyNum int, followStatus int, bookStatus int, finished int, "
				+ "primary key (bookId))");
		db.execSQL("CREATE TABLE IF NOT EXISTS Bookmark (bookId int, chapterId int, position int, "
				+ "createTime datatime, primary key (bookId))");

		db.execSQL("CREATE TABLE IF NOT EXISTS BookContent (bookId int, content BLOB, "
				+ "primary key (bookId))");
		db.execSQL("CREATE TABLE IF NOT EXISTS ChapterVisitor (bookId int, chapterId int, "
				+ "createTime datatime, primary key (bookId, chapterId))");
		db.execSQL("CREATE TABLE IF NOT EXISTS LocalMsg (id integer, type int, objectId int, time datatime, "
				+ "str varchar(255), primary key (id))");
		db.execSQL("CREATE TABLE IF NOT EXISTS ServerMsg (id integer, type int, time datatime, "
				+ "content BLOB, primary key (id))");
		db.execSQL("CREATE TABLE IF NOT EXISTS BookHistory (bookId int, bookName varchar(64), "
				+ "authorId int,  authorName varchar(64), iconUrlSmall varchar(64), updateTime datetime, lastChapterId int"
				+ ", lastChapterName varchar(255), introduce varchar(2000), notifyNum int, followStatus int, bookStatus int, finished int, "
				+ "readTime INTEGER"
				+ ", primary key (bookId))");
		// This must come after the CREATE TABLE for Book, since ALTER TABLE fails on a table that
		// does not exist yet.
		db.execSQL("ALTER TABLE Book ADD COLUMN positionInShelf long");
		db.execSQL("CREATE TABLE IF NOT EXISTS SearchHistory (searchName String, searchTime long, primary key (searchName))");
	}

	public static DatabaseHelper getInstance() {
		// Locking on the class keeps two threads from creating separate helpers on the first call.
		synchronized (DatabaseHelper.class) {
			if (dbHelper == null) {
				dbHelper = new DatabaseHelper(ReaderApplication.getInstance());
			}
		}
		return dbHelper;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LogUtil.logd(TAG, "数据库升级...");
	}
}
