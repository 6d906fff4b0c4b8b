package com.quarevan.zhanetong;

import static com.quarevan.zhanetong.TestSupport.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabWidget;
import android.widget.TextView;

import com.quarevan.zhanetong.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** The start: runs MainActivity against the backend stand-in, prints the screen and saves
 * target/start.png. Run it with: mvn -q test -Dtest=StartApp */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		// This fails the test if nothing accepts on port 80 within 60 s.
		waitForBackend();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		TabWidget tabs = (TabWidget) activity.findViewById(android.R.id.tabs);
		// The tabs come from a backend reply, so a count above one means that reply has been
		// applied.
		waitUntil("the tabs from the backend", () -> tabs.getTabCount() > 1);
		waitUntil("the home screen", () -> activity.findViewById(R.id.layout_function) != null
				&& ((ViewGroup) activity.findViewById(R.id.layout_function)).getChildCount() > 0);
		// The real sleep gives work running off the main thread time to finish. pass then runs the
		// posts due within 100 ms of looper time.
		sleep(3000);
		pass(100);
		StringBuilder titles = new StringBuilder("tabs:");
		for (int i = 0; i < tabs.getTabCount(); i++) {
			// Each tab view must contain a TextView with id foot_tab, or this line throws.
			titles.append(' ').append(((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.foot_tab)).getText());
		}
		System.out.println(titles);
		StringBuilder texts = new StringBuilder("home:");
		collect(activity.findViewById(R.id.main_content_framelayout), texts);
		System.out.println(texts);
		View screen = activity.getWindow().getDecorView();
		// The decor view must already be laid out. A zero width or height makes createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		// Glide's cross-fades start at their first drawing: draw, let them run, draw again
		screen.draw(new Canvas(bitmap));
		pass(1000);
		screen.draw(new Canvas(bitmap));
		// try-with-resources closes the file even if compress throws.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen saved: target/start.png");
	}

	/**
	 * Appends non-empty texts depth-first in child order. A whole subtree is skipped when it is
	 * INVISIBLE or GONE, so a hidden loading overlay adds nothing.
	 */
	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(" | ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
