/*
 * Tests the entries of MainActivity's personal and more sections. Each click is expected to start
 * one activity, which click returns, and some entries pass extras. The follow entry goes through
 * the ShareSDK platform, whose follow reports completion at once and yields a toast. A share adds
 * to the user's score only after the server answers.
 */
package com.talrivia.upapp.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.talrivia.upapp.AppTestBase;
import com.talrivia.upapp.R;
import com.talrivia.upapp.ui.HotPostActivity_;
import com.talrivia.upapp.ui.MainActivity_;
import com.talrivia.upapp.ui.MyCommentActivity_;
import com.talrivia.upapp.ui.MyPostActivity_;
import com.talrivia.upapp.ui.RulesInfoActivity_;
import com.talrivia.upapp.ui.UserGuideActivity_;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MeAndMoreFragmentTest extends AppTestBase {

	private MainActivity_ a;

	@Test
	public void meOpensMyPostsAndMyComments() {
		// My posts and my comments open without a logged-in user.
		a = Robolectric.buildActivity(MainActivity_.class).setup().get();
		assertEquals(MyPostActivity_.class.getName(), click(R.id.my_post).getComponent().getClassName());
		assertEquals(MyCommentActivity_.class.getName(), click(R.id.my_comment).getComponent().getClassName());
	}

	@Test
	public void moreEntries() {
		loggedIn();
		a = Robolectric.buildActivity(MainActivity_.class).setup().get();
		Intent i = click(R.id.tv_3km_hot);
		assertEquals(HotPostActivity_.class.getName(), i.getComponent().getClassName());
		// The two hot-post entries differ only in globalHot: false for posts within 3 km, true for
		// all posts.
		assertFalse(i.getBooleanExtra("globalHot", true));
		assertTrue(click(R.id.tv_all_hot).getBooleanExtra("globalHot", false));
		assertEquals(RulesInfoActivity_.class.getName(), click(R.id.tv_rules).getComponent().getClassName());
		i = click(R.id.tv_guide);
		assertEquals(UserGuideActivity_.class.getName(), i.getComponent().getClassName());
		// typeImg 0 opens the three-page help guide, not the first-start one.
		assertEquals(0, i.getIntExtra("typeImg", -1));

		a.findViewById(R.id.tv_follow_wb).performClick();
		// Idling lets the completion posted to the main thread show its toast.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());

		// the 5 points come with the server's reply, not with the share itself
		a.findViewById(R.id.tv_share_3km).performClick();
		assertEquals(0, (int) prefs().myScore().get());
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return prefs().myScore().get() == 5;
			}
		});
	}

	private Intent click(int id) {
		a.findViewById(id).performClick();
		// Each call takes the next started activity, so it sees only the activity its own click
		// started.
		return shadowOf(a).getNextStartedActivity();
	}
}
