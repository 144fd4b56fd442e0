/*
 * Saves, finds and deletes pending requests by type in table "tasks" through the shared
 * DatabaseHelper. getInstance sets the helper up on first use, so callers need no separate init
 * call.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Pending requests ("dnsreg", "passkeyreg", "reg", "heart") awaiting their reply,
 * kept in table "tasks" by type. A record still stored when its time is up has
 * timed out.
 */
public final class MessageStore {
	public static DatabaseHelper dbHelper;
	private static MessageStore instance;

	public static synchronized void init(Context context) {
		dbHelper = DatabaseHelper.getInstance(context);
	}

	public static synchronized MessageStore getInstance(Context context) {
		if (dbHelper == null) {
			init(context);
		}
		if (instance == null) {
			instance = new MessageStore();
		}
		return instance;
	}

	/**
	 * Inserts a new row without removing older ones, so one type can have several rows.
	 */
	public synchronized void save(PushMessage message) {
		ContentValues values = new ContentValues();
		values.put("type", message.type);
		values.put("expire_time", message.expireTime);
		dbHelper.getWritableDatabase().insert("tasks", null, values);
	}

	/**
	 * With several rows of one type, the oldest (lowest _id) is returned; with none, null.
	 */
	public synchronized PushMessage findByType(String type) {
		List<PushMessage> list = query("type=?", new String[] { type });
		return list.isEmpty() ? null : list.get(0);
	}

	public synchronized List<PushMessage> getAll() {
		return query(null, null);
	}

	/**
	 * Deletes every row of the type; when none matches, nothing happens.
	 */
	public synchronized void deleteByType(String type) {
		dbHelper.getWritableDatabase().delete("tasks", "type=?", new String[] { type });
	}

	/**
	 * Rows come in _id order, and a null selection reads all of them. Each PushMessage carries
	 * only type and expireTime, and its other fields stay null.
	 */
	private List<PushMessage> query(String selection, String[] args) {
		List<PushMessage> list = new ArrayList<PushMessage>();
		Cursor cursor = dbHelper.getReadableDatabase().query("tasks",
				new String[] { "type", "expire_time" }, selection, args, null, null, "_id");
		while (cursor.moveToNext()) {
			PushMessage message = new PushMessage();
			message.type = cursor.getString(0);
			message.expireTime = cursor.getString(1);
			list.add(message);
		}
		cursor.close();
		return list;
	}
}
