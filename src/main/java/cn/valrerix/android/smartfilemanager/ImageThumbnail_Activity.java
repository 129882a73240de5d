/*
 * Lists the images of one MediaStore bucket, named by the intent extra "bucket_display_name", in
 * either a grid or a list, and lets the user open, inspect, delete, rename, share and sort them.
 * Both views share one adapter-backed synchronized list of IconifiedText that refreshlist fills
 * once. Thumbnails are filled in by LoadThread over the visible positions: first from the
 * AsyncImageLoader cache, then from ImageThumbnailService, else built from the file. Worker
 * threads and dialogs post to the handler, which notifies the visible adapter on the UI thread. A
 * long press or context-menu pick sets currentIconifiedText, which every dialog and the share
 * action then act on.
 */
package cn.valrerix.android.smartfilemanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.valrerix.android.dbservice.ImageThumbnailService;
import cn.valrerix.android.smartfilemanager.adapter.ImageThumbnailAdapter;
import cn.valrerix.android.smartfilemanager.comparator.ByTimeComparator;
import cn.valrerix.android.smartfilemanager.comparator.ByVolumeComparator;
import cn.valrerix.android.smartfilemanager.model.IconifiedText;
import cn.valrerix.android.smartfilemanager.quickaction2.ActionItem2;
import cn.valrerix.android.smartfilemanager.quickaction2.QuickAction2;
import cn.valrerix.android.smartfilemanager.util.AsyncImageLoader;
import cn.valrerix.android.smartfilemanager.util.FileUtils;
import cn.valrerix.android.smartfilemanager.util.MyImageUtil;

import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.lang.ref.SoftReference;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own scroll, item-click, long-click and button listener, so one set of callbacks
 * serves both the grid and the list.
 */
public class ImageThumbnail_Activity extends Activity implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, View.OnClickListener {

	private static final String TAG = "ImageThumbnail_Activity";
	/**
	 * Handler code that notifies the adapter and also restarts LoadThread over the visible range;
	 * MESSAGE_UPDATE (2) only notifies.
	 */
	public final static int MESSAGE_ICON_CHANGED = 1;
	/**
	 * Lets onScroll start exactly one load when items first become visible at the top;
	 * updateLayout sets it back to true on every mode switch.
	 */
	private boolean isfirst = true;
	private AsyncImageLoader asyncImageLoader;
	private Uri mMediaUri;
	private GridView mGridView;
	private ListView mListView;
	/**
	 * Static so LoadThread can read it; true during a touch scroll or a fling, which makes any
	 * running LoadThread stop before its next item.
	 */
	public static boolean scrolling = false;
	/**
	 * The same list instance is handed to both adapters and read by LoadThread, so adapter
	 * positions are indexes into it.
	 */
	private List<IconifiedText> list;
	private Drawable defaultImage;
	private ViewFlipper titleprompt;
	private ImageButton back;
	private ImageButton modeSwitch;
	private TextView dirprompt;
	private TextView sizeprompt;
	private TextView countprompt;
	/**
	 * Element 0 holds the bucket name and element 1 the image count; both are read by updateTitle.
	 */
	private Object[] title = { "", 0 };
	private Intent mIntent;
	/**
	 * Item chosen by the last long press or context-menu pick; dialogs, rename and share all act
	 * on it, and updateLayout scrolls back to it.
	 */
	private IconifiedText currentIconifiedText;
	/**
	 * Only the most recently started LoadThread is kept here, so it is the only one onDestroy or
	 * updateCurrentList can interrupt.
	 */
	private Thread currentThread;
	private ImageThumbnailService imageThumbnailService;
	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy/MM/dd HH:mm:ss");
	private static final int MENU_SORT = 1;
	/**
	 * Sort labels built in onCreate; index 0, 1 and 2 map to name, time and size in the sort
	 * dialog.
	 */
	private String[] items;
	private static final int MENU_UPDATE = Menu.FIRST + 1;
	/**
	 * Dialog ids passed to showDialog and matched in both onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_SORT = 13;
	private static final int DIALOG_DETAIL = 10;
	private static final int DIALOG_DELETE = 11;
	private static final int DIALOG_RENAME = 12;
	private boolean flag = true;
	private int currentMax;

	/**
	 * Back sets RESULT_FIRST_USER with an empty intent, and the default handling then finishes the
	 * activity.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Intent intent = new Intent();
			// Other keys fall through the switch untouched and go straight to the default
			// handling.
			setResult(RESULT_FIRST_USER, intent);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The activity builds each dialog once and reuses it, so content for each item belongs in
	 * onPrepareDialog.
	 */
	protected Dialog onCreateDialog(int id) {
		// Unknown ids leave dialog null, which tells the framework no dialog exists for that id.
		AlertDialog dialog = null;
		View view = null;
		switch (id) {
		case DIALOG_DETAIL:
			view = LayoutInflater.from(this).inflate(R.layout.image_detail,
					null);
			dialog = new AlertDialog.Builder(ImageThumbnail_Activity.this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.opda_global_details)
					.setView(view)
					.setPositiveButton(R.string.opda_global_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();

			break;
		case DIALOG_DELETE:
			dialog = new AlertDialog.Builder(ImageThumbnail_Activity.this)
					.setTitle(R.string.opda_global_confirm_delete)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage("")
					.setPositiveButton(R.string.opda_global_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Deletes the file first and only then the MediaStore row
									// matching the item's _ID, so the index keeps the row if the
									// file delete fails.
									File file = new File(
											currentIconifiedText.getmPath());
									if (file.exists()) {
										if (file.delete()) {
											int deleteid = getContentResolver()
													.delete(
															mMediaUri,
															MediaStore.Images.Media._ID
																	+ "=?",
															new String[] { currentIconifiedText
																	.getmId() });
											// The delete count is only logged; the list is updated
											// whether or not a row was removed.
											Log.i(TAG, deleteid + "");
											Toast
													.makeText(
															ImageThumbnail_Activity.this,
															R.string.opda_global_deletesuccess,
															Toast.LENGTH_LONG)
													.show();
											// currentIconifiedText was taken from this list, so
											// remove finds it; the count in title[1] must be
											// updated before updateTitle, which also recomputes
											// the total size from the shortened list.
											list.remove(currentIconifiedText);
											title[1] = list.size();
											updateTitle();
											// MESSAGE_UPDATE only redraws, since no positions need
											// fresh thumbnails after a removal.
											handler
													.sendEmptyMessage(MESSAGE_UPDATE);
										} else {
											Toast
													.makeText(
															ImageThumbnail_Activity.this,
															R.string.opda_global_deletefail,
															Toast.LENGTH_LONG)
													.show();
										}
									} else {
										Toast
												.makeText(
														ImageThumbnail_Activity.this,
														R.string.opda_global_file_notexist,
														Toast.LENGTH_LONG)
												.show();
										// A file already gone is still dropped from the list and
										// the title, but its MediaStore row is not touched.
										list.remove(currentIconifiedText);
										title[1] = list.size();
										updateTitle();
										handler
												.sendEmptyMessage(MESSAGE_UPDATE);
									}
								}
							})
					.setNegativeButton(R.string.opda_global_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							}).create();
			break;
		case DIALOG_RENAME:
			view = LayoutInflater.from(this).inflate(R.layout.dialog_rename,
					null);
			// Captured by the OK listener; onPrepareDialog fills this same EditText with the
			// current name before each show.
			final EditText filenameEdit = (EditText) view
					.findViewById(R.id.filename);
			dialog = new AlertDialog.Builder(ImageThumbnail_Activity.this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.opda_global_rename).setView(view)
					.setPositiveButton(R.string.opda_global_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									// The typed text becomes the new name inside the file's
									// current directory.
									renameFileOrFolder(new File(
											currentIconifiedText.getmPath()),
											filenameEdit.getText().toString());
								}
							}).setNegativeButton(R.string.opda_global_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							}).create();
			break;
		case DIALOG_SORT:
			// Choosing an item sorts the shared list in place; the adapters then show the new
			// order after MESSAGE_ICON_CHANGED.
			dialog = new AlertDialog.Builder(ImageThumbnail_Activity.this)
					.setTitle(R.string.opda_global_sort).setItems(items,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int item) {
									// Case 0 uses the natural ordering of IconifiedText. Every
									// case sends MESSAGE_ICON_CHANGED so thumbnails
									// reload for the items now on screen.
									switch (item) {
									// 按名称排序
									case 0:
										Collections.sort(list);
										handler.sendEmptyMessage(MESSAGE_ICON_CHANGED);
										break;
									// 按时间排序
									case 1:
										Collections.sort(list,
												new ByTimeComparator());
										handler.sendEmptyMessage(MESSAGE_ICON_CHANGED);
										break;
									// 按大小排序
									case 2:
										Collections.sort(list,
												new ByVolumeComparator());
										handler.sendEmptyMessage(MESSAGE_ICON_CHANGED);
										break;
									}
								}
							}).create();
			break;
		default:
			break;
		}
		return dialog;
	}

	/**
	 * Runs before every show of a reused dialog, so each field is refilled from
	 * currentIconifiedText here.
	 */
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case DIALOG_DETAIL:
			TextView name = (TextView) dialog.findViewById(R.id.name);
			TextView format = (TextView) dialog.findViewById(R.id.format);
			TextView size = (TextView) dialog.findViewById(R.id.size);
			TextView volume = (TextView) dialog.findViewById(R.id.volume);
			TextView time = (TextView) dialog.findViewById(R.id.time);
			TextView position = (TextView) dialog.findViewById(R.id.position);
			File currentFile = new File(currentIconifiedText.getmPath());
			// 为了版本兼容采取的方案
			String filesize;
			// If reflection failed, formatter_formatFileSize is null and invoke throws, which the
			// catch turns into the KB fallback.
			try {
				filesize = (String) formatter_formatFileSize.invoke(null, this,
						currentFile.length());
			} catch (Exception e) {
				e.printStackTrace();
				// Integer division, so 2,560,000 bytes shows as 2500KB and any file under 1024
				// bytes shows as 0KB.
				filesize = Long.toString(currentFile.length() / 1024) + "KB";
			}
			// The size field gets MyImageUtil.getImageSize of the path, while the volume field
			// gets the formatted byte count.
			size.setText(MyImageUtil.getImageSize(currentIconifiedText
					.getmPath()));
			position.setText(currentIconifiedText.getmPath());
			name.setText(currentFile.getName());
			volume.setText(filesize);
			time.setText(dateFormat.format(new Date(currentFile.lastModified())));
			// The format is the MIME type looked up by path in FileSort_Activity.imageMimeTypes.
			format.setText(FileSort_Activity.imageMimeTypes
					.getMimeType(currentIconifiedText.getmPath()));
			Drawable thumbnail = null;
			// Reads the thumbnail through the loader of whichever view is showing, since
			// isGridView picks which adapter is attached.
			if (isGridView) {
				thumbnail = ((ImageThumbnailAdapter) mGridView.getAdapter())
						.getAsyncImageLoader().loadDrawable(
								currentIconifiedText.getmPath());
			} else {
				thumbnail = ((ImageThumbnailAdapter) mListView.getAdapter())
						.getAsyncImageLoader().loadDrawable(
								currentIconifiedText.getmPath());
			}
			// Without a cached thumbnail the unknow_image drawable stands in; either way it is
			// scaled by 0.4f for the dialog icon.
			if (thumbnail == null) {
				thumbnail = getResources().getDrawable(R.drawable.unknow_image);
			}
			((AlertDialog) dialog).setIcon(new BitmapDrawable(MyImageUtil
					.getImageThumbnail(this, MyImageUtil
							.drawableToBitmap(thumbnail), 0.4f)));
			break;
		// The confirmation text is the file name, so the user sees which file will go.
		case DIALOG_DELETE:
			((AlertDialog) dialog).setMessage(new File(currentIconifiedText
					.getmPath()).getName());
			break;
		case DIALOG_RENAME:
			EditText et = (EditText) dialog.findViewById(R.id.filename);
			et.setText(new File(currentIconifiedText.getmPath()).getName());
			// This reuses the thumbnail local declared under DIALOG_DETAIL, which is in scope
			// because every case of a switch shares one block; it is reassigned before use.
			thumbnail = null;
			if (isGridView) {
				thumbnail = ((ImageThumbnailAdapter) mGridView.getAdapter())
						.getAsyncImageLoader().loadDrawable(
								currentIconifiedText.getmPath());
			} else {
				thumbnail = ((ImageThumbnailAdapter) mListView.getAdapter())
						.getAsyncImageLoader().loadDrawable(
								currentIconifiedText.getmPath());
			}
			if (thumbnail == null) {
				thumbnail = getResources().getDrawable(R.drawable.unknow_image);
			}
			// Selecting the prefilled name lets typing replace it at once.
			et.selectAll();
			((AlertDialog) dialog).setIcon(new BitmapDrawable(MyImageUtil
					.getImageThumbnail(this, MyImageUtil
							.drawableToBitmap(thumbnail), 0.4f)));
			break;
		}
	}

	/**
	 * Views and the list must exist before refreshlist, which writes the title views and fills the
	 * list, and updateLayout must run after it so the new adapter sees the filled list.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagethumbnail_activity);
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Shows a one-time tip, recorded under the "isfirst" preference key; this is separate from
		// the isfirst field that gates onScroll.
		if (settings.getBoolean("isfirst", true)) {
			new AlertDialog.Builder(ImageThumbnail_Activity.this)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setTitle(R.string.opda_global_tip).setCancelable(true)
					.setMessage(R.string.opda_global_isfirst).setPositiveButton(
							R.string.opda_global_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).show();
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("isfirst", false);
			editor.commit();
		}

		// One loader is passed to every adapter and used by LoadThread, so its cache survives
		// switches between grid and list.
		asyncImageLoader = new AsyncImageLoader(this);
		back = (ImageButton) findViewById(R.id.back);
		modeSwitch = (ImageButton) findViewById(R.id.mode_switch);
		back.setOnClickListener(this);
		modeSwitch.setOnClickListener(this);
		// 显示文件夹名，文件数目等
		titleprompt = (ViewFlipper) findViewById(R.id.titleprompt);
		dirprompt = (TextView) findViewById(R.id.dirprompt);
		sizeprompt = (TextView) findViewById(R.id.sizeprompt);
		countprompt = (TextView) findViewById(R.id.countprompt);
		String sortString = getString(R.string.opda_global_sort);
		items = new String[] {
				getString(R.string.opda_global_byname) + sortString,
				getString(R.string.opda_global_bytime) + sortString,
				getString(R.string.opda_global_bysize) + sortString };
		defaultImage = getResources().getDrawable(R.drawable.mainactivity_image);
		// All queries and deletes in this activity go against the external images table.
		mMediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		mIntent = getIntent();
		mGridView = (GridView) findViewById(R.id.mgrid);
		mListView = (ListView) findViewById(R.id.mlist);
		// Synchronized, as LoadThread reads it while the UI thread deletes and sorts.
		list = Collections.synchronizedList(new ArrayList<IconifiedText>());
		// 设置GradView事件监听
		mGridView.setOnItemLongClickListener(this);
		mGridView.setOnItemClickListener(this);
		mGridView.setOnScrollListener(this);
		imageThumbnailService = new ImageThumbnailService(this);
		// 设置ListView事件监听
		mListView.setOnItemLongClickListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);
		mListView.setDivider(null);
		refreshlist();
		updateLayout();

	}

	/**
	 * The position indexes the shared list directly; ids 0 to 3 match onCreateContextMenu, and id
	 * 4 (back) only reaches the super call.
	 */
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		int position = menuInfo.position;
		currentIconifiedText = list.get(position);
		switch (item.getItemId()) {
		case 0:
			showDialog(DIALOG_DETAIL);
			break;
		case 1:
			showDialog(DIALOG_DELETE);
			break;
		case 2:
			showDialog(DIALOG_RENAME);
			break;
		case 3:
			FileUtils.sendFile(new File(currentIconifiedText.getmPath()), this,
					FileSort_Activity.imageMimeTypes);
			break;
		}
		return super.onContextItemSelected(item);
	}

	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause in onPause.
		MobclickAgent.onResume(this);
	}

	/**
	 * When the activity was started with ACTION_GET_CONTENT, the view intent is returned as the
	 * result and the activity finishes instead of opening a viewer.
	 */
	private void openFile(File aFile) {
		if (aFile.exists() == false) {
			Toast.makeText(this, "文件不存在", Toast.LENGTH_SHORT).show();

		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri data = FileUtils.getUri(aFile);
			// The MIME type comes from the file name, and the data Uri comes from
			// FileUtils.getUri.
			String type = FileSort_Activity.imageMimeTypes.getMimeType(aFile
					.getName());
			intent.setDataAndType(data, type);
			Intent myIntent = this.getIntent();
			if (myIntent != null && myIntent.getAction() != null
					&& myIntent.getAction().equals(Intent.ACTION_GET_CONTENT)) {
				this.setResult(RESULT_OK, intent);
				this.finish();
			} else {
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// No installed app can view this type, so only a toast is shown.
					Toast.makeText(this, R.string.opda_global_nosuitable,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Appends one IconifiedText per row without clearing the list first, so it expects an empty
	 * list. Rows must match the bucket name and have a non-empty SIZE, and come back ordered by
	 * DATE_MODIFIED. Thumbnails start as null for LoadThread to fill in.
	 */
	public void refreshlist() {
		Cursor cursor = this
				.getContentResolver()
				.query(
						mMediaUri,
						new String[] { MediaStore.Images.Media._ID,
								MediaStore.Images.Media.DATA,
								MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
								MediaStore.Images.Media.DISPLAY_NAME },
						MediaStore.Images.Media.BUCKET_DISPLAY_NAME
								+ "=?  and "
								+ MediaStore.Images.Media.SIZE + "!=''",
						new String[] { mIntent
								.getStringExtra("bucket_display_name") },
						MediaStore.Images.Media.DATE_MODIFIED);
		while (cursor.moveToNext()) {
			list
					.add(new IconifiedText(cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Media._ID)),
							cursor
									.getString(cursor
											.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)),
							cursor
									.getString(cursor
											.getColumnIndex(MediaStore.Images.Media.DATA)),
							null));
		}
		cursor.close();
		// The title uses the same extra as the query, and the count is taken after all rows are
		// added.
		title[0] = mIntent.getStringExtra("bucket_display_name");
		title[1] = list.size();
		updateTitle();
		// Starts cycling the title flipper, using the push-up in and out animations.
		titleprompt.startFlipping();
		titleprompt.setInAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_up_in));
		titleprompt.setOutAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_up_out));

	}

	// *****************************以下为更新界面****************************************************

	// 通过反射获取 Formatter.formatFileSize(Context, long)
	static Method formatter_formatFileSize;

	/**
	 * Looks up Formatter.formatFileSize(Context, long) by reflection; any failure is swallowed and
	 * leaves the field null, and each caller falls back to a KB string.
	 */
	private static void initializeCupcakeInterface() {
		try {
			Class<?> formatter = Class.forName("android.text.format.Formatter");
			formatter_formatFileSize = formatter.getMethod("formatFileSize",
					new Class[] { Context.class, long.class });

		} catch (Exception e) {
		}
	}

	// 加载静态块
	static {
		// Runs once when the class loads, before any instance needs the method.
		initializeCupcakeInterface();
	}

	// 更新多个图片的标题
	public void updateTitle() {
		// Count and directory come from title, while the total size is summed over the current
		// list on every call.
		countprompt
				.setText(getString(R.string.opda_global_file) + ": " + title[1]);
		dirprompt.setText(getString(R.string.opda_global_dir) + ": " + title[0]);
		long allfilelong = FileUtils.getAllFileSize(list);
		String filesize;
		try {
			// Falls back like the detail dialog: for example 5,000 bytes gives 4KB.
			filesize = (String) formatter_formatFileSize.invoke(null, this,
					allfilelong);
		} catch (Exception e) {
			e.printStackTrace();
			filesize = Long.toString(allfilelong / 1024) + "KB";
		}
		sizeprompt.setText(getString(R.string.volume) + filesize);
	}

	// *****************************以下为重命名的代码****************************************************

	// 重命名文件
	private void renameFileOrFolder(File file, String newFileName) {
		// Builds the target from the old file's directory plus the new name.
		File newFile = FileUtils.getFile(FileUtils
				.getPathWithoutFilename(file), newFileName);
		rename(file, newFile);
	}

	/**
	 * On success only the in-memory path changes; MESSAGE_ICON_CHANGED redraws and reloads the
	 * visible range. Because the loader cache is keyed by path, the new path misses the cache and
	 * its thumbnail is built again.
	 */
	private void rename(File oldFile, File newFile) {
		int toast;
		if (oldFile.renameTo(newFile)) {
			currentIconifiedText.setmPath(newFile.getPath());
			handler.sendEmptyMessage(MESSAGE_ICON_CHANGED);
			toast = R.string.opda_global_renamesuccess;
		} else {
			toast = R.string.opda_global_renamefail;
		}
		Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// The options menu has one entry, and it opens the sort dialog.
		menu.add(0, MENU_SORT, 0, R.string.opda_global_sort);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Returns true only for the sort entry; any other id reports unhandled.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case MENU_SORT:
			showDialog(DIALOG_SORT);
			result = true;
			break;
		}
		return result;
	}

	protected void onDestroy() {
		// Interrupts only the latest LoadThread; earlier threads are no longer referenced.
		if (currentThread != null) {
			if (!currentThread.isInterrupted()) {
				try {
					currentThread.interrupt();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		super.onDestroy();
	}

	/**
	 * Built in a field initializer on the UI thread, so messages from LoadThread are handled on
	 * that thread and the adapters are only touched there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_ICON_CHANGED:
				if (isGridView) {
					((ImageThumbnailAdapter) mGridView.getAdapter())
							.notifyDataSetChanged();
				} else {
					((ImageThumbnailAdapter) mListView.getAdapter())
							.notifyDataSetChanged();
				}
				// After a sort or rename, positions now hold other items, so thumbnails are
				// reloaded for what is visible.
				updateCurrentList();
				break;
			// Sent once per thumbnail that LoadThread sets, so the view redraws as each image
			// arrives.
			case MESSAGE_UPDATE:
				if (isGridView) {
					((ImageThumbnailAdapter) mGridView.getAdapter())
							.notifyDataSetChanged();
				} else {
					((ImageThumbnailAdapter) mListView.getAdapter())
							.notifyDataSetChanged();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Static, so the chosen mode carries over to later instances of this activity in the same
	 * process.
	 */
	public static boolean isGridView = true;
	private static final int MESSAGE_UPDATE = 2;

	/**
	 * Called often; only the first call that has items visible at position 0 after a layout starts
	 * a load, for example 12 visible cells give LoadThread(0, 11).
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// A scroll callback clears the flag, so a later load is not cut short by a stale value.
		scrolling = false;
		System.out.println("visibleItemCount" + visibleItemCount
				+ "   firstVisibleItem" + firstVisibleItem);
		if (visibleItemCount > 0 && isfirst && firstVisibleItem == 0) {
			int start = firstVisibleItem;
			int end = firstVisibleItem + visibleItemCount - 1;
			isfirst = false;
			currentThread = new LoadThread(start, end);
			currentThread.start();
		}

	}

	/**
	 * Idle starts a load for exactly the visible positions, for example 20 to 31 after a fling.
	 * Touch scroll and fling set scrolling, which ends any running LoadThread at its next item.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		Log.i("scrollState", scrollState + " scrollState");
		switch (scrollState) {
		// 当不滚动时
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			scrolling = false;
			int start;
			int end;
			if (isGridView) {
				start = mGridView.getFirstVisiblePosition();
				end = mGridView.getLastVisiblePosition();
				System.out.println("mListView"
						+ mListView.getFirstVisiblePosition() + "  "
						+ mListView.getLastVisiblePosition());
				currentThread = new LoadThread(start, end);
				currentThread.start();
			} else {
				start = mListView.getFirstVisiblePosition();
				end = mListView.getLastVisiblePosition();
				System.out.println("mListView"
						+ mListView.getFirstVisiblePosition() + "  "
						+ mListView.getLastVisiblePosition());
				currentThread = new LoadThread(start, end);
				currentThread.start();
			}

			break;
		// 视图在手指滚动时
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			scrolling = true;
			break;
		// 视图在惯性滑动时
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			scrolling = true;
			Log.i(TAG, "%%%%%%%%%%%%%%%%%%%%%%%%%%%%% firstVisibleItem--------");
			break;
		}
	}

	/**
	 * Shows one view and hides the other, gives the visible one a new adapter over the same list,
	 * and scrolls to the current item or to the top. It then starts a LoadThread over the visible
	 * positions; resetting isfirst lets onScroll also start a load from the top.
	 */
	private void updateLayout() {
		if (isGridView) {
			isfirst = true;
			modeSwitch.setImageDrawable(getResources().getDrawable(
					R.drawable.list));
			mGridView.setVisibility(View.VISIBLE);
			mGridView.setAdapter(new ImageThumbnailAdapter(this, list,
					mGridView, asyncImageLoader));
			mListView.setVisibility(View.GONE);
			mGridView
					.setSelection(currentIconifiedText != null ? list
							.indexOf(currentIconifiedText) : 0);
			System.out.println("mGridView"
					+ mGridView.getFirstVisiblePosition() + "  "
					+ mGridView.getLastVisiblePosition());
			currentThread = new LoadThread(mGridView.getFirstVisiblePosition(),
					mGridView.getLastVisiblePosition());
			currentThread.start();
		} else {
			isfirst = true;
			mListView.setVisibility(View.VISIBLE);
			mListView.setAdapter(new ImageThumbnailAdapter(this, list,
					mListView, asyncImageLoader));
			mGridView.setVisibility(View.GONE);
			mListView
					.setSelection(currentIconifiedText != null ? list
							.indexOf(currentIconifiedText) : 0);
			modeSwitch.setImageDrawable(getResources().getDrawable(
					R.drawable.grid));
			System.out.println("mListView"
					+ mListView.getFirstVisiblePosition() + "  "
					+ mListView.getLastVisiblePosition());
			currentThread = new LoadThread(
					mListView.getFirstVisiblePosition(), mListView
							.getLastVisiblePosition());
			currentThread.start();
		}
	}

	@Override
	public void onClick(View v) {
		// The back button finishes without setting a result, unlike the back key, which sets
		// RESULT_FIRST_USER.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.mode_switch:
			// 切换模式(列表或平铺)
			isGridView = !isGridView;
			updateLayout();
			break;
		}

	}

	/**
	 * The argument is a file path. The stored thumbnail from imageThumbnailService comes first.
	 * Failing that, one is built from the file and saved. If building fails, the unknow_image
	 * drawable is used, and that fallback is never saved.
	 */
	public Drawable loadImageFromUrl(String url) {
		// Runs on LoadThread, so the database and file decoding stay off the UI thread.
		Bitmap bitmap = imageThumbnailService.getImageThumbnail(url);
		if (bitmap == null) {
			bitmap = MyImageUtil.getImageThumbnail(this, url);
			if (null == bitmap) {
				bitmap = MyImageUtil
						.drawableToBitmap(getResources().getDrawable(
								R.drawable.unknow_image));
			} else {
				// The bitmap returned by saveImageThumbnail replaces the one that was built.
				bitmap = imageThumbnailService.saveImageThumbnail(url, bitmap);
			}
		}
		return new BitmapDrawable(bitmap);
	}

	/**
	 * Fills thumbnails for list positions start to end inclusive, one item at a time at background
	 * priority.
	 */
	class LoadThread extends Thread {
		int start;
		int end;

		public LoadThread(int start, int end) {
			this.start = start;
			this.end = end;
		}

		@Override
		public void run() {
			// 设置为后台优先级
			android.os.Process
					.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			// end is inclusive, so the range 0 to 11 visits 12 items and posts up to 12
			// MESSAGE_UPDATE messages.
			for (int i = start; i <= end; i++) {
				// Checked once per item, so a load already in progress finishes before the thread
				// stops.
				if (scrolling) {
					break;
				}
				IconifiedText iconifiedText;
				// A delete may have shortened the list since this range was taken.
				synchronized (list) {
					if (i >= list.size()) {
						break;
					}
					iconifiedText = list.get(i);
				}
				Drawable cachedImage = asyncImageLoader.loadDrawable(iconifiedText
						.getmPath());
				// A null from the loader counts as a miss, and only then is the image loaded and
				// put into the cache.
				if (cachedImage == null) {
					cachedImage = loadImageFromUrl(iconifiedText.getmPath());
					// The SoftReference lets the runtime reclaim cached drawables under memory
					// pressure.
					asyncImageLoader.getImageCache().put(iconifiedText.getmPath(),
							new SoftReference<Drawable>(cachedImage));
				}
				// The drawable is stored on the item itself, and the message that follows asks the
				// visible adapter to redraw.
				iconifiedText.setmThumbnail(cachedImage);
				Message message = handler.obtainMessage(MESSAGE_UPDATE);
				handler.sendMessage(message);
			}

		}

	};

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// 设置标题
		menu.setHeaderTitle(R.string.opda_global_operation);
		// Ids 0 to 4 are the ones onContextItemSelected switches on; id 4 has no case there.
		menu.add(0, 0, 0, R.string.opda_global_details);
		menu.add(0, 1, 0, R.string.opda_global_delete);
		menu.add(0, 2, 0, R.string.opda_global_rename);
		menu.add(0, 3, 0, R.string.opda_global_share);
		menu.add(0, 4, 0, R.string.opda_global_back);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes the shared list that backs whichever view was tapped.
		openFile(new File(list.get(position).getmPath()));
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Builds a quick-action popup with the same four actions as the context menu. Returning true
	 * marks the long press handled, so AbsListView does not go on to open a context menu for it.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		currentIconifiedText = list.get(position);
		// Declared final so each action listener can dismiss the popup after it runs.
		final QuickAction2 qa = new QuickAction2(view);

		ActionItem2 infoItem = new ActionItem2();
		infoItem.setTitle(getString(R.string.opda_global_details));
		infoItem.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(DIALOG_DETAIL);
				qa.dismiss();
			}
		});
		qa.addActionItem(infoItem);

		ActionItem2 deleteItem = new ActionItem2();
		deleteItem.setTitle(getString(R.string.opda_global_delete));
		deleteItem.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(DIALOG_DELETE);
				qa.dismiss();

			}
		});
		qa.addActionItem(deleteItem);

		ActionItem2 renameItem = new ActionItem2();
		renameItem.setTitle(getString(R.string.opda_global_rename));
		renameItem.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(DIALOG_RENAME);
				qa.dismiss();
			}
		});
		qa.addActionItem(renameItem);

		ActionItem2 shareItem = new ActionItem2();
		shareItem.setTitle(getString(R.string.opda_global_share));
		shareItem.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FileUtils.sendFile(new File(currentIconifiedText.getmPath()),
						ImageThumbnail_Activity.this,
						FileSort_Activity.imageMimeTypes);
				qa.dismiss();
			}
		});
		qa.addActionItem(shareItem);
		qa.show();
		return true;
	}

	/**
	 * Interrupts the previous LoadThread and starts a new one over the visible positions of the
	 * view that is showing. MESSAGE_ICON_CHANGED calls it after a sort or rename.
	 */
	private void updateCurrentList() {
		if (currentThread != null) {
			if (!currentThread.isInterrupted()) {
				try {
					currentThread.interrupt();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		int start;
		int end;
		if (isGridView) {
			start = mGridView.getFirstVisiblePosition();
			end = mGridView.getLastVisiblePosition();
			System.out.println("mListView"
					+ mListView.getFirstVisiblePosition() + "  "
					+ mListView.getLastVisiblePosition());
			currentThread = new LoadThread(start, end);
			currentThread.start();
		} else {
			start = mListView.getFirstVisiblePosition();
			end = mListView.getLastVisiblePosition();
			System.out.println("mListView"
					+ mListView.getFirstVisiblePosition() + "  "
					+ mListView.getLastVisiblePosition());
			currentThread = new LoadThread(start, end);
			currentThread.start();
		}

	}
}
