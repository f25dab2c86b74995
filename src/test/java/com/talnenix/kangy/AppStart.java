/*
 * Launches the app against the in-process stub server, then lets late requests finish. It draws
 * the whole window into a PNG bitmap and prints every visible non-empty text, depth first. It
 * asserts nothing and serves as a runnable look at the home page.
 */
package com.talnenix.kangy;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnenix.kangy.activity.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start (README): the stub server up, MainActivity launched as Android launches it, the home
 * page loaded, a screenshot in target/kangy-home.png and the screen's texts printed. Run by name only.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp")
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		MainActivity main = startApp();
		// Idles the looper for a fixed time after the home page fills, so replies that arrive
		// later also show in the picture.
		settle();
		View root = main.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, which the w360dp-h760dp qualifier
		// fixes.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/kangy-home.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("KanGY is running against " + server.url() + "; screenshot: target/kangy-home.png");
		printTexts(root);
	}

	/**
	 * Visits the tree depth first, so texts print in layout order. isShown also checks ancestors,
	 * so the texts inside a hidden group are skipped as well.
	 */
	private static void printTexts(View v) {
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
