/*
 * Wraps one SQLite program table behind open and close. open must run before either query, because
 * both use the database field it sets. Each query takes only the first matching row, closes its
 * cursor in finally, and turns any failure, including a call before open, into a log line and a
 * null result. The helper creates the table on first open at schema version 1.
 */
package com.synoto.icouch.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.synoto.icouch.bean.Program;
import com.synoto.icouch.util.Log;

/**
 * The local program database: one program table with a local auto id.
 */
public class ProgDataSource {

	private static final String TAG = "ProgDataSource::";

	public static final String DATABASE_NAME = "programs.db";
	public static final String TABLE_PROGRAM = "program";
	public static final String COLUMN_AUTO_ID = "_id";
	public static final String COLUMN_PROG_ID = "prog_id";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_CATEGORY = "category";
	public static final String COLUMN_SCHEDULE_ID = "schedule_id";
	public static final String COLUMN_HASH_TAG = "hash_tag";
	public static final String COLUMN_PARTICIPATION = "participation";
	public static final String COLUMN_PART_COUNT = "part_count";

	private final ProgDbHelper dbHelper;
	private SQLiteDatabase database;

	public ProgDataSource(Context context) {
		dbHelper = new ProgDbHelper(context);
	}

	public void open() {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * The program with this ProgId; null when there is none.
	 */
	public Program getProgramByProgId(String progId) {
		Program program = null;
		Cursor cursor = null;
		try {
			// The id is passed as a bound argument, so quotes in it need no escaping; with several
			// matching rows only the first is read.
			cursor = database.query(TABLE_PROGRAM, null, COLUMN_PROG_ID + " = ?", new String[] { progId }, null, null, null);
			if (cursor.moveToFirst()) {
				program = new Program(cursor.getString(cursor.getColumnIndex(COLUMN_PROG_ID)),
						cursor.getString(cursor.getColumnIndex(COLUMN_NAME)),
						cursor.getString(cursor.getColumnIndex(COLUMN_CATEGORY)),
						cursor.getString(cursor.getColumnIndex(COLUMN_SCHEDULE_ID)),
						cursor.getString(cursor.getColumnIndex(COLUMN_HASH_TAG)),
						cursor.getInt(cursor.getColumnIndex(COLUMN_PARTICIPATION)) == 1,
						cursor.getInt(cursor.getColumnIndex(COLUMN_PART_COUNT)));
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return program;
	}

	/**
	 * The ProgId stored under this local auto id; null when there is none.
	 */
	public String getProgIdByAutoId(int autoId) {
		String progId = null;
		Cursor cursor = null;
		try {
			cursor = database.query(TABLE_PROGRAM, new String[] { COLUMN_PROG_ID }, COLUMN_AUTO_ID + " = ?", new String[] { String.valueOf(autoId) }, null, null, null);
			if (cursor.moveToFirst()) {
				// Index 0 is prog_id, the only column requested.
				progId = cursor.getString(0);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return progId;
	}

	private static class ProgDbHelper extends SQLiteOpenHelper {

		ProgDbHelper(Context context) {
			super(context, DATABASE_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// _id is AUTOINCREMENT, so local ids are never reused after a delete; prog_id has no
			// unique constraint.
			db.execSQL("CREATE TABLE " + TABLE_PROGRAM + " (" + COLUMN_AUTO_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ COLUMN_PROG_ID + " TEXT, " + COLUMN_NAME + " TEXT, " + COLUMN_CATEGORY + " TEXT, "
					+ COLUMN_SCHEDULE_ID + " TEXT, " + COLUMN_HASH_TAG + " TEXT, " + COLUMN_PARTICIPATION + " INTEGER, "
					+ COLUMN_PART_COUNT + " INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
