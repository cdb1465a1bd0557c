/*
 * Opens or creates the local user.db at schema version 1, with one user table holding a display
 * name as text and a header image as a blob.
 */
package com.beltalia.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 用户数据库 user.db：昵称和头像
 */
public class UserSQLiteOpenHelper extends SQLiteOpenHelper {

	public UserSQLiteOpenHelper(Context context) {
		super(context, "user.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table user(displayname TEXT, header BLOB)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
