/*
 * Tests the list of the user's own posts, which pages twenty at a time. The footer shows only
 * after a full page. open() builds the activity on its first call and afterwards only polls until
 * the list holds n posts, footer left out. back() answers the last activity started for a result.
 * The list reloads after a new post, or after a result with refresh true. With refresh false, the
 * returned post replaces its row.
 */
package com.talrivia.upapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.ListView;

import com.talrivia.upapp.AppTestBase;
import com.talrivia.upapp.R;
import com.talrivia.upapp.domain.Post;
import com.talrivia.upapp.rest.UPRestClient;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MyPostActivityTest extends AppTestBase {
	/**
	 * Built on the first open() and reused for the rest of the test.
	 */
	private MyPostActivity mActivity;

	@Test
	public void pagesOfTwentyWithFooterOnlyWhileMoreMayExist() {
		// 21 posts fill one page of 20, so the footer appears.
		post(21);
		final ListView list = open(20);
		assertEquals(1, list.getFooterViewsCount());
		assertFalse(list.getAdapter().isEnabled(20));
		// two deleted, the reload brings back a short page: no footer
		for (int i = 0; i < 2; i++) {
			Reply r = new Reply();
			UPRestClient.deletePost(prefs().userid().get(), ((Post) list.getItemAtPosition(i)).getId(), r);
			r.data();
		}
		shadowOf(list).performItemClick(0);
		// refresh true reloads the list; 21 - 2 = 19 posts is a short page, so the footer goes.
		back(new Intent().putExtra("refresh", true));
		open(19);
		assertEquals(0, list.getFooterViewsCount());
		// Two more make 21; returning from the new-post screen reloads a full page of 20 and
		// brings the footer back.
		post(2);
		mActivity.findViewById(R.id.new_post_button).performClick();
		back(null);
		open(20);
		assertEquals(1, list.getFooterViewsCount());
		AbsListView.OnScrollListener l = shadowOf(list).getOnScrollListener();
		// 12 + 9 = 21 reaches the end; going idle loads the 21st post, and that short page removes
		// the footer.
		l.onScroll(list, 12, 9, 21);
		l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getFooterViewsCount() == 0;
			}
		});
		assertEquals(21, list.getCount());
	}

	@Test
	public void reloadsAfterNewPostOrRefreshAndReplacesReturnedPost() {
		post(1);
		ListView list = open(1);
		assertEquals(0, list.getFooterViewsCount());
		post(1);
		mActivity.findViewById(R.id.new_post_button).performClick();
		back(null);
		open(2);

		shadowOf(list).performItemClick(0);
		// A copy made through JSON, so the row's own object is not changed before the result comes
		// back.
		Post p = Post.postFromJson(((Post) list.getItemAtPosition(0)).toJson());
		p.setScore(99);
		// refresh false carries the post back, and its row must show score 99 without a reload.
		back(new Intent().putExtra("refresh", false).putExtra("post", p.toJson()));
		assertEquals(99, ((Post) list.getItemAtPosition(0)).getScore());
		post(1);
		shadowOf(list).performItemClick(0);
		back(new Intent().putExtra("refresh", true));
		open(3);
	}

	private void back(Intent data) {
		// Answers the most recent activity started for a result with RESULT_OK and the given data,
		// which may be null.
		Intent sent = shadowOf(mActivity).getNextStartedActivityForResult().intent;
		shadowOf(mActivity).receiveResult(sent, Activity.RESULT_OK, data);
	}

	/** Opens the screen once, then waits for the list to hold n posts. */
	private ListView open(final int n) {
		if (mActivity == null) {
			mActivity = Robolectric.buildActivity(MyPostActivity_.class).setup().get();
		}
		final ListView list = mActivity.mPostListView;
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The footer, when shown, is counted by getCount, so it is taken off.
				return list.getCount() - list.getFooterViewsCount() == n;
			}
		});
		return list;
	}

	/** Makes n posts of this user through the server, one after another. */
	private void post(int n) {
		String me = loggedIn();
		// Sets the location to the same spot as the posts.
		setLocation(30.27, 120.15);
		for (int i = 0; i < n; i++) {
			createPost(me, "mine " + i, 30.27, 120.15, null);
		}
	}
}
