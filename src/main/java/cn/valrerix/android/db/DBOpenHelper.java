/*
 * Opens the app's SQLite file, and on first creation makes the single thumbnails table that pairs
 * a path with an image blob.
 */
package cn.valrerix.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: the image thumbnails that ImageThumbnailService stores by path.
 */
public class DBOpenHelper extends SQLiteOpenHelper {
	private static final String NAME = "smartfilemanager.db";
	private static final int VERSION = 1;

	public DBOpenHelper(Context context) {
		super(context, NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// There is no key or index, so nothing here stops the same path from being stored more
		// than once.
		db.execSQL("create table thumbnails(path text, thumbnail blob)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
