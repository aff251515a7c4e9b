/*
 * Tests the discovery tab's tag and college lists in MainActivity. With empty tag and college
 * tables it shows bundled lists, and once the tables hold rows it shows those instead. A tap opens
 * the tagged-post list with typeInt 0 for a tag or 1 for a college, the tapped position as
 * tagSelection and the whole list as JSON in jsonTags. tagAt parses that JSON back with Gson.
 */
package com.talrivia.upapp.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.talrivia.upapp.AppTestBase;
import com.talrivia.upapp.R;
import com.talrivia.upapp.UPApp;
import com.talrivia.upapp.domain.College;
import com.talrivia.upapp.domain.Tag;
import com.talrivia.upapp.ui.MainActivity_;
import com.talrivia.upapp.ui.TaggedPostListActivity_;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DiscoveryFragmentTest extends AppTestBase {

	@Test
	public void bundledListsWhileTablesAreEmpty() {
		MainActivity_ a = Robolectric.buildActivity(MainActivity_.class).setup().get();
		ListView tags = (ListView) a.findViewById(R.id.tag_list);
		assertEquals(5, tags.getCount());
		assertEquals("交友", tags.getItemAtPosition(2).toString());
		assertEquals(4, ((ListView) a.findViewById(R.id.college_list)).getCount());
		// Taps the third tag; the position is passed on as tagSelection.
		tags.performItemClick(null, 2, 2);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(TaggedPostListActivity_.class.getName(), i.getComponent().getClassName());
		assertEquals(0, i.getIntExtra("typeInt", -1));
		assertEquals(2, i.getIntExtra("tagSelection", -1));
		assertEquals("交友", tagAt(i, 2));
	}

	@Test
	public void databaseRowsReplaceBundledLists() {
		// Rows inserted before the screen opens replace the bundled lists entirely.
		UPApp.sDaoSession.getTagDao().insert(new Tag("9", "t9"));
		UPApp.sDaoSession.getCollegeDao().insert(new College("8", "c8", 30.0, 120.0));
		MainActivity_ a = Robolectric.buildActivity(MainActivity_.class).setup().get();
		assertEquals(1, ((ListView) a.findViewById(R.id.tag_list)).getCount());
		ListView colleges = (ListView) a.findViewById(R.id.college_list);
		assertEquals(1, colleges.getCount());
		colleges.performItemClick(null, 0, 0);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(1, i.getIntExtra("typeInt", -1));
		assertEquals("c8", tagAt(i, 0));
	}

	private static String tagAt(Intent i, int position) {
		// Colleges travel as Tag entries too, so a college's name is read the same way.
		Tag[] tags = new Gson().fromJson(i.getStringExtra("jsonTags"), Tag[].class);
		return tags[position].getName();
	}
}
