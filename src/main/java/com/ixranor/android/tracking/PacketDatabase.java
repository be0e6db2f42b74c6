/*
 * Keeps a queue of JSON packets in a SQLite table, each row with an autoincrement id and an
 * integer type. Writers call insertPacket; readers take the oldest row with getFirstPacket or a
 * row of a given type with getPacketByType, then remove it by id with deletePacket, while
 * findPacketId checks whether a type is already queued. Most methods open the helper's database,
 * run one statement and close it, and they print any exception instead of throwing.
 */
package com.ixranor.android.tracking;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ixranor.android.download.Packet;
import com.ixranor.android.util.Logger;

import org.json.JSONObject;

/**
 * SQLite store for queued packets, with a single shared helper per process handed out by
 * getInstance. Its methods are synchronized, since each closes the helper's one shared connection
 * when done and another thread must not be using it then.
 */
public class PacketDatabase extends SQLiteOpenHelper {

	// Database Version
	private static final int DATABASE_VERSION = 1;

	// Packet CONSTANTS
	private static final String PACKET_TABLE = "packet";
	/**
	 * Column order at creation; the readers rely on index 0 for id, 1 for json and 2 for type.
	 */
	private static final String PACKET_ID_COLUMN = "id";
	private static final String PACKET_JSON_COLUMN = "json";
	private static final String PACKET_TYPE_COLUMN = "type";
	// Trigger CONSTANTS
	private static final String TRIGGER_TABLE = "trigger";
	/**
	 * Trigger table columns, written by insertTrigger; onUpgrade drops this table along with the
	 * packets.
	 */
	private static final String TRIGGER_ID_COLUMN = "id";
	private static final String TRIGGER_EVENT_COLUMN = "event";
	private static final String TRIGGER_TYPE_COLUMN = "type";
	private static final String TRIGGER_CONDITION_COLUMN = "condition";
	private static final String TRIGGER_COUNT_COLUMN = "count";
	private static final String TRIGGER_ACTION_COLUMN = "action";
	private static final int STATE_NONE = 0;
	private static final int STATE_IDLE = 0;
	private static final int STATE_PENDING = 2;
	private static final int STATE_DONE = 3;

	// Packet table create statement
	private static final String CREATE_PACKET_TABLE = "CREATE TABLE "
			+ PACKET_TABLE + " (" + PACKET_ID_COLUMN
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + PACKET_JSON_COLUMN
			+ " TEXT," + PACKET_TYPE_COLUMN + " INTEGER);";
	// Trigger table create statement
	private static final String CREATE_TRIGGER_TABLE = "CREATE TABLE "
			+ TRIGGER_TABLE + " (" + TRIGGER_ID_COLUMN + " TEXT PRIMARY KEY, "
			+ TRIGGER_EVENT_COLUMN + " TEXT," + TRIGGER_TYPE_COLUMN
			+ " INTEGER," + TRIGGER_CONDITION_COLUMN + " INTEGER,"
			+ TRIGGER_COUNT_COLUMN + " INTEGER," + TRIGGER_ACTION_COLUMN
			+ " INTEGER);";
	// Query
	private static final String SELECT_TRIGGER_BY_EVENT = "SELECT * FROM "
			+ TRIGGER_TABLE + " WHERE  " + TRIGGER_EVENT_COLUMN + " =";
	/**
	 * Lowest id first, so packets leave in insertion order.
	 */
	private static final String SELECT_FIRST_PACKET = "SELECT * FROM "
			+ PACKET_TABLE + " ORDER BY " + PACKET_ID_COLUMN + " ASC LIMIT 1";
	private static final String SELECT_ALL_PACKETS = "SELECT * FROM "
			+ PACKET_TABLE;

	// Database Name
	private static final String DATABASE_NAME = "Viraltric";
	/**
	 * One helper per process; context keeps the last value passed to getInstance.
	 */
	private static PacketDatabase instance;
	private static Context context = null;

	private PacketDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * The helper is built on the application context; later calls return the existing helper but
	 * still overwrite the stored context.
	 */
	public static PacketDatabase getInstance(Context cxt) {
		context = cxt;
		if (instance == null) {
			instance = new PacketDatabase(context.getApplicationContext());
		}
		return instance;
	}

	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Creating Table
		db.execSQL(CREATE_PACKET_TABLE);
	}

	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + PACKET_TABLE);
		// Dropping both tables means any queued packets are lost on a version change.
		db.execSQL("DROP TABLE IF EXISTS " + TRIGGER_TABLE);
		// Create tables again
		onCreate(db);
	}

	/**
	 * Scans all packets in id order and returns the id of the first whose type equals tag, or 0
	 * when none matches or the table is empty; for example, rows (5, type 2) and (7, type 3) with
	 * tag 3 return 7.
	 */
	public synchronized long findPacketId(int tag) {
		long id = 0;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			String select_first_packet = SELECT_ALL_PACKETS;
			Cursor cursor = db.rawQuery(select_first_packet, null);
			if (cursor.getCount() == 0)
				id = 0;
			else {
				cursor.moveToFirst();
				do {
					// id is set before the type test and reset to 0 on a miss, so only a matching
					// row's id survives the loop.
					id = Long.parseLong(cursor.getString(0));
					Packet cursorRecord = new Packet(id,
							cursor.getInt(2), cursor.getString(1));
					Log.e("ViraltricDatabase", "VTreq-"
							+ cursorRecord.getId() + " tag-"
							+ cursorRecord.getType() + " data-"
							+ cursorRecord.getData());
					if (cursorRecord.getType() == tag) {
						Log.e("ViraltricDatabase", "Already present VTreq-"
								+ cursorRecord.getId() + " tag-"
								+ cursorRecord.getType() + " data-"
								+ cursorRecord.getData());
						break;
					} else {
						id = 0;
					}
				} while (cursor.moveToNext());
				db.close();
			}
			cursor.close();
		} catch (Exception e) {
			// On failure the method returns whatever id held at that point.
			e.printStackTrace();
		}

		return id;
	}

	/**
	 * Returns the first row of the given type in the table's natural order, or null when none
	 * exists or the query fails.
	 */
	public synchronized Packet getPacketByType(int type) {
		Packet record = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			String select_first_packet = "Select * from " + PACKET_TABLE
					+ " where " + PACKET_TYPE_COLUMN + "=" + "'" + type + "'";
			Cursor cursor = db.rawQuery(select_first_packet, null);
			// moveToFirst is false on an empty result, which is the no-packet case.
			if (cursor.moveToFirst()) {
				Log.e("runner", "Works right");
				long id = Long.parseLong(cursor.getString(0));
				Logger.debug("VTDB", "PID-" + id);
				record = new Packet(id, cursor.getInt(2), cursor
						.getString(1));
			} else {
				Logger.debug("IxranorDatabase", "No packet of type=" + type);
			}
			cursor.close();
			db.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return record;
	}

	/**
	 * Returns the oldest queued packet by id, or null on an empty table or any error.
	 */
	public synchronized Packet getFirstPacket() {
		Packet record = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			String select_first_packet = SELECT_FIRST_PACKET;
			Cursor cursor = db.rawQuery(select_first_packet, null);
			if (cursor.moveToFirst()) {
				Log.e("ViraltricDatabase", "Works right");
				long id = Long.parseLong(cursor.getString(0));
				Logger.debug("ViraltricDatabase", "PID-" + id);
				record = new Packet(id, cursor.getInt(2),
						cursor.getString(1));
			}
			cursor.close();
			db.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return record;
	}

	/**
	 * The id column is left out so SQLite assigns the next autoincrement value.
	 */
	public synchronized void insertPacket(Packet packet) {
		// Insert into Database
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put(PACKET_JSON_COLUMN, packet.getData());
			cv.put(PACKET_TYPE_COLUMN, packet.getType());
			db.insert(PACKET_TABLE, null, cv);
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads event, id, type and condition from the JSON; a missing key throws JSONException,
	 * caught below, so nothing is inserted.
	 */
	private synchronized void insertTrigger(JSONObject trigger) {
		// Insert into Database
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put(TRIGGER_EVENT_COLUMN, trigger.getString("event"));
			// id is the trigger table's text primary key, so a repeated id makes db.insert return
			// -1 rather than throw.
			cv.put(TRIGGER_ID_COLUMN, trigger.getString("id"));
			cv.put(TRIGGER_TYPE_COLUMN, trigger.getInt("type"));
			cv.put(TRIGGER_CONDITION_COLUMN, trigger.getInt("condition"));
			db.insert(TRIGGER_TABLE, null, cv);
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes the row by primary key; an unknown id deletes nothing and logs nothing.
	 */
	public synchronized void deletePacket(long id) {
		// Delete row in packet table
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			if (db.delete(PACKET_TABLE, PACKET_ID_COLUMN + " = ?",
					new String[] { Long.toString(id) }) == 1) {
				Logger.debug("ViraltricDatabase", "Deleted Pid-" + id);
			}
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
