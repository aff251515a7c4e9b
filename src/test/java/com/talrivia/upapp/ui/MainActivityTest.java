/*
 * Opens the main screen as a logged-in user and checks its four tabs by tag. It checks that the
 * score view shows the stored score after a pause and resume, and that the score and new-post
 * buttons start their activities. The first back press only shows a toast; the second finishes the
 * activity.
 */
package com.talrivia.upapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TabHost;
import android.widget.TextView;

import com.talrivia.upapp.AppTestBase;
import com.talrivia.upapp.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {

	@Test
	public void tabsScoreButtonsAndDoubleBack() {
		loggedIn();
		ActivityController<MainActivity_> c = Robolectric.buildActivity(MainActivity_.class).setup();
		MainActivity_ a = c.get();
		TabHost host = (TabHost) a.findViewById(android.R.id.tabhost);
		for (String tag : new String[] { "3km", "discovery", "me", "more" }) {
			assertNotNull(shadowOf(host).getSpecByTag(tag));
		}

		prefs().myScore().put(7);
		// Pausing and resuming makes the screen read the score put into the prefs just before.
		c.pause().resume();
		TextView score = (TextView) a.findViewById(R.id.my_score);
		assertEquals("7", score.getText().toString());
		score.performClick();
		assertEquals(MyScoreActivity_.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The post editor is started for a result, so it shows up in
		// getNextStartedActivityForResult, not getNextStartedActivity.
		a.findViewById(R.id.new_post).performClick();
		assertEquals(PostEditActivity_.class.getName(),
				shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());

		// The first back press must only show the exit toast; the second finishes.
		a.onBackPressed();
		assertEquals(a.getString(R.string.toast_app_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}
}
