/*
 * Checks the launcher, FileSort_Activity, under Robolectric. Each test lays out files with the
 * inherited file helper, starts the launcher and clicks one of its four entries, then reads the
 * latest AlertDialog or the next started intent. Images and video go through a folder dialog whose
 * items are the parent-folder names of matching files, while audio and documents start their list
 * activity at once.
 */
package cn.valrerix.android.smartfilemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import cn.valrerix.android.smartfilemanager.model.IconifiedText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

public class LauncherTest extends CardTest {

	@Test
	public void startShowsFourEntriesAndFillsTheStatics() {
		FileSort_Activity launcher = launcher();
		assertEquals("Images", ((TextView) launcher.findViewById(R.id.fourleaf1)).getText().toString());
		assertEquals("Audio", ((TextView) launcher.findViewById(R.id.fourleaf2)).getText().toString());
		assertEquals("Video", ((TextView) launcher.findViewById(R.id.fourleaf3)).getText().toString());
		assertEquals("Documents", ((TextView) launcher.findViewById(R.id.fourleaf4)).getText().toString());
		// The static MIME maps are filled when the launcher starts. "a.JPG" passing shows that the
		// extension is matched regardless of case, and an audio name looked up in the document map
		// gives null.
		assertEquals("image/jpeg", FileSort_Activity.imageMimeTypes.getMimeType("a.JPG"));
		assertEquals("audio/mpeg", FileSort_Activity.audioMimeTypes.getMimeType("a.mp3"));
		assertEquals("video/mp4", FileSort_Activity.videoMimeTypes.getMimeType("a.mp4"));
		assertEquals("application/pdf", FileSort_Activity.docMimeTypes.getMimeType("a.pdf"));
		assertEquals(null, FileSort_Activity.docMimeTypes.getMimeType("a.mp3"));
		assertTrue(FileSort_Activity.executorService instanceof ThreadPoolExecutor);
	}

	@Test
	public void imageEntryListsTheImageFoldersAndOpensTheChosenBucket() throws Exception {
		// Three images in two folders and one mp3. Bucket names are the last folder only, so
		// DCIM/Camera shows as Camera, and the mp3 adds no Music entry.
		file("DCIM/Camera/a.jpg", 10, 1);
		file("DCIM/Camera/b.PNG", 10, 2);
		file("Pictures/c.gif", 10, 3);
		file("Music/d.mp3", 10, 4);
		FileSort_Activity launcher = launcher();
		launcher.findViewById(R.id.fourleaf1).performClick();
		AlertDialog folders = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Arrays.asList("Camera", "Pictures"), Arrays.asList(shadowOf(folders).getItems()));
		// Item 1 is Pictures, so the started thumbnail activity must carry that name in
		// bucket_display_name.
		shadowOf(folders).clickOnItem(1);
		Intent started = shadowOf(launcher).getNextStartedActivity();
		assertEquals(ImageThumbnail_Activity.class.getName(), started.getComponent().getClassName());
		assertEquals("Pictures", started.getStringExtra("bucket_display_name"));
	}

	@Test
	public void videoEntryOpensTheChosenFolderWithItsVideos() throws Exception {
		// Movies holds one video and one picture, so only clip.mp4 may reach the chosen folder's
		// list and the count prompt reads Files: 1.
		File clip = file("Movies/clip.mp4", 10, 1);
		file("Camera/home.3gp", 10, 2);
		file("Movies/poster.jpg", 10, 3);
		FileSort_Activity launcher = launcher();
		launcher.findViewById(R.id.fourleaf3).performClick();
		AlertDialog folders = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Arrays.asList("Camera", "Movies"), Arrays.asList(shadowOf(folders).getItems()));
		shadowOf(folders).clickOnItem(1);
		VideoThumbnail_Activity videos = next(launcher, VideoThumbnail_Activity.class);
		// For video, the same extra key carries the serialized list of IconifiedText items rather
		// than a folder name.
		List<IconifiedText> list = (List<IconifiedText>) videos.getIntent().getSerializableExtra("bucket_display_name");
		assertEquals(1, list.size());
		assertEquals("clip.mp4", list.get(0).getmText());
		assertEquals(clip.getPath(), list.get(0).getmPath());
		assertEquals("Files: 1", ((TextView) videos.findViewById(R.id.countprompt)).getText().toString());
	}

	@Test
	public void audioAndDocumentEntriesOpenTheirFolderLists() {
		FileSort_Activity launcher = launcher();
		launcher.findViewById(R.id.fourleaf2).performClick();
		// getNextStartedActivity takes each intent off the queue, so the second check sees only
		// the document entry's intent.
		assertEquals(AudioSort_Activity.class.getName(),
				shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
		launcher.findViewById(R.id.fourleaf4).performClick();
		assertEquals(DocumentSort_Activity.class.getName(),
				shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
	}
}
