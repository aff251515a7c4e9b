/*
 * Screen listing up to twenty hot posts, either across all posts or near the device, depending on
 * the globalHot extra. Once the views are bound, init picks the title, attaches the adapter to the
 * shared post list and starts the first query. A tap opens the post detail screen for a result.
 * When it returns, the list is either queried again or the one changed post is replaced in place.
 */
package com.talrivia.upapp.ui;

import android.app.ProgressDialog;
import android.location.Location;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivia.upapp.R;
import com.talrivia.upapp.domain.Post;
import com.talrivia.upapp.rest.AsyncRestCallback;
import com.talrivia.upapp.rest.UPRestClient;
import com.talrivia.upapp.rest.protocol.BaseRestResponse;
import com.talrivia.upapp.ui.adapter.PostListAdapter;
import com.talrivia.upapp.utils.LocationClient;
import com.talrivia.upapp.utils.UPPrefs_;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.http.Header;

@EActivity(R.layout.activity_hot_post)
public class HotPostActivity extends BaseActivity {
	/**
	 * Number of posts requested in both the global and the nearby query.
	 */
	static final int HOT_POST_SIZE = 20;
	
	private static final int REQUEST_POST_DETAIL = 1;
	
	@Extra
	boolean globalHot;
	
	@ViewById(R.id.hot_post_title)
	TextView mTitleView;
	
	@ViewById(R.id.hot_post_list)
	ListView mPostListView;
	
	@Pref
	UPPrefs_ mPrefs;
	
	PostListAdapter mAdapter;
	LocationClient mLocationClient;
	
	/**
	 * The adapter is built on this list instance, so the code changes its contents with clear and
	 * addAll and then notifies the adapter, instead of assigning a new list.
	 */
	List<Post> mPosts = new ArrayList<Post>();
	
	@AfterViews
	void init() {
		mLocationClient = LocationClient.getInstanceForApplication(this);
		if(globalHot) {
			mTitleView.setText(R.string.hot_all);
		} else {
			mTitleView.setText(R.string.hot_nearby);
		}
		
		mAdapter = new PostListAdapter(this, mPosts);
		mPostListView.setAdapter(mAdapter);
		
		queryHotPosts();
	}
	
	void queryHotPosts() {
		// The same dialog is dismissed in each of the three callbacks, so it closes on success and
		// on both kinds of failure.
		final ProgressDialog progressDialog = ProgressDialog.show(this, null, getString(R.string.progress_querying));
		AsyncRestCallback asyncRestCallback = new AsyncRestCallback() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					BaseRestResponse response) {
				progressDialog.dismiss();
				List<Post> posts = (List<Post>)response.getData();
				// Missing data is treated as an empty result, which still clears the list shown
				// before.
				if(posts == null) {
					posts = new ArrayList<Post>();
				}
				HotPostActivity.this.mPosts.clear();
				if(posts.size() > 0) {
					HotPostActivity.this.mPosts.addAll(posts);
				}
				HotPostActivity.this.mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				progressDialog.dismiss();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, BaseRestResponse errorResponse) {
				progressDialog.dismiss();
			}
		};
		
		String userid = mPrefs.userid().get();
		if(globalHot) {
				
			UPRestClient.queryHotPosts(userid, HOT_POST_SIZE, asyncRestCallback);
		} else {
			// The nearby query uses the shared location client, which init obtains before this
			// method is first called.
			Location curLocation = mLocationClient.getCurrentLocation();
			// Coordinates are rounded to six decimal places before the float cast; for example
			// 30.12345678 becomes 30123456.78, rounds to 30123457 and comes back as 30.123457.
			float latitude = (float)(Math.round(curLocation.getLatitude()*1000000)/1000000.0);
			float longitude =  (float)(Math.round(curLocation.getLongitude()*1000000)/1000000.0);
			int distance = 3000;
				
			UPRestClient.queryNearbyHotPosts(userid, latitude, longitude, distance, HOT_POST_SIZE, asyncRestCallback);
		}
	}
	
	@ItemClick(R.id.hot_post_list)
	public void postListItemClicked(Post post) {
		// The post travels to the detail screen as JSON, and the screen returns either a refresh
		// flag or an updated post.
		PostDetailActivity_.intent(this).jsonPost(post.toJson()).startForResult(REQUEST_POST_DETAIL);
	}
	
	@Click(R.id.hot_back_btn)
	void back() {
		onBackPressed();
	}
	
	@OnActivityResult(REQUEST_POST_DETAIL)
    void onPostDetailActivityResult(@OnActivityResult.Extra boolean refresh, @OnActivityResult.Extra("post") String jsonPost) {
        if(refresh) {
            queryHotPosts();
        } else {
            Post post = Post.postFromJson(jsonPost);
            int index = mPosts.indexOf(post);
            if(index > -1) {
                mPosts.set(index, post);
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
