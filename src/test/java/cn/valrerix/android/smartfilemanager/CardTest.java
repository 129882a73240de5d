package cn.valrerix.android.smartfilemanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import mediastore.MediaStoreProvider;

/**
 * A mounted card with the media store stand-in, and the steps the host takes between screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostDialogs.class)
public abstract class CardTest {
	protected File card;

	@Before
	public void mountCard() {
		card = Environment.getExternalStorageDirectory();
		card.mkdirs();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		AudioSort_Activity.isGridView = DocumentSort_Activity.isGridView = true;
		ImageThumbnail_Activity.isGridView = VideoThumbnail_Activity.isGridView = true;
		AudioThumbnail_Activity.isGridView = DocumentThumbnail_Activity.isGridView = true;
	}

	/** A file of the given size under the card, its folders made, modified at the given second. */
	protected File file(String path, int bytes, long second) throws IOException {
		File file = new File(card, path);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[bytes]);
		out.close();
		file.setLastModified(second * 1000);
		return file;
	}

	protected FileSort_Activity launcher() {
		return Robolectric.buildActivity(FileSort_Activity.class).setup().get();
	}

	/** Waits for the shared pool to finish, then runs what it posted to the UI thread. */
	protected void settle() throws InterruptedException {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) FileSort_Activity.executorService;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		} while (pool.getActiveCount() > 0 || pool.getCompletedTaskCount() < pool.getTaskCount());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the screen that from asked for, its intent parcelled as the host does. */
	protected <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent started = shadowOf(from).getNextStartedActivity();
		org.junit.Assert.assertEquals(screen.getName(), started.getComponent().getClassName());
		Parcel parcel = Parcel.obtain();
		started.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent intent = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Long-presses the item as a finger does and lifts it, which opens nothing, then runs quick
	 * action 0 details, 1 delete, 2 rename or 3 share.
	 */
	protected void quickAction(AbsListView view, int position, int action) {
		shadowOf(Looper.getMainLooper()).idle();
		View item = view.getChildAt(position - view.getFirstVisiblePosition());
		float x = item.getLeft() + 1, y = item.getTop() + 1;
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2 * ViewConfiguration.getLongPressTimeout()));
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		org.junit.Assert.assertNull(shadowOf((Activity) view.getContext()).getNextStartedActivity());
		ViewGroup tracks = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.quickaction2_tracks);
		tracks.getChildAt(action).performClick();
	}

	/** Presses the latest dialog's OK button. */
	protected void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
