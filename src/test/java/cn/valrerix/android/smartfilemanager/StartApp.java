package cn.valrerix.android.smartfilemanager;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The start command of the README, not a test (the default run leaves it out): the launcher on
 * a mounted card holding a copy of the folder named by -Dcard. It prints the texts the screen
 * shows and saves a picture of it as target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends CardTest {

	@Test
	public void start() throws Exception {
		String folder = System.getProperty("card", "");
		if (!folder.isEmpty()) {
			copy(new File(folder), card);
		}
		View screen = launcher().getWindow().getDecorView();
		print(screen);
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		FileOutputStream out = new FileOutputStream("target/start.png");
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("picture of the screen: target/start.png");
	}

	private void copy(File from, File to) throws Exception {
		for (File child : from.listFiles()) {
			File target = new File(to, child.getName());
			if (child.isDirectory()) {
				target.mkdirs();
				copy(child, target);
			} else {
				Files.copy(child.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	private void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
