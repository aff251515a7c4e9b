/*
 * Lists posts near the current location in a pull-to-refresh list. A refresh starts in three ways:
 * automatically shortly after setup, by pulling down, or when a started detail or editor screen
 * returns. Each refresh calls queryPosts, which sends the rounded coordinates to
 * UPRestClient.queryNearbyPosts. Results replace the contents of mPosts, which backs the adapter,
 * and a prompt header is shown while that list is empty after a successful reply.
 */
package com.talrivia.upapp.ui;

import android.location.Location;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivia.upapp.R;
import com.talrivia.upapp.domain.Post;
import com.talrivia.upapp.rest.AsyncRestCallback;
import com.talrivia.upapp.rest.UPRestClient;
import com.talrivia.upapp.rest.protocol.BaseRestResponse;
import com.talrivia.upapp.ui.adapter.PostListAdapter;
import com.talrivia.upapp.utils.LocationClient;
import com.talrivia.upapp.utils.UPPrefs_;
import com.talrivia.upapp.utils.Utils;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.RentalsSunHeaderView;
import in.srain.cube.views.ptr.util.PtrLocalDisplay;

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

@EActivity(R.layout.activity_post_nearby)
public class PostNearbyActivity extends BaseActivity {
	
	@ViewById(R.id.ptr_frame)
	PtrFrameLayout mPtrFrameLayout;
	@ViewById(R.id.post_list)
	ListView mPostListView;
	/**
	 * Prompt shown as a non-selectable list header while there are no posts. It is built in code
	 * in init rather than injected from the layout.
	 */
	TextView mNoPostView;
	
	private PostListAdapter mAdapter;
	/**
	 * Backing list shared with mAdapter. It is cleared and refilled in place, so the adapter keeps
	 * the same reference.
	 */
	private List<Post> mPosts = new ArrayList<Post>();
	
	@Pref
	UPPrefs_ mPrefs;
	private LocationClient mLocationClient;
	
	@AfterViews
	void init() {
		mLocationClient = LocationClient.getInstanceForApplication(this);
		
		mNoPostView = createNoPostPromptView();
		// The prompt is added before setAdapter and removed straight away. On older Android
		// versions ListView accepts headers only before an adapter is set, so this lets queryPosts
		// add the prompt back later.
		mPostListView.addHeaderView(mNoPostView);
		mAdapter = new PostListAdapter(this, mPosts);
		mPostListView.setAdapter(mAdapter);
		mPostListView.removeHeaderView(mNoPostView);
	    
		final RentalsSunHeaderView header = new RentalsSunHeaderView(this);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
        header.setPadding(0, PtrLocalDisplay.dp2px(15), 0, PtrLocalDisplay.dp2px(10));
        header.setUp(mPtrFrameLayout);
        
        // The header stays in its loading state for at least 1000 ms and takes 1500 ms to close.
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setDurationToCloseHeader(1500);
        mPtrFrameLayout.setHeaderView(header);
        mPtrFrameLayout.addPtrUIHandler(header);
        mPtrFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The header is released before the request is sent, so it does not wait for the
                // network result.
                frame.refreshComplete();
                queryPosts();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        
        // Starts the first load automatically 100 ms after setup; it runs through onRefreshBegin
        // and so reaches queryPosts.
        mPtrFrameLayout.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mPtrFrameLayout.autoRefresh(true);
			}
		}, 100);
	}

	private TextView createNoPostPromptView() {
		TextView tv = new TextView(this);
		tv.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, Utils.dip2px(this, 80)));
		tv.setText(R.string.prompt_no_post);
		tv.setBackgroundColor(getResources().getColor(R.color.light_cyan));
		tv.setTextColor(getResources().getColor(R.color.white));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tv.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		return tv;
	}
	
	public void queryPosts() {
		
		// Without a location fix nothing is sent and the current list stays as it was.
		if (mLocationClient.getCurrentLocation() == null) {
			Toast.makeText(this, R.string.toast_invalid_location, Toast.LENGTH_SHORT).show();
			return;
		}
		
		String userid = mPrefs.userid().get();
		Location location = mLocationClient.getCurrentLocation();
		
		float lat = (float)(Math.round( location.getLatitude() * 1E06) / 1E06);
		float lng = (float)(Math.round( location.getLongitude() * 1E06) / 1E06);
		// Fixed search arguments passed straight to queryNearbyPosts.
		int dist = 3000;
		int renum = 100;
		
		UPRestClient.queryNearbyPosts(userid , lat, lng, dist , renum , new AsyncRestCallback() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, BaseRestResponse response) {

				// Null data keeps the previous posts, while a non-null empty list clears them. The
				// prompt check below runs in both cases.
				if (response.getData() != null) {
					mPosts.clear();
					// Unchecked cast: the reply data is taken to hold Post objects for this
					// request.
					mPosts.addAll((List<Post>)response.getData());
				}
				
				mAdapter.notifyDataSetChanged();
				
				// The header-count checks stop the prompt being added twice or removed when
				// absent. It is added as non-selectable, so tapping it does nothing.
				if (mPosts.size() > 0) {
					if (mPostListView.getHeaderViewsCount() > 0) {
						mPostListView.removeHeaderView(mNoPostView);
					}
				} else {
					if (mPostListView.getHeaderViewsCount() < 1) {
						mPostListView.addHeaderView(mNoPostView, null, false);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					BaseRestResponse errorResponse) {
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				
			}
		});
	}

	@ItemClick(R.id.post_list)
	public void postListItemClicked(Post post) {
		
		// The detail screen and the editor both use request code 0, so returning from either one
		// triggers onResult.
		PostDetailActivity_.intent(this).jsonPost(post.toJson()).startForResult(0);
	}
	
	@Click(R.id.nearby_back_btn)
	void back() {
		onBackPressed();
	}
	
	@Click(R.id.rules_and_info)
	void newPost() {
		// The view with id rules_and_info opens the post editor.
		PostEditActivity_.intent(this).startForResult(0);
	}
	
	/**
	 * Runs for request code 0 whatever the result code, so even a cancelled edit reloads the list.
	 */
	@OnActivityResult(0)
	void onResult(){
		queryPosts();
	}
}
