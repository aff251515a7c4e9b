/*
 * Checks strTimeDist, which turns a past timestamp into a relative age. Under a minute it returns
 * the given fallback text, then it gives whole minutes, hours or days, each rounded down.
 */
package com.talrivia.upapp.utils;

import static org.junit.Assert.assertEquals;

import com.talrivia.upapp.AppTestBase;

import org.junit.Test;

public class UtilsTest extends AppTestBase {

	@Test
	public void timeDistanceInJustMinutesHoursDays() {
		long now = System.currentTimeMillis();
		long minute = 60 * 1000L;
		// 30 s ago is under a minute, so the fallback is returned.
		assertEquals("just", Utils.strTimeDist(now - 30000, "just"));
		assertEquals("1分钟前", Utils.strTimeDist(now - minute, "just"));
		assertEquals("59分钟前", Utils.strTimeDist(now - 59 * minute - 1000, "just"));
		assertEquals("3小时前", Utils.strTimeDist(now - 3 * 60 * minute - 1000, "just"));
		assertEquals("2天前", Utils.strTimeDist(now - 2 * 24 * 60 * minute - 1000, "just"));
	}
}
