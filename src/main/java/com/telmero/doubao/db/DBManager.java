/*
 * Keeps the app's local SQLite data: an account table and a settings table of name/value rows,
 * plus an article table that caches list items along with a star flag. onCreate makes no tables,
 * so callers need checkTablesExist and createTables to set them up before reading or writing. Each
 * method that opens the database closes it before it returns normally. Article rows go in through
 * saveArticleMenu and come back through getArticleMenu or getStarMenu as maps in the shape
 * UpdateAdapter reads.
 */
package com.telmero.doubao.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.telmero.doubao.constants.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DBManager extends SQLiteOpenHelper {
	private static final String DB_NAME = "doubao.db";
	/**
	 * onUpgrade is empty, so raising this version runs no migration.
	 */
	private static final int DB_VERSION = 1;

	public DBManager(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Returns true only when all three tables exist. Each expected name starts in the map and is
	 * removed when sqlite_master lists it. With account and article present, for example, settings
	 * remains and the result is false.
	 */
	public boolean checkTablesExist() {
		HashMap<String, Boolean> tableExist = new HashMap<String, Boolean>();
		tableExist.put("account", false);
		tableExist.put("settings", false);
		tableExist.put("article", false);

		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery("select name from sqlite_master where type='table';", null);
		while (cursor.moveToNext()) {
			// 遍历得到的表名
			String tableName = cursor.getString(0);
			if (tableExist.containsKey(tableName)) {
				tableExist.remove(tableName);
			}
		}
		cursor.close();
		db.close();
		return tableExist.size() == 0;
	}

	/**
	 * Because of "if not exists", repeat calls leave existing tables and their rows as they are.
	 */
	public void createTables() {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("create table if not exists account (" + "id integer primary key autoincrement,"
				+ "name varchar," + "value varchar" + ")");
		db.execSQL("create table if not exists settings (" + "id integer primary key autoincrement,"
				+ "name varchar," + "value varchar" + ")");
		// imgs holds file names joined by ';' and stared holds 1 or 0, as written by
		// saveArticleMenu and setArticleStarStatus.
		db.execSQL("create table if not exists article (" + "id integer primary key autoincrement,"
				+ "aid varchar," + "title varchar," + "comment_num integer," + "good_num integer,"
				+ "show_type integer," + "imgs varchar," + "source varchar," + "base_type varchar,"
				+ "base_id varchar," + "protocol integer," + "stared integer" + ")");
		db.close();
	}

	/**
	 * Drops all three tables along with their rows; createTables must run again before any other
	 * call.
	 */
	public void dropTables() {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("drop table if exists account");
		db.execSQL("drop table if exists settings");
		db.execSQL("drop table if exists article");
		db.close();
	}

	/**
	 * Collects every account row into a name-to-value map; if a name appears twice, the row read
	 * later wins.
	 */
	public HashMap<String, Object> getAccountInfo() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery("select * from account", new String[] {});

		while (c.moveToNext()) {
			map.put(c.getString(c.getColumnIndex("name")), c.getString(c.getColumnIndex("value")));
		}
		c.close();
		db.close();
		return map;
	}

	/**
	 * Reads the whole table to answer for one name; returns null when the name has no row.
	 */
	public Object getAccountInfo(String name) {
		HashMap<String, Object> map = getAccountInfo();
		return map.get(name);
	}

	/**
	 * 更新数据
	 * 
	 * @param map
	 */
	public void updateAccountInfo(HashMap<String, Object> map) {
		SQLiteDatabase db = getWritableDatabase();
		Iterator<Map.Entry<String, Object>> iter = map.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Object> entry = iter.next();
			String name = entry.getKey();
			// Each value must be a String or null, because it is cast.
			String value = (String) entry.getValue();
			ContentValues cv = new ContentValues();
			cv.put("value", value);
			cv.put("name", name);
			// Deleting every row with this name before inserting keeps one row per name, and the
			// new row gets a fresh id.
			db.delete("account", "name = ?", new String[] { name });
			db.insert("account", null, cv);
		}
		db.close();
	}

	public void updateAccountInfo(String name, String value) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put(name, value);
		updateAccountInfo(map);
	}

	/**
	 * If several rows share the aid, the last one read decides; with no row, stared stays 0 and
	 * the result is false.
	 */
	public boolean getArticleStarStatus(String aid) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery("select stared from article where aid = ?", new String[] { aid });
		int stared = 0;
		while (c.moveToNext()) {
			stared = c.getInt(c.getColumnIndex("stared"));
		}
		c.close();
		db.close();
		if (stared == 1) {
			return true;
		} else {
			return false;
		}
	}

	public void setArticleStarStatus(String aid, boolean isStar) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		if (isStar) {
			cv.put("stared", 1);
		} else {
			cv.put("stared", 0);
		}
		// Changes only rows already saved; an aid with no row is left out silently.
		db.update("article", cv, "aid = ?", new String[] { aid });
		db.close();
	}

	/**
	 * 存储Article菜单数据
	 * 
	 * @param itemList
	 * @param protocol
	 */
	public void saveArticleMenu(ArrayList<HashMap<String, Object>> itemList, int protocol) {
		// Inserts each article once, keyed by its "_id", which is stored as aid. An article
		// already present is left unchanged, including its star flag and counts. A map without
		// "show_type" makes the unboxing throw.
		SQLiteDatabase db = getWritableDatabase();
		for (HashMap<String, Object> item : itemList) {
			// 跳过显示方式小于0的项
			if ((Integer) item.get("show_type") >= Constants.TYPE_NO_IMG) {
				// 查询条数
				Cursor c = db.rawQuery("select count(1) as cnt from article where aid = ?",
						new String[] { (String) item.get("_id") });
				// count(1) always yields exactly one row, so a single moveToNext reaches it.
				c.moveToNext();
				int cnt = c.getInt(c.getColumnIndex("cnt"));
				c.close();
				// 如果不存在则插入
				if (cnt == 0) {
					ContentValues cv = new ContentValues();
					cv.put("title", (String) item.get("title"));
					cv.put("show_type", (Integer) item.get("show_type"));
					cv.put("source", (String) item.get("source"));
					cv.put("base_type", (String) item.get("base_type"));
					cv.put("base_id", (String) item.get("base_id"));
					cv.put("comment_num", (Integer) item.get("comment_num"));
					cv.put("good_num", (Integer) item.get("good_num"));
					cv.put("aid", (String) item.get("_id"));
					cv.put("protocol", protocol);
					// Image names are joined with a trailing ';', e.g. ["a.jpg", "b.jpg"] gives
					// "a.jpg;b.jpg;". Types outside TYPE_ONE_IMG to TYPE_LARGE_IMG store an empty
					// string.
					String imgs_val = "";
					if ((Integer) item.get("show_type") > Constants.TYPE_NO_IMG
							&& (Integer) item.get("show_type") <= Constants.TYPE_LARGE_IMG) {
						ArrayList<String> imgs = (ArrayList<String>) item.get("imgs");
						if (imgs != null) {
							for (int i = 0; i < imgs.size(); i++) {
								imgs_val += imgs.get(i) + ";";
							}
						} else {
							// An image type that came without an imgs list is stored as
							// TYPE_NO_IMG, so the adapter will not look up images for it.
							cv.put("show_type", Constants.TYPE_NO_IMG);
						}
					}
					cv.put("imgs", imgs_val);
					db.insert("article", null, cv);
				}
			}
		}
		db.close();
		getArticleMenu(5, protocol);
	}

	/**
	 * 获取Article菜单数据
	 * 
	 * @param row
	 * @param protocol
	 */
	public ArrayList<HashMap<String, Object>> getArticleMenu(int row, int protocol) {

		// Returns the newest rows first by id, limited to row rows of this protocol; with row 10,
		// at most the ten latest items come back.
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = db.rawQuery("select * from article where protocol = ? order by id desc limit ?", new String[] { ""
				+ protocol, "" + row });
		ArrayList<HashMap<String, Object>> res = getQueryResByCursor(c);
		db.close();
		return res;
	}

	/**
	 * Starred rows from every protocol, newest first.
	 */
	public ArrayList<HashMap<String, Object>> getStarMenu() {
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = db.rawQuery("select * from article where stared = 1 order by id desc ", new String[] {});
		ArrayList<HashMap<String, Object>> res = getQueryResByCursor(c);
		db.close();
		return res;
	}

	/**
	 * Turns each article row back into the map shape saveArticleMenu received, with aid under
	 * "_id". It closes the cursor but leaves the database to the caller.
	 */
	private ArrayList<HashMap<String, Object>> getQueryResByCursor(Cursor c) {
		ArrayList<HashMap<String, Object>> res = new ArrayList<HashMap<String, Object>>();
		while (c.moveToNext()) {

			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("title", c.getString(c.getColumnIndex("title")));
			map.put("show_type", c.getInt(c.getColumnIndex("show_type")));
			map.put("source", c.getString(c.getColumnIndex("source")));
			map.put("base_type", c.getString(c.getColumnIndex("base_type")));
			map.put("base_id", c.getString(c.getColumnIndex("base_id")));
			map.put("comment_num", c.getInt(c.getColumnIndex("comment_num")));
			map.put("good_num", c.getInt(c.getColumnIndex("good_num")));
			map.put("_id", c.getString(c.getColumnIndex("aid")));
			// split drops trailing empty pieces, so "a.jpg;b.jpg;" turns back into two names.
			String[] imgsArray = c.getString(c.getColumnIndex("imgs")).split(";");
			ArrayList<String> imgs = new ArrayList<String>();
			for (String img : imgsArray) {
				imgs.add(img);
			}
			map.put("imgs", imgs);
			res.add(map);
		}
		c.close();
		return res;
	}

	/**
	 * Inserts one sample row into each table and prints the rows to standard output. It then
	 * deletes every row with an id above 0, which empties all three tables, existing data
	 * included, since autoincrement ids start at 1.
	 */
	public void test() {
		SQLiteDatabase db = getWritableDatabase();
		// account
		ContentValues cv = new ContentValues();
		cv.put("name", "account");
		cv.put("value", "123");
		db.insert("account", null, cv);

		// settings
		ContentValues cv1 = new ContentValues();
		cv1.put("name", "settings");
		cv1.put("value", "234234");
		db.insert("settings", null, cv1);

		// article
		ContentValues cv2 = new ContentValues();
		cv2.put("aid", "adfa");
		cv2.put("title", "title");
		cv2.put("comment_num", 123);
		cv2.put("good_num", 123);
		cv2.put("show_type", 2);
		cv2.put("imgs", "adf.jpg;sdf.jpg");
		cv2.put("source", "baba");
		cv2.put("base_type", "wiki");
		cv2.put("base_id", "adsfad");
		db.insert("article", null, cv2);

		Cursor c = db.rawQuery("select * from account where id > ?", new String[] { "0" });
		while (c.moveToNext()) {
			System.out.println("id = " + c.getInt(c.getColumnIndex("id")) + "name = " + c.getString(c.getColumnIndex("name"))
					+ "value = " + c.getInt(c.getColumnIndex("value")));
		}
		c = db.rawQuery("select * from settings where id > ?", new String[] { "0" });
		while (c.moveToNext()) {
			System.out.println("id = " + c.getInt(c.getColumnIndex("id")) + "name = " + c.getString(c.getColumnIndex("name"))
					+ "value = " + c.getInt(c.getColumnIndex("value")));
		}
		c = db.rawQuery("select * from article where id > ?", new String[] { "0" });
		while (c.moveToNext()) {
			System.out.println("id = " + c.getInt(c.getColumnIndex("id")) + "aid = " + c.getString(c.getColumnIndex("aid")) + "title = "
					+ c.getString(c.getColumnIndex("title")) + "good_num = " + c.getInt(c.getColumnIndex("good_num")));
		}
		db.delete("account", "id >?", new String[] { "0" });
		db.delete("settings", "id >?", new String[] { "0" });
		db.delete("article", "id >?", new String[] { "0" });
		db.close();
	}

	/**
	 * Creates a table sample1 and tries execSQL with bound and with literal values, then insert,
	 * update, and a query logged under tag "db". It then deletes the rows and drops the table, and
	 * it returns "OK".
	 */
	public String sample() {
		SQLiteDatabase db = getWritableDatabase();

		db.execSQL("create table if not exists sample1 (" + "id integer primary key autoincrement," + "name varchar," + "age smallint" + ")");

		// 一次只能执行一条调试语句
		db.execSQL("insert into sample1 values (null, ?, ?)", new Object[] { "tester0", 35 });
		// Passing null for the id lets autoincrement assign the next one.
		db.execSQL("insert into sample1 (id,name,age) values (null, 'tester1', 36)");

		ContentValues cv = new ContentValues();
		cv.put("name", "tester2");
		cv.put("age", 33);
		db.insert("sample1", null, cv);
		ContentValues cv1 = new ContentValues();
		cv1.put("age", 34);
		db.update("sample1", cv1, "name = ?", new String[] { "tester2" });

		Cursor c = db.rawQuery("select * from sample1 where age > ?", new String[] { "30" });
		while (c.moveToNext()) {
			Log.i("db", "id = " + c.getInt(c.getColumnIndex("id")) + "name = " + c.getString(c.getColumnIndex("name"))
					+ "age = " + c.getInt(c.getColumnIndex("age")));
		}
		c.close();

		db.delete("sample1", "age > ?", new String[] { "20" });
		db.execSQL("drop table if exists sample1");
		db.close();

		return "OK";
	}
}
