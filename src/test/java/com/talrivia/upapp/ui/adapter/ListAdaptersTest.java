/*
 * Tests the row adapters. Post rows format the distance from the current fix, the reply count and
 * the score, and allow one up-vote per post. Comment rows pass a vote's mark and item to the
 * registered listener and colour the highlighted comment. Voting on a post row updates the row and
 * also reaches the server, which the test confirms by querying the post back.
 */
package com.talrivia.upapp.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.talrivia.upapp.AppTestBase;
import com.talrivia.upapp.R;
import com.talrivia.upapp.domain.Comment;
import com.talrivia.upapp.domain.Post;
import com.talrivia.upapp.rest.UPRestClient;
import com.talrivia.upapp.ui.OnUpDownClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;

public class ListAdaptersTest extends AppTestBase {

	@Test
	public void postRowsShowDistanceRepliesScoreAndVoteOnce() {
		String me = loggedIn();
		setLocation(30.0, 120.0);
		// The near post is just over 2 km from the fix and is shown in km with two decimals.
		Post post = createPost(me, "near", 30.02117, 120.0, null);
		// The far post lies about 11 km away, and mark 1 marks it as already voted on.
		Post far = Post.postFromJson("{id:'x',content:'far',lat:30.1,lng:120.0,reply:3,score:5,mark:1}");
		PostListAdapter adapter = new PostListAdapter(app(), Arrays.asList(post, far));

		View near = adapter.getView(0, null, null);
		assertEquals("2.34 km", text(near, R.id.distance));
		View row = adapter.getView(1, null, null);
		// Past 3 km the row shows only "> 3.0 km".
		assertEquals("> 3.0 km", text(row, R.id.distance));
		assertEquals("3 " + app().getString(R.string.item_reply), text(row, R.id.replies));
		assertEquals("5", text(row, R.id.score));
		// A post already voted on gets no click listener on its up arrow.
		assertFalse(row.findViewById(R.id.up_btn).hasOnClickListeners());

		// performClick returns true only when a listener ran.
		assertTrue(near.findViewById(R.id.up_btn).performClick());
		// Rebinding the same view shows the new score and drops the listener, so a second vote is
		// impossible.
		adapter.getView(0, near, null);
		assertEquals("1", text(near, R.id.score));
		assertFalse(near.findViewById(R.id.up_btn).hasOnClickListeners());
		// The server call is asynchronous; the user's score in preferences rises to 1 when it
		// completes.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return prefs().myScore().getOr(0) == 1;
			}
		});
		Reply r = new Reply();
		// Reads the post back from the server to check that the vote was stored.
		UPRestClient.queryPostById(me, post.getId(), r);
		post = (Post) r.data();
		assertEquals(1, post.getMark());
		assertEquals(1, post.getScore());
	}

	@Test
	public void commentArrowsHandTheMarkToTheListenerAndHighlightIsOrange() {
		Comment open = Comment.commentFromJson("{id:'a'}");
		Comment marked = Comment.commentFromJson("{id:'b',mark:1}");
		CommentListAdapter adapter = new CommentListAdapter(app(), Arrays.asList(open, marked));
		final List<Object> got = new ArrayList<Object>();
		adapter.setOnUpDownClickListener(new OnUpDownClickListener() {
			public void onUpOrDownClicked(View v, int mark, Object comment) {
				got.add(mark);
				got.add(comment);
			}
		});
		// The highlighted comment's text is orange and the others' is cyan.
		adapter.setHighlightItem(marked);
		View row = adapter.getView(0, null, null);
		row.findViewById(R.id.up_btn).performClick();
		row.findViewById(R.id.down_btn).performClick();
		// Up hands over mark 1 and down mark -1, each with the row's comment.
		assertEquals(Arrays.<Object>asList(1, open, -1, open), got);
		assertEquals(app().getColor(R.color.cyan_text), color(row));

		row = adapter.getView(1, null, null);
		// A comment that already has a mark has no arrow listeners, so performClick returns false.
		assertFalse(row.findViewById(R.id.up_btn).performClick());
		assertFalse(row.findViewById(R.id.down_btn).performClick());
		assertEquals(app().getColor(R.color.orange_text), color(row));
	}

	private static int color(View row) {
		return ((TextView) row.findViewById(R.id.reply_content)).getCurrentTextColor();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
