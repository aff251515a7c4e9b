/*
 * Tests the score screen and the rules screen. With frames paused, the main looper is stepped 16
 * ms at a time; the score text must rise from 0 to 150 without going down and pass through a value
 * in between. The three rule views must then sit on a half circle 250 dp from a centre near the
 * left edge. The rules title must use the bundled font, and its back button must finish the
 * activity.
 */
package com.talrivia.upapp.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivia.upapp.AppTestBase;
import com.talrivia.upapp.R;
import com.talrivia.upapp.utils.Utils;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

public class MyScoreAndRulesActivityTest extends AppTestBase {

	@Test
	public void scoreCountsUpAndRulesSweepOnHalfCircle() {
		prefs().myScore().put(150);
		// frames only as the clock moves, so the animations can be watched
		ShadowChoreographer.setPaused(true);
		MyScoreActivity_ a = Robolectric.buildActivity(MyScoreActivity_.class).setup().get();
		TextView score = (TextView) a.findViewById(R.id.my_score);
		int last = -1;
		boolean between = false;
		// 100 steps of 16 ms give 1.6 s, long enough for the count-up to reach 150.
		for (int i = 0; i < 100; i++) {
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
			int s = Integer.parseInt(score.getText().toString());
			assertTrue(last == -1 ? s == 0 : s >= last);
			between |= s > 0 && s < 150;
			last = s;
		}
		assertTrue(between);
		assertEquals(150, last);

		DisplayMetrics metrics = new DisplayMetrics();
		a.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int cx = Utils.dip2px(a, 10);
		// The centre is 10 dp from the left edge and halfway down the screen height less 25 dp.
		int cy = (metrics.heightPixels - Utils.dip2px(a, 25)) / 2;
		int[] ids = {R.id.score_rule1, R.id.score_rule2, R.id.score_rule3};
		for (int i = 0; i < 3; i++) {
			View v = a.findViewById(ids[i]);
			RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) v.getLayoutParams();
			double dx = p.leftMargin + v.getWidth() / 2 - cx;
			// dy is flipped because screen y grows downward, so "up" is positive for atan2.
			double dy = cy - p.topMargin - v.getHeight() / 2;
			// at 45 degrees up, level and 45 degrees down, 250 dp from the centre
			assertEquals(Math.PI / 4 * (1 - i), Math.atan2(dy, dx), 0.01);
			// Within 2 px, to allow for pixel rounding.
			assertEquals(Utils.dip2px(a, 250), Math.hypot(dx, dy), 2);
		}
	}

	@Test
	public void rulesTitleInFontAndBack() {
		RulesInfoActivity_ a = Robolectric.buildActivity(RulesInfoActivity_.class).setup().get();
		TextView title = (TextView) a.findViewById(R.id.rules_and_info_title);
		assertEquals("fonts/AIRMILLHOUSEITALIC.TTF",
				shadowOf(title.getTypeface()).getFontDescription().getFamilyName());
		a.findViewById(R.id.rules_back_btn).performClick();
		assertTrue(a.isFinishing());
	}
}
