/*
 * Launches the main screen under Robolectric and waits until the message board shows text. It then
 * prints the window's title and visible text, draws the whole window into a bitmap and writes it
 * as a PNG under target. Native graphics mode makes the draw call produce real pixels. The
 * activity is destroyed at the end by hand, since this class does not extend AppTest.
 */
package com.solsavel.brooklyntransit;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start, not a test: runs the app in its host, Robolectric, as a launcher would, with the feed
 * stand-in; waits for the message board's first bulletin, prints the screen's text and saves a
 * picture of it as target/brooklyntransit-start.png. Run it with: mvn -q test -Dtest=BrooklynTransitStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrooklynTransitStart {

	@Test
	public void start() throws Exception {
		ActivityController<? extends Activity> main = Screens.launch();
		Activity activity = main.get();
		TextView board = (TextView) activity.findViewById(R.id.textViewfiller2);
		Screens.await("the first bulletin", () -> board.getText().length() > 0);
		View screen = activity.getWindow().getDecorView();
		System.out.println("\n---- " + activity.getTitle() + " ----\n" + Screens.texts(screen) + "----");
		// ARGB_8888 keeps full colour and alpha; the size is taken from the decor view's current
		// width and height.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		try (FileOutputStream png = new FileOutputStream("target/brooklyntransit-start.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		System.out.println("Screen saved as target/brooklyntransit-start.png");
		main.pause().stop().destroy();
	}
}
