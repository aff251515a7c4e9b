/*
 * Tests the tagged-post list, opened with a JSON array of tags and a typeInt. With 0 it lists
 * posts of the selected tag near the current fix; with 1 it lists posts of that tag wherever they
 * were made. open builds the screen from those extras, and waitForRows waits for the row count and
 * then requires it exactly. The first test also switches tag through the title's popup, follows
 * the new-post and row taps, and reloads on a returned result.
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

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class TaggedPostListActivityTest extends AppTestBase {
	private TaggedPostListActivity_ a;
	private ListView list;

	private void open(int typeInt, String tags) {
		a = Robolectric.buildActivity(TaggedPostListActivity_.class, TaggedPostListActivity_.intent(app())
				.jsonTags(tags).typeInt(typeInt).get()).setup().get();
		list = (ListView) a.findViewById(R.id.post_list);
	}

	private void waitForRows(final int n) {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for at least n rows, then asserts exactly n, so extra rows fail instead of
				// passing.
				return list.getCount() >= n;
			}
		});
		assertEquals(n, list.getCount());
	}

	private static void post(String userid, String content, double lat, String tagid) {
		// All posts share the fix's longitude of 9.5, so only latitude sets the distance.
		createPost(userid, content, lat, 9.5, Arrays.asList(tagid));
	}

	private String row(int i) {
		return ((Post) list.getItemAtPosition(i)).getContent();
	}

	@Test
	public void nearbyPostsOfTagSwitchNewPostDetailAndReload() {
		String userid = loggedIn();
		setLocation(-45.5, 9.5);
		post(userid, "a near", -45.51, "tl-a");
		post(userid, "a far", -45.55, "tl-a");
		post(userid, "b near", -45.51, "tl-b");
		open(0, "[{\"id\":\"tl-a\",\"name\":\"A\"},{\"id\":\"tl-b\",\"name\":\"B\"}]");
		// Only "a near" shows. "a far" lies 0.05° of latitude, about 5.5 km, away, and "b near"
		// has the other tag; the first tag is selected on open.
		waitForRows(1);
		assertEquals("a near", row(0));

		a.findViewById(R.id.tagged_post_title).performClick();
		ListView tags = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.tag_list);
		// Picks the second tag, tl-b, in the popup's list.
		shadowOf(tags).performItemClick(1);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "b near".equals(row(0));
			}
		});

		a.findViewById(R.id.new_post_btn).performClick();
		Intent edit = shadowOf(a).getNextStartedActivity();
		assertEquals(PostEditActivity_.class.getName(), edit.getComponent().getClassName());
		// The new-post screen is handed the tag now selected.
		assertTrue(edit.getStringExtra("jsonTag").contains("\"tl-b\""));
		shadowOf(list).performItemClick(0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(PostDetailActivity_.class.getName(), detail.getComponent().getClassName());

		post(userid, "b new", -45.5, "tl-b");
		// Any returned result reloads, even a cancel, which picks up the post made meanwhile.
		shadowOf(a).receiveResult(detail, Activity.RESULT_CANCELED, null);
		waitForRows(2);
		// The newer post comes first.
		assertEquals("b new", row(0));
	}

	@Test
	public void collegePostsByTagAlone() {
		String userid = loggedIn();
		setLocation(-46.5, 9.5);
		post(userid, "c here", -46.5, "tl-c");
		post(userid, "c far", 10.5, "tl-c");
		post(userid, "d here", -46.5, "tl-d");
		open(1, "[{\"id\":\"tl-c\",\"name\":\"C\"}]");
		// With typeInt 1 distance is ignored, so the far post is listed, ahead of the earlier-made
		// one, and the other tag's post is not.
		waitForRows(2);
		assertEquals("c far", row(0));
		assertEquals("c here", row(1));
	}
}
