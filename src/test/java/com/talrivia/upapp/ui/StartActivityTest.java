/*
 * Tests the start screen. It starts the data-sync and update services, routes to the guide on
 * first run and to the main screen afterwards, and decides what to do with a pending update
 * recorded in preferences. start builds the screen and waits until it either finishes or shows the
 * update dialog. The state of a pending download decides between dropping the update and offering
 * it. The last test calls the static install check directly, with a file in the cache directory
 * and package data set through Robolectric's package-manager shadow.
 */
package com.talrivia.upapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.talrivia.upapp.AppTestBase;
import com.talrivia.upapp.R;
import com.talrivia.upapp.service.DataSyncService_;
import com.talrivia.upapp.service.UPUpdateService_;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

public class StartActivityTest extends AppTestBase {

	/** Runs the start screen until it leaves or shows the update dialog. */
	private static StartActivity start() {
		final StartActivity a = Robolectric.buildActivity(StartActivity_.class).setup().get();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Either outcome ends the wait, so callers tell them apart by checking isFinishing
				// or the dialog.
				return a.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		return a;
	}

	private static String next(Intent intent) {
		return intent.getComponent().getClassName();
	}

	@Test
	public void firstStartShowsGuideThenMain() {
		StartActivity a = start();
		// The splash image is loaded before the screen moves on.
		assertNotNull(((ImageView) a.findViewById(R.id.mole_view)).getDrawable());
		// Started services are read back in start order, data sync first.
		assertEquals(DataSyncService_.class.getName(), next(shadowOf(a).getNextStartedService()));
		// No newer version is pending, so the update service runs.
		assertEquals(UPUpdateService_.class.getName(), next(shadowOf(a).getNextStartedService()));
		Intent guide = shadowOf(a).getNextStartedActivity();
		assertEquals(UserGuideActivity_.class.getName(), next(guide));
		// typeImg 1 selects the four-page first-start guide, as UserGuideActivityTest shows.
		assertEquals(1, guide.getIntExtra("typeImg", 0));
		// The first-run flag is cleared, so the second start below goes straight to MainActivity.
		assertFalse(prefs().isFirst().get());
		assertEquals(MainActivity_.class.getName(), next(shadowOf(start()).getNextStartedActivity()));
	}

	@Test
	public void pendingUpdateIsDroppedOrOffered() {
		// A new version code with no download recorded is dropped on start.
		prefs().newVerCode().put(2);
		start();
		assertEquals(0, (int) prefs().newVerCode().get());

		DownloadManager dm = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse("http://127.0.0.1/up-2.apk"));
		// Here a download id is stored with the version code, so start consults DownloadManager; a
		// failed download is dropped too.
		prefs().edit().newVerCode().put(2).downloadId().put(dm.enqueue(request)).apply();
		shadowOf(request).setStatus(DownloadManager.STATUS_FAILED);
		start();
		assertEquals(0, (int) prefs().newVerCode().get());

		prefs().newVerCode().put(2);
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		// A successful download shows the offer dialog instead of finishing.
		StartActivity a = start();
		a.onBackPressed();
		// Back does not leave the screen while the offer is shown.
		assertFalse(a.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets the work queued by the click run before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		// The download record names no real file, so install() refuses it.
		assertTrue(a.isFinishing());
		assertEquals(0, (int) prefs().newVerCode().get());
	}

	@Test
	public void installChecksFileNameAndSignatures() throws Exception {
		Application c = RuntimeEnvironment.getApplication();
		String pkg = c.getPackageName();
		File f = new File(c.getCacheDir(), "up.apk");
		// A missing file is refused.
		assertFalse(StartActivity.install(c, f.getPath()));
		f.createNewFile();
		// An empty file is refused.
		assertFalse(StartActivity.install(c, f.getPath()));
		FileOutputStream out = new FileOutputStream(f);
		out.write(1);
		out.close();
		PackageInfo archive = new PackageInfo();
		archive.packageName = pkg;
		ShadowPackageManager pm = shadowOf(c.getPackageManager());
		pm.setPackageArchiveInfo(f.getPath(), archive);
		// The archive now parses and names this package, but neither side has signatures, and it
		// is still refused.
		assertFalse(StartActivity.install(c, f.getPath()));
		Signature[] signatures = {new Signature("0102")};
		// Both sides get the same signatures, so in the next call only the package name differs.
		pm.getInternalMutablePackageInfo(pkg).signatures = signatures;
		archive.signatures = signatures;
		archive.packageName = "other.app";
		assertFalse(StartActivity.install(c, f.getPath()));
		archive.packageName = pkg;
		// With the same package and the same signatures, install returns true and starts an
		// activity whose data is the file's Uri.
		assertTrue(StartActivity.install(c, f.getPath()));
		assertEquals(Uri.fromFile(f), shadowOf(c).getNextStartedActivity().getData());
	}
}
