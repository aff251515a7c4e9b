/*
 * Binds a list of Post to post_item rows showing one-line content, relative time, an optional
 * nickname, a reply count, the score, the distance from the current location and vote icons.
 * Unlike the comment adapter, it handles votes itself. markPost updates the post locally, redraws,
 * then sends the vote to the server and increments the stored myScore when the request succeeds.
 * Each bind reads the current location from the shared LocationClient instance. The post list is
 * shared with the activity that fills it.
 */
package com.talrivia.upapp.ui.adapter;

import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivia.upapp.R;
import com.talrivia.upapp.domain.Post;
import com.talrivia.upapp.rest.AsyncRestCallback;
import com.talrivia.upapp.rest.UPRestClient;
import com.talrivia.upapp.rest.protocol.BaseRestResponse;
import com.talrivia.upapp.utils.LocationClient;
import com.talrivia.upapp.utils.UPPrefs_;
import com.talrivia.upapp.utils.Utils;

import java.util.List;

import org.apache.http.Header;

public class PostListAdapter extends BaseAdapter{

    private Context mContext;
    private List<Post> mPosts;

    private UPPrefs_ mPrefs;

    private LocationClient mLocationClient;
    
    public PostListAdapter(Context context, List<Post> posts) {
        super();
        mContext = context;
    	// Preferences supply the user id for vote requests and the myScore counter.
    	mPrefs = new UPPrefs_(context);
        mPosts = posts;
        mLocationClient = LocationClient.getInstanceForApplication(mContext);
    }

    @Override
    public int getCount() {
        return mPosts.size();
    }

    @Override
    public Object getItem(int i) {
        return mPosts.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
        	convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.post_item, null);
            holder = new ViewHolder();
            holder.tvNickname = (TextView) convertView.findViewById(R.id.nickname);
            holder.tvContent = (TextView) convertView.findViewById(R.id.content);
            holder.tvTime = (TextView) convertView.findViewById(R.id.createtime);
            holder.tvReply = (TextView) convertView.findViewById(R.id.replies);
            holder.tvScore = (TextView) convertView.findViewById(R.id.score);
            holder.btnUp = (ImageView) convertView
                    .findViewById(R.id.up_btn);
            holder.btnDown = (ImageView) convertView
                    .findViewById(R.id.down_btn);
            holder.distance = (TextView) convertView
            		.findViewById(R.id.distance);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Post post = mPosts.get(i);

        // Newlines become spaces so the content shows as one line.
        holder.tvContent.setText(post.getContent().replace('\n',' '));
        holder.tvTime.setText(Utils.strTimeDist(post.getCreatetime(), mContext.getString(R.string.just)));

        if (!post.isShowNickname()) {
        	holder.tvNickname.setVisibility(View.GONE);
        } else{
        	holder.tvNickname.setVisibility(View.VISIBLE);
        	holder.tvNickname.setText(post.getNickname());
        }
        // With no replies the view stays visible with a single space, so the row keeps the view in
        // place rather than collapsing it.
        if (post.getReply() > 0) {
        	holder.tvReply.setText(post.getReply()+" "+mContext.getString(R.string.item_reply));
        	holder.tvReply.setVisibility(View.VISIBLE);
        } else {
        	holder.tvReply.setText(" ");
        	holder.tvReply.setVisibility(View.VISIBLE);
        }
        holder.tvScore.setText(String.valueOf(post.getScore()));
        // Icons are reset to gray first, because a recycled row may still show the previous post's
        // vote.
        holder.btnUp.setImageResource(R.mipmap.up_gray);
        holder.btnDown.setImageResource(R.mipmap.down_gray);
        
        Location post_loc = new Location("POINT_LOCATION");
        post_loc.setLatitude(post.getLat());
        post_loc.setLongitude(post.getLng());
        Log.e("", post.getLat()+" "+post.getLng());
        Location curLocation=mLocationClient.getCurrentLocation();
        // distanceTo returns metres as a float, and the cast drops the fraction.
        int dis = (int) curLocation.distanceTo(post_loc);
        if(dis <= 3000) {
        	// Whole kilometres and two truncated decimals: 1234 m gives 1 and 234/10 = 23, so
        	// "1.23 km"; 50 m gives "0.05 km".
        	holder.distance.setText(String.format("%d.%02d km", dis/1000, (dis%1000)/10));
        } else if(dis > 3000) {
            holder.distance.setText("> 3.0 km");
        }
        if(post.getMark() != 0) {
            switch (post.getMark()) {
                case 1:
                    holder.btnUp.setImageResource(R.mipmap.up_yellow);
                    break;
                case -1:
                    holder.btnDown.setImageResource(R.mipmap.down_black);
                    break;
                default:
                    break;
            }
            // Clearing the listeners stops a recycled row from voting on an earlier post.
            holder.btnUp.setOnClickListener(null);
            holder.btnDown.setOnClickListener(null);
        }else{
            // One listener serves both buttons, mapping the up id to +1 and the down id to -1.
            View.OnClickListener onclick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int mark = 0;
                    switch(v.getId()){
                        case R.id.up_btn:
                            mark = 1;
                            break;
                        case R.id.down_btn:
                            mark = -1;
                            break;
                        default:
                            break;
                    }
                    markPost(post, mark);
                    
                }
            };
            holder.btnUp.setOnClickListener(onclick);
            holder.btnDown.setOnClickListener(onclick);
        }
        
        
        return convertView;
    }

    public final class ViewHolder {
        public TextView tvNickname;
        public TextView tvTime;
        public TextView tvContent;
        public TextView tvReply;
        public TextView tvScore;
        public TextView distance;
        public ImageView btnUp;
        public ImageView btnDown;
    }


    public void markPost(Post p, int mark){
        // The local update happens before the request: a score of 5 with an up vote shows 6. The
        // nonzero mark then disables both buttons on redraw.
        p.setScore(p.getScore()+mark);
        p.setMark(mark);
        notifyDataSetChanged();

    	String userid = mPrefs.userid().get();
    	
    	// Both failure callbacks are empty, so the local score and mark stay as set even if the
    	// server rejects the vote.
    	UPRestClient.markPost(userid, p.getId(), mark, new AsyncRestCallback() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, BaseRestResponse response) {
				// Adds 1 to the stored counter whatever the vote direction, starting from 0 when
				// nothing is stored yet.
				int score = mPrefs.myScore().getOr(0);
				mPrefs.myScore().put(score+1);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					BaseRestResponse errorResponse) {
				
			}
		});

    }
}
