/*
 * Shows the document files on external storage grouped by folder, in a grid or a list, with
 * running folder and file totals in a flipping title bar. loadData hands the shared folder list,
 * the document extensions and the shared executor to a DirectoryScanner, which reports back
 * through the handler. The handler stores each folder's files in folderList, bumps the counters
 * and refreshes the visible adapter. Tapping a folder opens its files in
 * DocumentThumbnail_Activity, and a true result there triggers a rescan of just that folder. A
 * broadcast receiver rebuilds or clears everything as storage is mounted or unmounted.
 */
package cn.valrerix.android.smartfilemanager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.valrerix.android.smartfilemanager.adapter.DocumentSortAdapter;
import cn.valrerix.android.smartfilemanager.model.IconifiedText;
import cn.valrerix.android.smartfilemanager.util.DirectoryScanner;
import cn.valrerix.android.smartfilemanager.util.FileUtils;

import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

public class DocumentSort_Activity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Static, so the chosen layout mode carries over to later instances of this screen in the same
	 * process.
	 */
	public static boolean isGridView = true;
	private static final int MENU_REFRESH = 1;
	public BroadcastReceiver mReceiver;
	private ViewFlipper titleprompt;
	private LinearLayout empty;
	private TextView sizeprompt;
	private TextView countprompt;
	private ImageButton modeSwitch;
	private ImageButton back;
	/**
	 * Folder entries shown by whichever adapter is active; both adapters wrap this same list, so
	 * edits here show up after notifyDataSetChanged.
	 */
	private List<IconifiedText> list;
	/**
	 * File list of the folder last opened, kept so onActivityResult can take its old size off the
	 * file total before rescanning.
	 */
	private List<IconifiedText> currentItem;
	private GridView mGridView;
	public ExecutorService executorService = FileSort_Activity.executorService;
	private ListView mListView;
	/**
	 * Maps a folder entry's id (its path) to the files found in it; onItemClick and the rescan
	 * path look folders up by that key.
	 */
	private Map<String, List<IconifiedText>> folderList;
	private Set<String> docExtension;
	/**
	 * Folder entry last tapped; the handler's case 3 renames or removes this entry once its rescan
	 * comes back.
	 */
	private IconifiedText currentFolder;
	private Uri mMediaUri;
	private Intent intent;
	/**
	 * Index 0 is the folder total and index 1 the file total, as updateTitle shows them.
	 */
	private Integer[] count = { 0, 0 };

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			List<IconifiedText> currentlist;
			switch (msg.what) {
			case 1:
				if (isGridView) {
					((DocumentSortAdapter) mGridView.getAdapter())
							.notifyDataSetChanged();
				} else {
					((DocumentSortAdapter) mListView.getAdapter())
							.notifyDataSetChanged();
				}
				break;
			// One more folder has been scanned: count it, add its file count, and store its files
			// under the path carried in "currentFolder".
			case 2:
				currentlist = (List<IconifiedText>) bundle
						.getSerializable("list");
				count[0]++;
				count[1] += currentlist.size();
				folderList.put(bundle.getString("currentFolder"), currentlist);
				updateTitle();
				if (isGridView) {
					((DocumentSortAdapter) mGridView.getAdapter())
							.notifyDataSetChanged();
				} else {
					((DocumentSortAdapter) mListView.getAdapter())
							.notifyDataSetChanged();
				}
				break;
			// Result of rescanning currentFolder alone, so the folder count is left alone unless
			// the folder is now empty.
			case 3:
				List<IconifiedText> temp = (List<IconifiedText>) bundle
						.getSerializable("list");
				if (temp.size() > 0) {
					count[1] += temp.size();
					folderList.put(currentFolder.getmId(), temp);
					// Relabels the entry as its last path segment plus the new count, e.g. id
					// "/mnt/sdcard/docs" with 3 files becomes "docs(3)".
					currentFolder.setmText(currentFolder.getmId().substring(
							currentFolder.getmId().lastIndexOf("/") + 1)
							+ "(" + temp.size() + ")");
				} else {
					// An empty folder is dropped, and the folder total is taken from the remaining
					// list size rather than decremented.
					list.remove(currentFolder);
					count[0] = list.size();
				}
				updateTitle();
				if (isGridView) {
					((DocumentSortAdapter) mGridView.getAdapter())
							.notifyDataSetChanged();
				} else {
					((DocumentSortAdapter) mListView.getAdapter())
							.notifyDataSetChanged();
				}
				break;
			case 4:
				modeSwitch.setEnabled(true);
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sort_activity);
		titleprompt = (ViewFlipper) findViewById(R.id.titleprompt);
		sizeprompt = (TextView) findViewById(R.id.sizeprompt);
		countprompt = (TextView) findViewById(R.id.countprompt);
		// Drops the flipper's first child so that only the remaining prompts take part in
		// flipping.
		titleprompt.removeViewAt(0);
		modeSwitch = (ImageButton) findViewById(R.id.mode_switch);
		modeSwitch.setOnClickListener(this);
		back = (ImageButton) findViewById(R.id.back);
		back.setImageDrawable(getResources().getDrawable(R.drawable.back));
		back.setOnClickListener(this);
		// Shows 0 folders and 0 files until the first scan results arrive.
		updateTitle();
		titleprompt.startFlipping();
		titleprompt.setInAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_up_in));
		titleprompt.setOutAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_up_out));
		empty = (LinearLayout) findViewById(R.id.empty);

		mGridView = (GridView) findViewById(R.id.mgrid);
		mListView = (ListView) findViewById(R.id.mlist);
		mListView.setDivider(null);

		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			mGridView.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
			empty.setVisibility(View.VISIBLE);
		}
		// Only the keys of the document mime-type map are used, as the extension filter handed to
		// the scanner.
		docExtension = FileSort_Activity.docMimeTypes.getmMimeTypes()
				.keySet();
		folderList = new HashMap<String, List<IconifiedText>>();

		mMediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		list = new ArrayList<IconifiedText>();
		mGridView.setOnItemClickListener(this);
		mListView.setOnItemClickListener(this);
		// The adapter must be attached before loadData, because the handler casts and notifies the
		// adapter of the visible view.
		updateLayout();
		loadData();
	}

	private void loadData() {
		File path = Environment.getExternalStorageDirectory();
		// Scans the whole external storage in MODE_ALL and adds folder entries to list; results
		// come back to the handler on the UI thread.
		new DirectoryScanner(this, handler, path, list, docExtension, DirectoryScanner.MODE_ALL, 1,
				executorService);
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean result = data.getExtras().getBoolean("result");
		// 若result的值为true则刷新该文件夹
		if(result){
			// Takes the folder's old file count off the total first; the case 3 reply then adds
			// the new count. E.g. 10 files with 4 in this folder, now 3: 10 - 4 = 6, then 6 + 3 =
			// 9.
			count[1]-=currentItem.size();
			new DirectoryScanner(this, handler, new File(currentFolder.getmId()), list, docExtension,
					DirectoryScanner.MODE_FOLDER, 1, executorService);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		IntentFilter intentFilter = new IntentFilter(
				Intent.ACTION_MEDIA_MOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		// Storage broadcasts carry a file: URI, so without this scheme the filter would not match
		// them.
		intentFilter.addDataScheme("file");
		// The receiver is created and registered only once, even though onResume runs on every
		// return to the screen; onDestroy unregisters it.
		if (mReceiver == null) {
			mReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					onReceiveSdCardBroadCast(intent);
				}
			};
			registerReceiver(mReceiver, intentFilter);
		}
	}

	// SD卡广播接收器的响应事件
	private void onReceiveSdCardBroadCast(Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
			if (isGridView) {
				mGridView.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
			} else {
				mListView.setVisibility(View.VISIBLE);
				mGridView.setVisibility(View.GONE);
			}
			empty.setVisibility(View.GONE);
			// Clears the old results, tells the shown view, and zeroes the counts before loadData.
			// Otherwise the handler's increments would add to stale totals.
			list.clear();
			folderList.clear();
			if (isGridView) {
				((DocumentSortAdapter) mGridView.getAdapter()).notifyDataSetChanged();
			} else {
				((DocumentSortAdapter) mListView.getAdapter()).notifyDataSetChanged();
			}
			count[0] = 0;
			count[1] = 0;
			updateTitle();
			loadData();
		} else if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
			// Unmounting zeroes the totals and hides both views behind the empty placeholder,
			// keeping nothing from the old scan.
			count[0] = 0;
			count[1] = 0;
			updateTitle();
			mListView.setVisibility(View.GONE);
			mGridView.setVisibility(View.GONE);
			empty.setVisibility(View.VISIBLE);
			list.clear();
			folderList.clear();
		} else if (Intent.ACTION_MEDIA_EJECT.equals(action)) {

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			DocumentSort_Activity.this.finish();
			break;
		case R.id.mode_switch:
			// Flipping the mode builds a fresh adapter for the newly visible view over the same
			// list, so nothing is rescanned.
			isGridView = !isGridView;
			updateLayout();
			break;
		}
	}

	public void updateTitle() {
		sizeprompt.setText(getString(R.string.opda_global_file) + ": "
				+ count[1]);
		countprompt.setText(getString(R.string.opda_global_folder) + ": "
				+ count[0]);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View currentView,
			int position, long rowId) {
		currentFolder = list.get(position);
		Intent i = new Intent(DocumentSort_Activity.this,
				DocumentThumbnail_Activity.class);
		// Looks the files up by the tapped entry's id and passes them as a serializable extra;
		// request code 1 routes the reply to onActivityResult.
		currentItem = folderList.get(list.get(position).getmId());
		startActivityForResult(i.putExtra("bucket_display_name",
				(ArrayList<IconifiedText>) currentItem), 1);
	}

	private void updateLayout() {
		if (isGridView) {
			modeSwitch.setImageDrawable(getResources().getDrawable(
					R.drawable.list));
			mGridView.setVisibility(View.VISIBLE);
			mGridView.setAdapter(new DocumentSortAdapter(this, list));
			mListView.setVisibility(View.GONE);
		} else {
			mListView.setVisibility(View.VISIBLE);
			mListView.setAdapter(new DocumentSortAdapter(this, list));
			mGridView.setVisibility(View.GONE);
			modeSwitch.setImageDrawable(getResources()
					.getDrawable(R.drawable.grid));
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_REFRESH, 0,R.string.opda_global_refresh);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case MENU_REFRESH:
			// Any active thread in the shared pool means a scan is still running, so the user is
			// told to wait instead of a second scan starting.
			if (((ThreadPoolExecutor)executorService).getActiveCount()!=0) {
		           Toast.makeText(this, R.string.opda_global_freshing, Toast.LENGTH_LONG).show();
		       } 
			else {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The totals are zeroed before FileUtils.allScan is called.
				count[0] = 0;
		        count[1] = 0;
		        updateTitle();
				FileUtils.allScan(this);
		          }
			break;
		default:
			// Any other menu id is reported as not handled.
			result = false;
			break;
		}
		return result;
	}
}
