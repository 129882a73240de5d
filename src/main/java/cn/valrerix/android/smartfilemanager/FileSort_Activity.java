/*
 * The launcher screen with four tiles. On creation it makes the shared two-thread pool if none
 * exists and rebuilds the four mime tables from an XML resource, and other screens read both.
 * Images and video are grouped into folders from the media store and picked in a dialog, while
 * audio and documents open their own sort screens.
 */
package cn.valrerix.android.smartfilemanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import cn.valrerix.android.smartfilemanager.model.IconifiedText;
import cn.valrerix.android.smartfilemanager.util.MimeTypes;

import com.mobclick.android.MobclickAgent;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The launcher: images, audio, video and documents. Its statics are read by every other screen.
 */
public class FileSort_Activity extends Activity implements View.OnClickListener {
	/**
	 * The pool every scan runs on. A fixed pool, as the refresh menus read its active count.
	 */
	public static ExecutorService executorService;
	/**
	 * Replaced by new tables on every onCreate, so every screen reads whatever the latest load
	 * produced.
	 */
	public static MimeTypes imageMimeTypes, audioMimeTypes, videoMimeTypes, docMimeTypes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fourleafui);
		// Made once per process and kept across re-creations, so at most two scans run at the same
		// time.
		if (executorService == null) {
			executorService = Executors.newFixedThreadPool(2);
		}
		// The tables are loaded before any tile can be clicked, so they exist before any screen
		// opens.
		loadMimeTypes();
		findViewById(R.id.fourleaf1).setOnClickListener(this);
		findViewById(R.id.fourleaf2).setOnClickListener(this);
		findViewById(R.id.fourleaf3).setOnClickListener(this);
		findViewById(R.id.fourleaf4).setOnClickListener(this);
	}

	/**
	 * Each element of res/xml/mimetypes.xml is an extension and its type; image/, audio/ and
	 * video/ types go to their kind, all others to the documents.
	 */
	private void loadMimeTypes() {
		imageMimeTypes = new MimeTypes();
		audioMimeTypes = new MimeTypes();
		videoMimeTypes = new MimeTypes();
		docMimeTypes = new MimeTypes();
		XmlResourceParser parser = getResources().getXml(R.xml.mimetypes);
		try {
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				// Events other than start tags, and tags without a mimetype attribute, give null
				// and are skipped.
				String type = event == XmlPullParser.START_TAG ? parser.getAttributeValue(null, "mimetype") : null;
				if (type != null) {
					// The prefix picks the table: "audio/mpeg" goes to audio, and
					// "application/pdf" falls through to the documents.
					MimeTypes kind = type.startsWith("image/") ? imageMimeTypes
							: type.startsWith("audio/") ? audioMimeTypes
							: type.startsWith("video/") ? videoMimeTypes : docMimeTypes;
					// MimeTypes.put lowercases the extension, and an extension repeated within one
					// kind keeps the later type.
					kind.put(parser.getAttributeValue(null, "extension"), type);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			parser.close();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fourleaf1:
			chooseFolder(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ImageThumbnail_Activity.class);
			break;
		case R.id.fourleaf2:
			startActivity(new Intent(this, AudioSort_Activity.class));
			break;
		case R.id.fourleaf3:
			chooseFolder(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VideoThumbnail_Activity.class);
			break;
		case R.id.fourleaf4:
			startActivity(new Intent(this, DocumentSort_Activity.class));
			break;
		}
	}

	/**
	 * Groups the media store's rows by folder and offers the folders in a list. The image screen
	 * gets the folder's name and queries it again; the video screen gets the folder's videos.
	 */
	private void chooseFolder(Uri uri, final Class<?> screen) {
		// A LinkedHashMap keeps folders in first-seen order, which follows the query's sort by
		// bucket name.
		final Map<String, ArrayList<IconifiedText>> folders = new LinkedHashMap<String, ArrayList<IconifiedText>>();
		Cursor cursor = getContentResolver().query(uri,
				new String[] { MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME,
						MediaStore.MediaColumns.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME },
				null, null, MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
		while (cursor.moveToNext()) {
			String bucket = cursor.getString(3);
			if (!folders.containsKey(bucket)) {
				folders.put(bucket, new ArrayList<IconifiedText>());
			}
			// Each entry keeps the row's id, its display name as the text and its data path as the
			// path, with no thumbnail.
			folders.get(bucket).add(new IconifiedText(cursor.getString(0), cursor.getString(1),
					cursor.getString(2), null));
		}
		cursor.close();
		// The dialog's index picks from this array, which is in the same order as the map's keys.
		final String[] names = folders.keySet().toArray(new String[0]);
		new AlertDialog.Builder(this).setTitle(R.string.opda_global_folder)
				.setItems(names, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(FileSort_Activity.this, screen);
						if (screen == ImageThumbnail_Activity.class) {
							intent.putExtra("bucket_display_name", names[which]);
						} else {
							// The ArrayList travels as a Serializable extra, so the entries'
							// transient thumbnails are not carried.
							intent.putExtra("bucket_display_name", folders.get(names[which]));
						}
						startActivity(intent);
					}
				}).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
