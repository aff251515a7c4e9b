/*
 * Screen listing the current user's comments in pages of twenty. The first page is loaded from
 * init. Later pages load when scrolling stops with the last row visible, guarded by a three-state
 * status and shown by a footer that exists only while more pages may remain. Marking a comment
 * updates it on screen before the server call and adds one to the stored score on success. Tapping
 * a comment loads its post and opens the detail screen for a result.
 */
package com.talrivia.upapp.ui;

import android.app.ProgressDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.talrivia.upapp.R;
import com.talrivia.upapp.domain.Comment;
import com.talrivia.upapp.domain.Post;
import com.talrivia.upapp.rest.AsyncRestCallback;
import com.talrivia.upapp.rest.UPRestClient;
import com.talrivia.upapp.rest.protocol.BaseRestResponse;
import com.talrivia.upapp.ui.adapter.CommentListAdapter;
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

@EActivity(R.layout.activity_my_comment)
public class MyCommentActivity extends BaseActivity {
	/**
	 * A page shorter than this size is taken as the last one.
	 */
	private static final int COMMENT_PAGE_SIZE = 20;
	
	private static final int REQUEST_POST_DETAIL = 2;

	@ViewById(R.id.my_comment_list)
	ListView mCommentListView;

	@Pref
	UPPrefs_ mPrefs;

	View mLoadMoreView;
	private List<Comment> mComments = new ArrayList<Comment>();
	private CommentListAdapter mAdapter;
	/**
	 * Index of the next page to request; the first query sets it to 0, and it advances only when a
	 * page returns at least one comment.
	 */
	private int mPage = -1;
	// 0: idle, 1: loading, 2: all loaded
	private int mStatus = 0;

	@AfterViews
	void init() {
		// The footer is added before setAdapter and removed right after. On older Android versions
		// a footer can later be added only if one was present when the adapter was set.
		mLoadMoreView = LayoutInflater.from(this).inflate(
				R.layout.load_more_layout, null);

		mCommentListView.addFooterView(mLoadMoreView);

		mAdapter = new CommentListAdapter(this, mComments);
		mAdapter.setOnUpDownClickListener(new OnUpDownClickListener() {
			@Override
			public void onUpOrDownClicked(View view, int mark, Object item) {
				Comment comment = (Comment) item;
				markComment(comment, mark);
			}
		});

		mCommentListView.setAdapter(mAdapter);

		mCommentListView.removeFooterView(mLoadMoreView);

		mCommentListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int lastItemIndex;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads only when scrolling has stopped, no request is running and nothing is
				// marked as fully loaded. The footer counts as a row in onScroll, so with 20
				// comments and the footer, lastItemIndex reaches 20, which passes the 19
				// threshold.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& lastItemIndex >= mAdapter.getCount() - 1
						&& mStatus == 0) {
					loadMoreMyComments();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastItemIndex = firstVisibleItem + visibleItemCount - 1;
			}
		});

		queryMyCommentsFromBeginning();
	}

	@Click(R.id.my_comment_back_btn)
	void back() {
		onBackPressed();
	}

	private void queryMyCommentsFromBeginning() {
		final ProgressDialog dialog = ProgressDialog.show(this, null, getString(R.string.progress_querying));
		// Resets paging so the request asks for page 0 and the next load-more asks for page 1.
		mPage = 0;
		final String userid = mPrefs.userid().get();
		UPRestClient.queryMyComments(userid, COMMENT_PAGE_SIZE, mPage,
				new AsyncRestCallback() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							BaseRestResponse response) {
						dialog.dismiss();
						List<Comment> comments = (List<Comment>) response
								.getData();
						if (comments == null) {
							comments = new ArrayList<Comment>();
						}
						// The list is cleared only once the response arrives, so a failed reload
						// keeps the old comments on screen.
						mComments.clear();
						if (comments.size() > 0) {
							mPage++;
							mComments.addAll(comments);
						}
						mAdapter.notifyDataSetChanged();
						// For example, 20 comments give status 0, so more can load; 13 comments
						// give status 2, so no further loads are tried.
						mStatus = comments.size() < COMMENT_PAGE_SIZE ? 2
								: 0;
						// Removing before re-adding keeps a repeated reload from stacking two
						// footers. Adding it as not selectable keeps taps on it from reaching the
						// item click handler.
						mCommentListView.removeFooterView(mLoadMoreView);
						if(mStatus < 2) {
							mCommentListView.addFooterView(mLoadMoreView, null, false);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						dialog.dismiss();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, BaseRestResponse errorResponse) {
						dialog.dismiss();
					}
				});
	}

	private void loadMoreMyComments() {
		// Marks a load as running so further scroll stops don't send duplicate requests for the
		// same page.
		mStatus = 1;
		final String userid = mPrefs.userid().get();
		UPRestClient.queryMyComments(userid, COMMENT_PAGE_SIZE, mPage,
				new AsyncRestCallback() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							BaseRestResponse response) {
						List<Comment> comments = (List<Comment>) response
								.getData();
						if (comments == null) {
							comments = new ArrayList<Comment>();
						}
						if (comments.size() > 0) {
							mPage++;
							// New comments are appended to the existing list, and the footer is
							// removed only when the returned page is short.
							mComments.addAll(comments);
						}
						mAdapter.notifyDataSetChanged();
						mStatus = comments.size() < COMMENT_PAGE_SIZE ? 2
								: 0;
						if(mStatus == 2) {
							mCommentListView.removeFooterView(mLoadMoreView);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// Going back to idle on failure lets a later scroll stop retry the same
						// page, because mPage was not advanced.
						mStatus = 0;
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, BaseRestResponse errorResponse) {
						mStatus = 0;
					}
				});
	}

	/**
	 * 标注评论
	 */
	public void markComment(Comment comment, int mark) {
		// The change is applied locally before the request and is not reverted on failure. With a
		// score of 5, a mark of 1 shows 6 at once.
		comment.setScore(comment.getScore() + mark);
		comment.setMark(mark);
		mAdapter.notifyDataSetChanged();

		String userid = mPrefs.userid().get();
		UPRestClient.markComment(userid, comment.getId(), mark,
				new AsyncRestCallback() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							BaseRestResponse response) {
						int myScore = mPrefs.myScore().getOr(0);
						// Adds one to the stored score whatever the mark's value. MainActivity
						// shows this value on its next resume.
						mPrefs.myScore().put(myScore + 1);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, BaseRestResponse errorResponse) {

					}
				});
	}

	@ItemClick(R.id.my_comment_list)
	void commentListItemClicked(final Comment comment) {
		final ProgressDialog dialog = ProgressDialog.show(this, null, getString(R.string.progress_querying));
		
        String userid = mPrefs.userid().get();
        // The detail screen needs the whole post, so the post is fetched by the comment's post id
        // before navigating, with the comment passed along as JSON.
        UPRestClient.queryPostById(userid, comment.getPostid(), new AsyncRestCallback() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, BaseRestResponse response) {
            	dialog.dismiss();
                Post post = (Post)response.getData();
                PostDetailActivity_.intent(MyCommentActivity.this).jsonPost(
                		post.toJson()).jsonComment(
                				comment.toJson()).startForResult(
        						REQUEST_POST_DETAIL);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                dialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, BaseRestResponse errorResponse) {
                dialog.dismiss();
            }
        });
	}
	
	@OnActivityResult(REQUEST_POST_DETAIL)
    void onPostDetailActivityResult(@OnActivityResult.Extra boolean refresh, @OnActivityResult.Extra("comment") String jsonComment) {
        if(refresh) {
            queryMyCommentsFromBeginning();
        } else {
            Comment comment = Comment.commentFromJson(jsonComment);
            int index = mComments.indexOf(comment);
            if(index > -1) {
                mComments.set(index, comment);
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
