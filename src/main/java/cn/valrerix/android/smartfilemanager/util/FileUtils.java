package cn.valrerix.android.smartfilemanager.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import cn.valrerix.android.smartfilemanager.R;
import cn.valrerix.android.smartfilemanager.model.IconifiedText;

import java.io.File;
import java.util.List;

public class FileUtils {

	/**
	 * Announces the card as mounted again, so the media store rescans it and the folder lists
	 * clear and rebuild themselves.
	 */
	public static void allScan(Context context) {
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
				Uri.parse("file://" + Environment.getExternalStorageDirectory())));
	}

	public static long getAllFileSize(List<IconifiedText> list) {
		long size = 0;
		for (IconifiedText it : list) {
			size += new File(it.getmPath()).length();
		}
		return size;
	}

	public static File getPathWithoutFilename(File file) {
		return file.getParentFile();
	}

	public static File getFile(File folder, String name) {
		return new File(folder, name);
	}

	public static Uri getUri(File file) {
		return Uri.fromFile(file);
	}

	public static String getFileDir(String path) {
		return new File(path).getParent();
	}

	/**
	 * Offers the file to every app that takes ACTION_SEND of its type, through a chooser.
	 */
	public static void sendFile(File file, Context context, MimeTypes mimeTypes) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(mimeTypes.getMimeType(file.getName()));
		intent.putExtra(Intent.EXTRA_STREAM, getUri(file));
		if (context.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
			Toast.makeText(context, R.string.send_not_available, Toast.LENGTH_SHORT).show();
		} else {
			context.startActivity(Intent.createChooser(intent, context.getString(R.string.menu_send)));
		}
	}
}
