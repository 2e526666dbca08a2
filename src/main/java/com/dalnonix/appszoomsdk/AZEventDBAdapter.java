package com.dalnonix.appszoomsdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/*
 * Store of the tracking URLs that could not be sent yet.
 */
class AZEventDBAdapter {

	private static final String DATABASE_NAME = "dalnonix_events.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_EVENTS = "events";
	private static final String KEY_ID = "_id";
	private static final String KEY_URL = "url";

	private final EventDBHelper dbHelper;
	private SQLiteDatabase database;

	private static class EventDBHelper extends SQLiteOpenHelper {

		EventDBHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_EVENTS + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ KEY_URL + " TEXT NOT NULL)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_EVENTS);
			onCreate(db);
		}
	}

	AZEventDBAdapter(Context context) {
		dbHelper = new EventDBHelper(context.getApplicationContext());
	}

	void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	void openRead() throws SQLException {
		database = dbHelper.getReadableDatabase();
	}

	void close() {
		dbHelper.close();
	}

	void createEvent(String url) {
		ContentValues values = new ContentValues();
		values.put(KEY_URL, url);
		database.insert(TABLE_EVENTS, null, values);
	}

	List<String> getAllEvents() {
		List<String> events = new ArrayList<String>();
		Cursor cursor = database.query(TABLE_EVENTS, new String[]{KEY_URL}, null, null, null, null, KEY_ID);
		try {
			while (cursor.moveToNext()) {
				events.add(cursor.getString(0));
			}
		} finally {
			cursor.close();
		}
		return events;
	}

	void removeEvent(String url) {
		database.delete(TABLE_EVENTS, KEY_URL + " = ?", new String[]{url});
	}
}
