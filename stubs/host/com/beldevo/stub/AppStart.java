// Stand-in for a device's launcher: starts the app here against the stand-in web API, lets it reach its next
// screen, prints that screen's name and saves a picture of it to target/start-screen.png.
package com.beldevo.stub;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppStart {
	@Test
	public void start() throws Exception {
		WebApiServer.start();
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = open(launch);
		Intent next = null;
		// Waits at most 100 rounds, each an idle and a 100 ms sleep (about ten seconds), for the
		// first screen to start another. If none starts, the first screen is the one shown and
		// saved.
		for (int i = 0; i < 100 && next == null; i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			next = Shadows.shadowOf(app).getNextStartedActivity();
			Thread.sleep(100);
		}
		if (next != null)
			activity = open(next);
		System.out.println("Showing: " + activity.getClass().getName());
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@SuppressWarnings("unchecked")
	private static Activity open(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(c, intent).setup().get();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		return a;
	}
}
