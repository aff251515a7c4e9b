/*
 * Checks the startup login against the test server. A first login must store the userid and a
 * score of 0, and it must create the "upapp-db" database and the DAO session. Once the userid
 * preference is removed, the app must log in again on its own.
 */
package com.talrivia.upapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;

public class UPAppTest extends AppTestBase {

	@Test
	public void deviceLoginStoresUserAndOpensDatabase() {
		String userid = loggedIn();
		assertNotNull(userid);
		assertEquals(0, (int) prefs().myScore().get());
		assertTrue(app().getDatabasePath("upapp-db").exists());
		assertNotNull(UPApp.sDaoSession.getTagDao());
	}

	@Test
	public void loginIsRetriedEveryFiveSecondsWhileNoUserid() {
		final String userid = loggedIn();
		prefs().userid().remove();
		// Advancing the main looper five seconds lets the pending retry run; waitUntil then polls
		// until the new reply has written the userid back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return prefs().userid().exists();
			}
		});
		// The same device logs in as the same user.
		assertEquals(userid, prefs().userid().get());
	}
}
