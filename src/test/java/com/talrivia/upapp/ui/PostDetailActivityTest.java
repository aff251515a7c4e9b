/*
 * Tests the post detail screen against the server. A post is opened with an optional comment,
 * passed as JSON extras. Voting takes effect once and then disables both vote buttons. Replying
 * and sharing add to the stored score. Back returns the post with refresh false. The owner can
 * delete, which returns refresh true, while another user can report once. Long comment lists are
 * highlighted and scrolled to the given comment, which is then returned.
 */
package com.talrivia.upapp.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivia.upapp.AppTestBase;
import com.talrivia.upapp.R;
import com.talrivia.upapp.domain.Comment;
import com.talrivia.upapp.domain.Post;
import com.talrivia.upapp.domain.UserInfo;
import com.talrivia.upapp.rest.UPRestClient;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PostDetailActivityTest extends AppTestBase {

	private static Post post(String userid) {
		return createPost(userid, "a post", 30.2, 120.1, null);
	}

	private static Comment comment(String userid, Post post) {
		Reply r = new Reply();
		UPRestClient.createComment(userid, post.getId(), "a comment", r);
		return (Comment) r.data();
	}

	private static String otherUser() {
		Reply r = new Reply();
		// The fixed device id brings back the same second user each time it is called.
		UPRestClient.login("detail-test-other", r);
		return ((UserInfo) r.data()).getId();
	}

	private static PostDetailActivity_ open(Post post, Comment comment) {
		Intent intent = PostDetailActivity_.intent(app()).jsonPost(post.toJson())
				.jsonComment(comment == null ? null : comment.toJson()).get();
		return Robolectric.buildActivity(PostDetailActivity_.class, intent).setup().get();
	}

	private static void waitFor(final ListView list, final int rows, final int score) {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == rows && prefs().myScore().getOr(0) == score;
			}
		});
	}

	private static String text(PostDetailActivity_ a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Taps the first reply and checks the dialog's items in order against the given strings, then
	 * closes it.
	 */
	private static void assertMenu(ListView list, int... items) {
		shadowOf(list).performItemClick(0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String[] expected = new String[items.length];
		for (int i = 0; i < items.length; i++) {
			expected[i] = app().getString(items[i]);
		}
		assertArrayEquals(expected, shadowOf(dialog).getItems());
		dialog.dismiss();
	}

	@Test
	public void showsPostVotesOnceRepliesSharesAndReturnsPost() {
		Post post = post(loggedIn());
		comment(otherUser(), post);
		PostDetailActivity_ a = open(post, null);
		assertEquals("a post", text(a, R.id.expandable_text));
		// A post made moments ago shows the "just" time label.
		assertEquals(a.getString(R.string.just), text(a, R.id.createtime));
		assertEquals("0", text(a, R.id.score));
		ListView list = (ListView) a.findViewById(R.id.reply_list);
		waitFor(list, 1, 0);

		// One up-vote sets the score to 1 and disables both buttons, so the later down click
		// leaves it at 1.
		a.findViewById(R.id.up_btn).performClick();
		assertEquals("1", text(a, R.id.score));
		assertFalse(a.findViewById(R.id.up_btn).isEnabled());
		assertFalse(a.findViewById(R.id.down_btn).isEnabled());
		waitFor(list, 1, 1);
		a.findViewById(R.id.down_btn).performClick();
		assertEquals("1", text(a, R.id.score));

		EditText edit = (EditText) a.findViewById(R.id.reply_edit);
		View send = a.findViewById(R.id.reply_btn);
		// Send stays off for empty or blank text and turns on once there is real text.
		assertFalse(send.isEnabled());
		edit.setText("  ");
		assertFalse(send.isEnabled());
		edit.setText("my reply");
		assertTrue(send.isEnabled());
		send.performClick();
		// The reply raises the stored score from 1 to 3.
		waitFor(list, 2, 3);

		a.findViewById(R.id.share_btn).performClick();
		// Sharing raises it from 3 to 8.
		waitFor(list, 2, 8);

		a.findViewById(R.id.back_btn).performClick();
		assertTrue(a.isFinishing());
		Intent data = shadowOf(a).getResultIntent();
		// Back reports no refresh and hands back the post with the vote applied: score 1, mark 1.
		assertFalse(data.getBooleanExtra("refresh", true));
		Post back = Post.postFromJson(data.getStringExtra("post"));
		assertEquals(post.getId(), back.getId());
		assertEquals(1, back.getScore());
		assertEquals(1, back.getMark());
	}

	@Test
	public void ownPostIsDeletedWithRefreshAndOwnCommentMenu() {
		Post post = post(loggedIn());
		comment(post.getUserid(), post);
		final PostDetailActivity_ a = open(post, null);
		assertEquals(View.GONE, a.findViewById(R.id.complaint_post_btn).getVisibility());
		ListView list = (ListView) a.findViewById(R.id.reply_list);
		waitFor(list, 1, 0);
		assertMenu(list, R.string.dialog_item_delete, R.string.dialog_item_share, R.string.cancel);

		// Delete asks first; item 0 confirms, and the screen finishes with refresh true.
		a.findViewById(R.id.delete_btn).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
		assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("refresh", false));
	}

	@Test
	public void othersPostIsReportedOnceAndOthersCommentMenu() {
		loggedIn();
		String other = otherUser();
		Post post = post(other);
		comment(other, post);
		PostDetailActivity_ a = open(post, null);
		assertEquals(View.GONE, a.findViewById(R.id.delete_btn).getVisibility());
		ListView list = (ListView) a.findViewById(R.id.reply_list);
		waitFor(list, 1, 0);
		assertMenu(list, R.string.dialog_item_report, R.string.dialog_item_share, R.string.cancel);

		// The first report shows the success toast; the second report of the same post shows the
		// already-reported toast.
		for (final int toast : new int[] {R.string.complaint_success, R.string.complaint_failed_second}) {
			a.findViewById(R.id.complaint_post_btn).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitUntil(new Callable<Boolean>() {
				public Boolean call() {
					return app().getString(toast).equals(ShadowToast.getTextOfLatestToast());
				}
			});
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // rows wrap their text only with real text measures
	public void commentModeHighlightsAndScrollsToTheCommentAndReturnsIt() {
		Post post = post(loggedIn());
		// 5 replies, then the other user's at position 5, then 2 more: 8 rows in order of
		// creation.
		for (int i = 0; i < 5; i++) {
			comment(post.getUserid(), post);
		}
		Comment mine = comment(otherUser(), post);
		comment(post.getUserid(), post);
		comment(post.getUserid(), post);
		PostDetailActivity_ a = open(post, mine);
		ListView list = (ListView) a.findViewById(R.id.reply_list);
		waitFor(list, 8, 0);
		for (int i = 0; i < 8; i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Only the given comment's row uses the orange text colour; all the others use cyan.
			assertEquals(a.getResources().getColor(i == 5 ? R.color.orange_text : R.color.cyan_text),
					((TextView) row.findViewById(R.id.reply_content)).getCurrentTextColor());
		}
		// the list is as tall as its rows, and the scroll shows my comment
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Applies any pending smooth scroll before the scroll position is read.
		a.mScrollView.computeScroll();
		// The list's height equals the bottom of its last row, so the outer scroll view, not the
		// list, does the scrolling.
		assertEquals(list.getChildAt(7).getBottom(), list.getHeight());
		int top = list.getTop() + list.getChildAt(5).getTop() - a.mScrollView.getScrollY();
		// The comment's row must lie fully inside the visible part of the scroll view.
		assertTrue(top >= 0 && top + list.getChildAt(5).getHeight() <= a.mScrollView.getHeight());

		a.findViewById(R.id.back_btn).performClick();
		Intent data = shadowOf(a).getResultIntent();
		assertFalse(data.getBooleanExtra("refresh", true));
		// In comment mode, back returns the comment that was opened.
		assertEquals(mine.getId(), Comment.commentFromJson(data.getStringExtra("comment")).getId());
	}
}
