/*
 * Checks the update service against an apk.json that the test writes into SERVER_RESOURCES. offer
 * writes the file and starts the service. A newer version with a plain file name must be stored in
 * the prefs and handed to DownloadManager. A name with a path, or version 1, must store nothing
 * and start no download. In that case there is nothing to wait on, so replied sends the same
 * request itself and waits for its reply.
 */
package com.talrivia.upapp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;

import com.talrivia.upapp.AppTestBase;
import com.talrivia.upapp.rest.AsyncRestCallback;
import com.talrivia.upapp.rest.UPRestClient;
import com.talrivia.upapp.rest.protocol.BaseRestResponse;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.Callable;

import org.apache.http.Header;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDownloadManager;

public class UPUpdateServiceTest extends AppTestBase {

	/** Makes the server offer this apk and runs the service. */
	private static void offer(int verCode, String apkName) throws IOException {
		File f = new File(SERVER_RESOURCES, "apks/apk.json");
		f.getParentFile().mkdirs();
		FileWriter w = new FileWriter(f);
		// The same reply shape as the server's: status 0 plus data holding verCode and apkName.
		w.write("{\"status\":0,\"message\":\"ok\",\"data\":{\"verCode\":" + verCode
				+ ",\"apkName\":\"" + apkName + "\"}}");
		w.close();
		Robolectric.buildService(UPUpdateService_.class).create().startCommand(0, 1);
	}

	private static ShadowDownloadManager downloads() {
		return shadowOf((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE));
	}

	@Test
	public void newerVersionIsDownloaded() throws IOException {
		offer(2, "up-2.apk");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return prefs().newVerCode().getOr(0) == 2;
			}
		});
		// The stored downloadId is the DownloadManager id, so the shadow can give back the exact
		// request queued.
		DownloadManager.Request request = downloads().getRequest(prefs().downloadId().get());
		// The download URL is the base URL, then "download/resources/apks/", then the offered
		// name.
		assertEquals(System.getProperty("upapp.baseUrl") + "download/resources/apks/up-2.apk",
				shadowOf(request).getUri().toString());
	}

	@Test
	public void unsafeNameOrOldVersionStoresNothing() throws IOException {
		offer(2, "../up.apk");
		// The service stores nothing in this case, so the test waits for its own later request to
		// the same endpoint instead.
		replied();
		offer(1, "up-1.apk");
		replied();
		assertFalse(prefs().newVerCode().exists());
		assertEquals(0, downloads().getRequestCount());
	}

	/** Waits for a reply to the same request sent after the service's. */
	private static void replied() {
		// A one-element array lets the anonymous callback set a flag that waitUntil's Callable can
		// read.
		final boolean[] done = {false};
		UPRestClient.getApkInfo(new AsyncRestCallback() {
			public void onSuccess(int s, Header[] h, BaseRestResponse r) {
				done[0] = true;
			}

			public void onFailure(int s, Header[] h, String r, Throwable e) {
				done[0] = true;
			}

			public void onFailure(int s, Header[] h, Throwable e, BaseRestResponse r) {
				done[0] = true;
			}
		});
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return done[0];
			}
		});
	}
}
