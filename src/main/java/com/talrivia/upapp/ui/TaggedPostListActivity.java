/*
 * Shows the posts for one tag, chosen from a list of tags passed in as a JSON extra. init decodes
 * the tags, builds a popup for switching tags, binds the shared post list to a PostListAdapter,
 * then loads the tag at tagSelection. The query runs again on each tag change in the popup and on
 * each return from the post editor or post detail screen. Each successful query replaces the
 * contents of mPostList and notifies the adapter. typeInt picks the request: 0 asks for posts near
 * the current location, 1 for posts by tag alone, and any other value sends nothing.
 */
package com.talrivia.upapp.ui;

import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivia.upapp.R;
import com.talrivia.upapp.domain.Post;
import com.talrivia.upapp.domain.Tag;
import com.talrivia.upapp.rest.AsyncRestCallback;
import com.talrivia.upapp.rest.UPRestClient;
import com.talrivia.upapp.rest.protocol.BaseRestResponse;
import com.talrivia.upapp.ui.adapter.PostListAdapter;
import com.talrivia.upapp.utils.LocationClient;
import com.talrivia.upapp.utils.UPPrefs_;
import com.talrivia.upapp.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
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

@EActivity(R.layout.activity_tagged_post)
public class TaggedPostListActivity extends BaseActivity {
    @ViewById(R.id.tagged_post_title)
    LinearLayout mTitleLayout;
    @ViewById(R.id.arrow_down)
    ImageView mArrowView;
    @ViewById(R.id.post_list)
    ListView mPostListView;
    @ViewById(R.id.tag_text)
    TextView mTagView;

    private PopupWindow mPopupWindow;
    private PostListAdapter mPostListAdapter;
    /**
     * The adapter holds this same list object, so the callbacks clear and refill it rather than
     * assigning a new list.
     */
    private List<Post> mPostList = new ArrayList<Post>();
    private List<Tag> mTags;
    private Tag mCurTag;

    /**
     * A JSON array of Tag, decoded by initTags; tagSelection indexes into the decoded list and
     * must be in range, since init calls mTags.get on it.
     */
    @Extra
    String jsonTags;
    @Extra
    int typeInt;
    @Extra
    int tagSelection;

    @Pref
    UPPrefs_ mPrefs;

    private LocationClient mLocationClient;
    
    @AfterViews
    void init(){
        // initTags has to run before initTagPopupWindow and the mTags.get call below, because both
        // read mTags.
        mLocationClient = LocationClient.getInstanceForApplication(this);
        initTags();
        initTagPopupWindow();
        
        mPostListAdapter = new PostListAdapter(this, mPostList);
        mPostListView.setAdapter(mPostListAdapter);
        // set current tag
        mCurTag = mTags.get(tagSelection);
        mTagView.setText(mCurTag.getName());
        queryNearbyPostByTags(mCurTag.getId());
    }

    void initTags(){
        // The anonymous TypeToken subclass captures the generic List<Tag> type, so Gson builds Tag
        // objects instead of generic maps.
        Type listType = new TypeToken<List<Tag>>() {}.getType();
        Gson gson = new Gson();
        mTags = gson.fromJson(jsonTags, listType);
    }

    void initTagPopupWindow() {
        View layout = LayoutInflater.from(this).inflate(R.layout.popup_tag_layout, null);
        ListView lv = (ListView) layout.findViewById(R.id.tag_list);
        ArrayAdapter<Tag> listAdapter = new ArrayAdapter<Tag>(this, R.layout.popup_tag_item, R.id.popup_tag_text, mTags);
        lv.setAdapter(listAdapter);
        // Checks and scrolls to the starting tag so the popup agrees with the title shown by init.
        lv.setItemChecked(tagSelection, true);
        lv.setSelection(tagSelection);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Dismissing first fires the dismiss listener, which turns the arrow back up
                // before the new query starts.
                mPopupWindow.dismiss();
                mCurTag = mTags.get(position);
                mTagView.setText(mCurTag.getName());
                queryNearbyPostByTags(mCurTag.getId());
            }
        });
        // The popup is 160dp square; tagTitleClicked uses the same width to center it under the
        // title.
        mPopupWindow = new PopupWindow(layout, Utils.dip2px(this, 160.0F), Utils.dip2px(this, 160.0F));
        mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.mipmap.popup_bg));
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
            @Override
            public void onDismiss() {
                mArrowView.setImageResource(R.mipmap.arrow_up_cyan);
            }
        });
    }

    @Click(R.id.tagged_post_title)
    void tagTitleClicked(View view){
        // The arrow points down while the popup is open; the dismiss listener flips it back.
        mArrowView.setImageResource(R.mipmap.arrow_down_cyan);
        int titleWidth = mTitleLayout.getWidth();
        // center the popup below the title
        mPopupWindow.showAsDropDown(view, -(Utils.dip2px(this, 160.0F) - titleWidth) / 2, 0);
    }

    @Click(R.id.new_post_btn)
    void createNewPost(){
        // Request code 0 routes the return through onResult, so the list reloads after posting.
        PostEditActivity_.intent(this).jsonTag(new Gson().toJson(mCurTag)).startForResult(0);
    }

    @Click(R.id.back_btn)
    void back(){
        onBackPressed();
    }

    @ItemClick(R.id.post_list)
    void postListItemClicked(Post p){
        PostDetailActivity_.intent(this).jsonPost(p.toJson()).startForResult(0);
    }

    @OnActivityResult(0)
    void onResult(){
        queryNearbyPostByTags(mCurTag.getId());
    }

    void queryNearbyPostByTags(String tagid){
        // Both request types are gated on a known location, including the tag-only request that
        // sends no coordinates.
        if(mLocationClient.getCurrentLocation() == null){
            Toast.makeText(this, R.string.toast_invalid_location, Toast.LENGTH_SHORT).show();
            return;
        }

        final String userid = mPrefs.userid().get();

        Location loc = mLocationClient.getCurrentLocation();
        // Rounds to six decimal places, e.g. 31.2304567 becomes 31230456.7, then 31230457, then
        // 31.230457. The float cast keeps only about seven significant digits.
        final float lat = (float) (Math.round(loc.getLatitude()*1000000) / 1000000.0);
        final float lng = (float) (Math.round(loc.getLongitude()*1000000) / 1000000.0);
        // A fixed radius value and a fixed maximum result count for the request.
        final int dist = 3000;
        final int renum = 100;

        // The request takes a list of tags, so the single id is wrapped in a one-element list.
        final List<String> tag = Arrays.asList(tagid);

        if(typeInt == 0) {
            UPRestClient.queryNearbyPostsByTags(userid, lat, lng, dist, renum, tag, new AsyncRestCallback() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, BaseRestResponse baseRestResponse) {
                    // A null payload leaves the previously shown posts in place; otherwise the
                    // payload is cast to List<Post>.
                    if (baseRestResponse.getData() != null) {
                        mPostList.clear();
                        mPostList.addAll((List<Post>) baseRestResponse.getData());
                        mPostListAdapter.notifyDataSetChanged();
                    }
                }

                // Both failure callbacks are empty, so on error the list keeps its old contents
                // and no message is shown.
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, BaseRestResponse baseRestResponse) {

                }
            });
        }else if(typeInt == 1){
            // Not location based, but only reached after the location check above has passed.
            UPRestClient.queryPostsByTags(userid, renum, tag, new AsyncRestCallback() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, BaseRestResponse baseRestResponse) {
                    if (baseRestResponse.getData() != null) {
                        mPostList.clear();
                        mPostList.addAll((List<Post>) baseRestResponse.getData());
                        mPostListAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, BaseRestResponse baseRestResponse) {

                }
            });
        }

    }

}
