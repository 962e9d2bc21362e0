/*
 * Launches the app through Settle.launch and waits a further 5 s. It then prints every visible
 * non-empty text in the window's view tree, indented by depth, and saves the decor view as a PNG.
 * The file goes to the path in the screenshot system property, or target/screen.png by default.
 * NATIVE graphics mode makes the drawing produce real pixels.
 */
package com.cylanor.android.ykvideo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** The start (mvn test -Pstart): launches the app, prints what its screen shows and writes target/screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp")
public class StartApp {

	@Test
	public void start() throws Exception {
		FragmentActivity activity = Settle.launch();
		Settle.settle(5000);
		View root = activity.getWindow().getDecorView();
		System.out.println("=== " + activity.getClass().getSimpleName() + " shows:");
		print(root, "");
		// The bitmap takes the decor view's laid-out size, set by the qualifiers.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(System.getProperty("screenshot", "target/screen.png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("=== screenshot: " + System.getProperty("screenshot", "target/screen.png"));
	}

	private static void print(View view, String indent) {
		// A view that is not visible ends the walk for its whole subtree, so hidden children are
		// never printed; each level adds two spaces.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
