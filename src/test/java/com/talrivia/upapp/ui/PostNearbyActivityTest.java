/*
 * Checks the nearby-posts screen, which lists posts within 3000 m of the current fix. Each test
 * opens the screen lazily through run. run steps the main looper one task at a time with the clock
 * advanced by 1 ms, since the pull-to-refresh animation keeps the looper busy. One test seeds two
 * posts on either side of the limit and follows a row tap and the back button. The other starts
 * with no fix, then sets one and reloads through a returned result to reach the empty-list prompt.
 */
package com.talrivia.upapp.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.talrivia.upapp.AppTestBase;
import com.talrivia.upapp.R;
import com.talrivia.upapp.domain.Post;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

public class PostNearbyActivityTest extends AppTestBase {
	private PostNearbyActivity_ a;
	private ListView list;

	/**
	 * Opens the screen once, then runs the main looper until the condition holds, 1 ms a step: the
	 * pull-to-refresh scroll re-posts itself until its time is up, so idle() would never end.
	 */
	private void run(Callable<Boolean> condition) throws Exception {
		// The activity and list are kept in fields so that later calls to run poll the same
		// screen.
		if (a == null) {
			a = Robolectric.buildActivity(PostNearbyActivity_.class).setup().get();
			list = (ListView) a.findViewById(R.id.post_list);
		}
		ShadowLooper looper = shadowOf(getMainLooper());
		// A 10 s wall-clock limit turns a condition that never holds into a failure instead of a
		// hang.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue(System.currentTimeMillis() < end);
			ShadowSystemClock.advanceBy(Duration.ofMillis(1));
			// With nothing queued, sleeping gives work on other threads, such as a server reply,
			// time to post back.
			if (looper.isIdle()) {
				Thread.sleep(1);
			} else {
				looper.runOneTask();
			}
		}
	}

	private static void post(String userid, double lat) {
		// Content is "p" plus the latitude, so a row names its post; every post shares the fix's
		// longitude of 7.5.
		createPost(userid, "p" + lat, lat, 7.5, null);
	}

	@Test
	public void listsPostsWithin3000mAndOpensScreens() throws Exception {
		String userid = loggedIn();
		setLocation(-41.5, 7.5);
		post(userid, -41.52); // 2.2 km away
		post(userid, -41.53); // 3.3 km away
		run(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() > 0;
			}
		});
		// Only the 2.2 km post passes the 3000 m limit.
		assertEquals(1, list.getCount());
		assertEquals("p-41.52", ((Post) list.getItemAtPosition(0)).getContent());
		shadowOf(list).performItemClick(0);
		assertEquals(PostDetailActivity_.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.nearby_back_btn).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void noLocationShowsToastThenEmptyResultShowsPrompt() throws Exception {
		loggedIn();
		run(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.shownToastCount() > 0;
			}
		});
		assertEquals(a.getString(R.string.toast_invalid_location), ShadowToast.getTextOfLatestToast());
		// Without a fix nothing is loaded.
		assertEquals(0, list.getCount());
		setLocation(-43.5, 7.5);
		a.findViewById(R.id.rules_and_info).performClick();
		Intent edit = shadowOf(a).getNextStartedActivity();
		assertEquals(PostEditActivity_.class.getName(), edit.getComponent().getClassName());
		shadowOf(a).receiveResult(edit, 0, null); // a return reloads
		run(new Callable<Boolean>() {
			public Boolean call() {
				// The empty result appears as a single header view, so getCount is 1 with no post
				// rows.
				return list.getHeaderViewsCount() == 1;
			}
		});
		assertEquals(1, list.getCount());
		assertFalse(list.getAdapter().isEnabled(0)); // the list takes no tap on the prompt
	}
}
