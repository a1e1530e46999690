package com.velraria.icchat.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

// local store of the chats that arrive by push, until the chat screen has shown them
public class DbOperation extends SQLiteOpenHelper {
	SQLiteDatabase db;

	public DbOperation(Context context) {
		super(context, "icchat.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE chat (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER, room_id INTEGER, user_name TEXT, message TEXT, is_read INTEGER DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void open() {
		db = getWritableDatabase();
	}

	public void insert_chat(int user_id, int room_id, String user_name, String message) {
		ContentValues cv = new ContentValues();
		cv.put("user_id", user_id);
		cv.put("room_id", room_id);
		cv.put("user_name", user_name);
		cv.put("message", message);
		db.insert("chat", null, cv);
	}

	// unread chats of a room, oldest first: {id, user_id, room_id, user_name, message}
	public ArrayList<String[]> get_new_chat(int room_id) {
		ArrayList<String[]> list = new ArrayList<String[]>();
		Cursor c = db.rawQuery("SELECT id, user_id, room_id, user_name, message FROM chat WHERE room_id = ? AND is_read = 0 ORDER BY id", new String[] { String.valueOf(room_id) });
		while (c.moveToNext()) {
			list.add(new String[] { c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4) });
		}
		c.close();
		return list;
	}

	public void mark_chat_as_read(int id) {
		ContentValues cv = new ContentValues();
		cv.put("is_read", 1);
		db.update("chat", cv, "id = ?", new String[] { String.valueOf(id) });
	}
}
