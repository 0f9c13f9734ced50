/*
 * Stores byte arrays by string key in one SQLite table, with a CRC32 of the value and a write
 * timestamp on each row, capped at a capacity of 5000 unless setCapacity changes it. The
 * constructor creates or validates the table, then sets nextIndex and open. read and put throw
 * StoreException while open is false. When the store is full, put recycles the row with the oldest
 * timestamp for a new key instead of growing the table.
 */
package zendelia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.zip.CRC32;

public final class SqliteKeyValueStore extends NimStore implements PersistentByteStore {

	private int maxEntries;

	public SqliteKeyValueStore(Context context, String name) {
		super(context, name);
		maxEntries = 5000;

		try {
			boolean createTable = false;
			SQLiteDatabase db = dbHelper.getDatabase();
			String sql = new String("SELECT * FROM  Sqlite_master where type=\'table\' and name=\'" + name + "\'");
			Cursor cursor = db.rawQuery(sql, null);
			// If the table is in the schema and the probe query succeeds, its rows are kept; if
			// the probe fails, createTable stays true after the drop.
			if (cursor.getCount()  > 0) {
				cursor.close();
				ready = true;
				createTable = true;
				try {
					// an existing table without the expected columns is dropped and recreated
					sql = new String("SELECT key, crc32, timestamp from '" + name + "' LIMIT 1");
					cursor = db.rawQuery(sql, null);
					createTable = false;
					cursor.close();
				}
				catch (Exception e) {
					db.execSQL( "DROP TABLE IF EXISTS  \'" + name + "\'");
				}
			}
			else {
				cursor.close();
				createTable = true;
			}
			if(createTable == true) {
				db.execSQL("DROP INDEX IF EXISTS " + tableName + "_key;");
				db.execSQL("DROP INDEX IF EXISTS " + tableName + "_timestamp;");
				sql = new String("CREATE TABLE IF NOT EXISTS  \'" + tableName + "\' (id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, value BLOB, crc32 INTEGER, timestamp INTEGER );");
				db.execSQL(sql);
				// The key index serves the lookups in read and put; the timestamp index serves the
				// oldest-row query used when the store is full.
				db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_key ON " + tableName + "(key);");
				db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_timestamp ON " + tableName + "(timestamp);");
				ready = true;
			}

			if (ready == true) {
				dbHelper.getDatabase().getVersion();
				// MAX(id) gives the last id used, so a table whose top id is 41 sets nextIndex to
				// 42; open is set only here.
				sql = new String("SELECT MAX(id)  FROM \'" + name + "\'");
				cursor = db.rawQuery(sql, null);
				if (cursor.moveToFirst()) {
					nextIndex = cursor.getInt(0) + 1;
					ready = true;
					open = true;
				}
				cursor.close();
			}
		} catch (StoreException e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void setCapacity(int max) {
		// Values of zero or below are ignored and the previous capacity stays.
		if (max > 0)
			maxEntries = max;
	}

	@Override
	public final byte[] read(String key) {
		if (open == false) {
			throw new StoreException("Store Closed");
		}
		// Returns the value of the first matching row, or null when the key is absent; any failure
		// surfaces as a StoreException carrying the original message.
		String sql = new String("SELECT value  FROM \'" + tableName + "\' WHERE key = ?");
		try {
			byte[] value = null;
			Cursor cursor = dbHelper.getDatabase().rawQuery(sql, new String[] { String.valueOf(key) });
			if (cursor.moveToFirst()) {
				value = cursor.getBlob(0);
			}
			cursor.close();
			return value;
		} catch (Exception e) {
			 throw new StoreException(e.getMessage());
		}
	}

	@Override
	public final void put(String key, byte[] value) throws StoreException {
		if (open == false) {
			throw new StoreException("Store Closed");
		}
		try {
			// All reads and writes of one put run in a single transaction. On SQLiteException the
			// method returns without calling setTransactionSuccessful, so endTransaction rolls the
			// changes back and the caller sees no error.
			dbHelper.getDatabase().beginTransaction();
			ContentValues values = new ContentValues();
			String sql = new String("");
			CRC32 crc = new CRC32();
			crc.update(value);
			values.put("value", value);
			values.put("crc32", crc.getValue());
			values.put("timestamp", System.currentTimeMillis());
			// A full store rewrites the oldest row only when the key is not already stored.
			if (this.getRecordCount() >= maxEntries && !rowExistsForKey(key)) {
				// store is full: the oldest entry is overwritten
				values.put("key", key);
				sql = "SELECT id from '" + tableName + "' order by timestamp asc LIMIT 1";
				Cursor cursor = dbHelper.getDatabase().rawQuery(sql, null);
				if (cursor.moveToFirst()) {
					int index = cursor.getInt(0);
					// The new key takes over that row, so the row count stays at the capacity, and
					// no duplicate key appears because the key was absent.
					dbHelper.getDatabase().update("\'" + tableName + "\'", values, "id = " + Integer.toString(index), null);
				}
				cursor.close();
			} else {
				sql = "SELECT crc32 FROM '" + tableName + "' WHERE key = ?";
				Cursor cursor = dbHelper.getDatabase().rawQuery(sql, new String[] { String.valueOf(key) });
				if (cursor.moveToFirst()) {
					// An unchanged checksum skips the update, so the timestamp is not refreshed
					// and rewriting identical data does not protect the row from being recycled.
					if (cursor.getInt(0) != crc.getValue()) {
						dbHelper.getDatabase().update("\'" + tableName + "\'", values, "key = ?", new String[] { String.valueOf(key) });
					}
				} else {
					values.put("key", key);
					dbHelper.getDatabase().insert("\'" + tableName + "\'", null, values);
				}
				cursor.close();
			}
			dbHelper.getDatabase().setTransactionSuccessful();
		} catch (SQLiteException e) {
			return;
		} finally {
			dbHelper.getDatabase().endTransaction();
		}
	}

	private boolean rowExistsForKey(String key) {
		Cursor cursor = dbHelper.getDatabase().rawQuery("SELECT id FROM '" + tableName + "' WHERE key = ?", new String[] { String.valueOf(key) });
		boolean found = cursor.moveToFirst();
		cursor.close();
		return found;
	}
}
