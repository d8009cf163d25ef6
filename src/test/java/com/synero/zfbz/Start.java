/*
 * Nothing is asserted. The run passes if the home screen loads, an alert shows and the drawing can
 * be written out, and its output is the console text and the PNG.
 */
package com.synero.zfbz;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: does the host's part, the web service stand-in on loopback and MainActivity under
 * Robolectric, then prints what the home screen shows and saves a screenshot.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

	@Test
	public void start() throws Exception {
		MainActivity a = start(MainActivity.class);
		waitFor(() -> a.myProgress != null && !a.myProgress.isShowing());
		View root = a.getWindow().getDecorView();
		System.out.println("Screen shows: " + texts(root));
		waitFor(() -> alert() != null);
		System.out.println("Dialog shows: " + texts(alert().getWindow().getDecorView()));
		// The bitmap takes the decor view's laid-out size. Under the NATIVE graphics mode set on
		// the class, draw renders real pixels, which compress writes as a PNG.
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		try (FileOutputStream out = new FileOutputStream("target/home.png")) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/home.png");
	}
}
