/*
 * Shows a list of tags and a list of colleges in a fragment, each loaded first from a bundled raw
 * JSON resource through Gson and then replaced wholesale by the local database rows whenever that
 * table holds at least one row. init runs once the views are injected and fills tags, then
 * colleges. Each list feeds an ArrayAdapter that uses the shared tag_item layout. A click on
 * either list serializes the whole list it shows back to JSON and opens the tagged post list
 * activity with a type code and the clicked position.
 */
package com.talrivia.upapp.ui.fragments;

import android.support.v4.app.Fragment;
import android.widget.ArrayAdapter;

import com.talrivia.upapp.R;
import com.talrivia.upapp.UPApp;
import com.talrivia.upapp.dao.CollegeDao;
import com.talrivia.upapp.dao.TagDao;
import com.talrivia.upapp.domain.College;
import com.talrivia.upapp.domain.Tag;
import com.talrivia.upapp.ui.TaggedPostListActivity_;
import com.talrivia.upapp.ui.views.MListView;
import com.talrivia.upapp.utils.UPPrefs_;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.fragment_discovery)
public class DiscoveryFragment extends Fragment {

    /**
     * The same list instance is handed to the adapter, so the JSON built on click and the clicked
     * position always line up with what the list view shows.
     */
    private List<Tag> mTags;
    private List<College> mColleges;

    @ViewById(R.id.tag_list) MListView mTagListView;
    @ViewById(R.id.college_list) MListView mCollegeListView;

    @Pref UPPrefs_ mPrefs;

    @AfterViews void init() {
        initTags();
        initColleges();
    }

    void initTags() {
        Type type = new TypeToken<List<Tag>>() {}.getType();
        mTags = new Gson().fromJson(new InputStreamReader(getResources().openRawResource(R.raw.tags)), type);

        // Database rows take precedence over the raw file: with 10 tags in the file and 3 in the
        // table the list shows 3, and with an empty table it shows the 10.
        TagDao td = UPApp.sDaoSession.getTagDao();
        List<Tag> tags = td.queryBuilder().list();
        if (tags.size() > 0) {
            // Clearing and refilling keeps the list object Gson created, rather than swapping in
            // the DAO's list.
            mTags.clear();
            mTags.addAll(tags);
        }

        // ArrayAdapter renders each Tag through its toString into the tag_text view.
        ArrayAdapter<Tag> tagAdapter =
                new ArrayAdapter<Tag>(getActivity(), R.layout.tag_item, R.id.tag_text, mTags);
        mTagListView.setAdapter(tagAdapter);
    }

    void initColleges() {
        Type type = new TypeToken<List<College>>() {}.getType();
        mColleges = new Gson().fromJson(new InputStreamReader(getResources().openRawResource(R.raw.colleges)), type);

        CollegeDao cd = UPApp.sDaoSession.getCollegeDao();
        List<College> colleges = cd.queryBuilder().list();
        if (colleges.size() > 0) {
            mColleges.clear();
            mColleges.addAll(colleges);
        }

        ArrayAdapter<College> collegeAdapter =
                new ArrayAdapter<College>(getActivity(), R.layout.tag_item, R.id.tag_text, mColleges);
        mCollegeListView.setAdapter(collegeAdapter);
    }

    @ItemClick(R.id.tag_list)
    public void tagListItemClicked(int position) {
        // The receiver gets the full list plus an index into it; typeInt 0 marks the list as tags.
        TaggedPostListActivity_.intent(getActivity()).jsonTags(new Gson().toJson(mTags)).typeInt(0).tagSelection(position).start();
    }

    @ItemClick(R.id.college_list)
    public void collegeListItemClicked(int position) {
        // Same hand-off as for tags, with typeInt 1 marking the list as colleges.
        TaggedPostListActivity_.intent(getActivity()).jsonTags(new Gson().toJson(mColleges)).typeInt(1).tagSelection(position).start();
    }
}
