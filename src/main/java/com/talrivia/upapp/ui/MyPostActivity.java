/*
 * Shows the signed-in user's posts in a paged list, reading the user id from preferences and
 * fetching pages of 20 through the REST client. A full reload resets paging and the list behind a
 * progress dialog, while scrolling to the end while idle requests the next page. Both paths share
 * mPage, mStatus and mPosts, and the footer view is shown only while more pages may remain.
 * Returning from the editor or the detail screen either reloads from the first page or swaps an
 * edited post in place.
 */
package com.talrivia.upapp.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.talrivia.upapp.R;
import com.talrivia.upapp.domain.Post;
import com.talrivia.upapp.rest.AsyncRestCallback;
import com.talrivia.upapp.rest.UPRestClient;
import com.talrivia.upapp.rest.protocol.BaseRestResponse;
import com.talrivia.upapp.ui.adapter.PostListAdapter;
import com.talrivia.upapp.utils.UPPrefs_;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.http.Header;

@EActivity(R.layout.activity_my_post)
public class MyPostActivity extends BaseActivity {
	/**
	 * Page size sent with each query; a reply with fewer posts than this marks the list as fully
	 * loaded.
	 */
	private static final int POST_PAGE_SIZE = 20;

	@Pref UPPrefs_ mPrefs;

	// Back button
	@Click(R.id.back_button)
	void back() {
		onBackPressed();
	}
	
	@ViewById(R.id.my_post_list) ListView mPostListView;
	View mLoadMoreView; // load more view at the tail of list
	private PostListAdapter mAdapter;
	private List<Post> mPosts = new ArrayList<Post>();
	
    /**
     * Index of the next page to request; a full reload sets it to 0, and it advances only when a
     * page returns posts.
     */
    private int mPage = -1; // paging with this attribute.
    /**
     * mStatus gates loading: PULL_TO_REFRESH allows a new load on scroll, LOADING_MORE blocks
     * repeats while a request is out, and ALL_LOADED stops further loads until a full reload.
     */
    private int mStatus = PULL_TO_REFRESH;
    private static final int PULL_TO_REFRESH = 0;
    private static final int LOADING_MORE = 1;
    private static final int ALL_LOADED = 2;
	
	@AfterViews
	void init() {
        mLoadMoreView = LayoutInflater.from(this).inflate(R.layout.load_more_layout, null);
        mPostListView.addFooterView(mLoadMoreView); // footer view has to be added before setting the adapter
        mAdapter = new PostListAdapter(this, mPosts);
        mPostListView.setAdapter(mAdapter);
        // Removing it at once leaves the list without a footer until the first reply shows that
        // more pages may remain.
        mPostListView.removeFooterView(mLoadMoreView);
        
        mPostListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastItemIndex;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads more only when scrolling has stopped, the last visible position has
                // reached the adapter's last item and no load is running or finished; e.g. with 20
                // items and position 19 visible, the next page is requested.
                if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) && (lastItemIndex >= mAdapter.getCount() - 1) &&
                        mStatus == PULL_TO_REFRESH) {
                    loadMoreMyPosts();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Remembers the last visible position so the idle check can tell whether the end
                // was reached.
                lastItemIndex = firstVisibleItem + visibleItemCount - 1;
            }
        });
        
        queryMyPostsFromBeginning();
	}

	private void queryMyPostsFromBeginning() {
		// The dialog cannot be cancelled by the user, so each callback below dismisses it.
		final ProgressDialog progressDialog = ProgressDialog.show(this, null, getString(R.string.progress_querying), false, false);
        
		mPage = 0;
		String userid = mPrefs.userid().get();
		UPRestClient.queryMyPosts(userid, POST_PAGE_SIZE, mPage, new AsyncRestCallback() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, BaseRestResponse response) {
                progressDialog.dismiss();
                
				List<Post> posts = (List<Post>)response.getData();
				if (posts == null) posts = new ArrayList<Post>();
				
				// The old list is cleared even when the reply is empty, so a reload that returns
				// no posts shows an empty list.
				mPosts.clear();
                if (posts.size() > 0) {
                    mPage++;
                    mPosts.addAll(posts);
                }
                mAdapter.notifyDataSetChanged();
                
                // Example: 20 posts give mPage 1 and PULL_TO_REFRESH with the footer shown; 5
                // posts give mPage 1 and ALL_LOADED with no footer.
                if (posts.size() < POST_PAGE_SIZE) {
                    mStatus = ALL_LOADED;
                } else {
                    mStatus = PULL_TO_REFRESH;
                }
                // avoid adding the footer twice when the list is refreshed
                mPostListView.removeFooterView(mLoadMoreView);
                // Relies on ALL_LOADED being the largest status value.
                if (mStatus < ALL_LOADED) {
                    // The footer is added as not selectable.
                    mPostListView.addFooterView(mLoadMoreView, null, false);
                }
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, BaseRestResponse errorResponse) {
                // On failure the list and paging state stay as they were; only the dialog is
                // closed.
                progressDialog.dismiss();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                progressDialog.dismiss();
			}
		});
	}
	
	private void loadMoreMyPosts() {
        // Set before the request so that further idle scroll events do not send a second request
        // for the same page.
        mStatus = LOADING_MORE;
        
        String userid = mPrefs.userid().get();
		// Uses the current mPage, which the last page that returned posts has already advanced.
		UPRestClient.queryMyPosts(userid, POST_PAGE_SIZE, mPage, new AsyncRestCallback() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, BaseRestResponse response) {
                List<Post> posts = (List<Post>)response.getData();
                if (posts == null) posts = new ArrayList<Post>();
                if (posts.size() > 0) {
                    mPage++;
                    mPosts.addAll(posts);
                }
                mAdapter.notifyDataSetChanged();

                if (posts.size() < POST_PAGE_SIZE) {
                    mStatus = ALL_LOADED;
                } else {
                    mStatus = PULL_TO_REFRESH;
                }
                // The footer stays while more pages may remain and is removed only once a short
                // page arrives.
                if (mStatus == ALL_LOADED) {
                    mPostListView.removeFooterView(mLoadMoreView);
                }
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, BaseRestResponse errorResponse) {
                // Resetting the status lets the next idle scroll at the end retry the same page.
                mStatus = PULL_TO_REFRESH;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                mStatus = PULL_TO_REFRESH;
			}
		});
	}
	
	@Click(R.id.new_post_button)
	void newPost() {
		PostEditActivity_.intent(this).startForResult(REQUEST_NEW_POST);
	}
	private static final int REQUEST_NEW_POST = 1;
	
	@OnActivityResult(REQUEST_NEW_POST)
	void onNewPostActivityResult(int resultCode) {
		// Any other result leaves the list as it is.
		if (resultCode == Activity.RESULT_OK) {
			// refresh mypost list
			queryMyPostsFromBeginning();
		}
	}
	
	// When an item in listview is clicked, show post details activity 
	private static final int REQUEST_POST_DETAIL = 2;

	@OnActivityResult(REQUEST_POST_DETAIL)
	void onPostDetailActivityResult(@OnActivityResult.Extra boolean refresh, @OnActivityResult.Extra("post") String jsonPost) {
		if (refresh) {
			// refresh mypost list if my own post is modified
			queryMyPostsFromBeginning();
		} else {
			// Otherwise the detail screen returns the post as JSON in the extra named post.
			Post post = Post.postFromJson(jsonPost);
			// reflect the modification in the mypost list
			int pos = mPosts.indexOf(post);
			// indexOf matches by Post.equals; a returned post that is not in the list is ignored.
			if (pos > -1) {
				mPosts.set(pos, post);
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	@ItemClick(R.id.my_post_list)
	public void postListItemClicked(Post item) {
		// The post is handed over as JSON, and the result comes back to
		// onPostDetailActivityResult.
		PostDetailActivity_.intent(this).jsonPost(item.toJson()).startForResult(REQUEST_POST_DETAIL);
	}
}
