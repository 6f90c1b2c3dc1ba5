/*
 * Opens MainActivity under Robolectric as an app launch would, with "ModuleId" set only when the
 * "module" system property is non-empty. It then lets the screen settle and reports what it shows:
 * the action bar title, every visible text, what a WebView was given, and a PNG of the whole
 * window.
 */
package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.alwadifa.maroc.app2.R;

import com.wellaren.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app the way its host does: MainActivity, launched with the module id of the system
 * property "module" when one is given. Prints what the screen shows and writes target/screen.png.
 * Run it with: mvn -q test -Dtest=AppLauncher -Dmodule=<id>
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		String module = System.getProperty("module", "");
		if (!module.isEmpty()) {
			// Long.parseLong fails the run with NumberFormatException on a non-numeric property.
			intent.putExtra("ModuleId", Long.parseLong(module));
		}
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// Let the screen settle, background loads and animations included.
		for (int i = 0; i < 40; i++) {
			// Each round runs main-thread work due in the next 50 ms of the shadow clock, then
			// sleeps 50 ms of real time so tasks on their own threads can post back. Forty rounds
			// give about two seconds of each.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		System.out.println("Title: " + activity.getSupportActionBar().getTitle());
		View screen = activity.getWindow().getDecorView();
		for (String text : Screens.texts(screen)) {
			System.out.println("  " + text);
		}
		WebView webView = activity.findViewById(R.id.web);
		// findViewById gives null when the module's screen has no view with id web, and then this
		// part is skipped.
		if (webView != null) {
			// No web engine runs here: show what the page view was given.
			ShadowWebView.LoadDataWithBaseURL html = shadowOf(webView).getLastLoadDataWithBaseURL();
			System.out.println("Web view: " + (html != null ? html.data : shadowOf(webView).getLastLoadedUrl()));
		}
		// The bitmap takes the decor view's laid-out size. The file goes under target/ in the
		// working directory, which must already exist for FileOutputStream.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new android.graphics.Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/screen.png");
	}
}
