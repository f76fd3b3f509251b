/*
 * Stores the friend list in the users table of a local SQLite database, one row per friend keyed
 * by username. Each call opens the database through the helper and closes the helper when done.
 * toValues and the COLUMNS array must list the same fields that onCreate declares.
 */
package com.calrano.doctor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calrano.doctor.db.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 好友列表的本地数据库
 */
public class UserDao {

	public static final String TABLE_NAME = "users";
	/**
	 * The query order fixes the cursor indices read in getContactList: index 0 is username and
	 * index 11 is header.
	 */
	private static final String[] COLUMNS = { "username", "fxid", "nick",
			"beizhu", "avatar", "region", "sex", "tel", "sign", "usertype",
			"born", "header" };

	private DbOpenHelper dbHelper;

	public UserDao(Context context) {
		dbHelper = new DbOpenHelper(context);
	}

	/**
	 * 保存一个联系人（已有则替换）
	 */
	public void saveContact(User user) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// replace inserts a new row, or overwrites the row with the same username, since username
		// is the primary key.
		db.replace(TABLE_NAME, null, toValues(user));
		dbHelper.close();
	}

	/**
	 * 保存整个好友列表，替换原有的
	 */
	public void saveContactList(List<User> contactList) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The delete and the inserts share one transaction. If any step throws,
		// setTransactionSuccessful is skipped and endTransaction rolls back, leaving the old list
		// in place.
		db.beginTransaction();
		try {
			db.delete(TABLE_NAME, null, null);
			for (User user : contactList) {
				// Duplicate usernames in the input collapse to the last one seen.
				db.replace(TABLE_NAME, null, toValues(user));
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			dbHelper.close();
		}
	}

	/**
	 * 获取好友列表，键为环信ID
	 */
	public Map<String, User> getContactList() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Map<String, User> users = new HashMap<String, User>();
		Cursor cursor = db.query(TABLE_NAME, COLUMNS, null, null, null, null,
				null);
		try {
			while (cursor.moveToNext()) {
				User user = new User();
				user.setUsername(cursor.getString(0));
				user.setFxid(cursor.getString(1));
				user.setNick(cursor.getString(2));
				user.setBeizhu(cursor.getString(3));
				user.setAvatar(cursor.getString(4));
				user.setRegion(cursor.getString(5));
				user.setSex(cursor.getString(6));
				user.setTel(cursor.getString(7));
				user.setSign(cursor.getString(8));
				user.setUsertype(cursor.getString(9));
				user.setBorn(cursor.getString(10));
				user.setHeader(cursor.getString(11));
				// Keyed by username; the primary key guarantees one row per key, so no entry is
				// overwritten.
				users.put(user.getUsername(), user);
			}
		} finally {
			cursor.close();
			dbHelper.close();
		}
		return users;
	}

	private ContentValues toValues(User user) {
		ContentValues values = new ContentValues();
		values.put("username", user.getUsername());
		values.put("fxid", user.getFxid());
		values.put("nick", user.getNick());
		values.put("beizhu", user.getBeizhu());
		values.put("avatar", user.getAvatar());
		values.put("region", user.getRegion());
		values.put("sex", user.getSex());
		values.put("tel", user.getTel());
		values.put("sign", user.getSign());
		values.put("usertype", user.getUsertype());
		values.put("born", user.getBorn());
		values.put("header", user.getHeader());
		return values;
	}

	private static class DbOpenHelper extends SQLiteOpenHelper {

		DbOpenHelper(Context context) {
			// Sets the database file name and schema version 1; the table is created only when the
			// file is first made.
			super(context, "doctor.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_NAME
					+ " (username TEXT PRIMARY KEY, fxid TEXT, nick TEXT,"
					+ " beizhu TEXT, avatar TEXT, region TEXT, sex TEXT,"
					+ " tel TEXT, sign TEXT, usertype TEXT, born TEXT,"
					+ " header TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
