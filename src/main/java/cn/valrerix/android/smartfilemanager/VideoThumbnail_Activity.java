/*
 * Shows a set of video entries handed over by the launching intent, as either a grid or a list,
 * and lets the user open, inspect, delete, rename, share and sort them. onCreate reads the
 * serialized list, sorts it by time, fills the flipping title bar and attaches an adapter built
 * over that same list. Every long click or context-menu pick first stores the chosen entry in
 * currentIconifiedText, and the managed dialogs and share action all act on that entry. Deleting,
 * renaming and sorting change the shared list in place and then post MESSAGE_ICON_CHANGED so the
 * handler refreshes whichever adapter is visible. The modify flag records whether files were
 * deleted or renamed, and back() returns it to the caller as a result extra.
 */
package cn.valrerix.android.smartfilemanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.valrerix.android.smartfilemanager.adapter.VideoThumbnailAdapter;
import cn.valrerix.android.smartfilemanager.comparator.ByTimeComparator;
import cn.valrerix.android.smartfilemanager.comparator.ByVolumeComparator;
import cn.valrerix.android.smartfilemanager.model.IconifiedText;
import cn.valrerix.android.smartfilemanager.quickaction2.ActionItem2;
import cn.valrerix.android.smartfilemanager.quickaction2.QuickAction2;
import cn.valrerix.android.smartfilemanager.util.FileUtils;
import cn.valrerix.android.smartfilemanager.util.MyImageUtil;

import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class VideoThumbnail_Activity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Set once by the static initializer through reflection. It stays null if the lookup fails,
	 * and then every invoke on it throws, which the callers catch to fall back to a plain kilobyte
	 * string.
	 */
	public static Method formatter_formatFileSize;
	private Intent mIntent;
	private List<IconifiedText> list;
	private static final String TAG = "ImageThumbnail_Activity";
	private GridView mGridView;
	private ImageButton back, modeSwitch;
	/**
	 * Slot 0 holds the directory shown in the title and slot 1 the entry count; updateTitle reads
	 * both, so delete code updates slot 1 before calling it.
	 */
	private Object[] title = { "", 0 };
	private ViewFlipper titleprompt;
	private TextView dirprompt, sizeprompt, countprompt;
	private static final int MENU_SORT = Menu.FIRST;
	private static final int MENU_UPDATE = 2;
	private static final int DIALOG_DETAIL = 10;
	private static final int DIALOG_DELETE = 11;
	private static final int DIALOG_RENAME = 12;
	private static final int DIALOG_SORT = 13;
	private IconifiedText currentIconifiedText;
	/**
	 * True once a file has been deleted or renamed; sorting alone leaves it false.
	 */
	private boolean modify = false;
	private Uri mMediaUri;
	private String[] items;
	private Set<String> videoExtension;
	private Drawable genericFileIcon;
	private ListView mListView;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

	/**
	 * Static, so the chosen grid or list mode is shared by every instance and kept for later
	 * launches within the same process.
	 */
	public static boolean isGridView = true;
	
	static {
		// Resolves the size formatter once, when the class is loaded, before any instance needs
		// it.
		initializeCupcakeInterface();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_DETAIL:
			View view = LayoutInflater.from(this).inflate(
					R.layout.video_detail, null);
			dialog = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.opda_global_details)
					.setView(view)
					.setPositiveButton(R.string.opda_global_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialogInterface, int i) {
								}
							}).create();
			break;
		case DIALOG_DELETE:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.opda_global_confirm_delete)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage("")
					.setPositiveButton(R.string.opda_global_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialogInterface, int i) {
									File file = new File(
											currentIconifiedText.getmPath());
									// A missing file is still dropped from the list, so stale
									// entries disappear from the view; a file that exists but
									// cannot be deleted stays listed.
									if (file.exists()) {
										if (file.delete()) {
											Toast.makeText(
													VideoThumbnail_Activity.this,
													R.string.opda_global_deletesuccess,
													Toast.LENGTH_LONG).show();
											list
													.remove(currentIconifiedText);
											// The count is refreshed after removal so the title's
											// count and total size match the shortened list.
											title[1] = list.size();
											updateTitle();
											handler.sendEmptyMessage(MESSAGE_ICON_CHANGED);
											modify = true;
										} else {
											Toast.makeText(
													VideoThumbnail_Activity.this,
													R.string.opda_global_deletefail,
													Toast.LENGTH_LONG).show();
										}
									} else {
										Toast.makeText(
												VideoThumbnail_Activity.this,
												R.string.opda_global_file_notexist,
												Toast.LENGTH_LONG).show();
										list.remove(currentIconifiedText);
										title[1] = list.size();
										updateTitle();
										handler.sendEmptyMessage(MESSAGE_ICON_CHANGED);
										modify = true;
									}
								}
							})
					.setNegativeButton(R.string.opda_global_cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}).create();
			break;
		case DIALOG_RENAME:
			View v = LayoutInflater.from(this).inflate(R.layout.dialog_rename,
					null);
			// Captured as final so the OK handler reads whatever the user typed; onPrepareDialog
			// pre-fills it each time.
			final EditText editText = (EditText) v.findViewById(R.id.filename);
			// 点击重命名OK按钮响应事件
			dialog = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.opda_global_rename)
					.setView(v)
					.setPositiveButton(R.string.opda_global_ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialogInterface, int i) {
									renameFileOrFolder(new File(
											currentIconifiedText.getmPath()),
											editText.getText().toString());
								}
							})
					.setNegativeButton(R.string.opda_global_cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}).create();
			break;
		case DIALOG_SORT:
			// The three choices come from items, which onCreate builds in the same order: by name,
			// by time, by size.
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.opda_global_sort)
					.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							switch (item) {
							case 0:
								// Choice 0 uses the natural ordering of IconifiedText; the other
								// two use the explicit comparators. Each choice sorts the shared
								// list in place and then refreshes the adapter.
								Collections.sort(list);
								handler.sendEmptyMessage(MESSAGE_ICON_CHANGED);
								break;
							case 1:
								Collections.sort(list,
										new ByTimeComparator());
								handler.sendEmptyMessage(MESSAGE_ICON_CHANGED);
								break;
							case 2:
								Collections.sort(list,
										new ByVolumeComparator());
								handler.sendEmptyMessage(MESSAGE_ICON_CHANGED);
								break;
							}
						}
					}).show();
		}
		return dialog;
	}

	/**
	 * The new file sits in the same directory as the old one; only the last path part is replaced
	 * by the typed name.
	 */
	private void renameFileOrFolder(File file, String filename) {
		File newfile = FileUtils.getFile(FileUtils.getPathWithoutFilename(file),
				filename);
		rename(file, newfile);
	}

	/**
	 * On success the entry is updated in place rather than replaced, so its list position and
	 * thumbnail stay the same. On failure the list and the modify flag are left untouched.
	 */
	private void rename(File oldFile, File newFile) {
		if (oldFile.renameTo(newFile)) {
			currentIconifiedText.setmPath(newFile.getPath());
			currentIconifiedText.setmText(newFile.getName());
			modify = true;
			handler.sendEmptyMessage(MESSAGE_ICON_CHANGED);
			Toast.makeText(this, R.string.opda_global_renamesuccess,
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, R.string.opda_global_renamefail,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case DIALOG_DETAIL:
			TextView name = (TextView) dialog.findViewById(R.id.name);
			TextView time = (TextView) dialog.findViewById(R.id.time);
			TextView position = (TextView) dialog.findViewById(R.id.position);
			TextView format = (TextView) dialog.findViewById(R.id.format);
			TextView volume = (TextView) dialog.findViewById(R.id.volume);
			File currentFile = new File(currentIconifiedText.getmPath());
			String filesize;
			try {
				// The receiver is null because formatFileSize is static. In the fallback, a
				// 5,000,000-byte file gives 5000000 / 1024 = 4882 after integer division, shown as
				// "4882KB".
				filesize = (String) formatter_formatFileSize.invoke(null, this,
						currentFile.length());
			} catch (Exception e) {
				e.printStackTrace();
				filesize = Long.toString(currentFile.length() / 1024);
				filesize += "KB";
			}
			// The detail icon set just below is the entry's thumbnail scaled by 0.8; the rename
			// dialog's icon uses 0.7.
			position.setText(currentIconifiedText.getmPath());
			name.setText(currentIconifiedText.getmText());
			time.setText(dateFormat.format(new Date(currentFile.lastModified())));
			format
					.setText(FileSort_Activity.videoMimeTypes
							.getMimeType(currentIconifiedText.getmText()));
			volume.setText(filesize);
			((AlertDialog) dialog).setIcon(new BitmapDrawable(MyImageUtil.getImageThumbnail(this, MyImageUtil
					.drawableToBitmap(currentIconifiedText.getmThumbnail()), 0.8f)));
			break;
		case DIALOG_DELETE:
			((AlertDialog) dialog).setMessage(new File(currentIconifiedText
					.getmPath()).getName());
			break;
		case DIALOG_RENAME:
			// Pre-fills the current name and selects it all, so typing replaces the whole name.
			EditText editText = (EditText) dialog.findViewById(R.id.filename);
			editText.setText(new File(currentIconifiedText.getmPath())
					.getName());
			editText.selectAll();
			((AlertDialog) dialog).setIcon(new BitmapDrawable(MyImageUtil.getImageThumbnail(
					this, MyImageUtil.drawableToBitmap(currentIconifiedText.getmThumbnail()),
					0.7f)));
			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videothumbnail_activity);

		genericFileIcon = this.getResources().getDrawable(R.drawable.unknow_video);

		// 获取当前视图组件
		titleprompt = (ViewFlipper) findViewById(R.id.titleprompt);
		dirprompt = (TextView) findViewById(R.id.dirprompt);
		sizeprompt = (TextView) findViewById(R.id.sizeprompt);
		countprompt = (TextView) findViewById(R.id.countprompt);
		back = (ImageButton) findViewById(R.id.back);
		back.setOnClickListener(this);

		String sort = getString(R.string.opda_global_sort);
		items = new String[] {
				getString(R.string.opda_global_byname) + sort,
				getString(R.string.opda_global_bytime) + sort,
				getString(R.string.opda_global_bysize) + sort };

		modeSwitch = (ImageButton) findViewById(R.id.mode_switch);
		modeSwitch.setOnClickListener(this);

		mGridView = (GridView) findViewById(R.id.mgrid);
		mGridView.setOnItemLongClickListener(this);
		// 为主界面中的GridView组件的项目点击事件绑定一个监听器
		mGridView.setOnItemClickListener(this);
		mListView = (ListView) findViewById(R.id.mlist);
		mListView.setOnItemLongClickListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setDividerHeight(0);
		
		videoExtension = FileSort_Activity.videoMimeTypes.getmMimeTypes()
				.keySet();
		mMediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		mIntent = getIntent();
		// The entries arrive as a serializable ArrayList under the "bucket_display_name" extra.
		// The list must be non-empty, because the directory is read from its first entry.
		list = (ArrayList<IconifiedText>) mIntent
				.getSerializableExtra("bucket_display_name");
		title[1] = list.size();
		title[0] = FileUtils.getFileDir(list.get(0).getmPath());
		updateTitle();
		titleprompt.startFlipping();
		titleprompt.setInAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_up_in));
		titleprompt.setOutAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_up_out));
		// Sorts by time before the first adapter is built, so the initial order is by time.
		Collections.sort(list, new ByTimeComparator());
		updateLayout();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// 获取列表菜单中的选中项，根据选中项，完成下一步的操作
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// The menu position is used directly as an index into list, which relies on the adapter
		// showing the list in the same order.
		int listindex = menuInfo.position;
		currentIconifiedText = list.get(listindex);
		switch (item.getItemId()) {
		// Item ids 0 to 3 map to details, delete, rename and share, the same four actions the
		// long-click popup offers.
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
			FileUtils.sendFile(new File(currentIconifiedText
							.getmPath()), this, FileSort_Activity.videoMimeTypes);
			break;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * 运行该Activity时候调用的函数
	 */
	protected void onResume() {
		// 运行父类中的onResume（）方法
		super.onResume();
		// The analytics session call here is paired with the one in onPause.
		MobclickAgent.onResume(this);
	}

	/**
	 * When the activity was started with ACTION_GET_CONTENT, the view intent is returned to the
	 * caller as the result and the activity finishes. Otherwise a viewer is launched, and a toast
	 * is shown if no app can handle the type.
	 */
	private void openFile(File file) {
		if (!file.exists()) {
			Toast.makeText(this, R.string.opda_global_file_notexist,
					Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri uri = FileUtils.getUri(file);
			String type = FileSort_Activity.videoMimeTypes
					.getMimeType(file.getName());
			intent.setDataAndType(uri, type);
			Intent it = getIntent();
			if (it != null && it.getAction() != null
					&& it.getAction().equals(Intent.ACTION_GET_CONTENT)) {
				setResult(Activity.RESULT_OK, intent);
				finish();
			} else {
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(this, R.string.opda_global_nosuitable,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Looks up the static Formatter.formatFileSize(Context, long) by name. Any failure is
	 * swallowed and leaves the field null, which the size displays handle with their kilobyte
	 * fallback.
	 */
	private static void initializeCupcakeInterface() {
		try {
			Class formatter = Class.forName("android.text.format.Formatter");
			formatter_formatFileSize = formatter.getMethod("formatFileSize",
					Context.class, long.class);
		} catch (Exception e) {

		}
	}

	/**
	 * Only records the result for the back key; the default handling in super still finishes the
	 * activity.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			back();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Sets RESULT_FIRST_USER with the modify flag under "result" but does not finish, so each
	 * caller either finishes itself or leaves that to the default key handling.
	 */
	private void back() {
		Intent intent = new Intent();
		intent.putExtra("result", modify);
		setResult(Activity.RESULT_FIRST_USER, intent);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_SORT, 0, R.string.opda_global_sort);
		return super.onCreateOptionsMenu(menu);
	}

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

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			back();
			finish();
			break;
		case R.id.mode_switch:
			// Toggling rebuilds the adapter for the newly visible view and swaps the mode button
			// icon.
			isGridView = !isGridView;
			updateLayout();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		// position indexes list directly, so both views must be backed by list in its current
		// order.
		openFile(new File(list.get(position).getmPath()));
	}

	public static final int MESSAGE_ICON_CHANGED = 1;
	/**
	 * Delete, rename and sort post MESSAGE_ICON_CHANGED here. Only the visible view's adapter is
	 * notified; the hidden view gets a fresh adapter when updateLayout next switches to it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_ICON_CHANGED:
				if (isGridView) {
					((VideoThumbnailAdapter) mGridView.getAdapter())
							.notifyDataSetChanged();
				} else {
					((VideoThumbnailAdapter) mListView.getAdapter())
							.notifyDataSetChanged();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Reports content changes on the handler it is given; its onChange does nothing.
	 */
	public class PersonObserver extends ContentObserver {
		public PersonObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
		}
	}

	/**
	 * Both views share the same list. Each call attaches a new adapter to the visible view and
	 * hides the other one. The button shows the icon of the mode it would switch to, and scrolling
	 * returns to the selected entry, or to the top when none has been chosen.
	 */
	private void updateLayout() {
		if (isGridView) {
			modeSwitch.setImageDrawable(this.getResources().getDrawable(
					R.drawable.list));
			mGridView.setVisibility(View.VISIBLE);
			mGridView.setAdapter(new VideoThumbnailAdapter(this, list, genericFileIcon));
			mListView.setVisibility(View.GONE);
			mGridView.setSelection(
					currentIconifiedText != null ? list
							.indexOf(currentIconifiedText) : 0);
		} else {
			mListView.setVisibility(View.VISIBLE);
			mListView.setAdapter(new VideoThumbnailAdapter(this, list, genericFileIcon));
			mGridView.setVisibility(View.GONE);
			mListView.setSelection(
					currentIconifiedText != null ? list
							.indexOf(currentIconifiedText) : 0);
			modeSwitch.setImageDrawable(this.getResources().getDrawable(
					R.drawable.grid));
		}
	}

	/**
	 * The total size is the sum over the current list, formatted like the detail dialog, so a
	 * formatter failure shows whole kilobytes.
	 */
	public void updateTitle() {
		countprompt.setText(getString(R.string.opda_global_file) + ": "
				+ title[1]);
		dirprompt.setText(getString(R.string.opda_global_dir) + ": "
				+ title[0]);
		long allfilelong = FileUtils.getAllFileSize(list);
		String filesize;
		try {
			filesize = (String) formatter_formatFileSize.invoke(null, this,
					allfilelong);
		} catch (Exception e) {
			e.printStackTrace();
			filesize = Long.toString(allfilelong / 1024);
			filesize += "KB";
		}
		sizeprompt.setText(getString(R.string.volume) + filesize);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Stores the pressed entry before building the popup, so every action and dialog opened
		// from it targets that entry. Each action dismisses the popup after it starts. Returning
		// true consumes the long press, so the plain item click is not also fired.
		currentIconifiedText = list.get(position);
		final QuickAction2 qa = new QuickAction2(view);
		ActionItem2 details = new ActionItem2();
		details.setTitle(getString(R.string.opda_global_details));
		details.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DIALOG_DETAIL);
				qa.dismiss();
			}
		});
		qa.addActionItem(details);

		ActionItem2 delete = new ActionItem2();
		delete.setTitle(getString(R.string.opda_global_delete));
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DIALOG_DELETE);
				qa.dismiss();
			}
		});
		qa.addActionItem(delete);

		ActionItem2 rename = new ActionItem2();
		rename.setTitle(getString(R.string.opda_global_rename));
		rename.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DIALOG_RENAME);
				qa.dismiss();
			}
		});
		qa.addActionItem(rename);

		ActionItem2 share = new ActionItem2();
		share.setTitle(getString(R.string.opda_global_share));
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FileUtils.sendFile(new File(
						currentIconifiedText.getmPath()), VideoThumbnail_Activity.this,
						FileSort_Activity.videoMimeTypes);
				qa.dismiss();
			}
		});
		qa.addActionItem(share);

		qa.show();
		return true;
	}
}
