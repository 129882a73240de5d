package cn.valrerix.android.smartfilemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.ThreadPoolExecutor;

public class LauncherTest extends CardTest {

	@Test
	public void startShowsFourEntriesAndFillsTheStatics() {
		FileSort_Activity launcher = launcher();
		assertEquals("Images", ((TextView) launcher.findViewById(R.id.fourleaf1)).getText().toString());
		assertEquals("Audio", ((TextView) launcher.findViewById(R.id.fourleaf2)).getText().toString());
		assertEquals("Video", ((TextView) launcher.findViewById(R.id.fourleaf3)).getText().toString());
		assertEquals("Documents", ((TextView) launcher.findViewById(R.id.fourleaf4)).getText().toString());
		assertEquals("image/jpeg", FileSort_Activity.imageMimeTypes.getMimeType("a.JPG"));
		assertEquals("audio/mpeg", FileSort_Activity.audioMimeTypes.getMimeType("a.mp3"));
		assertEquals("video/mp4", FileSort_Activity.videoMimeTypes.getMimeType("a.mp4"));
		assertEquals("application/pdf", FileSort_Activity.docMimeTypes.getMimeType("a.pdf"));
		assertEquals(null, FileSort_Activity.docMimeTypes.getMimeType("a.mp3"));
		assertTrue(FileSort_Activity.executorService instanceof ThreadPoolExecutor);
	}
}
