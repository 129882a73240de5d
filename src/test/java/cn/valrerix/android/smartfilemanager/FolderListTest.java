/*
 * Exercises the audio and document folder screens. They scan the card on the shared
 * FileSort_Activity pool and show one entry per folder, labelled name(count), with file and folder
 * totals above. open() launches a screen from the launcher and waits for its scan with settle().
 * The tests cover mode switching and refusing a refresh while the pool is busy. They also cover
 * unmount and mount broadcasts, and rescanning one folder after its file screen reports a change.
 */
package cn.valrerix.android.smartfilemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.valrerix.android.smartfilemanager.model.IconifiedText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class FolderListTest extends CardTest {

	private <T extends Activity> T open(int entry, Class<T> screen) throws Exception {
		FileSort_Activity launcher = launcher();
		launcher.findViewById(entry).performClick();
		T list = next(launcher, screen);
		settle();
		return list;
	}

	/**
	 * Sorts the labels so that assertions do not depend on the order of the scan.
	 */
	private static List<String> labels(ListAdapter adapter) {
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			labels.add(((IconifiedText) adapter.getItem(i)).getmText());
		}
		java.util.Collections.sort(labels);
		return labels;
	}

	/**
	 * The label must be in the adapter; the loop has no other stop.
	 */
	private static int position(GridView grid, String label) {
		int i = 0;
		while (!((IconifiedText) grid.getAdapter().getItem(i)).getmText().equals(label)) {
			i++;
		}
		return i;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * rock holds three mp3 files, one with an upper-case extension; pop holds an mp3 and a wav;
	 * Docs holds only a text file.
	 */
	private void songs() throws Exception {
		file("Music/rock/a.mp3", 10, 1);
		file("Music/rock/b.MP3", 10, 2);
		file("Music/rock/c.mp3", 10, 3);
		file("Music/pop/d.mp3", 10, 4);
		file("Music/pop/e.wav", 10, 5);
		file("Docs/x.txt", 10, 6);
	}

	@Test
	public void scanShowsEachAudioFolderWithItsCountAndTheTotals() throws Exception {
		songs();
		AudioSort_Activity audio = open(R.id.fourleaf2, AudioSort_Activity.class);
		GridView grid = (GridView) audio.findViewById(R.id.mgrid);
		// b.MP3 and e.wav are counted, and x.txt is not, giving rock(3) and pop(2).
		assertEquals(java.util.Arrays.asList("pop(2)", "rock(3)"), labels(grid.getAdapter()));
		// Takes the raw first item, whichever folder it is, and checks that its thumbnail is a
		// bitmap.
		IconifiedText rock = (IconifiedText) grid.getAdapter().getItem(0);
		assertTrue(rock.getmThumbnail() instanceof BitmapDrawable);
		// On these screens sizeprompt shows the file total and countprompt shows the folder count.
		assertEquals("Files: 5", text(audio, R.id.sizeprompt));
		assertEquals("Folders: 2", text(audio, R.id.countprompt));
		assertTrue(audio.findViewById(R.id.mode_switch).isEnabled());
	}

	@Test
	public void modeSwitchShowsTheListAndBackFinishes() throws Exception {
		file("Docs/x.txt", 10, 1);
		// The upper-case .PDF is still counted as a document.
		file("Docs/y.PDF", 10, 2);
		DocumentSort_Activity docs = open(R.id.fourleaf4, DocumentSort_Activity.class);
		docs.findViewById(R.id.mode_switch).performClick();
		ListView list = (ListView) docs.findViewById(R.id.mlist);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, docs.findViewById(R.id.mgrid).getVisibility());
		assertEquals(java.util.Arrays.asList("Docs(2)"), labels(list.getAdapter()));
		docs.findViewById(R.id.mode_switch).performClick();
		assertEquals(View.VISIBLE, docs.findViewById(R.id.mgrid).getVisibility());
		docs.findViewById(R.id.back).performClick();
		assertTrue(docs.isFinishing());
	}

	@Test
	public void refreshIsRefusedWhileThePoolWorksAndOtherwiseRescansOnce() throws Exception {
		songs();
		AudioSort_Activity audio = open(R.id.fourleaf2, AudioSort_Activity.class);
		// The task holds a pool thread until release is counted down. Awaiting running makes sure
		// the pool is busy before the menu is pressed.
		final CountDownLatch release = new CountDownLatch(1);
		final CountDownLatch running = new CountDownLatch(1);
		FileSort_Activity.executorService.submit(new Runnable() {
			public void run() {
				running.countDown();
				try {
					release.await();
				} catch (InterruptedException e) {
				}
			}
		});
		running.await();
		// Menu item 1 is refresh, refused while the pool has work.
		shadowOf(audio).clickMenuItem(1);
		assertEquals("Still scanning, please wait", ShadowToast.getTextOfLatestToast());
		// Frees the blocking task, and settle() waits until the pool is idle again.
		release.countDown();
		settle();
		// A new jazz folder appears only once the refresh rescans.
		file("Music/jazz/f.mp3", 10, 7);
		shadowOf(audio).clickMenuItem(1);
		settle();
		GridView grid = (GridView) audio.findViewById(R.id.mgrid);
		assertEquals(java.util.Arrays.asList("jazz(1)", "pop(2)", "rock(3)"), labels(grid.getAdapter()));
		// 5 + 1 = 6 files across three folders.
		assertEquals("Files: 6", text(audio, R.id.sizeprompt));
		assertEquals("Folders: 3", text(audio, R.id.countprompt));
	}

	@Test
	public void unmountClearsAndShowsTheEmptyViewAndMountRescans() throws Exception {
		file("Docs/x.txt", 10, 1);
		DocumentSort_Activity docs = open(R.id.fourleaf4, DocumentSort_Activity.class);
		Uri data = Uri.parse("file://" + card);
		// Unmounting clears the entries, shows the empty view in place of the grid, and zeroes the
		// file total.
		docs.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, data));
		settle();
		GridView grid = (GridView) docs.findViewById(R.id.mgrid);
		assertEquals(0, grid.getAdapter().getCount());
		assertEquals(View.VISIBLE, docs.findViewById(R.id.empty).getVisibility());
		assertEquals(View.GONE, grid.getVisibility());
		assertEquals("Files: 0", text(docs, R.id.sizeprompt));
		// Mounting again rescans and hides the empty view.
		docs.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, data));
		settle();
		assertEquals(View.GONE, docs.findViewById(R.id.empty).getVisibility());
		assertEquals(java.util.Arrays.asList("Docs(1)"), labels(grid.getAdapter()));
		assertEquals("Files: 1", text(docs, R.id.sizeprompt));

		// Nine more folders make ten, one entry each.
		for (int i = 0; i < 9; i++) {
			file("More" + i + "/x.txt", 10, 1);
		}
		docs.findViewById(R.id.mode_switch).performClick();
		docs.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, data));
		settle();
		ListView list = (ListView) docs.findViewById(R.id.mlist);
		// mounted again with the list shown, and scrolled before the rescan reports
		docs.mReceiver.onReceive(docs, new Intent(Intent.ACTION_MEDIA_MOUNTED, data));
		// The list is scrolled while the rescan is still pending.
		list.scrollListBy(list.getHeight());
		settle();
		// All ten folders are listed once the rescan has reported.
		assertEquals(10, list.getAdapter().getCount());
	}

	/** Opens the folder, deletes its first file there, comes back and hands the result on. */
	private void deleteOneIn(Activity sort, int position, Class<? extends AudioThumbnail_Activity> screen) throws Exception {
		GridView grid = (GridView) sort.findViewById(R.id.mgrid);
		// The tap opens the folder's file screen, where the first file is deleted and back is
		// pressed.
		grid.performItemClick(null, position, position);
		AudioThumbnail_Activity files = next(sort, screen);
		quickAction((GridView) files.findViewById(R.id.mgrid), 0, 1);
		confirm();
		files.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent result = shadowOf(files).getResultIntent();
		// The file screen reports that something changed.
		assertTrue(result.getBooleanExtra("result", false));
		// The result is handed to the folder screen by calling its onActivityResult directly, with
		// request code 1.
		if (sort instanceof AudioSort_Activity) {
			((AudioSort_Activity) sort).onActivityResult(1, shadowOf(files).getResultCode(), result);
		} else {
			((DocumentSort_Activity) sort).onActivityResult(1, shadowOf(files).getResultCode(), result);
		}
		// Waits for the rescan of that one folder to finish.
		settle();
	}

	@Test
	public void aFolderOpenedAndChangedIsRescannedAlone() throws Exception {
		songs();
		AudioSort_Activity audio = open(R.id.fourleaf2, AudioSort_Activity.class);
		GridView grid = (GridView) audio.findViewById(R.id.mgrid);
		// rock(3) loses one file, giving rock(2) and a file total of 4.
		deleteOneIn(audio, position(grid, "rock(3)"), AudioThumbnail_Activity.class);
		assertEquals(java.util.Arrays.asList("pop(2)", "rock(2)"), labels(grid.getAdapter()));
		assertEquals("Files: 4", text(audio, R.id.sizeprompt));
		assertEquals("Folders: 2", text(audio, R.id.countprompt));
	}

	@Test
	public void aFolderLeftEmptyLeavesTheList() throws Exception {
		file("Docs/x.txt", 10, 1);
		file("Notes/y.txt", 10, 2);
		DocumentSort_Activity docs = open(R.id.fourleaf4, DocumentSort_Activity.class);
		GridView grid = (GridView) docs.findViewById(R.id.mgrid);
		// Notes held only y.txt; once it is deleted, the folder leaves the list and the folder
		// count drops to 1.
		deleteOneIn(docs, position(grid, "Notes(1)"), DocumentThumbnail_Activity.class);
		assertEquals(java.util.Arrays.asList("Docs(1)"), labels(grid.getAdapter()));
		assertEquals("Files: 1", text(docs, R.id.sizeprompt));
		assertEquals("Folders: 1", text(docs, R.id.countprompt));
		assertFalse(new java.io.File(card, "Notes/y.txt").exists());
	}
}
