package cn.valrerix.android.smartfilemanager.util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Extension (lower case, with its dot) to mime type, for one kind of file.
 */
public class MimeTypes {
	private Map<String, String> mMimeTypes = new HashMap<String, String>();

	public void put(String extension, String type) {
		mMimeTypes.put(extension.toLowerCase(Locale.ROOT), type);
	}

	public Map<String, String> getmMimeTypes() {
		return mMimeTypes;
	}

	/**
	 * The type of the name's extension, or null when it has none or the extension is unknown.
	 */
	public String getMimeType(String fileName) {
		String extension = extension(fileName);
		return extension == null ? null : mMimeTypes.get(extension);
	}

	/**
	 * The name's extension, lower case with its dot, or null when it has none.
	 */
	public static String extension(String fileName) {
		int dot = fileName.lastIndexOf('.');
		return dot < 0 ? null : fileName.substring(dot).toLowerCase(Locale.ROOT);
	}
}
