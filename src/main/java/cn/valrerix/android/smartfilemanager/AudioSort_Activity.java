/*
 * Shows the external-storage folders that hold audio files, as a grid or a list over one shared
 * data list. onCreate builds the views and starts a DirectoryScanner on the executor shared with
 * FileSort_Activity, handing it the handler and the list. The scanner's messages then update
 * folderList, the counters and the adapter on the UI thread. Tapping a folder opens
 * AudioThumbnail_Activity with its files, and a true result rescans just that folder. Mount and
 * unmount broadcasts and the refresh menu reset the counters and start over.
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

import cn.valrerix.android.smartfilemanager.adapter.AudioSortAdapter;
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

public class AudioSort_Activity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Index 0 counts folders and index 1 counts files; updateTitle shows both.
	 */
	private Integer[] count = new Integer[]{0, 0};
	private GridView mGridView;
	private ListView mListView;
	public static boolean isGridView = true;
	private ImageButton modeSwitch, back;
	private ViewFlipper titleprompt;
	private TextView sizeprompt, countprompt;
	public BroadcastReceiver mReceiver;
	private LinearLayout empty;
	private IconifiedText currentFolder;
	private List<IconifiedText> currentItem;
	public ExecutorService executorService = FileSort_Activity.executorService;
	/**
	 * Created on the UI thread, so results from scanner threads are applied there: what 1 only
	 * redraws, 2 adds a scanned folder, 3 replaces a rescanned folder, and 4 re-enables the mode
	 * switch.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			switch (msg.what) {
			case 1:
				if (isGridView)
					((AudioSortAdapter) mGridView.getAdapter()).notifyDataSetChanged();
				else {
					((AudioSortAdapter) mListView.getAdapter()).notifyDataSetChanged();
				}
				break;
			case 2:
				List<IconifiedText> currentlist = (List<IconifiedText>) bundle
						.getSerializable("list");
				// Each what 2 message is one folder, stored under its currentFolder string, with
				// its file count added to count[1].
				count[0]++;
				count[1] += currentlist.size();
				folderList.put(bundle.getString("currentFolder"), currentlist);
				updateTitle();
				if (isGridView) {
					((AudioSortAdapter) mGridView.getAdapter()).notifyDataSetChanged();
				} else {
					((AudioSortAdapter) mListView.getAdapter()).notifyDataSetChanged();
				}
				break;
			case 3:
				List<IconifiedText> temp = (List<IconifiedText>) bundle.getSerializable("list");

				// onActivityResult already subtracted the old file count, so adding the new size
				// corrects the total: 10 files with a folder going from 3 to 2 gives 10 - 3 + 2 =
				// 9.
				if (temp.size() > 0) {
					count[1] += temp.size();
					folderList.put(currentFolder.getmId(), temp);
					// Relabels the folder as its last path segment plus its count; for example, an
					// id ending in /Music with 4 files becomes Music(4).
					currentFolder.setmText(currentFolder.getmId().substring(
							currentFolder.getmId().lastIndexOf("/") + 1)
							+ "("
							+ temp.size()
							+ ")");
				} else {// if the priviousList is empty
					// A folder left with no audio files is dropped, and the folder count is
					// retaken from the list size.
					list.remove(currentFolder);
					count[0] = list.size();
				}
				updateTitle();
				if (isGridView) {
					((AudioSortAdapter) mGridView.getAdapter()).notifyDataSetChanged();
				} else {
					((AudioSortAdapter) mListView.getAdapter()).notifyDataSetChanged();
				}
				break;
			case 4:
				modeSwitch.setEnabled(true);
				break;
			}
		}
	};
	private Set<String> audioExtension;
	private List<IconifiedText> list;
	private Uri mMediaUri;
	private Map<String, List<IconifiedText>> folderList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sort_activity);
		titleprompt = (ViewFlipper) findViewById(R.id.titleprompt);
		sizeprompt = (TextView) findViewById(R.id.sizeprompt);
		countprompt = (TextView) findViewById(R.id.countprompt);
		titleprompt.removeViewAt(0);
		modeSwitch = (ImageButton) findViewById(R.id.mode_switch);
		modeSwitch.setOnClickListener(this);
		back = (ImageButton) findViewById(R.id.back);
		back.setImageDrawable(getResources().getDrawable(R.drawable.back));
		back.setOnClickListener(this);
		updateTitle();
		titleprompt.startFlipping();
		titleprompt.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_in));
		titleprompt.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_out));
		mGridView = (GridView) findViewById(R.id.mgrid);
		mListView = (ListView) findViewById(R.id.mlist);
		mListView.setDivider(null);
		empty = (LinearLayout) findViewById(R.id.empty);
		// With storage not mounted only the empty view is shown, though loadData below still runs.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			mGridView.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
			empty.setVisibility(View.VISIBLE);
		}
		folderList = new HashMap<String, List<IconifiedText>>();
		// The key set of FileSort_Activity's audio MIME type table is what the scanner is given to
		// match against.
		audioExtension = FileSort_Activity.audioMimeTypes.getmMimeTypes().keySet();
		mMediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		list = new ArrayList<IconifiedText>();
		mGridView.setOnItemClickListener(this);
		mListView.setOnItemClickListener(this);
		// The adapter must exist before loadData, because the handler casts and notifies it as
		// soon as results arrive.
		updateLayout();
		loadData();
	}

	private void loadData() {
		File path = Environment.getExternalStorageDirectory();
		// Scans from the storage root in MODE_ALL, sharing list with the scanner and reporting
		// through handler.
		new DirectoryScanner(this, handler, path, list, audioExtension, DirectoryScanner.MODE_ALL, 3,
				executorService);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Relies on the child always returning an Intent with a boolean result extra; true
		// triggers a rescan of the folder opened in onItemClick.
		boolean result = data.getExtras().getBoolean("result");
		if (result) {
			// Removes the folder's old file count first; handler case 3 adds the new count back.
			count[1] -= currentItem.size();
			new DirectoryScanner(this, handler, new File(currentFolder.getmId()), list,
					audioExtension, DirectoryScanner.MODE_FOLDER, 3, executorService);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		//友盟activity统计
		MobclickAgent.onResume(this);
		
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		// Media mount broadcasts carry file URIs, so the filter needs the file scheme to match
		// them.
		intentFilter.addDataScheme("file");
		// Registers only once per activity instance; onDestroy unregisters it and clears the
		// field.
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

	private void onReceiveSdCardBroadCast(Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {// 表示SD卡挂接的时候发出这个广播
			// On mount the data is cleared and the adapter redrawn before the counts reset and a
			// full scan restarts.
			list.clear();
			folderList.clear();
			if (isGridView)
				((AudioSortAdapter) mGridView.getAdapter()).notifyDataSetChanged();
			else
				((AudioSortAdapter) mListView.getAdapter()).notifyDataSetChanged();
			count[0] = 0;
			count[1] = 0;
			updateTitle();
			if (isGridView) {
				mGridView.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
			} else {
				mListView.setVisibility(View.VISIBLE);
				mGridView.setVisibility(View.GONE);
			}
			empty.setVisibility(View.GONE);
			loadData();
		} else if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
			// On unmount the views are hidden and the data cleared, so no folder from the removed
			// card stays listed.
			count[0] = 0;
			count[1] = 0;
			updateTitle();
			mGridView.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
			empty.setVisibility(View.VISIBLE);
			list.clear();
			folderList.clear();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mode_switch:
			// isGridView is static, so the chosen mode carries over to later instances of this
			// activity.
			isGridView = !isGridView;
			updateLayout();
			break;
		case R.id.back:
			this.finish();
			break;

		default:
			break;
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

	public void updateTitle() {
		sizeprompt.setText(getString(R.string.opda_global_file) + ": " + count[1]);
		countprompt.setText(getString(R.string.opda_global_folder) + ": " + count[0]);

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View currentView, int position, long rowId) {
		// currentFolder and currentItem are kept for onActivityResult, which subtracts these files
		// and rescans this folder.
		currentFolder = list.get(position);
		Intent intent = new Intent(this, AudioThumbnail_Activity.class);
		currentItem = folderList.get(list.get(position).getmId());
		startActivityForResult(
				intent.putExtra("bucket_display_name", (ArrayList<IconifiedText>) currentItem), 1);
	}

	private void updateLayout() {
		// Each switch builds a new adapter over the same list, so both views show the same data.
		if (isGridView) {
			modeSwitch.setImageDrawable(getResources().getDrawable(R.drawable.list));
			mGridView.setVisibility(View.VISIBLE);
			mGridView.setAdapter(new AudioSortAdapter(this, list));
			mListView.setVisibility(View.GONE);
		} else {
			mListView.setVisibility(View.VISIBLE);
			mListView.setAdapter(new AudioSortAdapter(this, list));
			mGridView.setVisibility(View.GONE);
			modeSwitch.setImageDrawable(getResources().getDrawable(R.drawable.grid));
		}
	}
	private static final int MENU_REFRESH = Menu.FIRST +0;
    public boolean onCreateOptionsMenu(Menu menu) {        
    	menu.add(0, MENU_REFRESH, 0, R.string.opda_global_refresh);
        return super.onCreateOptionsMenu(menu);
    }
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean result = true;
        switch (item.getItemId()) {
            case MENU_REFRESH:
            	// The cast requires FileSort_Activity's executor to be a ThreadPoolExecutor; while
            	// any task is active, refresh only shows a wait message.
            	if (((ThreadPoolExecutor) executorService).getActiveCount() != 0) {
    				// 提示需要等待
    				Toast.makeText(AudioSort_Activity.this, R.string.opda_global_freshing,
    						Toast.LENGTH_LONG).show();
    			} else {
    				try {
    					// Sleeps half a second on the UI thread before the counters are reset.
    					Thread.sleep(500);
    				} catch (InterruptedException e) {
    					e.printStackTrace();
    				}
    				// 清除之前的数据
    				count[0] = 0;
    				count[1] = 0;
    				updateTitle();
    				// 此处开始扫描
    				FileUtils.allScan(AudioSort_Activity.this);

    			}
                break;
            default:
                result = false;
                break;
        }

        return result;
    }
}
