/*
 * Imitates the system media store for images and video found on the card.
 */
package mediastore;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Stand-in for the system media store (authority "media"), which the host gives and Robolectric
 * lacks. Each query indexes the card for the uri's kind (images or video, by extension) into a
 * SQLite table, then answers from it; delete removes matching rows. Registered by the start
 * command and the tests with Robolectric.setupContentProvider, not by the manifest.
 */
public class MediaStoreProvider extends ContentProvider {
	private static final List<String> IMAGES = Arrays.asList(".jpg", ".jpeg", ".png", ".gif",
			".bmp", ".webp");
	private static final List<String> VIDEO = Arrays.asList(".mp4", ".3gp", ".avi", ".mkv",
			".mov", ".wmv", ".mpg", ".mpeg", ".flv", ".webm");
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		for (String table : new String[] { "images", "video" }) {
			db.execSQL("create table " + table + "(_id integer primary key autoincrement,"
					+ " _data text unique, _display_name text, bucket_display_name text,"
					+ " _size integer, date_modified integer)");
		}
		return true;
	}

	/**
	 * Any uri without a video segment, audio included, lands in the images table, unlike the real
	 * store, which keeps audio apart.
	 */
	private String table(Uri uri) {
		return uri.getPathSegments().contains("video") ? "video" : "images";
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		String table = table(uri);
		Set<String> found = new HashSet<String>();
		index(table, Environment.getExternalStorageDirectory(), table.equals("video") ? VIDEO
				: IMAGES, found);
		Cursor rows = db.query(table, new String[] { "_data" }, null, null, null, null, null);
		while (rows.moveToNext()) {
			if (!found.contains(rows.getString(0))) {
				db.delete(table, "_data=?", new String[] { rows.getString(0) });
			}
		}
		rows.close();
		return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
	}

	private void index(String table, File folder, List<String> extensions, Set<String> found) {
		File[] children = folder.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			String name = child.getName();
			int dot = name.lastIndexOf('.');
			if (child.isDirectory()) {
				index(table, child, extensions, found);
			} else if (dot >= 0 && extensions.contains(name.substring(dot).toLowerCase(Locale.ROOT))) {
				ContentValues values = new ContentValues();
				values.put("_data", child.getPath());
				db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_IGNORE);
				values.put("_display_name", name);
				values.put("bucket_display_name", folder.getName());
				values.put("_size", child.length());
				values.put("date_modified", child.lastModified() / 1000);
				db.update(table, values, "_data=?", new String[] { child.getPath() });
				found.add(child.getPath());
			}
		}
	}

	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete(table(uri), selection, selectionArgs);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Always throws, unlike the real media store, which accepts new rows.
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getType(Uri uri) {
		// Null here, unlike the real provider, which returns MIME types for its uris.
		return null;
	}
}
