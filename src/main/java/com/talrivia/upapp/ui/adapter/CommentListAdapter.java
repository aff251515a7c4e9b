/*
 * Binds a list of Comment to reply_item rows, each showing the content, relative time, score and
 * up/down vote icons. Rows are reused through a ViewHolder kept in the view's tag. The comment set
 * with setHighlightItem is drawn in orange, matched with equals, and all others in cyan. A comment
 * with a nonzero mark shows that vote and ignores clicks. Clicks on an unmarked comment go to the
 * OnUpDownClickListener with +1 or -1, and the adapter itself never changes the comment, so the
 * caller must update it and refresh.
 */
package com.talrivia.upapp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivia.upapp.R;
import com.talrivia.upapp.domain.Comment;
import com.talrivia.upapp.ui.OnUpDownClickListener;
import com.talrivia.upapp.utils.Utils;

import java.util.List;

public class CommentListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Held by reference; callers that change the list must call notifyDataSetChanged.
     */
    private List<Comment> mComments;
    private OnUpDownClickListener mListener;
    /**
     * Only read in getView, so a change shows after the next refresh.
     */
    private Comment mHighlight;

    public CommentListAdapter(Context context, List<Comment> comments) {
        super();
        mContext = context;
        mComments = comments;
    }

    public void setOnUpDownClickListener(OnUpDownClickListener listener) {
        mListener = listener;
    }
    
    public void setHighlightItem(Comment c) {
        mHighlight = c;
    }

    @Override
    public int getCount() {
        return mComments.size();
    }

    @Override
    public Object getItem(int position) {
        return mComments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row inflates the layout and caches its view lookups; a recycled row reuses the
        // cached holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.reply_item, null);
            holder = new ViewHolder();
            holder.tvContent = (TextView) convertView.findViewById(R.id.reply_content);
            holder.tvReplyTime = (TextView) convertView.findViewById(R.id.reply_time);
            holder.tvScore = (TextView) convertView.findViewById(R.id.score);
            holder.btnUp = (ImageView) convertView
                    .findViewById(R.id.up_btn);
            holder.btnDown = (ImageView) convertView
                    .findViewById(R.id.down_btn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Comment comment = mComments.get(position);

        holder.tvContent.setText(comment.getContent());
        int orange = mContext.getResources().getColor(R.color.orange_text);
        int cyan = mContext.getResources().getColor(R.color.cyan_text);
        // Colors are set on every bind, so a recycled row never keeps a previous row's orange
        // highlight.
        holder.tvContent.setTextColor((!comment.equals(mHighlight))?cyan:orange);
        holder.tvReplyTime.setText(Utils.strTimeDist(comment.getCreatetime(), mContext.getString(R.string.just)));
        holder.tvScore.setText(String.valueOf(comment.getScore()));
        // Icons are reset to gray first, because a recycled row may still show the previous
        // comment's vote.
        holder.btnUp.setImageResource(R.mipmap.up_gray);
        holder.btnDown.setImageResource(R.mipmap.down_gray);
        // A mark of 1 colors the up icon and -1 colors the down icon. Any other nonzero value
        // leaves both gray but still disables voting.
        if(comment.getMark() != 0) {
            switch (comment.getMark()) {
                case 1:
                    holder.btnUp.setImageResource(R.mipmap.up_yellow);
                    break;
                case -1:
                    holder.btnDown.setImageResource(R.mipmap.down_black);
                    break;
                default:
                    break;
            }
            // Clearing the listeners stops a recycled row from keeping a click handler bound to an
            // earlier, unmarked comment.
            holder.btnUp.setOnClickListener(null);
            holder.btnDown.setOnClickListener(null);
        }else{
            // One listener serves both buttons and tells them apart by view id, so the callback
            // gets +1 for up and -1 for down.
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
                    // With no listener set, clicks on unmarked comments do nothing.
                    if(mListener != null){
                        mListener.onUpOrDownClicked(v, mark, comment);
                    }
                }
            };
            holder.btnUp.setOnClickListener(onclick);
            holder.btnDown.setOnClickListener(onclick);
        }

        return convertView;
    }

    public final class ViewHolder {
        public TextView tvReplyTime;
        public TextView tvContent;
        public TextView tvScore;
        public ImageView btnUp;
        public ImageView btnDown;
    }
}
