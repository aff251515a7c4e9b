/*
 * Tests the hot-post list in its two modes, chosen by the globalHot intent extra: all posts, or
 * posts within 3000 m of the set location. Posts are made through the server at chosen latitudes,
 * and a vote raises one post's score. row() polls the ListView until a post shows up. Tapping a
 * row opens PostDetailActivity_. The result sent back either replaces the row with the returned
 * post ("refresh" false) or reloads the list from the server ("refresh" true).
 */
package com.talrivia.upapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.talrivia.upapp.AppTestBase;
import com.talrivia.upapp.R;
import com.talrivia.upapp.domain.Post;
import com.talrivia.upapp.rest.UPRestClient;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HotPostActivityTest extends AppTestBase {
	private HotPostActivity_ a;
	private ListView list;

	private void open(boolean globalHot) {
		a = Robolectric.buildActivity(HotPostActivity_.class,
				HotPostActivity_.intent(app()).globalHot(globalHot).get()).setup().get();
		list = (ListView) a.findViewById(R.id.hot_post_list);
	}

	/** Votes up the post arg, or creates a post with content arg, and gives the reply's data. */
	private static Object reply(boolean mark, String userid, String arg, double lat) {
		if (!mark) {
			// Every post shares longitude 11.5, so only the latitude sets the distance from the
			// location.
			return createPost(userid, arg, lat, 11.5, null);
		}
		Reply r = new Reply();
		UPRestClient.markPost(userid, arg, 1, r);
		return r.data();
	}

	/** Waits until the post has a row, and gives its position. */
	private int row(final Post p) {
		final int[] at = {-1};
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Scans every row and keeps the last match; -1 means the post is not loaded yet.
				for (int i = 0; i < list.getCount(); i++) {
					if (p.equals(list.getItemAtPosition(i))) {
						at[0] = i;
					}
				}
				return at[0] > -1;
			}
		});
		return at[0];
	}

	@Test
	public void hotEverywhereSortedByScoreDetailAndResults() {
		String userid = loggedIn();
		setLocation(-47.5, 11.5); // rows show their distance
		Post low = (Post) reply(false, userid, "low", -47.5);
		Post high = (Post) reply(false, userid, "high", 60.5);
		// One up-vote gives the far post a higher score than the nearer, newer "low" post.
		reply(true, userid, high.getId(), 0);
		open(true);
		int row = row(low);
		// the far post, ahead of the newer one for its higher score
		assertTrue(row(high) < row);
		shadowOf(list).performItemClick(row);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(PostDetailActivity_.class.getName(), detail.getComponent().getClassName());
		// The changed score is sent back with refresh false, so the row must take the returned
		// post as it is, with no reload.
		low.setScore(-1);
		shadowOf(a).receiveResult(detail, Activity.RESULT_OK,
				new Intent().putExtra("refresh", false).putExtra("post", low.toJson()));
		assertEquals(-1, ((Post) list.getItemAtPosition(row)).getScore());

		Post added = (Post) reply(false, userid, "added", -47.5);
		// refresh true reloads from the server, so the new post appears and "low" shows the
		// server's score of 0 again.
		shadowOf(a).receiveResult(detail, Activity.RESULT_OK, new Intent().putExtra("refresh", true));
		row(added);
		assertEquals(0, ((Post) list.getItemAtPosition(row(low))).getScore());
	}

	@Test
	public void hotNearbyWithin3000m() {
		String userid = loggedIn();
		setLocation(-49.5, 11.5);
		// At about 111 km per degree of latitude, 0.02 degrees is about 2.2 km, inside 3000 m;
		// "far" at 0.03 degrees is about 3.3 km, outside.
		Post near = (Post) reply(false, userid, "near", -49.52);
		reply(false, userid, "far", -49.53);
		open(false);
		row(near);
		assertEquals(1, list.getCount());
	}
}
