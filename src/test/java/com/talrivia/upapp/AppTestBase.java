package com.talrivia.upapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.talrivia.upapp.domain.Post;
import com.talrivia.upapp.rest.AsyncRestCallback;
import com.talrivia.upapp.rest.UPRestClient;
import com.talrivia.upapp.rest.protocol.BaseRestResponse;
import com.talrivia.upapp.utils.UPPrefs_;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.Header;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import upserver.UPServer;

/**
 * Starts the server replacement once per JVM on a free port and points the app at it through the
 * upapp.baseUrl setting, before any test's application is created.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	public static final File SERVER_RESOURCES = new File("target/upserver-resources");

	@BeforeClass
	public static void startServer() throws IOException {
		if (System.getProperty("upapp.baseUrl") == null) {
			UPServer server = UPServer.start(0, SERVER_RESOURCES);
			System.setProperty("upapp.baseUrl", "http://127.0.0.1:" + server.getPort() + "/up/");
		}
	}

	protected static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	protected static UPPrefs_ prefs() {
		return new UPPrefs_(app());
	}

	/** Runs the main looper until the condition holds, failing after 10 s. */
	protected static void waitUntil(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					fail("condition not met in time");
				}
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Waits for the device login that the application starts, and gives the stored userid. */
	protected static String loggedIn() {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return prefs().userid().exists();
			}
		});
		return prefs().userid().get();
	}

	/** A gps fix as the platform would deliver it. */
	protected static void setLocation(double lat, double lng) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
	}

	/** Waits for one server reply; a failure reply fails the test. */
	public static class Reply implements AsyncRestCallback {
		BaseRestResponse response;

		public void onSuccess(int status, Header[] headers, BaseRestResponse r) {
			response = r;
		}

		public void onFailure(int status, Header[] headers, String body, Throwable e) {
			throw new AssertionError(body);
		}

		public void onFailure(int status, Header[] headers, Throwable e, BaseRestResponse r) {
			throw new AssertionError(r.getMessage());
		}

		public Object data() {
			waitUntil(new Callable<Boolean>() {
				public Boolean call() {
					return response != null;
				}
			});
			return response.getData();
		}
	}

	/** A post made through the server, without nickname. */
	protected static Post createPost(String userid, String content, double lat, double lng, List<String> tagids) {
		Reply r = new Reply();
		UPRestClient.createPost(userid, content, (float) lat, (float) lng, "", false, false, tagids, r);
		return (Post) r.data();
	}
}
