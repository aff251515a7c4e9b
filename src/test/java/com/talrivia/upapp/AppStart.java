/*
 * Drives one app launch under Robolectric against the test server that AppTestBase starts, saving
 * a PNG of each screen under target/screens. It sets a gps fix and builds the launcher activity.
 * It then runs every service the app starts until the launcher finishes and a userid is stored.
 * Finally it builds whatever activity the launcher started next.
 */
package com.talrivia.upapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.talrivia.upapp.ui.StartActivity_;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

/**
 * Starts the app in its host as a user opens it (see README): the application, the launcher
 * activity, the services it starts, then the screen it leads on to. Not part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		// Set before the activity is built, so a fix is already available when the app asks for a
		// location.
		setLocation(30.2741, 120.1551);
		final Activity start = Robolectric.buildActivity(StartActivity_.class).setup().get();
		screenshot(start, "1-start");
		final ShadowApplication shadowApp = shadowOf((Application) app());
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				Intent service;
				// Robolectric only records started services, so each is built from its intent's
				// class name and given one start command (flags 0, start id 1) to make its work
				// actually run.
				while ((service = shadowApp.getNextStartedService()) != null) {
					Class<? extends Service> type = Class.forName(service.getComponent().getClassName())
							.asSubclass(Service.class);
					Robolectric.buildService(type, service).create().startCommand(0, 1);
				}
				// Both must hold: the launcher has finished itself and the login reply has saved a
				// userid.
				return start.isFinishing() && prefs().userid().exists();
			}
		});
		// The intent the launcher fired before finishing names the next screen.
		Intent next = shadowOf(start).getNextStartedActivity();
		Activity shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
				.asSubclass(Activity.class), next).setup().get();
		screenshot(shown, "2-" + shown.getClass().getSimpleName());
		System.out.println("activity on top: " + shown.getClass().getName());
		System.out.println("userid: " + prefs().userid().get() + ", score: " + prefs().myScore().get());
	}

	private static void screenshot(Activity activity, String name) throws IOException {
		View root = activity.getWindow().getDecorView();
		// Needs a laid-out decor view, since createBitmap rejects a zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality argument 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen: " + file);
	}
}
