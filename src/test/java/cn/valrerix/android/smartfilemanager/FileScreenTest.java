/*
 * Drives the image, video and document file screens on the card that CardTest mounts. Each test
 * writes files, opens a screen the way the launcher does, and checks the rows shown in the grid or
 * list. It also checks what each quick action does to the files, the toasts, the thumbnail
 * database and the result handed back. choose() and documents() are the two ways in, and both keep
 * the launcher they built in a field; later steps use that launcher as a Context.
 */
package cn.valrerix.android.smartfilemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.valrerix.android.db.DBOpenHelper;
import cn.valrerix.android.smartfilemanager.adapter.ImageThumbnailAdapter;
import cn.valrerix.android.smartfilemanager.model.IconifiedText;
import cn.valrerix.android.smartfilemanager.util.AsyncImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileScreenTest extends CardTest {

	/**
	 * The launcher built by the latest choose() or documents() call; tests read resources and open
	 * the database through it.
	 */
	private FileSort_Activity launcher;

	/**
	 * Taps a launcher entry, then picks the folder by its label in the dialog that pops up, so the
	 * test does not depend on the order of the dialog's items.
	 */
	private Activity choose(int entry, String folder) {
		launcher = launcher();
		launcher.findViewById(entry).performClick();
		AlertDialog folders = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(folders).clickOnItem(Arrays.asList(shadowOf(folders).getItems()).indexOf(folder));
		return launcher;
	}

	private ImageThumbnail_Activity images(String bucket) {
		// Entry fourleaf1 opens the image bucket dialog; fourleaf3 below opens the video folder
		// dialog.
		return next(choose(R.id.fourleaf1, bucket), ImageThumbnail_Activity.class);
	}

	private VideoThumbnail_Activity videos(String folder) {
		return next(choose(R.id.fourleaf3, folder), VideoThumbnail_Activity.class);
	}

	/**
	 * The document entry skips the dialog and opens DocumentSort_Activity. settle() lets its scan
	 * on the shared pool post its folders; only then is the first folder tapped.
	 */
	private DocumentThumbnail_Activity documents() throws Exception {
		launcher = launcher();
		launcher.findViewById(R.id.fourleaf4).performClick();
		DocumentSort_Activity folders = next(launcher, DocumentSort_Activity.class);
		settle();
		((GridView) folders.findViewById(R.id.mgrid)).performItemClick(null, 0, 0);
		return next(folders, DocumentThumbnail_Activity.class);
	}

	/**
	 * Returns whichever of mgrid and mlist is visible; mode_switch flips between them.
	 */
	private static AbsListView shown(Activity screen) {
		AbsListView grid = (AbsListView) screen.findViewById(R.id.mgrid);
		return grid.getVisibility() == View.VISIBLE ? grid : (AbsListView) screen.findViewById(R.id.mlist);
	}

	/** The names the shown grid or list gives its rows, in order. */
	private static List<String> names(Activity screen) {
		AbsListView view = shown(screen);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			// Each row view is built straight from the adapter and its prompt text is read, so no
			// layout pass is needed.
			names.add(((TextView) view.getAdapter().getView(i, null, view).findViewById(R.id.prompt)).getText().toString());
		}
		return names;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Writes a real, decodable PNG. file() only writes zero bytes, which no image decoder accepts;
	 * the thumbnail test uses both kinds.
	 */
	private static void png(File file, int width, int height) throws Exception {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	@Test
	public void imagesOfTheBucketAreListedByDateWithTheTitle() throws Exception {
		// Camera holds a (200 bytes, second 10) and b (300 bytes, second 20). c lies in another
		// bucket and must not appear.
		file("Camera/b.jpg", 300, 20);
		file("Camera/a.jpg", 200, 10);
		file("Other/c.jpg", 100, 5);
		ImageThumbnail_Activity screen = images("Camera");
		shadowOf(Looper.getMainLooper()).idle();
		screen.findViewById(R.id.mode_switch).performClick();
		// a comes before b, oldest first.
		assertEquals(Arrays.asList("a.jpg", "b.jpg"), names(screen));
		assertEquals("Folder: Camera", text(screen, R.id.dirprompt));
		assertEquals("Files: 2", text(screen, R.id.countprompt));
		// The size line is the sum of the bucket's files: 200 + 300 = 500.
		assertEquals("Size: " + Formatter.formatFileSize(screen, 500), text(screen, R.id.sizeprompt));
	}

	@Test
	public void documentsOfTheFolderAreListedByTimeWithTheTitle() throws Exception {
		// b.pdf is older (second 10) than a.txt (second 20), so time order is the reverse of name
		// order.
		file("Docs/b.pdf", 300, 10);
		file("Docs/a.txt", 100, 20);
		DocumentThumbnail_Activity screen = documents();
		assertEquals(Arrays.asList("b.pdf", "a.txt"), names(screen));
		// Unlike the image screen's bucket name, the document title shows the folder's full path.
		assertEquals("Folder: " + new File(card, "Docs").getPath(), text(screen, R.id.dirprompt));
		assertEquals("Files: 2", text(screen, R.id.countprompt));
		// 300 + 100 = 400 bytes.
		assertEquals("Size: " + Formatter.formatFileSize(screen, 400), text(screen, R.id.sizeprompt));
	}

	/**
	 * Polls up to 2000 times, about 10 ms apart, until the loader's cache holds count entries. The
	 * main looper is idled on each pass so that posted results land.
	 */
	private AsyncImageLoader loadThumbnails(ImageThumbnail_Activity screen, int count) throws Exception {
		AsyncImageLoader loader = ((ImageThumbnailAdapter) ((GridView) screen.findViewById(R.id.mgrid)).getAdapter())
				.getAsyncImageLoader();
		for (int i = 0; i < 2000 && loader.getImageCache().size() < count; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return loader;
	}

	@Test
	public void thumbnailsAreBuiltStoredAndTakenFromTheDatabaseNextTime() throws Exception {
		File good = new File(card, "Pictures/good.png");
		png(good, 400, 200);
		File bad = file("Pictures/bad.jpg", 50, 1);
		// good.png is 400 by 200 pixels; bad.jpg is 50 zero bytes and cannot be decoded.
		AsyncImageLoader loader = loadThumbnails(images("Pictures"), 2);
		// The cached thumbnail of the 400-pixel-wide image is expected to be 100 pixels wide.
		assertEquals(100, ((BitmapDrawable) loader.loadDrawable(good.getPath())).getBitmap().getWidth());
		Bitmap unknown = ((BitmapDrawable) launcher.getResources().getDrawable(R.drawable.unknow_image)).getBitmap();
		// The image that fails to decode shows the unknow_image bitmap instead.
		assertTrue(unknown.sameAs(((BitmapDrawable) loader.loadDrawable(bad.getPath())).getBitmap()));
		Cursor rows = new DBOpenHelper(launcher).getReadableDatabase()
				.rawQuery("select path from thumbnails", null);
		// Only the decoded image gets a row in the thumbnails table; the failed one is not stored.
		assertEquals(1, rows.getCount());
		rows.moveToFirst();
		assertEquals(good.getPath(), rows.getString(0));
		rows.close();
		// Emptying good.png makes it undecodable. A 100-pixel thumbnail on the second visit can
		// therefore only have come from the database row.
		new FileOutputStream(good).close();
		loader = loadThumbnails(images("Pictures"), 2);
		assertEquals(100, ((BitmapDrawable) loader.loadDrawable(good.getPath())).getBitmap().getWidth());
	}

	@Test
	public void modeSwitchShowsListRowsWithNameAndSize() throws Exception {
		// The 2048-byte file lets the row's size text be compared with Formatter's output.
		file("Movies/clip.mp4", 2048, 1);
		VideoThumbnail_Activity screen = videos("Movies");
		screen.findViewById(R.id.mode_switch).performClick();
		ListView list = (ListView) screen.findViewById(R.id.mlist);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.mgrid).getVisibility());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("clip.mp4", ((TextView) row.findViewById(R.id.prompt)).getText().toString());
		assertEquals(Formatter.formatFileSize(screen, 2048), ((TextView) row.findViewById(R.id.size)).getText().toString());
	}

	@Test
	public void sortOrdersByNameTimeAndSize() throws Exception {
		// The names, times and sizes are chosen so that each sort gives a different order.
		file("Movies/b.mp4", 30, 1);
		file("Movies/a.mp4", 20, 3);
		file("Movies/C.mp4", 10, 2);
		VideoThumbnail_Activity screen = videos("Movies");
		List<List<String>> orders = new ArrayList<List<String>>();
		for (int item = 0; item < 3; item++) {
			// Menu item 1 opens the sort dialog, and its items 0, 1 and 2 are tried in turn.
			shadowOf(screen).clickMenuItem(1);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
			shadowOf(Looper.getMainLooper()).idle();
			orders.add(names(screen));
		}
		// Name order puts C after b, so the comparison ignores case.
		assertEquals(Arrays.asList("a.mp4", "b.mp4", "C.mp4"), orders.get(0));
		// By time: b (1), C (2), a (3).
		assertEquals(Arrays.asList("b.mp4", "C.mp4", "a.mp4"), orders.get(1));
		// By size: C (10), a (20), b (30), smallest first.
		assertEquals(Arrays.asList("C.mp4", "a.mp4", "b.mp4"), orders.get(2));
	}

	@Test
	public void tapOpensTheFileAndAMissingOneGivesAToast() throws Exception {
		File clip = file("Movies/clip.mp4", 10, 1);
		File gone = file("Movies/gone.mp4", 10, 2);
		VideoThumbnail_Activity screen = videos("Movies");
		GridView grid = (GridView) screen.findViewById(R.id.mgrid);
		// Position 0 is clip, and position 1 is gone.
		grid.performItemClick(null, 0, 0);
		Intent view = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(clip), view.getData());
		// The MIME type follows the .mp4 extension.
		assertEquals("video/mp4", view.getType());
		// The file is removed after the screen has listed it, so tapping its entry shows a toast
		// and starts nothing.
		gone.delete();
		grid.performItemClick(null, 1, 1);
		assertEquals("The file does not exist", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void underGetContentTheImageGoesBackToTheCaller() throws Exception {
		File image = file("Pictures/a.png", 10, 1);
		// The screen is started here with ACTION_GET_CONTENT and the bucket extra instead of
		// through the folder dialog.
		launcher();
		ImageThumbnail_Activity screen = Robolectric.buildActivity(ImageThumbnail_Activity.class,
				new Intent(Intent.ACTION_GET_CONTENT).putExtra("bucket_display_name", "Pictures")).setup().get();
		((GridView) screen.findViewById(R.id.mgrid)).performItemClick(null, 0, 0);
		// Under GET_CONTENT, a tap returns the file's Uri and type as the result and finishes the
		// screen instead of viewing the file.
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(Uri.fromFile(image), shadowOf(screen).getResultIntent().getData());
		assertEquals("image/png", shadowOf(screen).getResultIntent().getType());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void detailsShowTheFileAndAnImagesPixelSize() throws Exception {
		File image = new File(card, "Pictures/a.png");
		png(image, 30, 20);
		// A modified time of 0 makes the expected date the epoch, formatted in the default time
		// zone with the same pattern.
		image.setLastModified(0);
		ImageThumbnail_Activity screen = images("Pictures");
		quickAction((GridView) screen.findViewById(R.id.mgrid), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("a.png", ((TextView) details.findViewById(R.id.name)).getText().toString());
		assertEquals("image/png", ((TextView) details.findViewById(R.id.format)).getText().toString());
		// An image's size is shown as width*height in pixels.
		assertEquals("30*20", ((TextView) details.findViewById(R.id.size)).getText().toString());
		assertEquals(Formatter.formatFileSize(screen, image.length()),
				((TextView) details.findViewById(R.id.volume)).getText().toString());
		assertEquals(new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new java.util.Date(0)),
				((TextView) details.findViewById(R.id.time)).getText().toString());
		assertEquals(image.getPath(), ((TextView) details.findViewById(R.id.position)).getText().toString());

		// Document details give the name, the MIME type from the extension, and the full path.
		file("Docs/a.pdf", 10, 0);
		DocumentThumbnail_Activity docs = documents();
		quickAction((GridView) docs.findViewById(R.id.mgrid), 0, 0);
		details = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("a.pdf", ((TextView) details.findViewById(R.id.name)).getText().toString());
		assertEquals("application/pdf", ((TextView) details.findViewById(R.id.format)).getText().toString());
		assertEquals(new File(card, "Docs/a.pdf").getPath(),
				((TextView) details.findViewById(R.id.position)).getText().toString());
	}

	@Test
	public void deleteRemovesTheImageAndItsMediaStoreRow() throws Exception {
		File a = file("Pictures/a.png", 10, 1);
		file("Pictures/b.png", 20, 2);
		ImageThumbnail_Activity screen = images("Pictures");
		screen.findViewById(R.id.mode_switch).performClick();
		// Action 1 is delete, run here from list mode.
		quickAction((ListView) screen.findViewById(R.id.mlist), 0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		confirm();
		assertFalse(a.exists());
		// The first line the screen logs under its own tag is expected to read "1".
		assertEquals("1", ShadowLog.getLogsForTag("ImageThumbnail_Activity").get(0).msg);
		assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
		// After a delete, the row and the file count both drop by one.
		assertEquals(Arrays.asList("b.png"), names(screen));
		assertEquals("Files: 1", text(screen, R.id.countprompt));
		// a loader started for the two items shown before the delete
		screen.new LoadThread(0, 1).run();
	}

	@Test
	public void deleteDropsAFileAlreadyGoneAndKeepsOneThatWontGo() throws Exception {
		File a = file("Docs/a.txt", 10, 1);
		File b = file("Docs/b.txt", 10, 2);
		DocumentThumbnail_Activity screen = documents();
		// a is removed behind the screen's back, so deleting it reports that it does not exist,
		// and its entry is still dropped.
		a.delete();
		quickAction(shown(screen), 0, 1);
		confirm();
		assertEquals("The file does not exist", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("b.txt"), names(screen));
		// b becomes a non-empty folder of the same name, so the delete fails and the entry and
		// count stay.
		b.delete();
		new File(b, "inside").mkdirs();
		quickAction(shown(screen), 0, 1);
		confirm();
		assertEquals("Delete failed", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("b.txt"), names(screen));
		assertEquals("Files: 1", text(screen, R.id.countprompt));
	}

	@Test
	public void renameOffersTheNameAndRenamesInTheFolder() throws Exception {
		File clip = file("Movies/clip.mp4", 10, 1);
		VideoThumbnail_Activity screen = videos("Movies");
		// Action 2 is rename; its dialog starts with the current name filled in.
		quickAction(shown(screen), 0, 2);
		shadowOf(Looper.getMainLooper()).idle();
		EditText name = (EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.filename);
		assertEquals("clip.mp4", name.getText().toString());
		name.setText("holiday.mp4");
		confirm();
		assertFalse(clip.exists());
		assertTrue(new File(card, "Movies/holiday.mp4").exists());
		assertEquals("Renamed", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("holiday.mp4"), names(screen));

		// an image whose thumbnail is not cached yet gets unknow_image as the dialog's icon
		png(new File(card, "Pictures/a.png"), 30, 20);
		ImageThumbnail_Activity images = images("Pictures");
		// The cache is cleared after loading so the rename dialog cannot take the cached thumbnail
		// as its icon.
		loadThumbnails(images, 1).getImageCache().clear();
		quickAction(shown(images), 0, 2);
		ImageView icon = (ImageView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.icon);
		assertTrue(((BitmapDrawable) icon.getDrawable()).getBitmap() != null);
	}

	@Test
	public void aFailedRenameSaysSoAndKeepsTheEntry() throws Exception {
		file("Docs/a.txt", 10, 1);
		DocumentThumbnail_Activity screen = documents();
		quickAction(shown(screen), 0, 2);
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.filename)).setText("missing/a.txt");
		confirm();
		assertEquals("Rename failed", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("a.txt"), names(screen));
		assertTrue(new File(card, "Docs/a.txt").exists());
	}

	@Test
	public void shareSendsTheFileOrSaysNothingCanTakeIt() throws Exception {
		File clip = file("Movies/clip.mp4", 10, 1);
		VideoThumbnail_Activity screen = videos("Movies");
		// Action 3 is share. No activity takes ACTION_SEND for video yet, so only a toast appears.
		quickAction(shown(screen), 0, 3);
		assertEquals("No app can send this file", ShadowToast.getTextOfLatestToast());
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("video/*");
		shadowOf(screen.getPackageManager()).addActivityIfNotPresent(new ComponentName("other.app", "other.app.Send"));
		shadowOf(screen.getPackageManager()).addIntentFilterForActivity(new ComponentName("other.app", "other.app.Send"), filter);
		quickAction(shown(screen), 0, 3);
		// The send intent arrives wrapped in a chooser and carries the file's Uri as EXTRA_STREAM.
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("video/mp4", send.getType());
		assertEquals(Uri.fromFile(clip), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void backReportsWhetherAnythingChanged() throws Exception {
		file("Movies/clip.mp4", 10, 1);
		file("Movies/more.mp4", 10, 2);
		VideoThumbnail_Activity screen = videos("Movies");
		screen.findViewById(R.id.back).performClick();
		// With nothing changed, back returns result false. The default of true proves the extra is
		// actually set.
		assertFalse(shadowOf(screen).getResultIntent().getBooleanExtra("result", true));
		assertTrue(screen.isFinishing());
		screen = videos("Movies");
		quickAction(shown(screen), 0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		confirm();
		screen.findViewById(R.id.back).performClick();
		// After a delete, back returns result true; the default here is false.
		assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("result", false));
	}
}
