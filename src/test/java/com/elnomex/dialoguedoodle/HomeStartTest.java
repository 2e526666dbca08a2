/*
 * Starts the home screen on a fresh install, under Robolectric with native graphics. It checks
 * that the play button reads Let's Play, that the progress text is hidden and that the help pager
 * shows. It then draws the whole window into a bitmap and writes it to disk as a PNG.
 */
package com.elnomex.dialoguedoodle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.elnomex.dialoguedoodle.activities.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: a fresh install opens home; once the score tables exist and the daily coins are
 * given, "Let's Play" shows (under the first-run help). What the screen shows is saved to
 * target/screenshot-home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeStartTest {

	@Before
	public void setUp() throws Exception {
		// Every test starts from a fresh install, so the assertions below see the first-run state
		// of home.
		AppTestSupport.freshInstall();
	}

	@Test
	public void freshInstallShowsLetsPlayAndSavesScreenshot() throws Exception {
		HomeActivity home = HomeActivityTest.startHome();

		assertEquals(View.VISIBLE, home.findViewById(R.id.btn_home_screen_play).getVisibility());
		assertEquals("Let's Play", ((TextView) home.findViewById(R.id.btn_home_screen_play_text)).getText().toString());
		assertEquals(View.GONE, home.findViewById(R.id.txtProgress).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.pagerHelp).getVisibility());

		View root = home.getWindow().getDecorView();
		// Measures the decor view at exactly its current size before drawing, so the window fills
		// the same-sized bitmap made below one to one.
		root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screenshot-home.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 has no effect; the assert below only checks
			// that some bytes reached the file.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		assertTrue(file.length() > 0);
	}
}
