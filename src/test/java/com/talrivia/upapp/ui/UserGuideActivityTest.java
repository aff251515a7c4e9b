/*
 * Tests the guide pager in the two modes chosen by typeImg. 0 gives three pages with no start
 * button. 1 gives four pages, the last with a start button that leads to the main screen.
 */
package com.talrivia.upapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.talrivia.upapp.AppTestBase;
import com.talrivia.upapp.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class UserGuideActivityTest extends AppTestBase {

	/** Opens the guide and checks its pages; the start button shows only on buttonPage. */
	private static View lastPage(Activity a, int pages, int buttonPage) {
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		assertEquals(pages, pager.getAdapter().getCount());
		View page = null;
		for (int i = 0; i < pages; i++) {
			// Pages are built directly through the adapter, so every page is checked, not only the
			// ones the pager has shown.
			page = (View) pager.getAdapter().instantiateItem(pager, i);
			assertEquals(i == buttonPage ? View.VISIBLE : View.GONE,
					page.findViewById(R.id.start_btn).getVisibility());
		}
		return page;
	}

	private static Activity open(int typeImg) {
		return Robolectric.buildActivity(UserGuideActivity_.class,
				UserGuideActivity_.intent(app()).typeImg(typeImg).get()).setup().get();
	}

	@Test
	public void helpGuideHasThreePagesWithoutStart() {
		// -1 matches no index, so no page may show the button.
		lastPage(open(0), 3, -1);
	}

	@Test
	public void firstStartGuideEndsInMain() {
		Activity a = open(1);
		// Pressing start opens MainActivity and closes the guide.
		lastPage(a, 4, 3).findViewById(R.id.start_btn).performClick();
		assertEquals(MainActivity_.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}
}
