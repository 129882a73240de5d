/*
 * The same folder screen as AudioThumbnail_Activity, but for documents. It swaps in the document
 * adapter, the unknown-document icon, the document mime table and a separate grid-or-list flag.
 */
package cn.valrerix.android.smartfilemanager;

import android.widget.BaseAdapter;

import cn.valrerix.android.smartfilemanager.adapter.DocumentThumbnailAdapter;
import cn.valrerix.android.smartfilemanager.model.IconifiedText;
import cn.valrerix.android.smartfilemanager.util.MimeTypes;

import java.lang.reflect.Method;
import java.util.List;

/**
 * The documents of one folder: AudioThumbnail_Activity with the documents' adapter, icon, types
 * and grid or list mode.
 */
public class DocumentThumbnail_Activity extends AudioThumbnail_Activity {
	/**
	 * Hides the parent's static field, so switching mode here does not change the audio screen's
	 * remembered mode. The isGrid and setGrid overrides are what make the parent's code read this
	 * flag.
	 */
	public static boolean isGridView = true;
	public static Method formatter_formatFileSize = VideoThumbnail_Activity.formatter_formatFileSize;

	@Override
	protected boolean isGrid() {
		return isGridView;
	}

	@Override
	protected void setGrid(boolean grid) {
		isGridView = grid;
	}

	@Override
	protected MimeTypes mimeTypes() {
		return FileSort_Activity.docMimeTypes;
	}

	@Override
	protected BaseAdapter newAdapter(List<IconifiedText> files) {
		return new DocumentThumbnailAdapter(this, files, getResources().getDrawable(R.drawable.unknow_doc));
	}
}
