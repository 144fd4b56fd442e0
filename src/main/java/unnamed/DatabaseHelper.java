/*
 * Opens the SQLite file "aoe.db" at schema version 1 through one shared helper. onCreate builds
 * both tables the first time the database is created.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's database: table "apps" (apps and their tokens) and table "tasks"
 * (the pending requests of MessageStore).
 */
public final class DatabaseHelper extends SQLiteOpenHelper {
	private static DatabaseHelper instance;

	private DatabaseHelper(Context context) {
		super(context, "aoe.db", null, 1);
	}

	public static synchronized DatabaseHelper getInstance(Context context) {
		if (instance == null) {
			// Keeping the application context means the shared helper holds no activity or service
			// context alive.
			instance = new DatabaseHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE apps (_id INTEGER PRIMARY KEY AUTOINCREMENT, appid TEXT, pkg_name TEXT, token TEXT)");
		// Only type and expiry are stored, so MessageStore rebuilds nothing else of a PushMessage.
		db.execSQL("CREATE TABLE tasks (_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, expire_time TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
