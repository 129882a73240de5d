package cn.valrerix.android.smartfilemanager.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.valrerix.android.smartfilemanager.R;
import cn.valrerix.android.smartfilemanager.model.IconifiedText;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;

/**
 * Scans on the shared pool as soon as it is made. Mode 1 walks root and every folder below it:
 * each folder holding files of the kind is added to list on the UI thread, right before message
 * 2 carries its files ("list") and its path ("currentFolder"). Mode 6 reads root's own files
 * and sends message 3 with "list". Every scan ends with message 4.
 */
public class DirectoryScanner implements Runnable {
	public static final int MODE_ALL = 1;
	public static final int MODE_FOLDER = 6;
	private Context context;
	private Handler handler;
	private File root;
	private List<IconifiedText> list;
	private Set<String> extensions;
	private int mode;
	private int type;

	public DirectoryScanner(Context context, Handler handler, File root, List<IconifiedText> list,
			Set<String> extensions, int mode, int type, ExecutorService executorService) {
		this.context = context;
		this.handler = handler;
		this.root = root;
		this.list = list;
		this.extensions = extensions;
		this.mode = mode;
		this.type = type;
		executorService.submit(this);
	}

	@Override
	public void run() {
		if (mode == MODE_ALL) {
			scan(root, context.getResources().getDrawable(
					type == 3 ? R.drawable.folder_music : R.drawable.folder_doc));
		} else if (mode == MODE_FOLDER) {
			handler.sendMessage(message(3, filesOf(root), null));
		}
		handler.sendEmptyMessage(4);
	}

	private void scan(File folder, Drawable icon) {
		ArrayList<IconifiedText> files = filesOf(folder);
		if (!files.isEmpty()) {
			final IconifiedText item = new IconifiedText(folder.getPath(),
					folder.getName() + "(" + files.size() + ")", folder.getPath(), icon);
			final Message message = message(2, files, folder.getPath());
			handler.post(new Runnable() {
				public void run() {
					list.add(item);
					handler.sendMessageAtFrontOfQueue(message);
				}
			});
		}
		File[] children = folder.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					scan(child, icon);
				}
			}
		}
	}

	private Message message(int what, ArrayList<IconifiedText> files, String folder) {
		Message message = handler.obtainMessage(what);
		Bundle bundle = new Bundle();
		bundle.putSerializable("list", files);
		bundle.putString("currentFolder", folder);
		message.setData(bundle);
		return message;
	}

	private ArrayList<IconifiedText> filesOf(File folder) {
		ArrayList<IconifiedText> files = new ArrayList<IconifiedText>();
		File[] children = folder.listFiles();
		if (children != null) {
			for (File child : children) {
				String name = child.getName();
				if (child.isFile() && extensions.contains(MimeTypes.extension(name))) {
					files.add(new IconifiedText(child.getPath(), name, child.getPath(), null));
				}
			}
		}
		return files;
	}
}
