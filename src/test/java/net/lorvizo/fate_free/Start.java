/*
 * Starts the Fate activity under Robolectric with native graphics and a fixed 360×800 dp screen,
 * then draws its window into a PNG so the screen can be checked by eye.
 */
package net.lorvizo.fate_free;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Starts the app: mvn test -Dtest=Start -Dsite=127.0.0.1:8080, then look at target/screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class Start {
	@Test
	public void start() throws Exception {
		// Without the property the app keeps whatever site address it already has stored.
		String site = System.getProperty("site");
		if (site != null) {
			RuntimeEnvironment.getApplication().getSharedPreferences("Fate_Free", Context.MODE_PRIVATE).edit().putString("WebUrl", site).commit();
		}
		Fate fate = Robolectric.buildActivity(Fate.class).setup().get();
		// Runs the pending main-thread work first, so the decor is laid out and has a size before
		// it is drawn.
		shadowOf(Looper.getMainLooper()).idle();
		View decor = fate.getWindow().getDecorView();
		// The bitmap takes the decor's laid-out size, which the qualifiers fix.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Prints the absolute path, because "target/screen.png" is relative to the working
		// directory.
		System.out.println(png.getAbsolutePath());
	}
}
