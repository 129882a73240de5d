/*
 * Runs DirectoryScanner over a small audio tree on the card and turns each message its handler
 * gets into a string in events. Code 2 comes for each folder holding a wanted file, 3 carries one
 * folder's files, and 4 ends the scan.
 */
package cn.valrerix.android.smartfilemanager.util;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.valrerix.android.smartfilemanager.CardTest;
import cn.valrerix.android.smartfilemanager.FileSort_Activity;
import cn.valrerix.android.smartfilemanager.model.IconifiedText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class DirectoryScannerTest extends CardTest {
	/**
	 * Shared with the scanner, which appends one item per matching folder; each message 2 is
	 * checked against the last item.
	 */
	private List<IconifiedText> list = new ArrayList<IconifiedText>();
	/** Per message: its code, then for 2 and 3 the folder item last added and the files sent. */
	private List<String> events = new ArrayList<String>();
	private Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			String event = "" + msg.what;
			// Gives, for example, "2 a(1)true [one.MP3]": the folder's text, whether its id equals
			// currentFolder, then its files.
			if (msg.what == 2) {
				IconifiedText folder = list.get(list.size() - 1);
				event += " " + folder.getmText() + (folder.getmId().equals(msg.getData().getString("currentFolder")));
			}
			if (msg.what != 4) {
				List<String> names = new ArrayList<String>();
				for (IconifiedText it : (List<IconifiedText>) msg.getData().getSerializable("list")) {
					names.add(it.getmText());
				}
				// Sorted so that the order in which a folder lists its files does not change the
				// event.
				Collections.sort(names);
				event += " " + names;
			}
			events.add(event);
		}
	};

	private void scan(String folder, int mode) throws Exception {
		// Folder b has only a .txt of its own, and one.MP3 must still match the lower-case
		// extension set.
		file("a/one.MP3", 1, 1);
		file("a/notes.txt", 1, 1);
		file("a/b/c/two.wav", 1, 1);
		file("a/b/three.txt", 1, 1);
		launcher();
		new DirectoryScanner(RuntimeEnvironment.getApplication(), handler, new File(card, folder), list,
				new HashSet<String>(Arrays.asList(".mp3", ".wav")), mode, 3, FileSort_Activity.executorService);
		settle();
	}

	@Test
	public void fullScanAddsEachFolderOfTheKindBeforeItsMessageAndEnds() throws Exception {
		scan("a", 1);
		assertEquals(3, events.size());
		assertEquals("4", events.get(2));
		// Folder events are sorted because a and c may be reported in either order; b is absent.
		List<String> folders = new ArrayList<String>(events.subList(0, 2));
		Collections.sort(folders);
		assertEquals(Arrays.asList("2 a(1)true [one.MP3]", "2 c(1)true [two.wav]"), folders);
		assertEquals(2, list.size());
	}

	@Test
	public void folderScanReadsThatFolderOnly() throws Exception {
		// Mode 6 gives one message 3 with a's own file, skipping the wav in a/b/c, and adds no
		// folder items.
		scan("a", 6);
		assertEquals(Arrays.asList("3 [one.MP3]", "4"), events);
		assertEquals(0, list.size());
	}
}
