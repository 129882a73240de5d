/*
 * Shows one folder's files, handed in as a serialized list, in a grid or a list, and lets the user
 * open, inspect, delete, rename, share and sort them. onCreate fills the header and then builds
 * the adapter through updateLayout. Both views work on the one list, so deletes, renames and sorts
 * change it in place and listChanged tells the visible adapter. A long press stores the entry in
 * currentIconifiedText, and the popup's actions read it later through runAction, delete and
 * rename. Leaving by the back button or key reports through setResult whether anything changed,
 * and four protected hooks let a subclass swap the mode flag, mime table and adapter.
 */
package cn.valrerix.android.smartfilemanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.valrerix.android.smartfilemanager.adapter.AudioThumbnailAdapter;
import cn.valrerix.android.smartfilemanager.comparator.ByTimeComparator;
import cn.valrerix.android.smartfilemanager.comparator.ByVolumeComparator;
import cn.valrerix.android.smartfilemanager.model.IconifiedText;
import cn.valrerix.android.smartfilemanager.quickaction2.ActionItem2;
import cn.valrerix.android.smartfilemanager.quickaction2.QuickAction2;
import cn.valrerix.android.smartfilemanager.util.FileUtils;
import cn.valrerix.android.smartfilemanager.util.MimeTypes;
import cn.valrerix.android.smartfilemanager.util.MyImageUtil;

import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The songs of one folder, handed in as "bucket_display_name": the screen that
 * VideoThumbnail_Activity is, for audio. DocumentThumbnail_Activity is the same for documents,
 * through the four methods it overrides.
 */
public class AudioThumbnail_Activity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Static, so the chosen grid or list mode carries over to later instances of this activity.
	 */
	public static boolean isGridView = true;
	/**
	 * Taken from VideoThumbnail_Activity; formatSize invokes it statically with this activity and
	 * a byte count.
	 */
	public static Method formatter_formatFileSize = VideoThumbnail_Activity.formatter_formatFileSize;
	private static final int MENU_SORT = Menu.FIRST;
	/**
	 * The entries shown. The same object backs whichever adapter is built, and sorting, deleting
	 * and renaming all change it in place.
	 */
	private List<IconifiedText> list;
	/**
	 * The entry last long-pressed. The popup's actions act on it, and updateLayout scrolls back to
	 * it after a mode switch.
	 */
	private IconifiedText currentIconifiedText;
	/** Whether a file was deleted or renamed here, reported as "result" on the way back. */
	private boolean modify = false;
	private String dir;
	private GridView mGridView;
	private ListView mListView;
	private ImageButton modeSwitch;
	private TextView dirprompt, sizeprompt, countprompt;
	/**
	 * Used only by the details dialog, for the file's last-modified time.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

	/**
	 * First of the four hooks DocumentThumbnail_Activity overrides. Routing the flag through
	 * isGrid and setGrid lets each screen keep its own remembered mode.
	 */
	protected boolean isGrid() {
		return isGridView;
	}

	protected void setGrid(boolean grid) {
		isGridView = grid;
	}

	protected MimeTypes mimeTypes() {
		return FileSort_Activity.audioMimeTypes;
	}

	protected BaseAdapter newAdapter(List<IconifiedText> files) {
		return new AudioThumbnailAdapter(this, files, getResources().getDrawable(R.drawable.unknow_audio));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audiothumbnail_activity);
		ViewFlipper titleprompt = (ViewFlipper) findViewById(R.id.titleprompt);
		dirprompt = (TextView) findViewById(R.id.dirprompt);
		sizeprompt = (TextView) findViewById(R.id.sizeprompt);
		countprompt = (TextView) findViewById(R.id.countprompt);
		findViewById(R.id.back).setOnClickListener(this);
		modeSwitch = (ImageButton) findViewById(R.id.mode_switch);
		modeSwitch.setOnClickListener(this);
		mGridView = (GridView) findViewById(R.id.mgrid);
		mListView = (ListView) findViewById(R.id.mlist);
		mListView.setDividerHeight(0);
		for (AbsListView view : new AbsListView[] { mGridView, mListView }) {
			view.setOnItemClickListener(this);
			view.setOnItemLongClickListener(this);
		}
		// The caller hands in a non-empty list; the folder shown comes from its first entry.
		list = (ArrayList<IconifiedText>) getIntent().getSerializableExtra("bucket_display_name");
		// The folder is the parent of the first entry's path: /sdcard/Music/a.mp3 gives
		// /sdcard/Music. The other entries are not checked against it.
		dir = FileUtils.getFileDir(list.get(0).getmPath());
		updateTitle();
		titleprompt.startFlipping();
		titleprompt.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_in));
		titleprompt.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_out));
		// Sorting happens before updateLayout, so the first adapter sees the list in time order.
		Collections.sort(list, new ByTimeComparator());
		updateLayout();
	}

	/**
	 * When the reflective call throws, the fallback is whole kilobytes rounded down. 5000 bytes
	 * gives 5000/1024 = 4, shown as "4KB", and anything under 1024 bytes shows "0KB".
	 */
	private String formatSize(long bytes) {
		try {
			return (String) formatter_formatFileSize.invoke(null, this, bytes);
		} catch (Exception e) {
			return Long.toString(bytes / 1024) + "KB";
		}
	}

	private void updateTitle() {
		countprompt.setText(getString(R.string.opda_global_file) + ": " + list.size());
		dirprompt.setText(getString(R.string.opda_global_dir) + ": " + dir);
		// The total is the sum of File.length over every entry's path, and a file that no longer
		// exists adds 0.
		sizeprompt.setText(getString(R.string.volume) + formatSize(FileUtils.getAllFileSize(list)));
	}

	private void updateLayout() {
		// Both views stay in the layout and only one is visible. Each call builds a fresh adapter
		// on the same list for the shown view, and the switch button's icon names the other mode.
		AbsListView shown = isGrid() ? mGridView : mListView;
		mGridView.setVisibility(isGrid() ? View.VISIBLE : View.GONE);
		mListView.setVisibility(isGrid() ? View.GONE : View.VISIBLE);
		modeSwitch.setImageDrawable(getResources().getDrawable(isGrid() ? R.drawable.list : R.drawable.grid));
		shown.setAdapter(newAdapter(list));
		// Before any long press this scrolls to the top; afterwards it scrolls to the position of
		// the last long-pressed entry.
		shown.setSelection(currentIconifiedText != null ? list.indexOf(currentIconifiedText) : 0);
	}

	/**
	 * Only the visible view's adapter is notified. The hidden view is given a new adapter when
	 * updateLayout runs on the next switch.
	 */
	private void listChanged() {
		((BaseAdapter) (isGrid() ? mGridView : mListView).getAdapter()).notifyDataSetChanged();
	}

	private void toast(int text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The result is set before finish, so the caller receives the modify flag.
		case R.id.back:
			back();
			finish();
			break;
		case R.id.mode_switch:
			setGrid(!isGrid());
			updateLayout();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The result is set here, and the default key handling that follows closes the screen.
			back();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void back() {
		// RESULT_FIRST_USER with a boolean "result" extra, true once any delete or rename has run.
		setResult(Activity.RESULT_FIRST_USER, new Intent().putExtra("result", modify));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes the list directly, which holds because the adapter was built on
		// this same list.
		File file = new File(list.get(position).getmPath());
		if (!file.exists()) {
			toast(R.string.opda_global_file_notexist);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(FileUtils.getUri(file), mimeTypes().getMimeType(file.getName()));
		// When the screen was opened to pick content, the view intent is returned to the caller as
		// the result instead of being started.
		if (Intent.ACTION_GET_CONTENT.equals(getIntent().getAction())) {
			setResult(Activity.RESULT_OK, intent);
			finish();
		} else {
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				toast(R.string.opda_global_nosuitable);
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// The entry is remembered before the popup is shown, because the actions run later from
		// its click listeners.
		currentIconifiedText = list.get(position);
		final QuickAction2 qa = new QuickAction2(view);
		int[] titles = { R.string.opda_global_details, R.string.opda_global_delete,
				R.string.opda_global_rename, R.string.opda_global_share };
		for (int i = 0; i < titles.length; i++) {
			// The index i runs from 0 to 3 in the order of titles, and runAction's cases match
			// that order: details, delete, rename, share.
			final int action = i;
			ActionItem2 item = new ActionItem2();
			item.setTitle(getString(titles[i]));
			item.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The popup is closed before the action runs, so any dialog the action opens
					// is not covered by it.
					qa.dismiss();
					runAction(action);
				}
			});
			qa.addActionItem(item);
		}
		qa.show();
		return true;
	}

	/**
	 * Shrinks the entry's thumbnail to 0.8 of its size for dialog icons. A missing thumbnail
	 * passes through both helpers as null.
	 */
	private BitmapDrawable icon() {
		return new BitmapDrawable(getResources(), MyImageUtil.getImageThumbnail(this,
				MyImageUtil.drawableToBitmap(currentIconifiedText.getmThumbnail()), 0.8f));
	}

	private void runAction(int action) {
		// The file is built from the entry's current path, so after a rename it points at the new
		// name.
		final File file = new File(currentIconifiedText.getmPath());
		switch (action) {
		case 0:
			View view = LayoutInflater.from(this).inflate(R.layout.video_detail, null);
			((TextView) view.findViewById(R.id.name)).setText(currentIconifiedText.getmText());
			((TextView) view.findViewById(R.id.format)).setText(mimeTypes().getMimeType(file.getName()));
			((TextView) view.findViewById(R.id.volume)).setText(formatSize(file.length()));
			((TextView) view.findViewById(R.id.time)).setText(dateFormat.format(new Date(file.lastModified())));
			((TextView) view.findViewById(R.id.position)).setText(file.getPath());
			new AlertDialog.Builder(this).setIcon(icon()).setTitle(R.string.opda_global_details)
					.setView(view).setPositiveButton(R.string.opda_global_ok, null).show();
			break;
		case 1:
			// Nothing is deleted until OK is pressed; Cancel just closes the dialog.
			new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.opda_global_confirm_delete).setMessage(file.getName())
					.setPositiveButton(R.string.opda_global_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							delete(file);
						}
					}).setNegativeButton(R.string.opda_global_cancel, null).show();
			break;
		case 2:
			View v = LayoutInflater.from(this).inflate(R.layout.dialog_rename, null);
			final EditText editText = (EditText) v.findViewById(R.id.filename);
			editText.setText(file.getName());
			editText.selectAll();
			new AlertDialog.Builder(this).setIcon(icon()).setTitle(R.string.opda_global_rename)
					.setView(v).setPositiveButton(R.string.opda_global_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The typed name is joined to the old file's parent folder, so only
							// the name changes: /sdcard/Music/a.mp3 and "b.mp3" give
							// /sdcard/Music/b.mp3. Whether it works is decided by File.renameTo
							// alone.
							rename(file, FileUtils.getFile(FileUtils.getPathWithoutFilename(file),
									editText.getText().toString()));
						}
					}).setNegativeButton(R.string.opda_global_cancel, null).show();
			break;
		case 3:
			// The file is offered through a chooser, using this screen's mime table to set the
			// type.
			FileUtils.sendFile(file, this, mimeTypes());
			break;
		}
	}

	/**
	 * A file already gone is dropped from the list too; a failed delete leaves the entry.
	 */
	private void delete(File file) {
		// Whether the file existed is read before deleting, so the toast afterwards can tell a
		// real delete from a file that was already gone.
		boolean existed = file.exists();
		if (existed && !file.delete()) {
			toast(R.string.opda_global_deletefail);
			return;
		}
		toast(existed ? R.string.opda_global_deletesuccess : R.string.opda_global_file_notexist);
		// IconifiedText does not override equals here, so this removes the very object that was
		// long-pressed.
		list.remove(currentIconifiedText);
		modify = true;
		// The title is refreshed because the file count and total size have both changed.
		updateTitle();
		listChanged();
	}

	private void rename(File oldFile, File newFile) {
		if (oldFile.renameTo(newFile)) {
			// The entry is updated in place and keeps its position, and the list is not re-sorted.
			// The title is not refreshed because the count and total size stay the same.
			currentIconifiedText.setmPath(newFile.getPath());
			currentIconifiedText.setmText(newFile.getName());
			modify = true;
			listChanged();
			toast(R.string.opda_global_renamesuccess);
		} else {
			toast(R.string.opda_global_renamefail);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_SORT, 0, R.string.opda_global_sort);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returning false leaves any other item to be handled elsewhere.
		if (item.getItemId() != MENU_SORT) {
			return false;
		}
		String sort = getString(R.string.opda_global_sort);
		String[] items = { getString(R.string.opda_global_byname) + sort,
				getString(R.string.opda_global_bytime) + sort, getString(R.string.opda_global_bysize) + sort };
		new AlertDialog.Builder(this).setTitle(R.string.opda_global_sort)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Choice 0 sorts by IconifiedText.compareTo, which compares the entries'
						// text ignoring case. Choice 1 sorts by time and choice 2 by size.
						if (which == 0) {
							Collections.sort(list);
						} else {
							Collections.sort(list, which == 1 ? new ByTimeComparator() : new ByVolumeComparator());
						}
						listChanged();
					}
				}).show();
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the MobclickAgent call in onPause, one for each resume and pause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
