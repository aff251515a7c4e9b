/*
 * Seeds one stale tag and one stale college, then runs DataSyncService once. The test then waits
 * until both tables hold exactly the server's rows, 5 tags and 4 colleges. That the stale "old"
 * tag is gone shows the sync replaces the table rather than merging into it. One college is
 * spot-checked by its latitude.
 */
package com.talrivia.upapp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.talrivia.upapp.AppTestBase;
import com.talrivia.upapp.UPApp;
import com.talrivia.upapp.dao.CollegeDao;
import com.talrivia.upapp.dao.TagDao;
import com.talrivia.upapp.domain.College;
import com.talrivia.upapp.domain.Tag;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DataSyncServiceTest extends AppTestBase {

	@Test
	public void syncReplacesTagAndCollegeTables() {
		final TagDao tags = UPApp.sDaoSession.getTagDao();
		final CollegeDao colleges = UPApp.sDaoSession.getCollegeDao();
		tags.insert(new Tag("old", "old"));
		colleges.insert(new College("old", "old", 0.0, 0.0));
		// startCommand runs the service once, as a real start would.
		Robolectric.buildService(DataSyncService_.class).create().startCommand(0, 1);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return tags.count() == 5 && colleges.count() == 4;
			}
		});
		assertNull(tags.load("old"));
		assertEquals(30.263605, colleges.load("101").getLat(), 1e-9);
	}
}
