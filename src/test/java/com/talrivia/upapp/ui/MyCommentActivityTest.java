/*
 * Tests the list of the user's own comments. comments() makes one post and adds comments to it
 * through the server. open() starts the activity, and waitFor polls until the adapter's row count,
 * the footer count and the stored score all match. The list pages twenty at a time, newest first,
 * with a disabled footer row while more may exist. A vote updates the row and the stored score.
 * Tapping a row opens the post detail for that comment; its result either replaces the row or
 * reloads the list.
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
import com.talrivia.upapp.domain.Comment;
import com.talrivia.upapp.domain.Post;
import com.talrivia.upapp.rest.UPRestClient;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class MyCommentActivityTest extends AppTestBase {

	/** A post of mine with the given number of my comments on it, the newest last. */
	private static Comment[] comments(int count) {
		// Logs in before making anything, so every comment belongs to the current user.
		String me = loggedIn();
		Post post = createPost(me, "a post", 30.2, 120.1, null);
		Comment[] comments = new Comment[count];
		for (int i = 0; i < count; i++) {
			Reply r = new Reply();
			UPRestClient.createComment(me, post.getId(), "c" + i, r);
			comments[i] = (Comment) r.data();
		}
		return comments;
	}

	private static ListView open() {
		Activity a = Robolectric.buildActivity(MyCommentActivity_.class).setup().get();
		return (ListView) a.findViewById(R.id.my_comment_list);
	}

	/** Waits for the rows (footer included) and the stored own score. */
	private static void waitFor(final ListView list, final int rows, final int footers, final int score) {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The adapter count includes the footer; with 21 comments the first page gives 20
				// rows + 1 footer = 21.
				return list.getAdapter().getCount() == rows && list.getFooterViewsCount() == footers
						&& prefs().myScore().getOr(0) == score;
			}
		});
	}

	private static Comment row(ListView list, int position) {
		return (Comment) list.getItemAtPosition(position);
	}

	@Test
	public void pagesOfTwentyLoadMoreOnScrollAndVote() {
		comments(21);
		ListView list = open();
		waitFor(list, 21, 1, 0);
		// Position 20 is the footer, so it is disabled.
		assertFalse(list.getAdapter().isEnabled(20));
		// The newest comment, "c20", comes first.
		assertEquals("c20", row(list, 0).getContent());

		// getView builds a fresh row; clicking its up button must change the row's comment and
		// then the stored score.
		list.getAdapter().getView(0, null, list).findViewById(R.id.up_btn).performClick();
		assertEquals(1, row(list, 0).getScore());
		assertEquals(1, row(list, 0).getMark());
		waitFor(list, 21, 1, 1);

		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		// 15 + 6 = 21 reaches the last item, and going idle there loads the next page: 20 + 1
		// comments, 21 rows, and no footer since the page is short.
		scroll.onScroll(list, 15, 6, 21);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(list, 21, 0, 1);
		// The oldest comment, "c0", is at the bottom after the second page.
		assertEquals("c0", row(list, 20).getContent());
	}

	@Test
	public void tapOpensDetailInCommentModeAndResultReplacesOrReloads() {
		Comment mine = comments(1)[0];
		ListView list = open();
		waitFor(list, 1, 0, 0);
		shadowOf(list).performItemClick(0);
		final ShadowActivity activity = shadowOf((Activity) list.getContext());
		// Starting the detail may not happen at once, so the test polls for it.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return activity.peekNextStartedActivityForResult() != null;
			}
		});
		Intent detail = activity.getNextStartedActivityForResult().intent;
		assertEquals(PostDetailActivity_.class.getName(), detail.getComponent().getClassName());
		// The detail gets both the post and the tapped comment as JSON extras.
		assertEquals(mine.getPostid(), Post.postFromJson(detail.getStringExtra("jsonPost")).getId());
		assertEquals(mine.getId(), Comment.commentFromJson(detail.getStringExtra("jsonComment")).getId());

		Comment back = Comment.commentFromJson(detail.getStringExtra("jsonComment"));
		back.setScore(4);
		// Sending back a "comment" extra replaces the row in place with the returned comment.
		activity.receiveResult(detail, Activity.RESULT_OK, new Intent().putExtra("comment", back.toJson()));
		assertEquals(4, row(list, 0).getScore());

		// A new comment plus refresh true makes the list reload: 2 rows, with the older comment
		// second, showing the server's score of 0.
		comments(1);
		activity.receiveResult(detail, Activity.RESULT_OK, new Intent().putExtra("refresh", true));
		waitFor(list, 2, 0, 0);
		assertEquals(0, row(list, 1).getScore());
	}
}
