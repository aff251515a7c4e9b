/*
 * Drives the post-editing screen under Robolectric through helpers inherited from AppTestBase. One
 * test fills in a post with a preset tag and sends it. It waits for the screen to finish, then
 * reads the post back through UPRestClient to check what was stored. The other test checks what
 * keeps a post from being sent, and how the nickname box follows focus and typing.
 */
package com.talrivia.upapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.talrivia.upapp.AppTestBase;
import com.talrivia.upapp.R;
import com.talrivia.upapp.domain.Post;
import com.talrivia.upapp.rest.AsyncRestCallback;
import com.talrivia.upapp.rest.UPRestClient;
import com.talrivia.upapp.rest.protocol.BaseRestResponse;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.Header;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PostEditActivityTest extends AppTestBase {

	@Test
	public void sendsPostWithTagAndScores() {
		String userid = loggedIn();
		// A location fix is set before the screen opens, because without one sending stops at a
		// toast, as the second test shows.
		setLocation(-51.5, 15.5);
		final PostEditActivity_ a = Robolectric.buildActivity(PostEditActivity_.class, PostEditActivity_
				.intent(app()).jsonTag("{\"id\":\"pe-t\",\"name\":\"T\"}").get()).setup().get();
		((EditText) a.findViewById(R.id.post_content_edit)).setText(" hello");
		// The counter updates as soon as the text is set, before any send.
		assertEquals("94", ((TextView) a.findViewById(R.id.remain_words)).getText().toString());
		((EditText) a.findViewById(R.id.nickname_edit)).setText("Bob");
		((CheckBox) a.findViewById(R.id.nickname_check)).setChecked(false);
		a.findViewById(R.id.send_button).performClick();
		// Sending is asynchronous and the screen finishes only after the request completes, so the
		// test polls instead of asserting at once.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// The score kept in preferences reads 3 once the send has finished.
		assertEquals(3, (int) prefs().myScore().get());

		// A one-element array lets the anonymous callback hand the result out, since captured
		// locals must be final.
		final Object[] posts = {null};
		// Reads back up to 5 posts for the tag given in jsonTag.
		UPRestClient.queryPostsByTags(userid, 5, Arrays.asList("pe-t"), new AsyncRestCallback() {
			public void onSuccess(int s, Header[] h, BaseRestResponse r) {
				posts[0] = r.getData();
			}

			public void onFailure(int s, Header[] h, String r, Throwable t) {
			}

			public void onFailure(int s, Header[] h, Throwable t, BaseRestResponse r) {
			}
		});
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return posts[0] != null;
			}
		});
		// Only one post carries this tag, so the first row is the one just sent; its content comes
		// back without the leading space.
		Post p = ((List<Post>) posts[0]).get(0);
		assertEquals("hello", p.getContent());
		assertEquals("", p.getNickname());
		assertFalse(p.isShowNickname());
	}

	@Test
	public void refusesEmptyContentAndMissingLocationAndKeepsNicknameRules() {
		loggedIn();
		PostEditActivity_ a = Robolectric.buildActivity(PostEditActivity_.class).setup().get();
		EditText content = (EditText) a.findViewById(R.id.post_content_edit);
		// Sending with empty content sets an error on the field and shows no toast, so the content
		// check comes before the location check.
		a.findViewById(R.id.send_button).performClick();
		assertNotNull(content.getError());
		assertNull(ShadowToast.getTextOfLatestToast());
		content.setText("x");
		// With content but no location fix, a toast is the only result: no dialog appears and the
		// screen stays open.
		a.findViewById(R.id.send_button).performClick();
		assertEquals(a.getString(R.string.toast_invalid_location), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(a.isFinishing());

		EditText nickname = (EditText) a.findViewById(R.id.nickname_edit);
		CheckBox check = (CheckBox) a.findViewById(R.id.nickname_check);
		// Focusing the nickname field ticks the box. Leaving the field while it is empty unticks
		// it, and typing any text ticks it again.
		nickname.requestFocus();
		assertTrue(check.isChecked());
		content.requestFocus();
		assertFalse(check.isChecked());
		nickname.setText("b");
		assertTrue(check.isChecked());
	}
}
